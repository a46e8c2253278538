/*
 * Shows the castle screen and keeps it current: each resume calls refreshPage, whose GET to
 * "building/view/castle" is answered by buildingViewCastleListener. That listener parses a
 * BarrackDto, rebuilds the unit rows through a CastleAdapter, adds the header view once, and fills
 * in the description and defence bonus. It starts the countdown when castleDto.ongoing is set and
 * stops it otherwise. Each timer tick decrements time_left and posts a message to CastleHandler,
 * which redraws the rows in place while time remains and fetches the whole page again at zero.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.CastleAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class CastleActivity extends BaseActivity {

	public BarrackDto castleDto;
	private CastleHandler handler;
	private	static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;
	private int age;
	private MediaPlayer mp;
	private boolean isHeaderViewAdded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so it already holds a value while the base class runs its own
		// creation.
		className = this.getClass().getName();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.castle);

		areaHeader = ((LinearLayout)findViewById(R.id.header));
		areaDynamic = ((LinearLayout)findViewById(R.id.dynamic));
		
		addHeader(LanguageUtil.getValue(database.db,"label.castle",getString(R.string.castle)));
		handler		= new CastleHandler(this);
		buildingViewCastleListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// The whole DTO is replaced on every response, so the countdown always continues
				// from the server's latest time_left.
				castleDto = (BarrackDto)JsonUtil.getObject(BarrackDto.class, response.toString());

				adapter = new CastleAdapter(CastleActivity.this,R.layout.barrack_row,castleDto.units, castleDto);
				areaDynamic.removeAllViews();
				// Rows are built fresh after clearing, so child i always matches adapter position
				// i, which refreshDynamic depends on when it rebinds by index.
				for ( int i=0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}
				
				// Without this flag every refresh would stack another header view.
				if(!isHeaderViewAdded){
					LayoutInflater vi = (LayoutInflater)CastleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   	    View headerView = vi.inflate(R.layout.castle_headerview, null, false);
			   	    areaHeader.addView(headerView);
			   	    isHeaderViewAdded=true;
				}
				String tTxt = castleDto.description;
				 WkTextView v = (WkTextView)findViewById(R.id.textView2);
	        	 v.setText(tTxt); 
	        	 
	        	 v=(WkTextView)findViewById(R.id.tv_defence_bonus);
	        	 v.setText(LanguageUtil.getValue(database.db,"defence bonus", getString(R.string.overall_defece_bonus)) + ": " + castleDto.defence_bonus + "%");
				
				if(castleDto.ongoing != null)
				{
					startTimer();
				}
				else
				{
					stopTimer();
				}
				// The player releases itself on completion, so soundPlayed keeps later responses
				// from starting it again; if sounds are off it is never started.
				if (mp != null && !soundPlayed)
	        	{
					mp.setLooping(false);
	        		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) 
                        {
                                mp.release();
                        }
	        		});
	        		if (!soundPlayed && "1".equals(PreferenceUtil.isSoundsAvailable(CastleActivity.this)))
	        		{
	        			mp.start();
	        			soundPlayed = true;
	        		}
	        	}
			}
		};
		
		otherRequestsListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);	
				refreshPage();					
			}	    			   			
		};
		mp = MediaPlayer.create(this, R.raw.castle_sound);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}

	@Override
	protected void timerClick()
	{
		// For example, time_left 3 becomes 2 and returns -1, so the rows redraw; at 0 the timer
		// stops, 0 is returned, and the page is fetched again.
		int ret = decreaseTimeLefts();
		if(ret == -1)
		{
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		}
		else
		{
			handler.sendEmptyMessage(COUNTDOWN_ZERO);
		}
	}
	
	/**
	 * Being a static nested class, it holds no implicit reference to the activity, so queued
	 * messages do not keep it alive.
	 */
	private static class CastleHandler extends WeakReferenceHandler<CastleActivity>{
		
		public CastleHandler(CastleActivity obj){
			super(obj);
		}

		@Override
		protected void handleMessage(CastleActivity obj, Message msg) {
			switch(msg.what){
				case COUNTDOWN_TIMER:
					obj.refreshDynamic();
		    		break;
				case COUNTDOWN_ZERO:
		    		obj.refreshPage();
		    		break;
			}    	
		}
	}
	
	public int decreaseTimeLefts(){			
		if(castleDto != null && castleDto.time_left != null) {
			if(castleDto.time_left>0) {
				castleDto.time_left = castleDto.time_left.intValue()-1;
				return -1;
			}else{
				stopTimer();
				return 0;
			}
		}
		// With no DTO or no time_left yet, the tick counts as ordinary and only triggers a redraw.
		return -1;
	}
    /**
     * The existing child views are passed back into the adapter so they update in place; the
     * returned views are not added again.
     */
    private void refreshDynamic()
    {
    	if(adapter !=null)
    	{
			adapter.notifyDataSetChanged();
		
			for( int i=0; i<adapter.getCount(); i++)
				adapter.getView(i,areaDynamic.getChildAt(i),areaDynamic);
    	}
	}
    
	public void refreshPage(){
		startVolleyRequest(Request.Method.GET,null,"building/view/castle",buildingViewCastleListener,false,true,true);
	};
	
	@Override
	protected void onResponseOK(Object object, WkService service) {}

	@Override
	protected void onResponseError() {}


	public VolleyResponseListener buildingViewCastleListener;
	public VolleyResponseListener otherRequestsListener;

	/**
	 * It is reset only when the activity is recreated, so the sound plays at most once per
	 * instance.
	 */
	private boolean soundPlayed = false;
}
