/*
 * Lists shop types from "panel/index" and keeps their countdowns moving. Each timerClick
 * decrements the adapter's times and posts to StoreHandler. Message 0 redraws the rows, and
 * message 1, sent when decreaseTimes returns 0, reloads the panel. purchase sends a production
 * bonus request with confirm_box=1, and its listener reloads the panel, which rebuilds the adapter
 * from the new VillageDto.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.StoreAdapter;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.VillageDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StoreActivity extends BaseActivity {

	/**
	 * Message codes for StoreHandler; timerClick sends the literals 0 and 1, which must stay equal
	 * to these.
	 */
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;

	private ListView list;
	private VillageDto dto;
	private StoreAdapter adapter;
	/**
	 * handleMessage receives the activity from the WeakReferenceHandler base, so the adapter
	 * update and the reload run through the handler rather than directly from timerClick.
	 */
	private static class StoreHandler extends WeakReferenceHandler<StoreActivity>
	{
		public StoreHandler(StoreActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(StoreActivity activity, Message msg) {
			switch (msg.what) {
                case COUNTDOWN_TIMER:
                    activity.adapter.notifyDataSetChanged();
                    break;
                case COUNTDOWN_ZERO:
                    activity.startVolleyRequest(Request.Method.GET, null, "panel/index", activity.listener);
                    break;
			}
		}
	}

	private StoreHandler handler;
	private VolleyResponseListener listener;
	private VolleyResponseListener listener2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className=getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		addHeader(LanguageUtil.getValue(database.db,"store",getString(R.string.store)));
		list=(ListView)findViewById(R.id.listView1);
		handler = new StoreHandler(this);
		// The timer starts before any response arrives; until then adapter is null and timerClick
		// sends nothing.
		startTimer();
		listener=new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto=(VillageDto)JsonUtil.getObject(VillageDto.class, response.toString());
				// Each panel response builds a new adapter, replacing the previous rows and their
				// countdown values.
				adapter=new StoreAdapter(StoreActivity.this, R.layout.storerow, dto.shop_types, dto);
				list.setAdapter(adapter);
			}
		};
		listener2=new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// A purchase response is not parsed; it only triggers a fresh panel load.
				startVolleyRequest(Request.Method.GET, null,"panel/index", listener);
			}
		};
		startVolleyRequest(Request.Method.GET, null,"panel/index", listener);	
	}

	@Override
	protected void onResponseOK(Object inPullToRefresh, WkService service) {}

	@Override
	protected void onResponseError() {}

	@Override
	protected void timerClick() {		
		// The else belongs to the inner if, so a null adapter posts no message at all.
		if(adapter!=null)
		if(adapter.decreaseTimes()==0)
			handler.sendEmptyMessage(1);
		else
			handler.sendEmptyMessage(0);
	}
	@Override
	protected void onDestroy() {
		// The timer stops before super.onDestroy, so no further ticks post to the handler during
		// teardown.
		stopTimer();
		super.onDestroy();
	}
	public void purchase(String id){
		List<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("confirm_box", "1"));
		// The product id is appended to the path, so "7" requests
		// "shop/perform/productionbonus/7".
		startVolleyRequest(Request.Method.GET, nvp, "shop/perform/productionbonus/"+id,listener2);
	}
}
