/*
 * Shows the market building: its unit rows, description and capacity, with buttons that open the
 * buy and sell resource screens. Each onResume calls refreshPage, which GETs
 * "building/view/market". The listener rebuilds the rows in a plain LinearLayout, starts or stops
 * the countdown timer and plays the market sound once. While a job is ongoing, timerClick counts
 * time_left down and posts to MarketHandler. The handler redraws the rows in place on each tick
 * and reloads the page once the count reaches zero.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.MarketAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MarketDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class MarketActivity extends BaseActivity {

	/**
	 * Container that gets one view per adapter row instead of a ListView, so rows are added and
	 * reused by hand.
	 */
	private LinearLayout areaDynamic;
	public MarketDto marketDto;
	public VolleyResponseListener buildingViewBarracksListener;
	public VolleyResponseListener otherRequestsListener;
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;
	private MarketHandler handler;
	private Button buyResource;
	private Button sellResource;
	private MediaPlayer mp;
	/**
	 * Set once the sound has started, so later refreshes of the same activity stay silent.
	 */
	private boolean soundPlayed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);
		addHeader(LanguageUtil.getValue(database.db, "label.market", getString(R.string.market)));

		areaDynamic = (LinearLayout) findViewById(R.id.dynamic);
		handler = new MarketHandler(this);
		buyResource = (Button) findViewById(R.id.button12);
		sellResource = (Button) findViewById(R.id.button2);

		buyResource.setText(LanguageUtil.getValue(database.db, "label.buy_resource", getString(R.string.buy_resource)));
		sellResource.setText(LanguageUtil.getValue(database.db, "label.sell_resource", getString(R.string.sell_resource)));

		buyResource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketActivity.this, BuyResourceActivity.class);
				startActivity(intent);
			}
		});
		sellResource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketActivity.this, SellResourceActivity.class);
				startActivity(intent);
			}
		});

		buildingViewBarracksListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				marketDto = new MarketDto();
				marketDto.initializeWithJSON(response);
				adapter = new MarketAdapter(MarketActivity.this, R.layout.barrack_row, marketDto.units, marketDto);
				// Old rows are cleared before the fresh views are added; otherwise each refresh
				// would append a second set.
				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}
				WkTextView text = (WkTextView) findViewById(R.id.textView2);
				text.setText(marketDto.description + "" + "\n" + "\n" + "" + marketDto.capacity);
				// A non-null ongoing entry means a job is counting down, so the timer runs;
				// otherwise it is stopped.
				if (marketDto.ongoing != null) {
					startTimer();
				} else {
					stopTimer();
				}
				// The player is released when playback completes, and playback starts only when
				// the sound preference is "1".
				if (mp != null && !soundPlayed) {
					mp.setLooping(false);
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mpp) {
							mpp.release();
						}
					});
					if (soundPlayed == false && "1".equals(PreferenceUtil.isSoundsAvailable(MarketActivity.this))) {
						mp.start();
						soundPlayed = true;
					}
				}
			}
		};

		// Listener for requests whose only effect is a reload of the market page.
		otherRequestsListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage();
			}
		};

		mp = MediaPlayer.create(this, R.raw.market_sound);
	}

	/**
	 * Called on every resume, when the countdown reaches zero, and after produce, shop or upgrade
	 * responses, so the page follows the server state.
	 */
	public void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "building/view/market", buildingViewBarracksListener, false, true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}

	/**
	 * Redraws the existing rows in place by passing each current child as the view to reuse, so
	 * timers update without rebuilding the layout; child i must match adapter position i.
	 */
	private void refreshDynamic() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.getView(i, areaDynamic.getChildAt(i), areaDynamic);
			}
		}
	}

	@Override
	protected void timerClick() {
		// The result goes through the handler: -1 asks for an in-place redraw, 0 for a full
		// reload.
		if (decreaseTimeLefts() == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		} else {
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}

	/**
	 * Counts time_left down by one per call. With time_left 2, two calls return -1 and leave 0;
	 * the third call stops the timer and returns 0. A missing dto or time_left also returns -1.
	 */
	public int decreaseTimeLefts() {
		if (marketDto == null || marketDto.time_left == null) {
			return -1;
		} else if (marketDto.time_left > 0) {
			Integer tempTimeLeft = marketDto.time_left;
			tempTimeLeft--;
			marketDto.time_left = tempTimeLeft;
			return -1;
		} else {
			stopTimer();
			return 0;
		}
	}

	/**
	 * Holds the activity through WeakReferenceHandler and dispatches the countdown messages to it.
	 */
	private static class MarketHandler extends WeakReferenceHandler<MarketActivity> {

		public MarketHandler(MarketActivity ref) {
			super(ref);
		}

		@Override
		protected void handleMessage(MarketActivity ref, Message msg) {
			switch (msg.what) {
				case COUNTDOWN_TIMER:
					ref.refreshDynamic();
					break;
				case COUNTDOWN_ZERO:
					ref.refreshPage();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResponseOK(Object obj, WkService service) {
		if (service.url.equals("building/view/market")) {

			// A market view response that carried parameters only triggers a fresh load without
			// parameters; one without parameters is rendered directly.
			if (service.params != null && service.params.size() >= 1) {
				refreshPage();
			} else {
				marketDto = (MarketDto) obj;

				adapter = new MarketAdapter(this, R.layout.barrack_row, marketDto.units, marketDto);

				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}
				WkTextView text = (WkTextView) findViewById(R.id.textView2);
				text.setText(marketDto.description + "" + "\n" + "\n" + "" + marketDto.capacity);
				// Unlike the Volley listener, this path only starts the timer and never stops it.
				if (marketDto.ongoing != null) {
					startTimer();
				}
			}
		}
		// Produce, shop and upgrade responses change the market state, so each one is followed by
		// a reload.
		if (service.url.equals("building/produce/market") || service.url.startsWith("shop/perform") || service.url.startsWith("building/upgrade/market")) {
			refreshPage();
		}
	}
}
