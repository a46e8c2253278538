/*
 * Shows the users suggested for the player's alliance and lets the player invite them or open
 * their kingdom. onCreate fills the static description lines, builds two response listeners, then
 * calls refreshPage, which requests the suggested-members list for the alliance id stored in
 * preferences. The list listener parses the reply into dto and shows either the current gold gain
 * with a member list or an empty-state message. invite sends an invite request whose listener
 * calls refreshPage again, so the list is reloaded after each invite.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request.Method;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ViewSuggestedMembersAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceSuggestedMembersDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class ViewAllianceSuggestedMembersActivity extends BaseActivity {
	/**
	 * Read once in onCreate from preferences and used as the last path segment of every
	 * suggested-members request.
	 */
	private String allianceId;
	private AllianceSuggestedMembersDto dto;
	/**
	 * Both listeners must be assigned before refreshPage or invite run, because those methods pass
	 * these fields to startVolleyRequest as they are.
	 */
	private VolleyResponseListener allianceSuggestedMembersListener,refreshPageListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class runs its
		// own onCreate.
		className = this.getClass().getName();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewalliancesuggestedmembers);
		
		allianceId = PreferenceUtil.getAllianceId(this);

		// set header
		addHeader(LanguageUtil.getValue(database.db, "label.suggested_members", getString(R.string.suggested_members)));

		// set description
		((WkTextView)findViewById(R.id.textView1)).setText(
				"- " + LanguageUtil.getValue(database.db, 
						"add these users to your alliance and gain golds every hour",
						getString(R.string.suggested_members_text1)));

		((WkTextView)findViewById(R.id.textView2)).setText(
				"- " + LanguageUtil.getValue(database.db, 
						"alliance administrators gain totally 100 gold/hour for each user",
						getString(R.string.suggested_members_text2)));

		allianceSuggestedMembersListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject json) {
				super.onResponse(json);

				dto = (AllianceSuggestedMembersDto) JsonUtil.getObject(
									AllianceSuggestedMembersDto.class, json.toString());
				
				// A null dto closes the screen with RESULT_CANCELED before any field is read;
				// otherwise textView3 shows the gain followed by the localized gold-per-hour label
				// with any %s placeholder stripped, since the amount is already printed in front
				// of it.
				if(dto == null){
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				((WkTextView)findViewById(R.id.textView3))
						.setText("- " + 
								LanguageUtil.getValue(database.db, 
										"current gain", 
										getString(R.string.current_gain))
										+ ": " + dto.current_gain+" "+
									LanguageUtil.getValue(database.db, 
											"label.someamount_gold_hour", 
											getString(R.string.someamount_gold_hour)).replaceAll("%s", ""));

				// get reference to the views
				list = (ListView) findViewById(R.id.listView1);
						
				// A null or empty member list shows the textView4 message and hides the list;
				// otherwise the message is hidden and the list shown, so each branch sets both
				// views for repeated refreshes.
				if (dto.members == null || dto.members.size() == 0) {
							
					WkTextView emptyTextView = (WkTextView) findViewById(R.id.textView4);
					emptyTextView.setText(LanguageUtil.getValue(
								database.db, 
								"label.there_are_no_suggested_members", 
								getString(R.string.there_are_no_suggested_members)));
					emptyTextView.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
							
				} else {
					((WkTextView) findViewById(R.id.textView4)).setVisibility(View.GONE);
					// The adapter gets the member list and also the whole dto.
					adapter = new ViewSuggestedMembersAdapter(
							ViewAllianceSuggestedMembersActivity.this,
							R.layout.viewalliancesuggestedmembers_row,
							dto.members,
							dto);
					list.setAdapter(adapter);
					list.setVisibility(View.VISIBLE);
				}
				
			}
		};
		
		// Used only by invite; its reply is not inspected, it just triggers a fresh load of the
		// list.
		refreshPageListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject json) {
				super.onResponse(json);

				// send request again
				refreshPage();
			}
		};

		// Must come after both listener assignments above, otherwise the request would be sent
		// with a null listener.
		refreshPage();

	}

	private void refreshPage(){
		startVolleyRequest(Method.GET, null, 
				"alliance/suggested_members/"+allianceId, allianceSuggestedMembersListener);
	}

	/**
	 * The invite path carries only the user id, not allianceId.
	 */
	public void invite(String userId){
		
		startVolleyRequest(Method.GET, null, 
				"alliance/invite_someone/"+userId, refreshPageListener);
		
	}

	/**
	 * ViewKingdomActivity is started without extras, so the kingdom name reaches it through
	 * preferences and must be stored first.
	 */
	public void visit(String mapKingdomName){
		
		PreferenceUtil.setMapKingdomName(this, mapKingdomName);
		Intent i = new Intent(ViewAllianceSuggestedMembersActivity.this, ViewKingdomActivity.class);
		startActivity(i);
		
	}

	/**
	 * Left empty; this screen handles its replies in the two listeners.
	 */
	@Override
	protected void onResponseOK(Object dto, WkService wkService) {
		
	}

	@Override
	protected void onResponseError() {
		
	}

	@Override
	protected void timerClick() {
		
	}

}
