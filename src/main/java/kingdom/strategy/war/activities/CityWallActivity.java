/*
 * Shows the city wall screen. Each resume sends a GET for building/view/citywall, and the response
 * listener parses a CityWallDto, builds one row per unit from CityWallAdapter into the dynamic
 * area, fills in description, capacity and defence bonus, and runs the timer only while something
 * is ongoing. Each timer tick goes through timerClick, which counts time_left down and posts a
 * message to the handler: COUNTDOWN_TIMER redraws the rows in place, while COUNTDOWN_ZERO requests
 * the page again. A completed other request stops the timer and reloads the same way. The wall
 * sound plays at most once per activity instance, after a loaded response.
 */
package kingdom.strategy.war.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.CityWallAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.CityWallDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class CityWallActivity extends BaseActivity{

	public CityWallDto citywallDto;
	private int age;
	private MediaPlayer mp;
	private boolean soundPlayed = false;
	private CityWallHandler handler;

	/**
	 * As a static nested class it keeps no implicit outer reference; the activity reaches
	 * handleMessage through WeakReferenceHandler as the screen argument.
	 */
	private static class CityWallHandler extends WeakReferenceHandler<CityWallActivity> {
		public CityWallHandler(CityWallActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(CityWallActivity screen, Message msg) {
			switch (msg.what) {
			case CityWallActivity.COUNTDOWN_TIMER:
				screen.refreshDynamic();
				break;

			case CityWallActivity.COUNTDOWN_ZERO:
				screen.refreshPage();
				break;

			default:
				break;
			}
		}
	};
	
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;

	@Override
	protected void onResponseOK(Object _o, WkService s) {
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void timerClick() {

		// -1 means keep counting, which also covers no data or no time_left yet; 0 means the
		// countdown ended and the timer is already stopped.
		if (decreaseTimeLefts() == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		} else {
			// countdown reached zero, reload the page
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.citywall);

		addHeader(LanguageUtil.getValue(database.db, "label.citywall", getString(R.string.city_wall)));
		areaDynamic = (LinearLayout) findViewById(R.id.dynamic);
		handler = new CityWallHandler(this);

		age = PreferenceUtil.getAge(this, 1);

		buildingViewBarracksListener = new VolleyResponseListener() {
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				citywallDto = (CityWallDto) JsonUtil.getObject(CityWallDto.class, response.toString());
				adapter = new CityWallAdapter(CityWallActivity.this, R.layout.barrack_row, citywallDto.units, citywallDto);
				
				areaDynamic.removeAllViews();
				
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}

				String description = citywallDto.description;
				String capacity = citywallDto.capacity;
				String defence_bonus = LanguageUtil.getValue(database.db, "defence bonus", getString(R.string.overall_defece_bonus))
						+ ": " + citywallDto.defence_bonus  + "%";

				((WkTextView) findViewById(R.id.textView2)).setText(description + "\n\n" + capacity);
				((WkTextView) findViewById(R.id.tv_defence_bonus)).setText(defence_bonus);

				// A non-null ongoing keeps ticks coming so time_left counts down; otherwise ticks
				// stop.
				if (citywallDto.ongoing != null) {
					startTimer();
				} else {
					stopTimer();
				}
				
				// soundPlayed stops later reloads, from each resume or countdown end, from
				// replaying the sound; the player is released once playback completes.
				if(mp !=null && !soundPlayed) {
					mp.setLooping(false); 
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					if(!soundPlayed && "1".equals(PreferenceUtil.isSoundsAvailable(CityWallActivity.this))) {
						mp.start(); 
						soundPlayed = true;
					}
				}
			}
		};

		otherRequestsListener = new VolleyResponseListener() {
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				stopTimer();
				refreshPage();
			}
		};

		mp= MediaPlayer.create(this, R.raw.citywall_sound); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}

	private void refreshDynamic() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Passing the existing child as the convertView lets the adapter update each row in
			// place; child i matches position i because the rows were added in adapter order.
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = areaDynamic.getChildAt(i);
				adapter.getView(i, v, areaDynamic);
			}
		}
	}

	/**
	 * Example: with time_left 2, two ticks give 1 and then 0, each returning -1; the third tick
	 * sees 0, stops the timer and returns 0, which leads to refreshPage.
	 */
	public int decreaseTimeLefts() {
		if (citywallDto == null || citywallDto.time_left == null) {
			return -1;
		} else if (citywallDto.time_left > 0) {
			citywallDto.time_left--;
			return -1;
		} else {
			stopTimer();
			return 0;
		}
	}

	public void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "building/view/citywall", buildingViewBarracksListener, false, true, true);
	}

	public BaseActivity.VolleyResponseListener otherRequestsListener;
	public BaseActivity.VolleyResponseListener buildingViewBarracksListener;	
}
