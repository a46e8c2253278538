/*
 * Shows the kingdoms the player follows, read from the parent tab host's dto.followings. Entries
 * whose user id appears in the saved favourites string are flagged as starred before the shared
 * list is sorted. Tapping a row stores that user's id and name in preferences and has the parent
 * open UserNewsActivity. When the parent reloads, it broadcasts EmbassyNewsActivity.PERMISSION,
 * and the inner Receiver re-reads the parent's dto to rebuild the list or show the empty text.
 */
package kingdom.strategy.war.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.EmbassiesAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.EmbassyNewsDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

public class EmbassiesTabActivity extends BaseActivity {

	private EmbassyNewsDto dto;
	private EmbassyNewsActivity parent;
	public final static int EMBASSY = 50;
	public Receiver receiver;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isTabChild = true;
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inboxnotificationstab);

		// The host is cast to EmbassyNewsActivity, and its dto is already set here because the
		// host adds its tabs only after assigning a parsed response.
		parent = (EmbassyNewsActivity) getParent();
		dto = parent.dto;

		// if list is empty
		if (dto.followings.size() == 0) {
			// This branch returns before the adapter, click listener and receiver are created, so
			// receiver stays null, which onDestroy checks.
			WkTextView textView = (WkTextView) findViewById(R.id.textView1);
			textView.setText(LanguageUtil.getValue(database.db,
					"label.no_embassies", getString(R.string.no_embassies)));

			textView.setVisibility(View.VISIBLE);
			return;
		}

		// Flags must be set before the list is passed to the adapter; the sort reorders the
		// parent's list in place.
		sortListByStars();

		// Fill embassies list
		adapter = new EmbassiesAdapter(this, R.layout.embassies_row,
				dto.followings);

		list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(adapter);
		list.setDivider(null);
		list.setDividerHeight(0);

		// Register Broadcast receiver
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EmbassyNewsActivity.PERMISSION);
		// The receiver is registered on the application context, so onDestroy must unregister it
		// there or it outlives this activity.
		getApplicationContext().registerReceiver(receiver, intentFilter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map to the sorted list because the adapter was built over it after
				// sortListByStars.
				EmbassyNewsDto.Following item = ((EmbassyNewsDto.Following) adapter.getItem(position));
				PreferenceUtil.setEmbassyUserId(EmbassiesTabActivity.this, ""
						+ item.user_id);
				PreferenceUtil.setMapKingdomName(EmbassiesTabActivity.this, ""
						+ item.username);
				// The intent is started through the parent, so EMBASSY results reach
				// EmbassyNewsActivity.onActivityResult, which calls refreshPage.
				Intent intent = new Intent(EmbassiesTabActivity.this.parent,
						UserNewsActivity.class);
				EmbassiesTabActivity.this.parent.startActivityForResult(intent,
						EMBASSY);
			}
		});
	}

	/**
	 * Favourites are read per world, keyed by the last world with "test." as default. Wrapping
	 * both sides in commas makes only whole ids match: for "12,345", ",12,345," contains ",345,"
	 * but not ",34,". Each following's flag is reset, so unstarred ones lose an earlier star. A
	 * null string leaves flags and order unchanged. The sort uses Following's natural ordering.
	 */
	public void sortListByStars() {
		String myUserStars = PreferenceUtil.getFavoriteEmbassies(this,
				PreferenceUtil.getLastWorld(this, "test."));

		if (myUserStars == null)
			return;

		for (int i = 0; i < dto.followings.size(); i++) {
			if (("," + myUserStars + ",").contains("," + dto.followings.get(i).user_id + ","))
				dto.followings.get(i).star = true;
			else
				dto.followings.get(i).star = false;
		}

		Collections.sort(dto.followings);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload the page when the embassy screen returns OK
		if (requestCode == EMBASSY && resultCode == RESULT_OK) {
			parent.refreshPage();
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; clearing the field stops a
		// second attempt.
		try {
			if (receiver != null) {
				getApplicationContext().unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public class Receiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {

			// The parent replaces its dto object on each successful response, so it is fetched
			// again instead of reusing the old reference.
			parent = (EmbassyNewsActivity) getParent();
			dto = parent.dto;

			// If loading failed, the tab is closed
			if (dto == null) {
				finish();
				return;
			}
			// If there are no embassies, show the empty text and hide the list
			if (dto.followings == null || dto.followings.size() == 0) {
				WkTextView textView = (WkTextView) findViewById(R.id.textView1);
				textView.setText(LanguageUtil.getValue(database.db,
						"label.no_embassies", getString(R.string.no_embassies)));
				textView.setVisibility(View.VISIBLE);
				// list is non-null here because the receiver is registered only after the list has
				// been assigned.
				list.setVisibility(View.GONE);
				return;
			}

			sortListByStars();
			// Fill the list of the kingdoms
			adapter = new EmbassiesAdapter(EmbassiesTabActivity.this,
					R.layout.embassies_row, dto.followings);
			list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(adapter);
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
