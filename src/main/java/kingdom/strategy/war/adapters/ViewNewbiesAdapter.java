/*
 * Lists alliance newbies with a username, two numeric fields and an online icon, and makes each
 * whole row tappable. A tap hands the username to ViewNewbiesActivity.visit, so the adapter must
 * be built with that activity; a null username finishes the activity instead. The dto passed to
 * the constructor is not kept.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ViewNewbiesActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.AllianceNewbiesDto;

public class ViewNewbiesAdapter  extends BaseAdapter{
	private BaseActivity activity;
	private List<AllianceNewbiesDto.Newbie> recs;
	private WkTextView username,goldGain,agePoint;
	private WkImageView online;
	
	public ViewNewbiesAdapter(BaseActivity activity, int textViewResourceId, List<AllianceNewbiesDto.Newbie> recs,AllianceNewbiesDto dto){
			 super(activity,textViewResourceId,recs);
			 this.activity=activity;
			 this.recs=recs;
	}
	
	@Override
	public int getCount() {
		return recs.size();
	}
	
	@Override
	public AllianceNewbiesDto.Newbie getItem(int position) {
		return recs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
	           LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           convertView = inflater.inflate(R.layout.viewalliancenewbies_row, parent,false);
		}
		final AllianceNewbiesDto.Newbie p = getItem(position);
		final String final_username=p.username;
		
		online=(WkImageView) convertView.findViewById(R.id.imageView1);
		username=(WkTextView) convertView.findViewById(R.id.textView1);
		// Appending "" turns a null username into the text "null" rather than passing null.
		username.setText(p.username+"");
		goldGain=(WkTextView) convertView.findViewById(R.id.textView2);
		goldGain.setText(""+p.age_point);
		agePoint=(WkTextView) convertView.findViewById(R.id.textView3);
		agePoint.setText(p.gold_gain);
		
		// The listener is replaced on each bind, so a recycled row always visits its current user.
		convertView.setOnClickListener(new View.OnClickListener() {	
		    	@Override
				public void onClick(View v) {
		    		if(final_username!=null){
		    			((ViewNewbiesActivity)activity).visit(final_username);
		    		}else
		    			activity.finish();
				}
			}
		 );	
		 
	     // A null timestamp means offline, and any other value shows the online icon.
	     if(p.timestamp==null)
	    		online.setImageResource(R.drawable.offline);
	     else
	    	    online.setImageResource(R.drawable.online);
		 
		return convertView;
	}
}
