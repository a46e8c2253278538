/*
 * Loads embassy data with a GET to "action/view_all" and keeps the parsed EmbassyNewsDto in the
 * public dto field for its two tabs to read. The first parsed response creates the news and
 * embassies tabs. Each later one sends the PERMISSION broadcast so the tabs rebuild from the new
 * dto. Reloads go through refreshPage, called at start and when a screen started with
 * EmbassiesTabActivity.EMBASSY returns RESULT_OK.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.EmbassyNewsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class EmbassyNewsActivity extends BaseTabActivity {

	/**
	 * Action of the refresh broadcast that both tabs register for on the application context.
	 */
	public static final String PERMISSION = "kingdom.strategy.war.activities.intent.action.REFRESH_EMBASSY";
	/**
	 * Chooses between creating the tabs and broadcasting to the tabs already created.
	 */
	private boolean isTabAdded = false;
	private VolleyResponseListener embassyListener;
	public EmbassyNewsDto dto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		backgroundRes = R.drawable.bg_pagewithtab;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embassynews);

		embassyListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);

				// Receiving Data dto
				EmbassyNewsDto parsed = ((EmbassyNewsDto) JsonUtil.getObject(EmbassyNewsDto.class,
						response.toString()));
				// An unparseable response keeps the previous dto and sends nothing; if it is the
				// first response, no tabs are created.
				if (parsed == null) {
					return;
				}
				dto = parsed;

				PreferenceUtil.setLastTime(EmbassyNewsActivity.this,
						dto.date_time);

				// if the tabs created before then send information to
				// tabs
				if (isTabAdded) {
					Intent intent = new Intent(PERMISSION);
					getApplicationContext().sendBroadcast(intent);
				} else {

					// Tabs are added only after dto is assigned, because each tab's onCreate reads
					// parent.dto at once.
					addTab(EmbassyNewsTabActivity.class, "news", LanguageUtil
							.getValue(database.db, "label.news",
									getString(R.string.embassy_news)),
							R.id.guide1);
					addTab(EmbassiesTabActivity.class, "embassies",
							LanguageUtil.getValue(database.db, "label.embassies",
									getString(R.string.embassies)), R.id.guide2);
					isTabAdded = true;
				}
			}
		};

		addHeader(LanguageUtil.getValue(database.db, "label.embassy_news",
				getString(R.string.embassy_news)));

		// Reset before the first request so that response creates the tabs.
		isTabAdded = false;

		// Request for Loading Data
		refreshPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload the page when the embassy screen returns OK
		if (requestCode == EmbassiesTabActivity.EMBASSY
				&& resultCode == RESULT_OK) {
			refreshPage();
		}
	}

	public void refreshPage() {
		// The response arrives in embassyListener, which stores dto and adds or refreshes the
		// tabs.
		startVolleyRequest(Request.Method.GET, null, "action/view_all", embassyListener);
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object response, WkService service) {
	}

	@Override
	protected void timerClick() {
	}
}
