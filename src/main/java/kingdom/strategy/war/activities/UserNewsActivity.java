/*
 * Shows the list of recent actions for the user whose id is stored as the embassy user id, and
 * lets the player stop following that user or visit the kingdom. onCreate builds two response
 * listeners, wires the Remove and Visit buttons, sets the header and then calls refreshPage.
 * refreshPage sends a GET to "action/view_user_actions/<id>", and the listener turns the reply
 * into a UserNewsDto shown in the list. The remove request's reply clears the local favourite
 * entry and closes the screen with RESULT_OK. Replies are handled only by these listeners, so the
 * onResponseOK, onResponseError and timerClick overrides stay empty.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.UserNewsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.UserNewsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserNewsActivity extends BaseActivity {

	/**
	 * Reply handler for the remove request; it is assigned in onCreate before any button can fire
	 * it.
	 */
	private VolleyResponseListener followRemoveFromFollowListener;
	private VolleyResponseListener actionViewUserActionsListener;
	private UserNewsDto dto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so any use of it during the base setup already sees this
		// activity's name.
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usernews);
		
		followRemoveFromFollowListener = new BaseActivity.VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {	
				super.onResponse(response);
		
				// Drops this embassy user from the favourites kept for the last world, so local
				// preferences match the server after the unfollow.
				PreferenceUtil.removeFavoriteEmbassy(UserNewsActivity.this, PreferenceUtil.getLastWorld(UserNewsActivity.this, "test."), PreferenceUtil.getEmbassyUserId(UserNewsActivity.this));
				// RESULT_OK tells the calling screen that the follow list changed before this
				// screen closes.
				setResult(RESULT_OK);
				finish();
			}
		};
		
		actionViewUserActionsListener = new BaseActivity.VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {	
				super.onResponse(response);
		
				dto = (UserNewsDto)JsonUtil.getObject(UserNewsDto.class,response.toString());
				// A null dto, a null list or zero actions all lead to the empty state: the
				// localized "no news" label is shown and the list is hidden. For example, a reply
				// with an empty actions array shows the label.
				if (dto == null || dto.actions == null || dto.actions.size() == 0 ) {
					WkTextView tv = (WkTextView) findViewById(R.id.textView1);
					tv.setText(LanguageUtil.getValue(database.db,"label.no_embassy_news", getString(R.string.no_embassy_news)));
					tv.setVisibility(View.VISIBLE);
					
					list = (ListView) findViewById(R.id.listView1);
					list.setVisibility(View.GONE);
				} else {
					WkTextView tv = (WkTextView) findViewById(R.id.textView1);
					tv.setVisibility(View.GONE);
					// Rows use the embassy_news_row layout; the adapter gets the parsed action
					// list directly.
					adapter = new UserNewsAdapter(UserNewsActivity.this, R.layout.embassy_news_row,dto.actions);
					list = (ListView) findViewById(R.id.listView1);
					list.setAdapter(adapter);
				}
			}
		};
		
		
		Button btn = (Button) findViewById(R.id.button1);
		btn.setText(LanguageUtil.getValue(this.database.db, "label.remove", this.getString(R.string.remove)));
		btn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
					
				clearServices();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The remove call is a GET, and it carries confirm_box=1 as its only parameter.
				nameValuePairs.add(new BasicNameValuePair("confirm_box","1"));
				startVolleyRequest(Request.Method.GET, nameValuePairs, "follow/remove_from_follow/" + PreferenceUtil.getEmbassyUserId(UserNewsActivity.this), followRemoveFromFollowListener); 
			}
		});
			
		
		btn = (Button) findViewById(R.id.button2);
		btn.setText(LanguageUtil.getValue(this.database.db, "label.visit", this.getString(R.string.visit)));
			
		btn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserNewsActivity.this,ViewKingdomActivity.class);
				// With CLEAR_TOP, if ViewKingdomActivity is already in the task, the activities
				// above it are closed instead of a second copy being stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		
		// The header shows the kingdom name read from preferences.
		addHeader(PreferenceUtil.getKingdomName(UserNewsActivity.this));
		refreshPage();
	}
	
	@Override
	protected void onResponseOK(Object dto,	WkService service) {
	}

	@Override
	protected void onResponseError() {
	}

	/**
	 * Sends no parameters, and the reply goes to actionViewUserActionsListener, so calling it
	 * again rebuilds the list from fresh data.
	 */
	public void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "action/view_user_actions/" + PreferenceUtil.getEmbassyUserId(UserNewsActivity.this),actionViewUserActionsListener); 
	}

	@Override
	protected void timerClick() {
	}
	
}
