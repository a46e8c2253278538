/*
 * Shows the list of forum titles, requesting "forum" on every resume and again after returning
 * from the new-title screen. A reply can arrive through the Volley listener or through
 * onResponseOK, and both apply the same rules. All of forum_titles, date_time, authorized and
 * logged_user_id must be present, an empty title list shows a "no titles" message, and the list
 * view gets a fresh ForumAdapter. A reply missing any of those fields closes the screen with
 * RESULT_CANCELED.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ForumAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ForumDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.json.JSONObject;

public class ForumActivity extends BaseActivity {

    private Button new_title;
	/**
	 * Request code used when opening ForumNewTitleActivity; onActivityResult reloads without
	 * checking it.
	 */
	public final static int ACTIVITY_RESULT_FOR_FORUM_REFRESH = 51;
	public BaseActivity.VolleyResponseListener listener;
	private ForumDto dto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum);

		String str = getString(R.string.forum);
		str = LanguageUtil.getValue(database.db, "label.forum", str);
		addHeader(str);

		str = getString(R.string.new_title);
		str = LanguageUtil.getValue(database.db, "label.new_title", str);
		new_title = (Button) findViewById(R.id.button1);
		new_title.setText(str);

		new_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumActivity.this,ForumNewTitleActivity.class);
				startActivityForResult(intent, ACTIVITY_RESULT_FOR_FORUM_REFRESH);
			}
		});
		
		listener = new BaseActivity.VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				dto = (ForumDto) JsonUtil.getObject(ForumDto.class, response.toString());
				// All four fields must be non-null; title_usernames is passed to the adapter
				// without a check.
				if (dto != null && dto.forum_titles != null && dto.date_time != null && dto.authorized != null && dto.logged_user_id != null) {

					WkTextView msg = (WkTextView) findViewById(R.id.textView1);
			    	if (dto.forum_titles == null || dto.forum_titles.size() == 0) {
						msg.setText(LanguageUtil.getValue(database.db, "label.no_titles", getString(R.string.no_titles)));
						msg.setVisibility(View.VISIBLE);
			    	} else {
			    		msg.setVisibility(View.GONE);
			    	}

			    	adapter = new ForumAdapter(ForumActivity.this, R.layout.forum_row, dto.forum_titles, dto.date_time, dto.authorized, dto.logged_user_id, dto.title_usernames);
				    list = (ListView) findViewById(R.id.listView1);
				    list.setAdapter(adapter);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}
	
	@Override
	protected void onResponseOK(Object obj, WkService service) {

		// delete_title is tested first because its url also starts with "forum"; after a delete
		// the list is requested again rather than parsed from this reply.
		if (service.url.startsWith("forum/delete_title")) {
			refreshPage();
		} else if (service.url.startsWith("forum")) {
			dto = (ForumDto) obj;
			if (dto != null && dto.forum_titles != null && dto.date_time != null && dto.authorized != null && dto.logged_user_id != null) {

				WkTextView msg = (WkTextView) findViewById(R.id.textView1);
		    	if (dto.forum_titles == null || dto.forum_titles.size() == 0) {
					msg.setText(LanguageUtil.getValue(database.db, "label.no_titles", getString(R.string.no_titles)));
					msg.setVisibility(View.VISIBLE);
		    	} else {
		    		msg.setVisibility(View.GONE);
		    	}

		    	adapter = new ForumAdapter(ForumActivity.this, R.layout.forum_row, dto.forum_titles, dto.date_time, dto.authorized, dto.logged_user_id, dto.title_usernames);
			    list = (ListView) findViewById(R.id.listView1);
			    list.setAdapter(adapter);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result, whatever its request or result code, reloads the list.
		refreshPage();
	}

	public void refreshPage() {
    	startVolleyRequest(Request.Method.GET, null, "forum", listener);
	}
	
	@Override
	protected void timerClick() {}

	@Override
	protected void onResponseError() {}
}
