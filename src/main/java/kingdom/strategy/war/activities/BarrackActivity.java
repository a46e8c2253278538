/*
 * Shows the barracks screen: every onResume sends a Volley GET to "building/view/barracks", and
 * buildingViewBarracksListener turns the JSON into a BarrackDto. It then rebuilds one row per
 * adapter item inside areaDynamic and adds the header view once. The listener also starts the
 * countdown if a unit is in progress, and plays the barracks sound at most once. Timer ticks lower
 * barrackDto.time_left and post to BarrackHandler, which re-binds rows in place or reloads the
 * page when time reaches zero. On first window focus, a tutorial, if present, gets the measured
 * positions of unit views and is opened in GameTutorialActivity.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.BarrackAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BarrackActivity extends BaseActivity{

	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;
	private BarrackHandler handler;
	/**
	 * refreshPage runs on every resume, so this flag keeps the description header from being added
	 * again.
	 */
	private boolean isHeaderViewAdded=false;
	
	/**
	 * Makes the tutorial check run only at the first gain of focus; if barrackDto has not arrived
	 * by then, no tutorial starts from this instance.
	 */
	private boolean windowAdded = false;
	private String tutorialParams;
	private JSONObject barrackJsonObject;
	public BarrackDto barrackDto;
	/**
	 * Handles the barracks view response; otherRequestsListener instead stops the timer and
	 * reloads the whole page after any other request.
	 */
	public VolleyResponseListener buildingViewBarracksListener;
	public VolleyResponseListener otherRequestsListener;
	private MediaPlayer mp;
	private boolean soundPlayed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barrack);
		
		addHeader(LanguageUtil.getValue(database.db, "label.barracks", getText(R.string.barracks).toString()));
		areaHeader = (LinearLayout) this.findViewById(R.id.header);
		areaDynamic = (LinearLayout) this.findViewById(R.id.dynamic);
		
		handler = new BarrackHandler(this);

		buildingViewBarracksListener = new VolleyResponseListener() {

			@Override
			public void onResponse(final JSONObject response) {
				super.onResponse(response);
				barrackDto = new BarrackDto();
				barrackDto.initializeWithJSON(response);
				adapter = new BarrackAdapter(BarrackActivity.this, R.layout.barrack_row,
						barrackDto.units, barrackDto);
				
				barrackJsonObject = response;
				
				// Rows are created fresh with no convertView, so child i of areaDynamic matches
				// adapter position i, which refreshDynamic relies on.
				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}

				if(!isHeaderViewAdded){
					LayoutInflater inflater = (LayoutInflater) BarrackActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

					View v1 = inflater.inflate(R.layout.barrack_headerview, null, false);
					
					WkTextView headerTextView = (WkTextView) v1.findViewById(R.id.textView2);
					headerTextView.setText("" + barrackDto.description);

					areaHeader.addView(v1);
					isHeaderViewAdded = true;
				}
				
				// Only an ongoing item has a countdown; with none, any running timer is stopped.
				if(barrackDto.ongoing!=null){
					startTimer();
				}else{
					stopTimer();
				}
				// mp is created once in onCreate and released when playback completes; soundPlayed
				// limits playback to the first response.
				if (mp != null && !soundPlayed) {
					mp.setVolume(0.4f, 0.4f);
					mp.setLooping(false);
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});	
					// Playback happens only when the sound preference returns the string "1".
					if (!soundPlayed && "1".equals(PreferenceUtil.isSoundsAvailable(BarrackActivity.this))) {
						mp.start();
						soundPlayed = true;
					}
					
				}
			}
		};
		
		otherRequestsListener = new VolleyResponseListener() {
			@Override
			public void onResponse(final JSONObject response) {
				super.onResponse(response);
				stopTimer();
				refreshPage();
			}
		};
		mp = MediaPlayer.create(this, R.raw.barracks_sound);
	}

	/**
	 * Builds space-separated entries of the form "step=left_top_width_height" for "unit" tutorial
	 * items whose view can be found. Example: step 2 at left 10, top 200, size 300x80 gives
	 * "2=10_200_300_80". Measured sizes are zero before layout, which is why it is called from
	 * onWindowFocusChanged.
	 */
	private void setTutorialParams() {
		if (barrackDto.tutorial != null && barrackDto.tutorial.size() > 0) {
			String prms = "";
			for (int i = 0; i < barrackDto.tutorial.size(); i++) {
				if (barrackDto.tutorial.get(i).type.equals("unit")) {
					View v = null;
					if (areaDynamic != null) {
						// Only the view tree of the first row is searched, using a resource id
						// looked up by the item's id name.
						ViewGroup v2 = (ViewGroup) areaDynamic.getChildAt(0);
						if (v2 != null) {
							v = v2.findViewById(getResources().getIdentifier(
									"id/" + barrackDto.tutorial.get(i).id,
									null, getPackageName()));
						}
					}
					if (v != null) {
						int w = v.getMeasuredWidth();
						int h = v.getMeasuredHeight();
						int top = ScreenUtil.getRelativeTop(v, R.id.TopView);
						int left = ScreenUtil.getRelativeLeft(v, R.id.TopView);

						prms += barrackDto.tutorial.get(i).step + "="
								+ left + "_" + top + "_" + w + "_" + h
								+ " ";
					}
				}
			}
			// trim removes the trailing space; if no view matched, the result is an empty string.
			tutorialParams = prms.trim();
		}
	}
	
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (!windowAdded && hasFocus) {
	    	windowAdded = true;

			if (barrackDto != null && barrackDto.tutorial != null && barrackDto.tutorial.size()>0)
			{
				setTutorialParams();
				// The raw "tutorial" JSON of the stored response is passed along with the computed
				// positions.
				String jsonString = barrackJsonObject.optString("tutorial");
	    		Intent i = new Intent(BarrackActivity.this,GameTutorialActivity.class);
	    		i.putExtra("tutorial_json", jsonString);
	    		i.putExtra("tutorial_params", tutorialParams);
	    		i.putExtra("tutorial_activity", "BarrackActivity");
	    		startActivity(i);
			}
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}
	
	/**
	 * Each existing child is passed back as convertView, so rows are updated in place without
	 * being re-added.
	 */
	private void refreshDynamic(){
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
			for (int i = 0; i <adapter.getCount(); i++){
				adapter.getView(i, areaDynamic.getChildAt(i), areaDynamic);
			}
		}
	}
	
	public void refreshPage(){
		List<NameValuePair> params = null;
		// end_tutorial=1 is added only once GameTutorialActivity reports the tutorial has ended;
		// otherwise params stays null.
		if (GameTutorialActivity.isTutorialEnd()) {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("end_tutorial", "1"));
		}
		
		startVolleyRequest(Method.GET, params, "building/view/barracks",buildingViewBarracksListener);
	}
	
	@Override
	protected void timerClick() {
		if(decreaseTimeLefts()==-1){
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}else{
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}

	/**
	 * Same counting rule as the armageddon screen: -1 while counting or with no data, 0 once
	 * time_left is not positive, after stopping the timer.
	 */
	public int decreaseTimeLefts(){
		if(barrackDto==null || barrackDto.time_left==null){return -1;}		
		if (barrackDto.time_left > 0) {
			Integer timeLeft = barrackDto.time_left--;
		}else{
			stopTimer();
			return 0;
		}
		return -1;
	}
	
	private static class BarrackHandler extends WeakReferenceHandler<BarrackActivity>{
		public BarrackHandler(BarrackActivity context) {
			super(context);
		}
		@Override
		protected void handleMessage(BarrackActivity context, Message msg) {
			switch (msg.what) {
			case COUNTDOWN_TIMER:
				context.refreshDynamic();
				break;
			case COUNTDOWN_ZERO:
				// At zero, the page is reloaded instead of closed, so the barracks show the state
				// after training ends.
				context.refreshPage();
				break;
			}
		}
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object object, WkService service) {
	}
	
}
