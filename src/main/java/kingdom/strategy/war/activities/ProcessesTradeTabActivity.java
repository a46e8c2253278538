/*
 * Lists the trade mobilizations from the parent ProcessesActivity's processesDto and counts their
 * remaining time down on the device. onResume binds trade_mobilizations to a ProcessesTradeAdapter
 * and starts the timer. Every timerClick decrements the rows and posts to the handler, which
 * redraws the list or, once a row has run out, asks the parent to reload. A REFRESH broadcast
 * rebuilds the adapter from the parent's data. The receiver registered on the application context
 * in onCreate is unregistered in onDestroy.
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
import kingdom.strategy.war.adapters.ProcessesTradeAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ProcessesDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.LanguageUtil;

public class ProcessesTradeTabActivity extends BaseActivity {
	private static final int	COUNTDOWN_TIMER		= 0;
	private static final int	COUNTDOWNED			= 1;

	private ProcessesDto		dto;
	private ProcessesTradeAdapter	adapter;
	private ListView			listView;
	private ProcessesActivity	parent;

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			parent = (ProcessesActivity) getParent();
			dto = parent.processesDto;

			adapter = new ProcessesTradeAdapter(ProcessesTradeTabActivity.this, R.layout.process_row, dto.trade_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
		}
	}

	public Receiver						receiver;
	private ProcessesTradeHandler	handler;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTabChild = true;
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processestab);

		parent = (ProcessesActivity) getParent();

		handler = new ProcessesTradeHandler(this);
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

		// Without parent data there is nothing to list, so the tab finishes instead of reading a
		// null dto below.
		if (dto == null) {
			finish();
			return;
		}

		// An empty list reveals the "no ongoing process" text, yet the adapter and timer are still
		// set up.
		if (dto.trade_mobilizations.size() == 0) {
			WkTextView textView = (WkTextView) findViewById(R.id.textView1);
			textView.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView.setVisibility(View.VISIBLE);
		}
		adapter = new ProcessesTradeAdapter(this, R.layout.process_row, dto.trade_mobilizations);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		startTimer();
	}

	@Override
	protected void timerClick() {
		int indexOfRefreshed = decreaseTimeLefts();
		if (indexOfRefreshed == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}
		else {
			handler.sendEmptyMessage(COUNTDOWNED);
		}
	}

	/**
	 * Decrements info.time_left of each row in order and returns the index of the first row
	 * already below zero, leaving later rows untouched on that tick. A return of -1 means no row
	 * has expired. Example: a row goes 2 → 1 → 0 → -1, and the fourth call returns its index.
	 */
	public int decreaseTimeLefts() {
		for (int i = 0; i < dto.trade_mobilizations.size(); i++) {
			if (dto.trade_mobilizations.get(i).info.time_left < 0) return i;
			dto.trade_mobilizations.get(i).info.time_left--;
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private static class ProcessesTradeHandler extends WeakReferenceHandler<ProcessesTradeTabActivity> {
		public ProcessesTradeHandler(ProcessesTradeTabActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(ProcessesTradeTabActivity activity, Message msg) {
			// 0 is COUNTDOWN_TIMER and 1 is COUNTDOWNED; other codes are ignored.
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
