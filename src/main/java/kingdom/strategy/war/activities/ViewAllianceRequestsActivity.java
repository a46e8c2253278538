/*
 * Lists pending join requests for the user's own alliance, whose id comes from preferences.
 * refreshPage requests the list, and the reply is handled by viewAllRequests_response or by
 * onResponseOK with the same steps. Those steps show a "no requests" title when the list is empty
 * and bind the requests to the list. A reply arriving through evaluate_response, or any other
 * service reaching onResponseOK, reloads the page, so each handled request is followed by a fresh
 * list.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request.Method;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ViewRequestsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceRequestsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class ViewAllianceRequestsActivity extends BaseActivity {

	private String alliance_id;
	private AllianceRequestsDto dto;

	@Override
	protected void timerClick() {

	}
	
	@Override
	protected void onResponseError() {}

	/* ---------------------------------------------------------------- 
	 * 							Method onCreate
	 * ---------------------------------------------------------------- */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		className = getClass().getName();
		backgroundRes = R.drawable.bg_page;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewalliancerequests);
		addHeader(LanguageUtil.getValue(database.db, "label.requests", getString(R.string.requests)));
		// Unlike the members screen, the alliance id here is the current user's, taken from
		// preferences rather than from the intent.
		alliance_id = PreferenceUtil.getAllianceId(ViewAllianceRequestsActivity.this);
		
		((WkTextView)findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)));
		((WkTextView)findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.language", getString(R.string.language)));
		((WkTextView)findViewById(R.id.textView4)).setText(LanguageUtil.getValue(database.db, "label.info", getString(R.string.info)));
		
		// init listeners
		viewAllRequests_response = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (AllianceRequestsDto)JsonUtil.getObject(AllianceRequestsDto.class, response.toString());
				
				// The title is made visible only for an empty list; the shown code never hides it
				// again.
				if (dto.requests.size() == 0) {
					WkTextView title = (WkTextView) findViewById(R.id.textView1);
					title.setText(LanguageUtil.getValue(database.db, "label.there_are_no_requests", getString(R.string.there_are_no_requests)));
					title.setVisibility(View.VISIBLE);
				}
				
				// The adapter is rebuilt even for an empty list, so an earlier list is replaced on
				// the screen.
				adapter = new ViewRequestsAdapter(ViewAllianceRequestsActivity.this, R.layout.viewalliancerequests_row, dto.requests, dto);
				list = ((ListView) findViewById(R.id.listView1));
				list.setAdapter(adapter);
			}
		};
		
		evaluate_response = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage();
			}
		};
		
		// refresh page
		refreshPage();

	}
	
	
	@Override
	protected void onResponseOK(Object _dto, WkService service) {
		// Services are told apart by URL prefix: the request list is displayed, and any other
		// service triggers a reload.
		if (service.url.startsWith("alliance/view_all_requests")) {
			dto = (AllianceRequestsDto) _dto;
			if (dto.requests.size() == 0) {
				WkTextView title = (WkTextView) findViewById(R.id.textView1);
				title.setText(LanguageUtil.getValue(database.db, "label.there_are_no_requests", getString(R.string.there_are_no_requests)));
				title.setVisibility(View.VISIBLE);
			}
			adapter = new ViewRequestsAdapter(this, R.layout.viewalliancerequests_row, dto.requests, dto);
			list = ((ListView) findViewById(R.id.listView1));
			list.setAdapter(adapter);
		}
		else {
			refreshPage();
		}
	}
	
	
	public void refreshPage() {
		startVolleyRequest(Method.GET, null, "alliance/view_all_requests/" + alliance_id, viewAllRequests_response, false, true, false);
	}
	
	
	public void evaluateRequest() {}

	/**
	 * Assigned in onCreate, so they are null until it has run.
	 */
	public VolleyResponseListener viewAllRequests_response;
	public VolleyResponseListener evaluate_response;

}
