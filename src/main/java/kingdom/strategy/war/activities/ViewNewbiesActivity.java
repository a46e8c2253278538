/*
 * Shows the current alliance's newbie members. onCreate reads the alliance id from preferences,
 * sets the title and builds allianceNewbiesListener, then refreshPage sends a GET for that
 * alliance. When the response arrives, the listener parses it into an AllianceNewbiesDto. A null
 * result cancels and closes the screen; otherwise the listener fills a header view with the
 * alliance's newbie rules and current gain and hands the member list to ViewNewbiesAdapter. visit
 * opens ViewKingdomActivity for a kingdom name after storing that name in preferences.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ViewNewbiesAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceNewbiesDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class ViewNewbiesActivity extends BaseActivity {
	
	/**
	 * Read once in onCreate and used only to build the request path in refreshPage.
	 */
	private String allianceId;
	/**
	 * Kept as a field and passed to the adapter together with its own member list.
	 */
	private AllianceNewbiesDto dto;
	
	private VolleyResponseListener allianceNewbiesListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any use of className inside the base onCreate already
		// sees this class's name.
		className=getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewnewbies);
		
		allianceId=PreferenceUtil.getAllianceId(this);
		
		addHeader(LanguageUtil.getValue(database.db,"label.newbies",getString(R.string.newbies)));
		
		// Must be assigned before refreshPage runs at the end of onCreate, because the request is
		// started with this listener.
		allianceNewbiesListener=new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				super.onResponse(jsonObject);
				
				// The JSON object is turned back into a string and parsed into the DTO; a null
				// result is treated as the error case below.
				dto=(AllianceNewbiesDto)JsonUtil.getObject(AllianceNewbiesDto.class, jsonObject.toString());
				
				// A null DTO ends the screen with RESULT_CANCELED, so the caller can tell that
				// nothing was shown.
				if(dto==null){
					//error
					setResult(RESULT_CANCELED);
					ViewNewbiesActivity.this.finish();
				}
				else{
					//success
					list=(ListView)findViewById(R.id.listView1);
					WkTextView error=(WkTextView)findViewById(R.id.textView1);
					
					LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated with no parent and left unattached, because it becomes a list
					// header rather than a child of the layout.
					View header=inflater.inflate(R.layout.viewnewbies_header, null, false);
					
					WkTextView desc1=(WkTextView) header.findViewById(R.id.textView1);
					desc1.setText("- "+TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db,"label.newbies_desc1",getString(R.string.newbies_desc1)), dto.newbie_min_gain));
					
					WkTextView desc2=(WkTextView) header.findViewById(R.id.textView2);
					desc2.setText("- "+TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db,"label.newbies_desc2",getString(R.string.newbies_desc2)), dto.newbie_max_count));
					
					WkTextView desc3=(WkTextView) header.findViewById(R.id.textView3);
					// The coefficient arrives as a decimal string and is shown as a whole percent
					// with the sign in front. For example, "0.25" parses to 0.25, times 100 gives
					// 25.0 and the int cast gives 25, so the parameter becomes "%25". A
					// non-numeric string throws NumberFormatException here.
					desc3.setText("- "+TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db,"label.newbies_desc3",getString(R.string.newbies_desc3)), "%"+(int)(Double.parseDouble(dto.newbie_ap_coef)*100)));
					
					WkTextView desc4=(WkTextView) header.findViewById(R.id.textView4);
					// Same conversion as above for the admin gain ratio; the int cast drops any
					// fraction instead of rounding it.
					desc4.setText("- "+TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db,"label.newbies_desc4",getString(R.string.newbies_desc4)), "%"+(int)(Double.parseDouble(dto.admin_gain_ratio)*100)));
					
					WkTextView total=(WkTextView) header.findViewById(R.id.textView5);
					String totalLabelValue=LanguageUtil.getValue(database.db,"label.total",getString(R.string.total));
					// The capitalized "total" label is followed by the gold-per-hour template with
					// current_gain put in as its parameter.
					total.setText(TextConvertUtil.capitizeFirstLetter(ViewNewbiesActivity.this, totalLabelValue)+": "+TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db,"label.someamount_gold_hour",getString(R.string.someamount_gold_hour)), ""+dto.current_gain));
					
					WkTextView king=(WkTextView) header.findViewById(R.id.textView6);
					String label_king=LanguageUtil.getValue(database.db,"label.king",getString(R.string.king));
					king.setText(TextConvertUtil.capitizeFirstLetter(ViewNewbiesActivity.this,label_king));
					
					WkTextView age=(WkTextView) header.findViewById(R.id.textView7);
					age.setText(LanguageUtil.getValue(database.db,"label.age_point",getString(R.string.age_point)));
					
					WkTextView currentGain=(WkTextView) header.findViewById(R.id.textView8);
					currentGain.setText(LanguageUtil.getValue(database.db,"current gain",getString(R.string.current_gain)));
				
					// The header is added before setAdapter, which older ListView versions require
					// for header views.
					list.addHeaderView(header);
					list.setDivider(null);
					list.setDividerHeight(0);
					
					// A null member list and an empty one both show the "no newbies" message; in
					// either case the adapter is still set below.
					if(dto.newbie_members==null || dto.newbie_members.size()==0){
						//no newbies: show the message instead
						error.setText(LanguageUtil.getValue(database.db,"label.there_are_no_newbies",getString(R.string.there_are_no_newbies)));
						error.setVisibility(View.VISIBLE);
					}
					else{
						error.setVisibility(View.GONE);
					}
					
					adapter=new ViewNewbiesAdapter(ViewNewbiesActivity.this, R.layout.viewalliancenewbies_row, dto.newbie_members,dto);
					list.setAdapter(adapter);
				}
			}
		};
		
		refreshPage();
	}
	
	/**
	 * Starts the fetch. Its result is handled by allianceNewbiesListener, which is passed here.
	 */
	private void refreshPage(){
		startVolleyRequest(	Request.Method.GET, null, 
							"alliance/newbie_members/"+allianceId, 
							allianceNewbiesListener);
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object obj, WkService state) {
	}

	@Override
	protected void onResponseError() {
	}
	
	/**
	 * The kingdom name goes into preferences before ViewKingdomActivity starts, because the Intent
	 * carries no extras.
	 */
	public void visit(String name){
		PreferenceUtil.setMapKingdomName(ViewNewbiesActivity.this, name);
		startActivity(new Intent(ViewNewbiesActivity.this, ViewKingdomActivity.class));
	}

}
