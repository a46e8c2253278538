/*
 * Shows military and trade processes in two tabs and reloads them on every resume with GET
 * "mobilizing/view_all". The response listener parses a ProcessesDto, adds both tabs the first
 * time, and on later loads broadcasts the PERMISSION action instead. It then sets the badge counts
 * for tab 0 and tab 1. onResponseOK repeats the same handling for a dto delivered with a WkService
 * whose url starts with "mobilizing/view_all".
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ProcessesDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.json.JSONObject;

public class ProcessesActivity extends BaseTabActivity {
	public ProcessesDto processesDto;
	/**
	 * Guards against adding the two tabs twice when the page reloads.
	 */
	private boolean isTabsAdded = false;
	
	/**
	 * The action string of the refresh broadcast sent on every reload after the first.
	 */
	public static final String PERMISSION = "kingdom.strategy.war.activities.intent.action.REFRESH";
	private VolleyResponseListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processes);
		
		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					// A parse exception closes the screen with RESULT_CANCELED.
					processesDto = (ProcessesDto) JsonUtil.getObject(ProcessesDto.class, response.toString());
				}
				catch(Exception e) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				if (!isTabsAdded) {
					addTab(ProcessesMilitaryTabActivity.class, "military", LanguageUtil.getValue(database.db, "label.military", getString(R.string.military)), R.id.guide1);
					addTab(ProcessesTradeTabActivity.class, "trade", LanguageUtil.getValue(database.db, "label.trade", getString(R.string.trade)), R.id.guide2);
					isTabsAdded = true;
				}
				else {
					Intent broadcastIntent = new Intent(PERMISSION);
					getApplicationContext().sendBroadcast(broadcastIntent);
				}
				// Badge index 0 is military and 1 is trade, matching the order the tabs were
				// added.
				setNumberBadget("" + processesDto.getMilitaryCount(), 0);
				setNumberBadget("" + processesDto.getTradeCount(), 1);
			}
		};
		
		addHeader(LanguageUtil.getValue(database.db, "label.processes", getString(R.string.processes)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means the first load and every return to the screen
		// both fetch fresh data.
		refreshPage();
	}
	
	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object dto, WkService service) {
		if (service.url.startsWith("mobilizing/view_all")) {
			try {
				// Casting a dto of another type throws, which closes the screen as cancelled.
				processesDto = (ProcessesDto) dto;
			}
			catch(Exception e) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			if (!isTabsAdded) {
				addTab(ProcessesMilitaryTabActivity.class, "military", LanguageUtil.getValue(database.db, "label.military", getString(R.string.military)), R.id.guide1);
				addTab(ProcessesTradeTabActivity.class, "trade", LanguageUtil.getValue(database.db, "label.trade", getString(R.string.trade)), R.id.guide2);
				isTabsAdded = true;
			}
			else {
				Intent broadcastIntent = new Intent(PERMISSION);
				getApplicationContext().sendBroadcast(broadcastIntent);
			}
			setNumberBadget("" + processesDto.getMilitaryCount(), 0);
			setNumberBadget("" + processesDto.getTradeCount(), 1);
		}
	}

	protected void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "mobilizing/view_all", listener);
	}

	@Override
	protected void onResponseError() {
	}

}
