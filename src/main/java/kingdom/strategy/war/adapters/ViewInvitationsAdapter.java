/*
 * Shows alliance invitations, one row per invitation with the invited username and a cancel
 * button. Tapping the name stores it as the map kingdom name and opens ViewKingdomActivity. When
 * isLeader is set, tapping cancel sends a GET request through the activity using the listener held
 * by ViewAllianceInvitationsActivity. Otherwise the button keeps its place in the layout but is
 * made invisible.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.android.volley.Request;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ViewAllianceInvitationsActivity;
import kingdom.strategy.war.activities.ViewKingdomActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.AllianceInvitationsDto;
import kingdom.strategy.war.utils.PreferenceUtil;

public class ViewInvitationsAdapter  extends ArrayAdapter<AllianceInvitationsDto.Invitation>{
	private BaseActivity activity;
	private List<AllianceInvitationsDto.Invitation> recs;
	private WkTextView username;
    private ImageButton cancel;
    /**
     * Fixed at construction; decides for every row whether cancel is wired or hidden.
     */
    private boolean isLeader=false;
    
	public ViewInvitationsAdapter(BaseActivity activity, int textViewResourceId, List<AllianceInvitationsDto.Invitation> recs,boolean isLeader){
		super(activity,textViewResourceId,recs);
		this.activity=activity;
		this.recs=recs;
		this.isLeader=isLeader;
	}
	
	@Override
	public int getCount() {
		// recs must not be null here, since there is no empty fallback.
		return recs.size();
	}
	
	@Override
	public AllianceInvitationsDto.Invitation getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AllianceInvitationsDto.Invitation p = getItem(position);
		if (convertView == null) {
	           LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           convertView = inflater.inflate(R.layout.viewallianceinvitations_row, parent,false);
		}
		 // Copied into final locals so the anonymous listeners created below can capture this
		 // row's values.
		 final String invitation_id_final=p.id;
		 username=(WkTextView) convertView.findViewById(R.id.textView1);
		 username.setText(p.username);
		 final String username_final=p.username;
		 username.setOnClickListener(new View.OnClickListener() {	
		    	@Override
				public void onClick(View v) {
		    		// A null username closes the activity instead of opening a kingdom view.
		    		if(username_final!=null){
		    		PreferenceUtil.setMapKingdomName(activity, username_final);
		    		Intent i3 = new Intent(activity, ViewKingdomActivity.class);
		            activity.startActivity(i3);
		    		}else
		    			activity.finish();
				}
		    });	
		 
		 cancel=(ImageButton) convertView.findViewById(R.id.imageButton1);
		 if(isLeader){
			 
			 cancel.setOnClickListener(new View.OnClickListener() {	
		    	@Override
				public void onClick(View v) {
		    			// The path is alliance/cancel_invitation/<id>/1, and the cast requires
		    			// this adapter to be built with a ViewAllianceInvitationsActivity,
		    			// otherwise the click throws ClassCastException.
		    			activity.startVolleyRequest(Request.Method.GET, null, "alliance/cancel_invitation/"+invitation_id_final+"/"+1,((ViewAllianceInvitationsActivity)activity).cancelInvitationListener);
				}
		    });	
		 }else{
			 cancel.setVisibility(View.INVISIBLE);
		 }
		return convertView;
	}
}
