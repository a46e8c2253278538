/*
 * Lists the military mobilizations from the parent ProcessesActivity's processesDto and counts
 * their time down on the device while the tab is shown. onResume binds dto.military_mobilizations
 * to a ProcessesMilitaryAdapter, wires row clicks and starts the timer. Each timerClick decrements
 * the rows and posts to the handler, which redraws the list or makes the parent reload. Clicking a
 * foreign row opens that kingdom's view, any other row opens ProcessesMilitaryDetailsActivity for
 * a result, and returning from it reloads through the parent. A REFRESH broadcast rebuilds the
 * adapter, and its receiver stays registered on the application context from onCreate to
 * onDestroy.
 */
package kingdom.strategy.war.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ProcessesMilitaryAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ProcessesDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

public class ProcessesMilitaryTabActivity extends BaseActivity {
	private static final int		COUNTDOWN_TIMER	= 0;
	private static final int		COUNTDOWNED		= 1;
	/**
	 * Request code for the details screen; onActivityResult does not check it and reloads for any
	 * result that comes back.
	 */
	public static final int			PROCESS_DETAIL_RESULT	= 55;

	private ProcessesDto			dto;
	private ProcessesMilitaryAdapter	adapter;
	private ListView				listView;
	private ProcessesActivity		parent;

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			parent = (ProcessesActivity) getParent();
			dto = parent.processesDto;

			adapter = new ProcessesMilitaryAdapter(ProcessesMilitaryTabActivity.this, R.layout.process_row, dto.military_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
		}
	}

	public Receiver						receiver;
	private ProcessesMilitaryHandler	handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place when BaseActivity's onCreate
		// runs.
		isTabChild = true;
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processestab);

		parent = (ProcessesActivity) getParent();
		listView = (ListView) findViewById(R.id.listView1);

		handler = new ProcessesMilitaryHandler(this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sends COUNTDOWNED so the parent reloads the processes after the details screen closes,
		// whatever the requestCode or resultCode.
		handler.sendEmptyMessage(COUNTDOWNED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dto = parent.processesDto;

		// With a null or empty list only the "no ongoing process" text is shown; no adapter, click
		// listener or timer is set up in that case.
		if (dto.military_mobilizations == null || dto.military_mobilizations.size() == 0) {
			WkTextView textView = (WkTextView) findViewById(R.id.textView1);
			textView.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView.setVisibility(View.VISIBLE);
		}
		else {
			adapter = new ProcessesMilitaryAdapter(this, R.layout.process_row, dto.military_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Checks the item type before casting; rows of any other type do nothing on
					// click.
					if (listView.getItemAtPosition(position) instanceof ProcessesDto.MilitaryProcessDto) {
						ProcessesDto.MilitaryProcessDto dto = (ProcessesDto.MilitaryProcessDto) listView.getItemAtPosition(position);
						// type_foreign 1 marks a row that points at another kingdom: its name is
						// stored for the map and passed to ViewKingdomActivity.
						if (dto.info.type_foreign == 1) {
							PreferenceUtil.setMapKingdomName(ProcessesMilitaryTabActivity.this, dto.info.foreign_username);
							Intent intent = new Intent(ProcessesMilitaryTabActivity.this, ViewKingdomActivity.class);
							intent.putExtra("kingdomName", dto.info.foreign_username);
							startActivity(intent);
						}
						else {
							Intent intent = new Intent(ProcessesMilitaryTabActivity.this, ProcessesMilitaryDetailsActivity.class);
							intent.putExtra(ProcessesMilitaryDetailsActivity.DETAIL_ID, dto.id);
							// Started for a result so that onActivityResult can trigger a reload,
							// for example after a cancellation.
							startActivityForResult(intent, PROCESS_DETAIL_RESULT);
						}
					}
				}
			});
			startTimer();
		}
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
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
	 * Uses the same countdown as the other tabs, but on info.time_left. Rows are decremented in
	 * order until one is already below zero, and that row's index is returned. A row at 0 reaches
	 * -1 on one call and is reported on the next. The null checks in the loop condition make a
	 * missing dto or list return -1.
	 */
	public int decreaseTimeLefts() {
		for (int i = 0; dto != null && dto.military_mobilizations != null && i < dto.military_mobilizations.size(); i++) {
			if (dto.military_mobilizations.get(i).info.time_left < 0) return i;
			dto.military_mobilizations.get(i).info.time_left--;
		}
		return -1;
	}

	private static class ProcessesMilitaryHandler extends WeakReferenceHandler<ProcessesMilitaryTabActivity> {
		public ProcessesMilitaryHandler(ProcessesMilitaryTabActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(ProcessesMilitaryTabActivity activity, Message msg) {
			// 0 is COUNTDOWN_TIMER, which redraws the rows, and 1 is COUNTDOWNED, which reloads
			// through the parent.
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
