/*
 * Lists embassy news entries from the parent's dto.actions and shows a no-news label when there
 * are none. A receiver registered for EmbassyNewsActivity.PERMISSION re-reads the parent's dto on
 * each refresh and rebuilds the adapter.
 */
package kingdom.strategy.war.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.EmbassyNewsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.EmbassyNewsDto;
import kingdom.strategy.war.utils.LanguageUtil;

public class EmbassyNewsTabActivity extends BaseActivity {

	private EmbassyNewsDto dto;
	private EmbassyNewsActivity parent;

	public Receiver receiver;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		isTabChild = true;
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inboxnotificationstab);

		parent = (EmbassyNewsActivity) getParent();
		// The parent adds this tab only after assigning dto, so dto is non-null here.
		dto = parent.dto;

		// If there is no news is displayed text
		if (dto.actions == null || dto.actions.size() == 0) {

			WkTextView textView = (WkTextView) findViewById(R.id.textView1);
			textView.setText(LanguageUtil.getValue(database.db,
					"label.no_embassy_news",
					getString(R.string.no_embassy_news)));
			textView.setVisibility(View.VISIBLE);
		}
		adapter = new EmbassyNewsAdapter(this, R.layout.embassy_news_row, dto.actions);
		list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(adapter);

		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EmbassyNewsActivity.PERMISSION);
		// Registered on the application context; onDestroy unregisters it there.
		getApplicationContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// receiver is always set here because onCreate registers it on every path.
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class Receiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {

			parent = (EmbassyNewsActivity) getParent();
			// The parent swaps in a new dto object on each response, so the field is refreshed.
			dto = parent.dto;

			// If there is no news is displayed text
			if (dto == null || dto.actions == null || dto.actions.size() == 0) {
				WkTextView textView = (WkTextView) findViewById(R.id.textView1);
				textView.setText(LanguageUtil.getValue(database.db,
						"label.no_embassy_news",
						getString(R.string.no_embassy_news)));
				textView.setVisibility(View.VISIBLE);
			}
			// Only a null dto skips the rebuild; empty or null actions still get a new adapter.
			if (dto != null) {

				adapter = new EmbassyNewsAdapter(EmbassyNewsTabActivity.this,
						R.layout.embassy_news_row, dto.actions);
				list = (ListView) findViewById(R.id.listView1);
				list.setAdapter(adapter);
			}
		}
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
