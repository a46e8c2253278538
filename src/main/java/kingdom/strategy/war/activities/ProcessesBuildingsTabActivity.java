/*
 * Shows the building processes held in the parent ProcessesActivity's processesDto as a list and
 * counts their remaining time down on the device. onResume binds processesDto.ongoing_units to a
 * ProcessesBuildingsAdapter and starts the timer. Each timerClick decrements the entries and posts
 * a message to the handler, which either redraws the list or asks the parent to reload. A REFRESH
 * broadcast rebuilds the adapter from the parent's current processesDto. The receiver is
 * registered on the application context in onCreate and unregistered in onDestroy, since an
 * application-context registration would otherwise outlive the activity.
 */
package kingdom.strategy.war.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ProcessesBuildingsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ProcessesDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.LanguageUtil;

public class ProcessesBuildingsTabActivity extends BaseActivity {
	/**
	 * Message codes for the handler: COUNTDOWN_TIMER only redraws the rows, while COUNTDOWNED asks
	 * the parent to fetch fresh data.
	 */
	private static final int		COUNTDOWN_TIMER		= 0;
	private static final int		COUNTDOWNED			= 1;

	private ProcessesDto			dto;
	private ProcessesBuildingsAdapter	adapter;
	private ListView				listView;
	private ProcessesActivity		parent;

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the parent again because the broadcast can arrive at any time after onCreate;
			// the adapter is handed the parent's ongoing_units list itself.
			parent = (ProcessesActivity) getParent();
			dto = parent.processesDto;

			adapter = new ProcessesBuildingsAdapter(ProcessesBuildingsTabActivity.this, R.layout.process_row, dto.ongoing_units);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
		}
	}

	public Receiver						receiver;
	private ProcessesBuildingsHandler	handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processestab);

		parent = (ProcessesActivity) getParent();

		handler = new ProcessesBuildingsHandler(this);
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kingdom.strategy.war.activities.intent.action.REFRESH");
		getApplicationContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onResponseOK(Object obj, WkService service) {

	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		dto = parent.processesDto;

		// An empty list only reveals the localized "no ongoing process" text; the adapter and
		// timer are still set up below.
		if (dto.ongoing_units.size() == 0) {
			WkTextView textView = (WkTextView) findViewById(R.id.textView1);
			textView.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView.setVisibility(View.VISIBLE);
		}
		adapter = new ProcessesBuildingsAdapter(this, R.layout.process_row, dto.ongoing_units);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		startTimer();
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void timerClick() {
		// decreaseTimeLefts returns -1 while nothing has expired, or otherwise the index of the
		// first expired entry.
		int indexOfRefreshed = decreaseTimeLefts();
		if (indexOfRefreshed == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}
		else {
			handler.sendEmptyMessage(COUNTDOWNED);
		}
	}

	/**
	 * Walks the entries in order and decrements each time_left by one. It stops at the first entry
	 * already below zero and returns that entry's index, so later entries are not touched on that
	 * tick. Example: an entry at 1 becomes 0, then -1, and the third call returns its index, which
	 * makes the parent reload. Returns -1 when no entry is below zero or the list is empty.
	 */
	public int decreaseTimeLefts() {
		for (int i = 0; i < dto.ongoing_units.size(); i++) {
			if (dto.ongoing_units.get(i).time_left < 0) return i;
			dto.ongoing_units.get(i).time_left--;
		}
		return -1;
	}

	private static class ProcessesBuildingsHandler extends WeakReferenceHandler<ProcessesBuildingsTabActivity> {
		public ProcessesBuildingsHandler(ProcessesBuildingsTabActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(ProcessesBuildingsTabActivity activity, Message msg) {
			// Case 0 matches COUNTDOWN_TIMER and case 1 matches COUNTDOWNED; any other code is
			// ignored.
			switch (msg.what) {
			case 0:
				activity.adapter.notifyDataSetChanged();
				break;
			case 1:
				activity.parent.refreshPage();
				break;
			}
		}
	}
}
