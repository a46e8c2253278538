/*
 * Shows pending alliance join requests with username, language flag, age points and a win/total
 * count, plus accept and reject buttons. The buttons act only when alliance_dto.is_authorized is
 * true. They then send a GET through the activity to evaluate the request, 1 for accept and 0 for
 * reject, and the reply goes to the evaluate_response listener of ViewAllianceRequestsActivity.
 * Tapping a non-null username stores it as the map kingdom name and opens ViewKingdomActivity.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.Request;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ViewAllianceRequestsActivity;
import kingdom.strategy.war.activities.ViewKingdomActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.Language;
import kingdom.strategy.war.dtos.AllianceRequestsDto;
import kingdom.strategy.war.utils.PreferenceUtil;

public class ViewRequestsAdapter extends BaseAdapter{
	private BaseActivity activity;
	private List<AllianceRequestsDto.Request> recs;
	private AllianceRequestsDto alliance_dto;
	private WkTextView username,winTotal,agePoint;
	private WkImageView flag;
	private ImageButton accept,reject;
	
	public ViewRequestsAdapter(BaseActivity activity, int textViewResourceId, List<AllianceRequestsDto.Request> recs,AllianceRequestsDto dto){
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
	public AllianceRequestsDto.Request getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
	           LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           convertView = inflater.inflate(R.layout.viewalliancerequests_row, parent,false);
		}
		final AllianceRequestsDto.Request p = getItem(position);
		// Copied into a final local so both button listeners can capture this row's request id.
		final String request_id_final=p.id;
		
	    username=(WkTextView) convertView.findViewById(R.id.textView1);
		flag=(WkImageView) convertView.findViewById(R.id.imageView1);
		agePoint=(WkTextView) convertView.findViewById(R.id.textView2);
		winTotal=(WkTextView) convertView.findViewById(R.id.textView3);
		username.setText(p.username);
		final String username_final=p.username;
		username.setOnClickListener(new View.OnClickListener() {	
		    	@Override
				public void onClick(View v) {
		    		// Unlike the buttons, a null username here does nothing at all.
		    		if(username_final!=null){
		    		PreferenceUtil.setMapKingdomName(activity, username_final);
		    		Intent i3 = new Intent(activity, ViewKingdomActivity.class);
		            activity.startActivity(i3);
		    		}
				}
			}
		 );	
		agePoint.setText(p.age_point);
		// Formatted as wins over total, e.g. win 5 and total 9 give "5 / 9".
		winTotal.setText(p.win + " / " + p.total);
		// Language.getFlagImage picks the flag drawable from the applicant's language code.
		flag.setImageResource(Language.getFlagImage(p.lang));
		 
		 accept=(ImageButton) convertView.findViewById(R.id.imageButton1);
		 reject=(ImageButton) convertView.findViewById(R.id.imageButton2);
	    // is_authorized is read from the shared dto on each bind, and viewers without it get both
	    // buttons removed from the layout.
	    if(alliance_dto.is_authorized){
		 	
		 	accept.setOnClickListener(new View.OnClickListener() {	
		    		@Override
		    		public void onClick(View v) {
		    			if(request_id_final!=null){
		    				// The path alliance/evaluate_request/<id>/1 accepts. The cast needs a
		    				// ViewAllianceRequestsActivity, and a null id finishes the activity
		    				// instead of sending anything.
		    				activity.startVolleyRequest( Request.Method.GET, null, "alliance/evaluate_request/"+request_id_final+"/"+1,((ViewAllianceRequestsActivity)activity).evaluate_response,false,false,true);
		    			}else
		    				activity.finish();
		    		}
		    });	
		 	
		 	 reject.setOnClickListener(new View.OnClickListener() {	
			    	@Override
					public void onClick(View v) {
		    			if(request_id_final!=null){
		    				// Same request with 0 as the last path segment, which rejects.
		    				activity.startVolleyRequest( Request.Method.GET, null, "alliance/evaluate_request/"+request_id_final+"/"+0,((ViewAllianceRequestsActivity)activity).evaluate_response,false,false,true);
		    			}else
		    				activity.finish();
					}
			 });		 
	    }else{
	    	accept.setVisibility(View.GONE);
	    	reject.setVisibility(View.GONE);
	    }
		 
		return convertView;
	}
}
