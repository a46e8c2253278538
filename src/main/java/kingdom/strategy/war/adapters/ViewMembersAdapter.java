/*
 * Renders alliance members with name, role text and icon, age points, rank and, for viewers who
 * belong to the alliance, an online icon. The role comes from comparing each member with the
 * leader id held in alliance_dto and from the member's moderator flag. The same two checks drive
 * both the icon and the localised label. When alliance_dto.alliance_member is not 1, the online
 * icon is removed and the row and name layouts get other width and margin values.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.ViewAllianceMembersActivity;
import kingdom.strategy.war.customViews.WkLinearLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.AllianceMembersDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ViewMembersAdapter extends BaseAdapter
{
	private ViewAllianceMembersActivity activity;
	private List<AllianceMembersDto.Member> recs;
	private AllianceMembersDto alliance_dto;
	private WkTextView age_point;
	private ImageView memberImage;
	private ImageView memberOnline;
	private WkTextView usernameText;
	private WkTextView memberText;
	
	
	public ViewMembersAdapter(ViewAllianceMembersActivity activity, int textViewResourceId, List<AllianceMembersDto.Member> recs,AllianceMembersDto alliance_dto) {
		super(activity, textViewResourceId, recs);
		this.activity= activity;
		this.recs=recs;
		this.alliance_dto=alliance_dto;
	}
		
	@Override
	public int getCount() {
		return recs.size();
	}

	@Override
	public AllianceMembersDto.Member getItem(int position) {
		return recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllianceMembersDto.Member p = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.viewalliancemembers_row, parent,false);
		}
		usernameText = (WkTextView) convertView.findViewById(R.id.textView1);
		usernameText.setText(p.username);
		
		memberText=(WkTextView) convertView.findViewById(R.id.textView2);
		memberText.setText(getMemberText(p));
		
		age_point=(WkTextView) convertView.findViewById(R.id.textView3);
		// age_point is turned into a string before TextConvertUtil.getThreeDecimalNumber formats
		// it.
		age_point.setText(TextConvertUtil.getThreeDecimalNumber(p.age_point+""));
		
		((WkTextView)convertView.findViewById(R.id.textView4)).setText(p.rankInAlliance+".");
		
		memberOnline=(ImageView) convertView.findViewById(R.id.imageView3);
		// Both icons are made visible first because a recycled row may have had them set to GONE
		// by an earlier bind.
		memberOnline.setVisibility(View.VISIBLE);
	    
	    memberImage=(ImageView) convertView.findViewById(R.id.imageView2);
	    memberImage.setVisibility(View.VISIBLE);
		
		// Leader takes precedence: a leader who is also a moderator gets the leader icon.
		if(memberIsLeader(p.user_id)) 
			memberImage.setBackgroundResource(R.drawable.alliance_leader);
		else if(memberIsAssistantLeader(p.moderator)) 
			memberImage.setBackgroundResource(R.drawable.alliance_leaderassistant);
		else
			memberImage.setVisibility(View.GONE);
		
		if(alliance_dto.alliance_member==1){ 
			// Any non-null timestamp counts as online.
			if(p.timestamp!=null)
				memberOnline.setImageResource(R.drawable.online);
			else
				memberOnline.setImageResource(R.drawable.offline);
		}else{
			// Without the online column, the row and name layouts are given other size strings.
			memberOnline.setVisibility(View.GONE);
			((WkLinearLayout) convertView.findViewById(R.id.row_layout)).wkWidth="92w";
			((WkLinearLayout) convertView.findViewById(R.id.row_layout)).wkMarginLeft="1w";
			((WkLinearLayout) convertView.findViewById(R.id.name_layout)).wkWidth="60w";
		}
		return convertView;
	}
	
	private String getMemberText(AllianceMembersDto.Member p)
	{
		String str="";
		// Looks the label up by key through LanguageUtil with the activity database and passes the
		// app's string resource alongside; the branch order matches the icon choice in getView.
		if(memberIsLeader(p.user_id))
			str=LanguageUtil.getValue(activity.database.db, "label.alliance_leader", activity.getString(R.string.alliance_leader));
		else if(memberIsAssistantLeader(p.moderator))
			str=LanguageUtil.getValue(activity.database.db, "label.assistant_leader", activity.getString(R.string.assistant_leader));
		else 
			str=LanguageUtil.getValue(activity.database.db, "label.member", activity.getString(R.string.member));
		
		return str;
	}
	
	public boolean memberIsLeader(String user_id)
	{
		// Any exception, such as a null leader or a null leader id, is read as not the leader.
		try{
			return alliance_dto.leader.id.equals(user_id);
		}catch(Exception e){
			return false;
		}
	}
	
	public boolean memberIsAssistantLeader(String user)
	{
		// Only the exact string "1" marks an assistant leader; null or any other value does not.
		return user!=null && user.equals("1");
	}
}
