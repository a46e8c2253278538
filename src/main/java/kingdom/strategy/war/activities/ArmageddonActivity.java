/*
 * Shows the armageddon panel: it fetches "panel/index" once on create, and onResponseOK fills one
 * of two screen sections from the returned PanelDto, or closes the activity if the response
 * carries neither. When an armageddon is set, a countdown and a list of alliances are shown and
 * the timer is started. Each timer tick calls timerClick, which lowers armageddonDto.timeLeft and
 * posts a message to ArmageddonHandler. The handler then redraws the countdown text or, once the
 * time has run out, finishes the activity. Otherwise, if only armageddonSignsDto is set, four sign
 * rows show "current / limit", each with a checkmark once its value passes the limit.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ArmageddonAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ArmageddonDto;
import kingdom.strategy.war.dtos.ArmageddonSignsDto;
import kingdom.strategy.war.dtos.PanelDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.enums.HTTPRequestType;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ArmageddonActivity extends BaseActivity {

	/**
	 * Message codes for ArmageddonHandler: a redraw of the countdown, or the end of the countdown.
	 */
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;
	private ArmageddonHandler handler;
	/**
	 * Stays null until the panel response arrives; onResume and decreaseTimeLefts both check for
	 * that.
	 */
	private ArmageddonDto armageddonDto;
	private ArmageddonSignsDto armageddonSignsDto;
	private ArmageddonAdapter adapter;
	private ListView listView;
	private WkTextView timer;
	
	@Override
	public void onPostResume(){
		super.onPostResume();
		hidePd();
	}
	
	/**
	 * Called on the handler's thread after each tick, so the text always shows the value just
	 * decremented.
	 */
	private void refreshDynamic(){
		timer.setText(TextConvertUtil.convertSecondsToString(armageddonDto.timeLeft));
	}
	
	@Override
	protected void timerClick() {
		// -1 means "still counting or no data yet"; any other value means the countdown hit zero.
		if(decreaseTimeLefts()==-1){
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}else{
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}
	/**
	 * Example: with timeLeft 1, one tick lowers it to 0 and returns -1, so 0 is shown. The next
	 * tick sees 0, stops the timer and returns 0, and the activity finishes.
	 */
	public int decreaseTimeLefts(){
		if(armageddonDto==null || armageddonDto.timeLeft==null){
			return -1;
		}
		
		if(armageddonDto.timeLeft>0){
			// Post-decrement updates the boxed field in place; the local only receives the old
			// value.
			Long timeLeft = armageddonDto.timeLeft--;
			return -1;
		}
		
		stopTimer();
		return 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first response there is nothing to count down, so the timer is only resumed
		// once data exists; onResponseOK starts it the first time.
		if(armageddonDto!=null){
			startTimer();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// className is assigned before super.onCreate so it is already set while the base class
		// runs.
		className = this.getClass().getName();
		// The portrait lock is requested only below API 26; on newer versions the orientation is
		// left unchanged here.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armageddon);
		handler=new ArmageddonHandler(this);
		this.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArmageddonActivity.this.finish();
			}
		});
		
		// The service queue is emptied first, so the panel request is the only one sent; its
		// result comes back through onResponseOK with service.url set.
		clearServices();
		addService(HTTPRequestType.GET, null, PanelDto.class, "panel/index");
		startServiceRequest();
	}
	/**
	 * Static nested class, so it holds no implicit reference to the activity; the activity is
	 * passed in through WeakReferenceHandler.
	 */
	private static class ArmageddonHandler extends WeakReferenceHandler<ArmageddonActivity>{
		public ArmageddonHandler(ArmageddonActivity context) {
			super(context);
		}
		@Override
		protected void handleMessage(ArmageddonActivity context, Message msg) {
			switch (msg.what) {
			case COUNTDOWN_TIMER:
				context.refreshDynamic();
				break;
			case COUNTDOWN_ZERO:
				context.finish();
				break;
			}
		}
	}
	@Override
	protected void onResponseError() {
	}
	
	@Override
	protected void onResponseOK(Object object,WkService service) {
		
		// Prefix match, so a panel URL with extra query text still takes this branch.
		if(service.url.startsWith("panel/index")){
			
			final WkTextView txt_title = (WkTextView) this.findViewById(R.id.textView1);
			final WkTextView txt_desc = (WkTextView) this.findViewById(R.id.textView2);
			
			PanelDto panelDto = (PanelDto) object;
			this.armageddonDto = panelDto.armageddon;
		    this.armageddonSignsDto = panelDto.armageddonSigns;
		    
		    // The armageddon section takes precedence; the signs section is used only when
		    // armageddonDto is null.
		    if (armageddonDto != null) {
		
		    	this.findViewById(R.id.afterArmageddonPart).setVisibility(View.VISIBLE);
		    	txt_title.setText(LanguageUtil.getValue(database.db, "label.armageddon_coming", getString(R.string.armageddon_coming)) + "!");
				
				listView = (ListView) findViewById(R.id.listView1);
				adapter = new ArmageddonAdapter(this, R.layout.armageddon_row, armageddonDto.alliances);
				
				txt_desc.setText(LanguageUtil.getValue(database.db, "label.armageddon_description", getString(R.string.armageddon_description)));
				
				timer = (WkTextView) this.findViewById(R.id.textView3);
				timer.setText(TextConvertUtil.convertSecondsToString(armageddonDto.timeLeft));
				
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// Rows are ArmageddonDto.Alliance items from armageddonDto.alliances; a
						// null row is skipped.
						ArmageddonDto.Alliance a = (ArmageddonDto.Alliance) listView.getItemAtPosition(position);
						
						if(a==null){return;}
						
						Intent intent = new Intent(ArmageddonActivity.this, AllianceActivity.class);
						// The alliance id is passed as a String extra, built by concatenation with
						// "".
						intent.putExtra("viewing_alliance_id","" + a.allianceId);
						startActivity(intent);
					}
				});
				
				startTimer();
				
		    } else if (armageddonSignsDto != null) {
		    	
		    	this.findViewById(R.id.beforeArmageddonPart).setVisibility(View.VISIBLE);
		    	txt_title.setText(this.getString(R.string.armageddon));
		    	txt_desc.setText(LanguageUtil.getValue(database.db, "armageddon_signs_desc", getString(R.string.armageddon_signs_desc)));
		    	
		    	// The countdown view is hidden because this branch has no timer.
		    	this.findViewById(R.id.textView3).setVisibility(View.GONE);
		    	
		    	// part 1
		    	WkTextView tv8 = (WkTextView) this.findViewById(R.id.textView8);
		    	tv8.setText("1. " + LanguageUtil.getValue(database.db, "daily_deads", getString(R.string.daily_deads)));
		    	ImageView dailyDeadsIcon = ((ImageView) this.findViewById(R.id.imageView2));
		    	WkTextView tv4 = (WkTextView) this.findViewById(R.id.textView4);
		    	tv4.setText(TextConvertUtil.getThreeDecimalNumber("" + armageddonSignsDto.dailyDeads) + " / " + TextConvertUtil.getThreeDecimalNumber("" + armageddonSignsDto.dailyDeadsLimit));
		    	
		    	// Strictly greater: with dailyDeads 500 and limit 500 the icon keeps its default
		    	// image, while 501 shows the checkmark.
		    	if (armageddonSignsDto.dailyDeads > armageddonSignsDto.dailyDeadsLimit) {
		    		dailyDeadsIcon.setImageResource(R.drawable.mono_checkmark_green);
		    	}
		    	
		    	// part 2
		    	WkTextView tv9 = (WkTextView) this.findViewById(R.id.textView9);
		    	tv9.setText("2. " + LanguageUtil.getValue(database.db, "total_wars", getString(R.string.total_wars)));
		    	ImageView totalWarsIcon = (ImageView) this.findViewById(R.id.imageView3);
		    	WkTextView tv5 = (WkTextView) this.findViewById(R.id.textView5);
		    	tv5.setText(TextConvertUtil.getThreeDecimalNumber("" + armageddonSignsDto.totalWars) + " / " + TextConvertUtil.getThreeDecimalNumber("" + armageddonSignsDto.totalWarsLimit));
		    	
		    	if (armageddonSignsDto.totalWars > armageddonSignsDto.totalWarsLimit) {
		    		totalWarsIcon.setImageResource(R.drawable.mono_checkmark_green);
		    	}
		    	
		    	// part 3
		    	WkTextView tv10 = (WkTextView) this.findViewById(R.id.textView10);
		    	tv10.setText("3. " + LanguageUtil.getValue(database.db, "bringer_of_armageddon", getString(R.string.bringer_of_armageddon)));
		    	ImageView usersKillIcon = (ImageView) this.findViewById(R.id.imageView4);
		    	WkTextView tv6 = (WkTextView) this.findViewById(R.id.textView6);
		    	WkTextView tv13 = (WkTextView) this.findViewById(R.id.textView13);
		    	WkTextView tv12 = (WkTextView) this.findViewById(R.id.textView12);
		    	tv12.setText(LanguageUtil.getValue(database.db, "bringer_of_armageddon_desc", getString(R.string.bringer_of_armageddon_desc)));
		    	
		    	// Only the first entry of usersKill is shown; with a null or empty list, the "0 /
		    	// limit" fallback below is used and the name is hidden.
		    	if (this.armageddonSignsDto.usersKill != null && this.armageddonSignsDto.usersKill.size() != 0) {
		    		tv6.setText(TextConvertUtil.getThreeDecimalNumber("" + this.armageddonSignsDto.usersKill.get(0).killCount) + " / " + TextConvertUtil.getThreeDecimalNumber("" + this.armageddonSignsDto.usersKillLimit) + " - ");
		    		tv13.setText(this.armageddonSignsDto.usersKill.get(0).username);
		    		tv13.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The kingdom to show is passed through PreferenceUtil, not as an
							// Intent extra, so it must be stored before the activity starts.
							PreferenceUtil.setMapKingdomName(ArmageddonActivity.this, ArmageddonActivity.this.armageddonSignsDto.usersKill.get(0).username);
							Intent intent = new Intent(ArmageddonActivity.this, ViewKingdomActivity.class);
							startActivity(intent);
						}
					});
		    		
		    		if (this.armageddonSignsDto.usersKill.get(0).killCount > this.armageddonSignsDto.usersKillLimit) {
		    			usersKillIcon.setImageResource(R.drawable.mono_checkmark_green);
		    		}
		    	} else {
		    		tv6.setText("0 / " + TextConvertUtil.getThreeDecimalNumber("" + this.armageddonSignsDto.usersKillLimit));
		    		tv13.setVisibility(View.GONE);
		    	}
		    	
		    	// part 4
		    	WkTextView tv11 = (WkTextView) this.findViewById(R.id.textView11);
		    	tv11.setText("4. " + LanguageUtil.getValue(database.db, "world_life_time", getString(R.string.world_life_time)));
		    	ImageView dayOfWorldIcon = (ImageView) this.findViewById(R.id.imageView5);
		    	WkTextView tv7 = (WkTextView) this.findViewById(R.id.textView7);
		    	// Unlike the other rows, the day counts are shown raw, without
		    	// getThreeDecimalNumber.
		    	tv7.setText(armageddonSignsDto.dayOfWorld + " / " + armageddonSignsDto.dayOfWorldLimit);
		    	
		    	if (armageddonSignsDto.dayOfWorld > armageddonSignsDto.dayOfWorldLimit) {
		    		dayOfWorldIcon.setImageResource(R.drawable.mono_checkmark_green);
		    	}
		    	
		    } else {
		    	// With neither armageddon nor signs data there is nothing to show, so the screen
		    	// closes.
		    	finish();
		    }
		}
	}
}
