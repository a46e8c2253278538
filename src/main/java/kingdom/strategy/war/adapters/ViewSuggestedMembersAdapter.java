/*
 * Lists players suggested as alliance members with name, net gain and online state. A row tap
 * opens the player through ViewAllianceSuggestedMembersActivity.visit by username. The invite
 * button, shown only when alliance_dto.is_authorized is true, calls invite with the user id, and
 * both casts require that activity type. Visiting and inviting therefore use different keys,
 * username and user id.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ViewAllianceSuggestedMembersActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.AllianceSuggestedMembersDto;
import kingdom.strategy.war.utils.LanguageUtil;

public class ViewSuggestedMembersAdapter extends BaseAdapter{
	private BaseActivity activity;
	private List<AllianceSuggestedMembersDto.SuggestedMember> recs;
	private AllianceSuggestedMembersDto alliance_dto;
	private WkTextView username;
	private WkImageView online;
	private ImageButton invite;
	
	public ViewSuggestedMembersAdapter(BaseActivity activity, int textViewResourceId, List<AllianceSuggestedMembersDto.SuggestedMember> recs,AllianceSuggestedMembersDto dto){
			 super(activity,textViewResourceId,recs);
			 this.activity=activity;
			 this.recs=recs;
			 alliance_dto=dto;
	}
	
	@Override
	public int getCount() {
		return recs.size();
	}
	
	@Override
	public AllianceSuggestedMembersDto.SuggestedMember getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
	           LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           convertView = inflater.inflate(R.layout.viewalliancesuggestedmembers_row, parent,false);
		}
		final AllianceSuggestedMembersDto.SuggestedMember p = getItem(position);
		// Finals let the anonymous listeners below capture this row's values.
		final String final_user_id=p.user_id;
		final String final_username=p.username;
		
		online=(WkImageView) convertView.findViewById(R.id.imageView1);
		username=(WkTextView) convertView.findViewById(R.id.textView1);
		// Next to the name, textView2 gets the label looked up under label.net_gain, followed by
		// ": " and the gain value.
		username.setText(p.username+"");
		((WkTextView) convertView.findViewById(R.id.textView2)).setText(LanguageUtil.getValue(activity.database.db, "label.net_gain", activity.getString(R.string.net_gain))+": "+p.gain);
		
		convertView.setOnClickListener(new View.OnClickListener() {	
		    	@Override
				public void onClick(View v) {
		    		// A null username finishes the activity instead of visiting.
		    		if(final_username!=null){
		    			((ViewAllianceSuggestedMembersActivity)activity).visit(final_username);
		    		}else
		    			activity.finish();
				}
			}
		 );	
		 
		invite=(ImageButton) convertView.findViewById(R.id.imageButton1);
	    if(alliance_dto.is_authorized){
		 	invite.setOnClickListener(new View.OnClickListener() {	
	    		@Override
			public void onClick(View v) {
	    			((ViewAllianceSuggestedMembersActivity)activity).invite(final_user_id);
			}
		});	
	    	// Visibility is set in both branches so the button follows is_authorized on every
	    	// bind.
	    	invite.setVisibility(View.VISIBLE);
	    }else
			invite.setVisibility(View.GONE);
		 
		 
	     // Same online rule as the other rows: a null timestamp shows offline, and anything else
	     // shows online.
	     if(p.timestamp==null)
	    		online.setImageResource(R.drawable.offline);
	     else
	    	    online.setImageResource(R.drawable.online);
		 
		return convertView;
	}
}
