/*
 * Shows the player's current campaign: up to three soldier groups, a countdown and the campaign
 * text. The Attack button opens MapActivity2 at the campaign coordinates. The first onResume
 * starts the timer and fetches "campaign/current_campaign". Any later resume, or any result from a
 * child activity, finishes with RESULT_OK. Each timer tick is posted to CampaignHandler, which
 * calls trigger_countdown_timer. That method finishes the activity once the remaining time drops
 * below zero.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.CampaignDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class CampaignActivity extends BaseActivity {

	/**
	 * These are the message codes sent to CampaignHandler. REFRESH matches a case that takes no
	 * action.
	 */
	private static final int COUNTDOWN_TIMER = 0;
	private static final int REFRESH = 1;

	/**
	 * This stays false until the first onResume. After that, returning to this screen closes it
	 * with RESULT_OK.
	 */
	private boolean isCreated = false;
	private CampaignDto dto;
	private CampaignHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign);

		addHeader(LanguageUtil.getValue(database.db,"label.campaign","Campaign"));

		handler = new CampaignHandler(this);

		WkTextView tv=(WkTextView)findViewById(R.id.textView5);
		tv.setText(LanguageUtil.getValue(database.db, "label.campaign_desc", "There are bandits near your kingdom's center. They threat your kingdom. Attack them to gain rewards!"));

		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);	

				// A parse exception ends with RESULT_CANCELED. The instanceof test is also false
				// for null, so a null result ends the same way.
				try{
					dto = (CampaignDto) JsonUtil.getObject(CampaignDto.class, response.toString());
				}catch(Exception ex){
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				if(!(dto instanceof CampaignDto)){
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				// With no soldiers the activity closes without setting a result here.
				if(dto == null || dto.soldiers == null || dto.soldiers.size() == 0){

					finish();
				}else{

					// Slots 2 and 3 are hidden when there are too few soldiers; with two soldiers,
					// image3 is hidden and image2 is shown. Slot 1 is always filled.
					if(dto.soldiers.size() < 3) 
						findViewById(R.id.image3).setVisibility(View.GONE);
					else
						findViewById(R.id.image3).setVisibility(View.VISIBLE);

					if(dto.soldiers.size() < 2) 
						findViewById(R.id.image2).setVisibility(View.GONE);
					else
						findViewById(R.id.image2).setVisibility(View.VISIBLE);

					((WkTextView) findViewById(R.id.soldierText1)).setText(dto.soldiers.get(0).count+" "+dto.soldiers.get(0).type.substring(1));
					((WkImageView) findViewById(R.id.soldierImage1)).setImageResource(getImageResource(dto.soldiers.get(0).type));

					// Each slot shows the count and the type minus its first character. The full
					// type is the drawable name.
					if(dto.soldiers.size() >= 2){
						((WkTextView) findViewById(R.id.soldierText2)).setText(dto.soldiers.get(1).count+" "+dto.soldiers.get(1).type.substring(1));
						((WkImageView) findViewById(R.id.soldierImage2)).setImageResource(getImageResource(dto.soldiers.get(1).type));
					}

					if(dto.soldiers.size() >= 3){
						((WkTextView) findViewById(R.id.soldierText3)).setText(dto.soldiers.get(2).count+" "+dto.soldiers.get(2).type.substring(1));
						((WkImageView) findViewById(R.id.soldierImage3)).setImageResource(getImageResource(dto.soldiers.get(2).type));
					}

					// The first display already takes one second off, so a received 120 shows as
					// 119.
					if(dto != null && dto.remaining_time >= 0){
						dto.remaining_time--;
						((WkTextView) findViewById(R.id.remainingTimeTextView)).setText(TextConvertUtil.convertSecondsToString(dto.remaining_time));
					}

					((WkTextView) findViewById(R.id.textView6)).setText(dto.campaign_text);
				}
			}
		};


		Button campaignButton = (Button) findViewById(R.id.campaignButton);
		campaignButton.setText(LanguageUtil.getValue(database.db,"label.attack","Attack"));
		campaignButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {

				// Clicks before the data arrives are ignored. The "x_y" coordinate is stored in
				// WkApplication.map_coord and also sent as an intent extra.
				if(dto == null) return;
				String coordinate = dto.coordinates.x+"_"+dto.coordinates.y;
				WkApplication.map_coord = coordinate;

				Intent intent = new Intent(CampaignActivity.this, MapActivity2.class);
				MapActivity2.startAnotherPlace = true;
				intent.putExtra("coordinate", coordinate);
				startActivity(intent);
			}});
	}
	
	/**
	 * Resources.getIdentifier returns 0 when no drawable has this name.
	 */
	private int getImageResource(String name){
		return getResources().getIdentifier(name, "drawable", getPackageName());
		
	}

	@Override
	protected void onPause(){

		super.onPause();
	}

	@Override
	protected void onResume(){

		super.onResume();

		if(isCreated){
			setResult(RESULT_OK);
			finish();
		}else{
			isCreated = true;

			// The timer starts before the data arrives. Ticks while dto is null change nothing in
			// trigger_countdown_timer.
			startTimer();

			startVolleyRequest(Request.Method.GET, null, "campaign/current_campaign", listener);

		}
	}

	private VolleyResponseListener listener;

	@Override
	protected void timerClick(){

		// Ticks are handed to the handler, so the countdown update runs in handleMessage rather
		// than in timerClick.
		if(handler != null){
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a child activity closes this screen with RESULT_OK, whatever the child's
		// result.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy(){

		super.onDestroy();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){

		super.onStop();
	}

	@Override
	protected void onResponseOK(Object object, WkService service) {}

	@Override
	protected void onResponseError() {}

	/**
	 * With remaining_time at 1, a tick shows 0 and keeps the screen. At 0, a tick shows -1 and the
	 * second check finishes with RESULT_OK.
	 */
	public void trigger_countdown_timer(){
		if(dto != null && dto.remaining_time >= 0){
			dto.remaining_time--;
			((WkTextView) findViewById(R.id.remainingTimeTextView)).setText(TextConvertUtil.convertSecondsToString(dto.remaining_time));
		}

		if(dto != null && dto.remaining_time < 0){
			setResult(RESULT_OK);
			finish();
		}	
	}

	private static class CampaignHandler extends WeakReferenceHandler<CampaignActivity>{

		public CampaignHandler(CampaignActivity obj){
			super(obj);
		}

		@Override
		protected void handleMessage(CampaignActivity obj, Message msg) {
			switch(msg.what){
				case COUNTDOWN_TIMER:
					obj.trigger_countdown_timer();
					break;
				case REFRESH:
					break;
			}    	
		}
	}
}
