/*
 * Shows the "challenge the world" list with a live countdown for each challenge. onCreate locks
 * portrait orientation below API 26 and requests panel/index; the reply's challenges list is
 * stored in dto, wrapped in a ChallengeWorldAdapter, and the timer is started. Each timerClick
 * counts the challenges down through decreaseTimeLefts and posts a message to
 * ChallengeWorldHandler, which either redraws the list or closes the screen once any countdown has
 * run out. onResume restarts the timer only after data has been loaded.
 */
package kingdom.strategy.war.activities;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.android.volley.Request.Method;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ChallengeWorldAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.PanelDto;
import kingdom.strategy.war.dtos.PanelDto.ChallengeDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.json.JSONObject;

public class ViewChallengeWorldActivity extends BaseActivity {
	/**
	 * The same list is given to the adapter and decremented by decreaseTimeLefts.
	 */
	private List<ChallengeDto> dto;

	private VolleyResponseListener panelIndexListener;
	
	/**
	 * Redraws the list rows; adapter is null until the first reply, so an earlier tick does
	 * nothing.
	 */
	private void refreshDynamic() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Message codes sent to the handler: redraw the rows, or close the screen.
	 */
	private static final int COUNTDOWN_TIMER 		= 0;
	private static final int COUNTDOWN_ZERO 		= 1;
	
	/**
	 * Runs the UI work for timer ticks; handleMessage receives the activity as its first argument.
	 */
	private static class ChallengeWorldHandler extends WeakReferenceHandler<ViewChallengeWorldActivity> {
		
		public ChallengeWorldHandler(ViewChallengeWorldActivity activity) {
	        super(activity);
	    }
		
		@Override
		protected void handleMessage(ViewChallengeWorldActivity activity, Message msg) {
			 switch (msg.what) {
			 case COUNTDOWN_TIMER: 
				 activity.refreshDynamic();
				 break;
			 case COUNTDOWN_ZERO:
				 activity.finish();
			 }
		}

		
	}
	
	private ChallengeWorldHandler handler;
	
	/**
	 * UI work is handed to the handler as a message instead of being done in this method.
	 */
	@Override
	protected void timerClick() {
		// -1 means all countdowns are still running
		if (decreaseTimeLefts() == -1)
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		else
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
	}
	
	/**
	 * Decrements each challenge by one per tick and returns -1; at the first challenge whose
	 * timeLeft is already at or below 0 it stops the timer and returns 0, leaving the later
	 * entries untouched. e.g. timeLefts [5, 0] become [4, 0] and 0 is returned. A null or empty
	 * list returns -1.
	 */
	public int decreaseTimeLefts() {
		if (dto == null)
			return -1;

		for (int i = 0; i < dto.size(); i++) {
			ChallengeDto challengeDto = dto.get(i);

			if (challengeDto.timeLeft <= 0) {
				stopTimer();
				return 0;
			} else {
					challengeDto.timeLeft--;
			}

		}
		return -1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the timer only once challenges have been loaded; before that the reply's
		// listener starts it.
		if(dto != null)
			startTimer();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		// Portrait is forced only on SDK versions below 26.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.viewchallengeworld);
		
		panelIndexListener = new VolleyResponseListener(){
			
			public void onResponse(JSONObject json) {
				super.onResponse(json);

				PanelDto panelDto = (PanelDto) JsonUtil.getObject(PanelDto.class, json.toString());
				dto = panelDto.challenges;

				// A null challenges list closes the screen instead of showing an empty list.
				if(dto == null){
					finish();
					return;
				}

				// get reference to list view
				list = (ListView) findViewById(R.id.listView1);

				// set the adapter
				adapter = new ChallengeWorldAdapter(ViewChallengeWorldActivity.this, 
						R.layout.viewchallengeworld_row, dto);
				
				list.setAdapter(adapter);
				
				// start timers
				startTimer();				
			}
			
		};
		
		((WkTextView)findViewById(R.id.textView1)).setText(LanguageUtil.getValue(
				database.db, "challenge the world", getString(R.string.challenge_the_world)) + "!");
		
		handler = new ChallengeWorldHandler(this);
		
		findViewById(R.id.imageView2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The reply is handled by panelIndexListener.
		startVolleyRequest(Method.GET, null, "panel/index", panelIndexListener);
		
	}
	
	@Override
	protected void onResponseOK(Object dto, WkService wkService) {
		// Repeats the listener's handling with an already-parsed PanelDto, but with the
		// challangeworld_row layout instead of viewchallengeworld_row.
		if(wkService.url.startsWith("panel/index")){

			this.dto = ((PanelDto) dto).challenges;

			if(this.dto == null){
				finish();
				return;
			}

			// get reference to list view
			list = (ListView) findViewById(R.id.listView1);

			// set the adapter
			adapter = new ChallengeWorldAdapter(ViewChallengeWorldActivity.this, 
					R.layout.challangeworld_row, this.dto);
			
			list.setAdapter(adapter);

			// start timers
			startTimer();
		}		
	}

	@Override
	protected void onResponseError() {
		
	}
	
}
