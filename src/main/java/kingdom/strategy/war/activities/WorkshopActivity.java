/*
 * Shows the siege workshop screen. Each resume fetches building data over Volley, parses it into a
 * BarrackDto, draws one row per unit into the dynamic area and adds a description header only on
 * the first response. While the dto reports an ongoing job, timerClick lowers time_left and posts
 * a message to the handler. The handler either rebinds rows in place or, when time_left reaches
 * zero, fetches the page again. A sound plays at most once per activity instance, after a response
 * arrives and only if the sounds preference is enabled.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.WorkshopAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class WorkshopActivity extends BaseActivity {
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;
	private WorkshopHandler handler;
	private boolean isHeaderViewAdded = false;
	private MediaPlayer mp;

	/**
	 * Turns timer ticks into activity calls: COUNTDOWN_TIMER rebinds the existing rows, and
	 * COUNTDOWN_ZERO requests fresh building data.
	 */
	private static class WorkshopHandler extends WeakReferenceHandler<WorkshopActivity> {
		public WorkshopHandler(WorkshopActivity activity) {
	        super(activity);
	    }
		
		@Override
		protected void handleMessage(WorkshopActivity mActivity, Message msg) {
			switch (msg.what) {
			case COUNTDOWN_TIMER:
				mActivity.refreshDynamic();
				break;
			case COUNTDOWN_ZERO:
				mActivity.refreshPage();
				break;
			default:
			}
		}
	};

	public VolleyResponseListener buildingViewBarracksListener;
	
	public VolleyResponseListener otherRequestsListener;
	
	public BarrackDto workshopDto;

	/**
	 * Set once the sound starts, so later responses from a resume or the end of a countdown don't
	 * replay it.
	 */
	private boolean soundPlayed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workshop);
		addHeader(LanguageUtil.getValue(database.db, "label.siegeworkshop",
				getString(R.string.siege_workshop)));

		this.areaHeader = (LinearLayout) this.findViewById(R.id.header);
		this.areaDynamic = (LinearLayout) this.findViewById(R.id.dynamic);
		handler = new WorkshopHandler(this);
		
		/**
		 * Handles the building info response (on page load and whenever the
		 * countdown reaches zero)
		 */
		buildingViewBarracksListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);

				workshopDto = (BarrackDto) JsonUtil.getObject(BarrackDto.class, response.toString());
				adapter = new WorkshopAdapter(WorkshopActivity.this,
						R.layout.barrack_row,
						workshopDto.units,
						workshopDto);
				// Old rows are cleared first; otherwise every refetch would append a duplicate
				// set.
				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}
				// areaHeader is never cleared, so without this flag each response would stack
				// another description view.
				if (isHeaderViewAdded == false) {

					LayoutInflater inflater = (LayoutInflater) WorkshopActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View v = inflater.inflate(
							R.layout.workshop_headerview, null, false);

					WkTextView textView = (WkTextView) v
							.findViewById(R.id.textView2);
					textView.setText("" + workshopDto.description);

					areaHeader.addView(v);
					isHeaderViewAdded = true;
				}

				// A non-null ongoing starts the countdown; otherwise the timer stops, so no ticks
				// run against data with no active job.
				if (workshopDto.ongoing != null) {
					startTimer();
				} else {
					stopTimer();
				}
				
				if (mp != null && !soundPlayed) {
					mp.setLooping(false);
					mp.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					// The sound starts only when the preference returns the string "1".
					if (!soundPlayed && "1".equals(PreferenceUtil.isSoundsAvailable(WorkshopActivity.this))) {
						mp.start();
						soundPlayed = true;
					}
				}
			}
		};
		
		otherRequestsListener = new VolleyResponseListener() {
			
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// A successful response to any other request reloads the building data, so the
				// rows show the server's new state.
				refreshPage();
			}
		};
		
		mp = MediaPlayer.create(this, R.raw.siegeworkshop_sound);
	}

	public void refreshPage() {
		startVolleyRequest(Request.Method.GET, null,"building/view/siegeworkshop",buildingViewBarracksListener, false, true, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetching on every resume, not only once, updates the countdown after the activity
		// returns from the background.
		refreshPage();
	};

	private void refreshDynamic() {

		if (adapter != null) {

			adapter.notifyDataSetChanged();

			// Rebind every row so all children are refreshed
			for (int i = 0; i < adapter.getCount(); i++) {
				// The existing child is passed as the convertView, so the adapter updates it in
				// place. This relies on child order matching adapter positions.
				adapter.getView(i, areaDynamic.getChildAt(i), areaDynamic);
			}
		}
	}

	@Override
	protected void timerClick() {
		// Example: with time_left 2, each tick returns -1 and rebinds the rows, first at 1 and
		// then at 0. On the next tick, 0 stops the timer and returns 0, which triggers a refetch.
		if (decreaseTimeLefts() == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		} else {
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}

	/**
	 * Decreases the time_left of the dto.
	 * 
	 * @return 0 if time_left is finished, -1 otherwise
	 */
	public int decreaseTimeLefts() {
		if (workshopDto != null && workshopDto.time_left != null) {

			if (workshopDto.time_left > 0) {
				workshopDto.time_left--;
				return -1;

			} else {
				// Means time_left is 0.
				stopTimer();
				return 0;
			}
		}
		// When the dto or time_left is null, this still returns -1, so the tick only rebinds rows.
		return -1;
	}
	
	@Override
	protected void onResponseOK(Object result, WkService resultCode) {

	}
	@Override
	protected void onResponseError() {

	}
}
