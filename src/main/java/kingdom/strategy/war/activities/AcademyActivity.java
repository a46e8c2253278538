/*
 * Shows the academy screen: a list of unit rows and a one-time description header, both built from
 * the server's academy view, plus a countdown while something is ongoing. onResume calls
 * refreshPage, which GETs "building/view/academy"; buildingViewAcademyListener parses the reply
 * into academyDto, rebuilds the rows through AcademyAdapter and starts or stops the timer. Each
 * timerClick tick decrements academyDto.time_left and posts a message to AcademyHandler. That
 * handler either re-binds the rows in place or, once the countdown is spent, fetches the page
 * again. The MediaPlayer is created at the end of onCreate and plays at most once per activity
 * instance.
 */
package kingdom.strategy.war.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.AcademyAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AcademyDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class AcademyActivity extends BaseActivity {
    /**
     * These match the message codes 0 and 1 that timerClick sends and AcademyHandler reads, though
     * both places use the literals.
     */
    private static final int COUNTDOWN_TIMER = 0;
    private static final int COUNTDOWN_ZERO = 1;
    public AcademyDto academyDto;
    public BaseActivity.VolleyResponseListener buildingViewAcademyListener;
    private AcademyHandler handler;
    /**
     * Keeps the description header from being added again on later refreshes, so its text stays as
     * it was in the first response.
     */
    private boolean isHeaderViewAdded = false;
    private MediaPlayer mp;
    public BaseActivity.VolleyResponseListener otherRequestsListener;
    /**
     * Set after the first playback so that further responses do not start the player, which
     * releases itself when it completes.
     */
    private boolean soundPlayed = false;

    protected void onCreate(Bundle bundle) {
        this.className = getClass().getName();
        super.onCreate(bundle);
        setContentView(R.layout.academy);
        addHeader(LanguageUtil.getValue(this.database.db, "label.academy", getString(R.string.academy)));
        this.areaHeader = (LinearLayout) findViewById(R.id.header);
        this.areaDynamic = (LinearLayout) findViewById(R.id.dynamic);
        this.handler = new AcademyHandler(this);
        this.buildingViewAcademyListener = new BaseActivity.VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                AcademyActivity.this.academyDto = (AcademyDto) JsonUtil.getObject(AcademyDto.class, response.toString());
                AcademyActivity activity = AcademyActivity.this;
                activity.adapter = new AcademyAdapter(activity, R.layout.academy_new_row, activity.academyDto.units, AcademyActivity.this.academyDto);
                // Rows are rebuilt from scratch on every response, so the child index matches the
                // adapter position, which refreshDynamic relies on.
                AcademyActivity.this.areaDynamic.removeAllViews();
                for (int i = 0; i < AcademyActivity.this.adapter.getCount(); i++) {
                    AcademyActivity.this.areaDynamic.addView(AcademyActivity.this.adapter.getView(i, null, AcademyActivity.this.areaDynamic));
                }
                if (!AcademyActivity.this.isHeaderViewAdded) {
                    View headerView = ((LayoutInflater) AcademyActivity.this.getSystemService("layout_inflater")).inflate(R.layout.academy_headerview, null, false);
                    ((WkTextView) headerView.findViewById(R.id.textView2)).setText("" + AcademyActivity.this.academyDto.description);
                    AcademyActivity.this.areaHeader.addView(headerView);
                    AcademyActivity.this.isHeaderViewAdded = true;
                }
                // An ongoing entry means there is something to count down; without one the timer
                // is stopped so stale ticks don't reload the page.
                if (AcademyActivity.this.academyDto.ongoing != null) {
                    AcademyActivity.this.startTimer();
                } else {
                    AcademyActivity.this.stopTimer();
                }
                if (AcademyActivity.this.mp != null && !AcademyActivity.this.soundPlayed) {
                    AcademyActivity.this.mp.setLooping(false);
                    AcademyActivity.this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });
                    // Playback also requires the sounds preference to read exactly "1".
                    if (!AcademyActivity.this.soundPlayed && "1".equals(PreferenceUtil.isSoundsAvailable(AcademyActivity.this))) {
                        AcademyActivity.this.mp.start();
                        AcademyActivity.this.soundPlayed = true;
                    }
                }
            }
        };
        // Used for requests that change academy state; any success drops the countdown and reloads
        // the view so the rows reflect the new state.
        this.otherRequestsListener = new BaseActivity.VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                AcademyActivity.this.stopTimer();
                AcademyActivity.this.refreshPage();
            }
        };
        this.mp = MediaPlayer.create(this, R.raw.academy_sound);
    }

    protected void onResume() {
        super.onResume();
        refreshPage();
    }

    /**
     * Re-binds each existing row by passing its current child as the reusable view; the returned
     * view is not added, so only changes made to that child show.
     */
    private void refreshDynamic() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            for (int i = 0; i < this.adapter.getCount(); i++) {
                this.adapter.getView(i, this.areaDynamic.getChildAt(i), this.areaDynamic);
            }
        }
    }

    public void refreshPage() {
        startVolleyRequest(Request.Method.GET, null, "building/view/academy", this.buildingViewAcademyListener, false, true, true);
    }

    protected void timerClick() {
        if (decreaseTimeLefts() == -1) {
            this.handler.sendEmptyMessage(0);
        } else {
            this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns -1 while counting, or when there is no DTO or time, and 0 once time_left is at or
     * below zero, which also stops the timer. Example: starting at 2, two ticks bring it to 0 and
     * each returns -1; the third tick returns 0 and triggers a reload.
     */
    public int decreaseTimeLefts() {
        if (this.academyDto == null || this.academyDto.time_left == null) {
            return -1;
        }
        if (this.academyDto.time_left.intValue() <= 0) {
            stopTimer();
            return 0;
        }
        this.academyDto.time_left = Integer.valueOf(this.academyDto.time_left.intValue() - 1);
        return -1;
    }

    protected void onResponseOK(Object result, WkService service) {
    }

    protected void onResponseError() {
    }

    private static class AcademyHandler extends WeakReferenceHandler<AcademyActivity> {
        public AcademyHandler(AcademyActivity academyActivity) {
            super(academyActivity);
        }

        /**
         * Code 0 re-binds the rows with the decremented time, and code 1 fetches fresh data after
         * the countdown ends.
         */
        protected void handleMessage(AcademyActivity academyActivity, Message message) {
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    academyActivity.refreshPage();
                }
            } else {
                academyActivity.refreshDynamic();
            }
        }
    }
}
