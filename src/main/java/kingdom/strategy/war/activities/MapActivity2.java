/*
 * Shows a scrollable tile map. It fetches tiles around a centre coordinate from the map/view
 * endpoint, adds them onto a MapView through MapUtil, and keeps a minimap rectangle and a
 * travel-time label to the player's base in step with that centre. Three java.util.Timer threads
 * drive it: a 20 ms drag timer that glides the centre by the fling speed, a 100 ms guide timer
 * that cycles animation counters, and a refresh timer that reloads tiles after the finger lifts.
 * Each timer posts to a Handler built in onCreate, so view changes run on the main thread. The
 * static refreshRequesting flag keeps to one map request at a time, and the static dto holds the
 * latest parsed response that the drag handler, flyTo and the listeners read.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.MapView;
import kingdom.strategy.war.customViews.WkLinearLayout;
import kingdom.strategy.war.customViews.WkRelativeLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.MapTileView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.MapUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MapActivity2 extends BaseActivity {
	/**
	 * Intent extra key. Its value is an "x_y" string that onCreate and onNewIntent split on the
	 * underscore.
	 */
	public static final String COORDINATE = "coordinate";

	/*
	 * Base coordinates for grids. Scale and Unit lengths for ojects in the map
	 * are defined according to cartography.
	 */
	public int scale = 33;

	/**
	 * When true, onCreate skips its default request centred on the base. onCreate resets it to
	 * false at its end, so it affects one launch only.
	 */
	public static boolean startAnotherPlace = false;
	/**
	 * These are static, so they outlive the instance. guideX/guideY are written by
	 * findNearestPlace and campaignX/campaignY by findCampaign.
	 */
	public static int guideX, guideY, campaignX, campaignY;
	/**
	 * Current view centre in map units. It is fractional so drag steps smaller than one unit add
	 * up, and it is truncated to int when request paths are built.
	 */
	public float cunitX, cunitY;
	/**
	 * Base coordinate, taken from the response to the default request centred on the base.
	 */
	public int unitX, unitY;
	public static MapTileView clickedMapTileView;
	public LinearLayout distanceLayout;
	public int mode = NONE;
	public boolean isNearestPlaceFound = false;
	public Timer refreshTimer;
	private TimerTask refreshTimerTask;
	public MapView map;
	public Timer dragTimer, guideTimer;
	/*
	 * Shows the travel time from the base to the current position
	 */
	public WkTextView distance;

	/*
	 * The main JSON DTO for the map.
	 */
	public static MapDto dto;
	/**
	 * Clock time in ms of the last drag tick that posted to dragHandler.
	 */
	private long lastDragTimerTaskRunTime = 0;
	/**
	 * Static guard shared by every request path in this class. It is set just before
	 * startVolleyRequest and cleared at the top of both listeners' onResponse.
	 */
	public static boolean refreshRequesting = false;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int CITIES = 51, SEARCH = 52, MENU = 50;
	// For zooming
	public static final int NONE = 0, ZOOM = 2;
	static final int DRAG = 1;

	// require an msg handler to invalidate if timer is set
	private Handler mapInvalidateHandler;

	// Hashmap for getting all mapTiles directly.
	public HashMap<String, MapTileView> mapTiles = new HashMap<String, MapTileView>();

	/**
	 * Each bitmap is decoded and scaled in prepareDrawables, then recycled and nulled in
	 * freeDrawables. A null or recycled field therefore means it must be loaded again.
	 */
	public Bitmap map_symbolAttack1, map_symbolAttack2, map_symbolAttack3, map_symbolAttack4,
			map_symbolAttack5, map_center, map_city, map_cl, map_cn, map_cn1, map_cn2, map_cn3,
			map_cn4, map_cn5, map_colony, map_ct, map_default, map_em_0, map_em_1, map_em_2,
			map_em_3, map_em_4, map_em_5, map_em_6, map_em_7, map_fo, map_la, map_mo, map_ur,
			map_cam;

	/**
	 * Set in onCreate to what ScreenUtil.dpToPx returns for 100. getScale divides it by 100 to get
	 * a factor, and the default of 100 gives a factor of 1.
	 */
	private static int hundredDpToInt = 100;

	/**
	 * Runs DragTimerTask every dragTaskTime seconds; 0.02 s gives a 20 ms period. The task and
	 * timer are only recreated when null. A java.util.Timer throws IllegalStateException when a
	 * task is scheduled twice or after cancel, and here that exception is logged rather than
	 * crashing.
	 */
	public void startDragTimer() {
		if (dragTimerTask == null) {
			dragTimerTask = new DragTimerTask();
		}
		if (dragTimer == null) {
			dragTimer = new Timer();
		}
		try {
			dragTimer.scheduleAtFixedRate(dragTimerTask, 0, (long) (dragTaskTime * 1000));
		} catch (Exception e) {
			Log.e(MapActivity2.class.getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Cancels the timer and drops both objects, so the next startDragTimer builds fresh ones. A
	 * cancelled Timer cannot schedule again.
	 */
	public void stopDragTimer() {
		if (dragTimer != null) {
			dragTimer.cancel();
			dragTimer.purge();
		}
		dragTimer = null;
		dragTimerTask = null;
	}

	private Handler dragHandler;
	/**
	 * Seconds per drag tick. It also serves as the time step for moving the centre and damping the
	 * speed in dragHandler.
	 */
	private float dragTaskTime = .02f;
	private TimerTask dragTimerTask;
	private Handler guideHandler;
	private TimerTask guideTimerTask;

	/**
	 * Ticks GuideTimerTask every 100 ms, with the same reuse rules as startDragTimer.
	 */
	public void startGuideTimer() {
		if (guideTimerTask == null) {
			guideTimerTask = new GuideTimerTask();
		}
		if (guideTimer == null) {
			guideTimer = new Timer();
		}
		try {
			guideTimer.scheduleAtFixedRate(guideTimerTask, 0, 100);
		} catch (Exception e) {
			Log.e(MapActivity2.class.getSimpleName(), e.getMessage(), e);
		}
	}

	public void stopGuideTimer() {
		if (guideTimer != null) {
			guideTimer.cancel();
			guideTimer.purge();
		}
		guideTimer = null;
		guideTimerTask = null;

	}

	public VolleyResponseListener mapViewStartsListener, mapViewEqualsListener;

	/**
	 * Minimap data from the first response that carried it, kept for the life of the activity.
	 */
	private Map<String, MapDto.MiniMapPlace> miniMapPlaces;
	/**
	 * Marks the current view centre on the minimap. It is created once in drawMinimapPlaces and
	 * moved by refreshMiniMapRectangle.
	 */
	private WkLinearLayout miniMapRect;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the pixel memory of every map bitmap. Nulling each field lets prepareDrawables load
	 * it again if the activity is reused.
	 */
	private void freeDrawables() {
		if (map_symbolAttack1 != null) {
			map_symbolAttack1.recycle();
			map_symbolAttack1 = null;
		}
		if (map_symbolAttack2 != null) {
			map_symbolAttack2.recycle();
			map_symbolAttack2 = null;
		}
		if (map_symbolAttack3 != null) {
			map_symbolAttack3.recycle();
			map_symbolAttack3 = null;
		}
		if (map_symbolAttack4 != null) {
			map_symbolAttack4.recycle();
			map_symbolAttack4 = null;
		}
		if (map_symbolAttack5 != null) {
			map_symbolAttack5.recycle();
			map_symbolAttack5 = null;
		}
		if (map_center != null) {
			map_center.recycle();
			map_center = null;
		}
		if (map_city != null) {
			map_city.recycle();
			map_city = null;
		}
		if (map_cl != null) {
			map_cl.recycle();
			map_cl = null;
		}
		if (map_cn != null) {
			map_cn.recycle();
			map_cn = null;
		}
		if (map_cn1 != null) {
			map_cn1.recycle();
			map_cn1 = null;
		}
		if (map_cn2 != null) {
			map_cn2.recycle();
			map_cn2 = null;
		}
		if (map_cn3 != null) {
			map_cn3.recycle();
			map_cn3 = null;
		}
		if (map_cn4 != null) {
			map_cn4.recycle();
			map_cn4 = null;
		}
		if (map_cn5 != null) {
			map_cn5.recycle();
			map_cn5 = null;
		}
		if (map_colony != null) {
			map_colony.recycle();
			map_colony = null;
		}
		if (map_ct != null) {
			map_ct.recycle();
			map_ct = null;
		}
		if (map_default != null) {
			map_default.recycle();
			map_default = null;
		}
		if (map_em_0 != null) {
			map_em_0.recycle();
			map_em_0 = null;
		}
		if (map_em_1 != null) {
			map_em_1.recycle();
			map_em_1 = null;
		}
		if (map_em_2 != null) {
			map_em_2.recycle();
			map_em_2 = null;
		}
		if (map_em_3 != null) {
			map_em_3.recycle();
			map_em_3 = null;
		}
		if (map_em_4 != null) {
			map_em_4.recycle();
			map_em_4 = null;
		}
		if (map_em_5 != null) {
			map_em_5.recycle();
			map_em_5 = null;
		}
		if (map_em_6 != null) {
			map_em_6.recycle();
			map_em_6 = null;
		}
		if (map_em_7 != null) {
			map_em_7.recycle();
			map_em_7 = null;
		}
		if (map_fo != null) {
			map_fo.recycle();
			map_fo = null;
		}
		if (map_la != null) {
			map_la.recycle();
			map_la = null;
		}
		if (map_mo != null) {
			map_mo.recycle();
			map_mo = null;
		}
		if (map_ur != null) {
			map_ur.recycle();
			map_ur = null;
		}

		if (map_cam != null) {
			map_cam.recycle();
			map_cam = null;
		}
	}

	/**
	 * Decodes each map icon only when its field is null or recycled, then scales it to 75 by 75
	 * pixels without filtering. onResume calls this again, so bitmaps freed earlier come back.
	 */
	private void prepareDrawables() {
		/*
		 * Load and scale the map bitmaps from resources
		 */

		if (map_symbolAttack1 == null || map_symbolAttack1.isRecycled()) {
			map_symbolAttack1 = BitmapFactory.decodeResource(getResources(), R.drawable.embassynews_warcancel);
			map_symbolAttack1 = Bitmap.createScaledBitmap(map_symbolAttack1, 75, 75, false);
		}
		if (map_symbolAttack2 == null || map_symbolAttack2.isRecycled()) {
			map_symbolAttack2 = BitmapFactory.decodeResource(getResources(), R.drawable.reinforce);
			map_symbolAttack2 = Bitmap.createScaledBitmap(map_symbolAttack2, 75, 75, false);
		}
		if (map_symbolAttack3 == null || map_symbolAttack3.isRecycled()) {
			map_symbolAttack3 = BitmapFactory.decodeResource(getResources(), R.drawable.spy);
			map_symbolAttack3 = Bitmap.createScaledBitmap(map_symbolAttack3, 75, 75, false);
		}
		if (map_symbolAttack4 == null || map_symbolAttack4.isRecycled()) {
			map_symbolAttack4 = BitmapFactory.decodeResource(getResources(), R.drawable.embassynews_attack);
			map_symbolAttack4 = Bitmap.createScaledBitmap(map_symbolAttack4, 75, 75, false);
		}
		if (map_symbolAttack5 == null || map_symbolAttack5.isRecycled()) {
			map_symbolAttack5 = BitmapFactory
					.decodeResource(getResources(), R.drawable.embassynews_unittransfer);
			map_symbolAttack5 = Bitmap.createScaledBitmap(map_symbolAttack5, 75, 75, false);
		}
		if (map_center == null || map_center.isRecycled()) {
			map_center = BitmapFactory.decodeResource(getResources(), R.drawable.map_center);
			map_center = Bitmap.createScaledBitmap(map_center, 75, 75, false);
		}
		if (map_city == null || map_city.isRecycled()) {
			map_city = BitmapFactory.decodeResource(getResources(), R.drawable.map_city);
			map_city = Bitmap.createScaledBitmap(map_city, 75, 75, false);
		}
		if (map_cl == null || map_cl.isRecycled()) {
			map_cl = BitmapFactory.decodeResource(getResources(), R.drawable.map_cl);
			map_cl = Bitmap.createScaledBitmap(map_cl, 75, 75, false);
		}
		if (map_cn == null || map_cn.isRecycled()) {
			map_cn = BitmapFactory.decodeResource(getResources(), R.drawable.map_cn);
			map_cn = Bitmap.createScaledBitmap(map_cn, 75, 75, false);
		}
		if (map_cn1 == null || map_cn1.isRecycled()) {
			map_cn1 = BitmapFactory.decodeResource(getResources(), R.drawable.map_cn_lvl1);
			map_cn1 = Bitmap.createScaledBitmap(map_cn1, 75, 75, false);
		}
		if (map_cn2 == null || map_cn2.isRecycled()) {
			map_cn2 = BitmapFactory.decodeResource(getResources(), R.drawable.map_cn_lvl2);
			map_cn2 = Bitmap.createScaledBitmap(map_cn2, 75, 75, false);
		}
		if (map_cn3 == null || map_cn3.isRecycled()) {
			map_cn3 = BitmapFactory.decodeResource(getResources(), R.drawable.map_cn_lvl3);
			map_cn3 = Bitmap.createScaledBitmap(map_cn3, 75, 75, false);
		}
		if (map_cn4 == null || map_cn4.isRecycled()) {
			map_cn4 = BitmapFactory.decodeResource(getResources(), R.drawable.map_cn_lvl4);
			map_cn4 = Bitmap.createScaledBitmap(map_cn4, 75, 75, false);
		}
		if (map_cn5 == null || map_cn5.isRecycled()) {
			map_cn5 = BitmapFactory.decodeResource(getResources(), R.drawable.map_cn_lvl5);
			map_cn5 = Bitmap.createScaledBitmap(map_cn5, 75, 75, false);
		}
		if (map_colony == null || map_colony.isRecycled()) {
			map_colony = BitmapFactory.decodeResource(getResources(), R.drawable.map_colony);
			map_colony = Bitmap.createScaledBitmap(map_colony, 75, 75, false);
		}
		if (map_ct == null || map_ct.isRecycled()) {
			map_ct = BitmapFactory.decodeResource(getResources(), R.drawable.map_ct);
			map_ct = Bitmap.createScaledBitmap(map_ct, 75, 75, false);
		}
		if (map_default == null || map_default.isRecycled()) {
			map_default = BitmapFactory.decodeResource(getResources(), R.drawable.map_default);
			map_default = Bitmap.createScaledBitmap(map_default, 75, 75, false);
		}
		if (map_em_0 == null || map_em_0.isRecycled()) {
			map_em_0 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_0);
			map_em_0 = Bitmap.createScaledBitmap(map_em_0, 75, 75, false);
		}
		if (map_em_1 == null || map_em_1.isRecycled()) {
			map_em_1 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_1);
			map_em_1 = Bitmap.createScaledBitmap(map_em_1, 75, 75, false);
		}
		if (map_em_2 == null || map_em_2.isRecycled()) {
			map_em_2 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_2);
			map_em_2 = Bitmap.createScaledBitmap(map_em_2, 75, 75, false);
		}
		if (map_em_3 == null || map_em_3.isRecycled()) {
			map_em_3 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_3);
			map_em_3 = Bitmap.createScaledBitmap(map_em_3, 75, 75, false);
		}
		if (map_em_4 == null || map_em_4.isRecycled()) {
			map_em_4 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_4);
			map_em_4 = Bitmap.createScaledBitmap(map_em_4, 75, 75, false);
		}
		if (map_em_5 == null || map_em_5.isRecycled()) {
			map_em_5 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_5);
			map_em_5 = Bitmap.createScaledBitmap(map_em_5, 75, 75, false);
		}
		if (map_em_6 == null || map_em_6.isRecycled()) {
			map_em_6 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_6);
			map_em_6 = Bitmap.createScaledBitmap(map_em_6, 75, 75, false);
		}
		if (map_em_7 == null || map_em_7.isRecycled()) {
			map_em_7 = BitmapFactory.decodeResource(getResources(), R.drawable.map_em_7);
			map_em_7 = Bitmap.createScaledBitmap(map_em_7, 75, 75, false);
		}
		if (map_fo == null || map_fo.isRecycled()) {
			map_fo = BitmapFactory.decodeResource(getResources(), R.drawable.map_fo);
			map_fo = Bitmap.createScaledBitmap(map_fo, 75, 75, false);
		}
		if (map_la == null || map_la.isRecycled()) {
			map_la = BitmapFactory.decodeResource(getResources(), R.drawable.map_la);
			map_la = Bitmap.createScaledBitmap(map_la, 75, 75, false);
		}
		if (map_mo == null || map_mo.isRecycled()) {
			map_mo = BitmapFactory.decodeResource(getResources(), R.drawable.map_mo);
			map_mo = Bitmap.createScaledBitmap(map_mo, 75, 75, false);
		}
		if (map_ur == null || map_ur.isRecycled()) {
			map_ur = BitmapFactory.decodeResource(getResources(), R.drawable.map_ur);
			map_ur = Bitmap.createScaledBitmap(map_ur, 75, 75, false);
		}

		if (map_cam == null || map_cam.isRecycled()) {
			map_cam = BitmapFactory.decodeResource(getResources(), R.drawable.map_cam);
			map_cam = Bitmap.createScaledBitmap(map_cam, 75, 75, false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bitmaps are loaded before super.onCreate and before the layout is set, so they exist
		// before the MapView is created.
		prepareDrawables();
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplayout2);
		hundredDpToInt = ScreenUtil.dpToPx(100, this);
		WkTextView tvTitle = (WkTextView) findViewById(R.id.textView2);
		if (tvTitle != null) tvTitle.setText("MINIMAP");

		// Added at index 0, so the map sits beneath the other children of TopView.
		map = new MapView(this);
		((RelativeLayout) findViewById(R.id.TopView)).addView(map, 0);
		distance = (WkTextView) findViewById(R.id.textView1);

		distanceLayout = (LinearLayout) findViewById(R.id.distance);

		// Tapping the distance label flies back to the base. If no base is known yet, the activity
		// closes.
		distanceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (dto == null || dto.base == null) {
					finish();
					return;
				}
				flyTo(dto.base.coordinate_x, dto.base.coordinate_y);
			}
		});

		// Redraws the map. When MapView reports missing tile data, it also requests tiles around
		// the centre, but only if no progress dialog is showing and no request is running.
		mapInvalidateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (map != null) map.invalidate();
				if (pd != null && pd.isShowing()) return;
				if (refreshRequesting) return;
				if (MapView.missedMapData) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// miniMapParam is non-null only until the first request. That request alone
					// asks for minimap data with miniMap=1, and then the field is cleared.
					if (miniMapParam != null) {
						params.add(new BasicNameValuePair("miniMap", "1"));
						miniMapParam = null;
					}
					// Tile count per axis is the view size over 1.5 times the scaled tile size, at
					// least 21 wide and 23 high, then raised to odd so there is a single middle
					// cell. Example: width 2400 px with getScale() 40 gives floor(2400/60) = 40,
					// which becomes 41; width 1080 with getScale() 60 gives 12, which is raised to
					// 21.
					int mw = (int) Math.floor((map.getWidth()) / (getScale() * 1.5)), mh = (int) Math
							.floor((map.getHeight()) / (getScale() * 1.5));
					mw = (mw >= 21) ? (mw) : 21;
					mh = (mh >= 23) ? (mh) : 23;
					mw = (mw % 2 == 0) ? (mw + 1) : mw;
					mh = (mh % 2 == 0) ? (mh + 1) : mh;
					params.add(new BasicNameValuePair("mapWidth", mw + ""));
					params.add(new BasicNameValuePair("mapHeight", mh + ""));
					refreshRequesting = true;
					startVolleyRequest(Request.Method.GET, params, "map/view/" + ((int) cunitX) + "/"
							+ ((int) cunitY), mapViewStartsListener);
				}
			}
		};
		// Sends the same tile request as mapInvalidateHandler, without the dialog and
		// missedMapData checks. RefreshTimerTask posts to it after those checks have passed.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (refreshRequesting) return;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (miniMapParam != null) {
					params.add(new BasicNameValuePair("miniMap", "1"));
					miniMapParam = null;
				}
				int mw = (int) Math.floor(((map.getWidth()) / (getScale() * 1.5))), mh = (int) Math
						.floor(((map.getHeight()) / (getScale() * 1.5)));
				mw = (mw >= 21) ? (mw) : 21;
				mh = (mh >= 23) ? (mh) : 23;
				mw = (mw % 2 == 0) ? (mw + 1) : mw;
				mh = (mh % 2 == 0) ? (mh + 1) : mh;
				params.add(new BasicNameValuePair("mapWidth", mw + ""));
				params.add(new BasicNameValuePair("mapHeight", mh + ""));
				refreshRequesting = true;
				startVolleyRequest(Request.Method.GET, params, "map/view/" + ((int) cunitX) + "/"
						+ ((int) cunitY), mapViewStartsListener);
			}
		};

		/*
		 * Click timer smooths scrollings through chosen time in timer.
		 */
		dragHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Friction per tick is m = 150*40*0.02 = 120 speed units. Speed 600 gives d =
				// (600-120)/600 = 0.8, and any speed at or below 120 gives d = 0, which ends the
				// glide.
				float m = 150f * 40 * dragTaskTime;
				double d_speed = Math.sqrt(map.speedX * map.speedX + map.speedY
						* map.speedY);
				double d = (d_speed - m) / d_speed;
				int s1 = (int) (getScale());
				if (d < 0) d = 0;
				// The centre moves by speed times tick time over twice the scaled tile size.
				// Example: speedX 600 with getScale() 60 moves 600*0.02/120 = 0.1 units per tick.
				double divX = map.speedX * dragTaskTime / (s1 * 2);
				double divY = map.speedY * dragTaskTime / (s1 * 2);
				// When getScale() returns 0, the division yields NaN or infinity. The glide is
				// then stopped before cunitX/cunitY can take that value.
				if (Double.isNaN(divX) || Double.isInfinite(divX)) {
					map.speedX = 0;
					map.speedY = 0;
					return;
				}
				if (Double.isNaN(divY) || Double.isInfinite(divY)) {
					map.speedX = 0;
					map.speedY = 0;
					return;
				}

				cunitX += divX;
				cunitY += divY;
				if (s1 == 0) {
					Log.d("maphata:", s1 + ":" + "scale");
				}
				map.restrictLimits();
				refreshMiniMapRectangle(Math.round(cunitX), Math.round(cunitY));
				// Damping is applied after the move, so each tick moves at the speed from before
				// that tick's friction.
				map.speedX *= d;
				map.speedY *= d;

				// With no base, the label is left unchanged and only the map is redrawn.
				List<Double> result = dto.base == null ? null : MapUtil.measureToBase2(dto.base.coordinate_x,
						dto.base.coordinate_y, cunitX, cunitY, MapActivity2.this);
				if (result == null) {
					map.invalidate();
					return;
				}
				// Travel time in seconds is the measured distance times grid_time / cartography,
				// rounded. Distance 10 with grid_time 60 and cartography 2 gives 300 s.
				distance.setText("" + TextConvertUtil.convertSecondsToString((int) Math
						.round(result.get(0)
								* ((double) dto.grid_time / dto.cartography))));
				// The label is hidden when the centre is at zero distance from the base.
				if (result.get(0).doubleValue() != 0)
					distanceLayout.setVisibility(View.VISIBLE);
				else
					distanceLayout.setVisibility(View.INVISIBLE);
				MapUtil.setDistancePlace2(MapActivity2.this, distanceLayout, result, distance);
				map.invalidate();
			}
		};

		// Only redraws the map. GuideTimerTask changes the counters off the main thread and posts
		// here.
		guideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				map.invalidate();
			}
		};

		// Both pickers return a coordinate that onActivityResult handles.
		findViewById(R.id.cities).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MapActivity2.this, MapPlacesActivity.class);
				startActivityForResult(intent, CITIES);

			}
		});
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapActivity2.this, MapSearchActivity.class);
				startActivityForResult(intent, SEARCH);

			}
		});

		// associte listeners

		mapViewEqualsListener = new VolleyResponseListener() {

			// Handles the response to the default request centred on the base. It parses dto, sets
			// up the minimap and the nearest target once, moves the centre to the base, saves the
			// base as "x_y" and adds a tile view for every non-empty cell.
			@Override
			public void onResponse(JSONObject response) {
				// Cleared first, so an early return or exception below still lets the next request
				// start.
				refreshRequesting = false;
				super.onResponse(response);
				if (isSessionExpired) {
					finish();
					return;
				}

				dto = (MapDto) JsonUtil.getObject(MapDto.class, response.toString());
				MapView.missedMapData = false;
				// A NullPointerException anywhere in this block closes the activity; any other
				// exception is only logged.
				try {
					drawMinimapPlaces();
					findNearestPlace();
					findCampaign();
					if (dto.base == null) {
						finish();
						return;
					}
					unitX = dto.base.coordinate_x;
					unitY = dto.base.coordinate_y;
					cunitX = unitX;
					cunitY = unitY;

					map.restrictLimits();
					refreshMiniMapRectangle(Math.round(cunitX), Math.round(cunitY));

					PreferenceUtil.setMapBaseCoordinate(MapActivity2.this, unitX + "_" + unitY);
					MapDto.MapData mapData;
					// map_data is a flat list of map_height × map_width cells. Each cell carries
					// its own coordinates, which MapDto.getCoordinates reads.
					for (int i = 0; i < (dto.map_height * dto.map_width); i++) {
						mapData = dto.map_data.get(i);
						// empty tiles are skipped
						if (mapData == null || mapData.cls == null) {
							continue;
						}
						List<Integer> coordinates = MapDto.getCoordinates(mapData);
						MapUtil.addMapTileView2(coordinates.get(0), coordinates.get(1), mapData,
								MapActivity2.this);
					}
					int mw = getScale() * 2;
					int mh = getScale() * 2;
					int mapWidth = map.getWidth();
					double d1 = mapWidth / (double) mw;
					d1 = Math.ceil(d1);
					int mapHeight = map.getHeight();
					double d2 = mapHeight / (double) mh;
					d2 = Math.ceil(d2);

					map.invalidate();
				} catch (NullPointerException e) {
					finish();
				} catch (Exception ex) {
					Log.e("hata", ex.getMessage(), ex);
				}
			}
		};

		mapViewStartsListener = new VolleyResponseListener() {

			// Handles requests centred on any point. It replaces dto and adds tile views, but
			// keeps the current centre instead of jumping to the base.
			@Override
			public void onResponse(JSONObject response) {
				refreshRequesting = false;

				super.onResponse(response);
				if (isSessionExpired) {
					finish();
					return;
				}
				// Cleared so a coordinate already used is not picked up again by onCreate or
				// onActivityResult.
				WkApplication.map_coord = null;
				dto = (MapDto) JsonUtil.getObject(MapDto.class, response.toString());
				MapView.missedMapData = false;
				for (int i = 0; i < (dto.map_height * dto.map_width); i++) {
					MapDto.MapData mapData = dto.map_data.get(i);
					List<Integer> coordinates = MapDto.getCoordinates(mapData);
					// empty tiles are skipped
					if (mapData == null || mapData.cls == null) {
						continue;
					}
					MapUtil.addMapTileView2(coordinates.get(0), coordinates.get(1), mapData,
							MapActivity2.this);
				}

				drawMinimapPlaces();
				refreshMiniMapRectangle(Math.round(cunitX), Math.round(cunitY));
				findCampaign();
				map.invalidate();
			}
		};
		// The start-up centre comes from the first source found: a URI with x and y query
		// parameters, then WkApplication.map_coord, then the COORDINATE extra, the last two as
		// "x_y". A bad URI cancels and closes the activity. A bad "x_y" sets the centre to 0,0,
		// while the request path still uses the raw strings.
		Intent intent = getIntent();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String r = WkApplication.map_coord;

			if (bundle != null) {
				if (getIntent() != null && getIntent().getData() != null) {
					try {
						int x = Integer.parseInt(getIntent().getData().getQueryParameter("x")), y = Integer
								.parseInt(getIntent().getData().getQueryParameter("y"));
						cunitX = x;
						cunitY = y;

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						if (miniMapParam != null) {
							params.add(new BasicNameValuePair("miniMap", "1"));
							miniMapParam = null;
						}
						if (!refreshRequesting) {
							refreshRequesting = true;
							startVolleyRequest(Request.Method.GET, params, "map/view/" + x + "/" + y,
									mapViewStartsListener);
						}
					} catch (Exception ex) {
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
				} else {
					if (r == null) r = bundle.getString(COORDINATE);

					if (r != null) {
						String[] coordinates = r.split("_");
						try {
							cunitX = Integer.parseInt(coordinates[0]);
							cunitY = Integer.parseInt(coordinates[1]);
						} catch (Exception ex) {
							cunitX = 0;
							cunitY = 0;
						}

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						if (miniMapParam != null) {
							params.add(new BasicNameValuePair("miniMap", "1"));
							miniMapParam = null;
						}
						if (!refreshRequesting) {
							refreshRequesting = true;
							startVolleyRequest(Request.Method.GET, params, "map/view/" + coordinates[0] + "/"
									+ coordinates[1], mapViewStartsListener);
						}
					}

				}

			}
		}

		// The default launch requests map/view with no coordinates and is handled by
		// mapViewEqualsListener. If a coordinate request above already set refreshRequesting, this
		// request is skipped.
		if (!startAnotherPlace) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (miniMapParam != null) {
				params.add(new BasicNameValuePair("miniMap", "1"));
				miniMapParam = null;
			}
			if (!refreshRequesting) {
				refreshRequesting = true;
				startVolleyRequest(Request.Method.GET, params, "map/view", mapViewEqualsListener);
			}

		}
		startAnotherPlace = false;
	}

	/**
	 * Handles a new "x_y" COORDINATE extra in the running activity by flying there. setIntent
	 * makes getIntent return the new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.getString(COORDINATE) != null) {
				String[] coordinates = bundle.getString(COORDINATE).split("_");
				int x = Integer.parseInt(coordinates[0]);
				int y = Integer.parseInt(coordinates[1]);
				flyTo(x, y);
			}
		}

	}

	private String miniMapParam = "miniMap=1";
	/**
	 * Makes drawMinimapPlaces add its views only once per activity instance.
	 */
	private boolean isMiniMapAdded = false;

	/**
	 * Builds minimap views from the first response that has minimap places and a base. Coordinates
	 * from -256 to 256 map to margins of 0 to about 30 "w", with y inverted so a higher y sits
	 * nearer the top. Example: a centre x of 0 gives (0+256)/513*30 − 0.5 ≈ 14.47w.
	 */
	private void drawMinimapPlaces() {

		if (dto != null && dto.miniMapPlaces != null && !isMiniMapAdded
				&& dto.base != null) {
			miniMapPlaces = dto.miniMapPlaces;
			isMiniMapAdded = true;
			WkRelativeLayout minimapLayout = (WkRelativeLayout) findViewById(R.id.minimap);

			findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MapActivity2.this, AllianceMapActivity.class);
					startActivity(intent);
				}
			});

			for (MapDto.MiniMapPlace miniMapObj : miniMapPlaces.values()) {
				if (miniMapObj == null) continue;

				// Each colony gets a 0.5w blue square. A colony x of 0 gives a left margin of
				// 256/512*30 = 15w.
				if (miniMapObj.colonies != null) {
					for (MapDto.City colony : miniMapObj.colonies) {
						WkLinearLayout square = new WkLinearLayout(this);
						square.wkWidth = ("0.5w");
						square.wkHeight = ("0.5w");
						square.setBackgroundResource(android.R.color.holo_blue_light);

						square.wkMarginLeft = ((Integer.parseInt(colony.x) + 256.0) / 512 * 30.0) + "w";
						square.wkMarginTop = ((256.0 - Integer.parseInt(colony.y)) / 513 * 30.0) + "w";

						minimapLayout.addView(square);
					}
				}

				WkLinearLayout square = new WkLinearLayout(this);
				square.wkWidth = ("1.5w");
				square.wkHeight = ("1.5w");

				if (ScreenUtil.isScreenSmall(this)) {
					square.setBackgroundResource(android.R.color.white);
				} else {
					square.setBackgroundResource(R.drawable.icon_ck);
				}

				square.wkMarginLeft = (((Integer.parseInt(miniMapObj.center.x) + 256.0) / 513 * 30.0)
						- 0.5) + "w";
				square.wkMarginTop = (((256.0 - Integer.parseInt(miniMapObj.center.y)) / 513 * 30.0)
						- 0.5) + "w";

				minimapLayout.addView(square);

				// The rectangle is created and first placed at the first place's centre only.
				// refreshMiniMapRectangle moves it after that.
				if (miniMapRect == null) {
					miniMapRect = new WkLinearLayout(this);
					miniMapRect.wkWidth = ("1.5w");
					miniMapRect.wkHeight = ("2w");
					float w = ((ScreenUtil.getScreenSize(this).x * 0.15f));
					// On small screens where 15% of the screen width is at most 50, the rectangle
					// uses a plain colour resource instead of the yellow square drawable.
					if ((ScreenUtil.isScreenSmall(this)) && !(w > 50)) {
						miniMapRect.setBackgroundResource(R.color.minimapred);
					} else {
						miniMapRect.setBackgroundResource(R.drawable.yellow_square);
					}
					miniMapRect.wkMarginLeft = (((Integer.parseInt(miniMapObj.center.x) + 256.0)
							/ 513 * 30.0) - 0.5) + "w";
					miniMapRect.wkMarginTop = (((256.0 - Integer.parseInt(miniMapObj.center.y)) / 513 * 30.0) - 0.75)
							+ "w";
					minimapLayout.addView(miniMapRect);
				}

			}

		}
	}

	/**
	 * Moves the rectangle with the same formula used when it was created, then has it reapply its
	 * margins. It does nothing until drawMinimapPlaces has created the rectangle. Example: y = 256
	 * gives a top margin of −0.75w.
	 */
	public void refreshMiniMapRectangle(int x, int y) {
		if (miniMapRect != null) {
			miniMapRect.wkMarginLeft = (((x + 256.0) / 513 * 30.0) - 0.5) + "w";
			miniMapRect.wkMarginTop = (((256.0 - y) / 513 * 30.0) - 0.75) + "w";

			miniMapRect.refreshMargins();
		}
	}

	/**
	 * Stops all timers before super.onPause, so no task keeps posting while paused. It also stores
	 * the current zoom.
	 */
	@Override
	protected void onPause() {
		stopDragTimer();
		stopGuideTimer();
		stopTimer();

		super.onPause();

		PreferenceUtil.setMapScale(this, scale);
	}

	/**
	 * Restores the saved zoom and any freed bitmaps before the timers restart.
	 */
	@Override
	protected void onResume() {
		scale = PreferenceUtil.getMapScale(this);
		prepareDrawables();
		super.onResume();
		startDragTimer();
		startGuideTimer();
		startTimer();
		map.invalidate();
	}

	/**
	 * Takes the coordinate from the first source found: WkApplication.map_coord, then the "coor"
	 * extra, then the search coordinate saved in PreferenceUtil. It then flies to that "x_y"
	 * string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((requestCode == CITIES || requestCode == SEARCH) && resultCode == RESULT_OK) {
			String coordinate;
			if (WkApplication.map_coord != null) coordinate = WkApplication.map_coord;
			else {
				Bundle extras = null;
				if (intent != null) extras = intent.getExtras();

				if (extras != null) {
					coordinate = extras.getString("coor");

					if (coordinate == null || coordinate.length() == 0) {
						coordinate = PreferenceUtil.getMapSeachCoor(MapActivity2.this);
					}

				} else {
					coordinate = PreferenceUtil.getMapSeachCoor(MapActivity2.this);
				}
			}
			String[] coordinates = (coordinate).split("_");

			flyTo(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]));

		}
	}

	@Override
	protected void onResponseOK(Object object, WkService origin) {

	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onDestroy() {
		freeDrawables();
		super.onDestroy();
	}

	/**
	 * Clock time in ms compared against the current time in timerClick (500 ms) and
	 * RefreshTimerTask (400 ms). Tiles are reloaded only after that much time has passed since
	 * this timestamp.
	 */
	public long lastFingerUp = 0l;
	private Handler refreshHandler;

	/**
	 * Runs once on the refresh Timer's thread. It rechecks the guard and posts to refreshHandler,
	 * so the request starts on the main thread.
	 */
	public class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			if (refreshRequesting)
				return;

			Log.d("RefreshTimerTask", "RefreshTimerTask");
			if (MapView.missedMapData
					&& ((Calendar.getInstance().getTimeInMillis() - 400 > lastFingerUp))) {
				refreshHandler.sendEmptyMessage(0);
			}

		}
	}

	/**
	 * Each qualifying call cancels any pending refresh timer and schedules a new RefreshTimerTask
	 * 50 ms later. Repeated calls therefore leave at most one refresh pending.
	 */
	@Override
	protected void timerClick() {
		if (MapView.missedMapData
				&& Calendar.getInstance().getTimeInMillis() - lastFingerUp > 500
				&& !refreshRequesting) {

			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
			}
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTimerTask(), 50);

		}

	}

	/**
	 * Recentres the view on x,y, updates the minimap rectangle and the travel-time label, and
	 * requests tiles around the new centre. Calls made while a request is running are ignored.
	 * Without a known base, the activity is cancelled and closed.
	 */
	private void flyTo(int x, int y) {
		if (refreshRequesting) return;

		cunitX = x;
		cunitY = y;

		refreshMiniMapRectangle(x, y);
		if (dto == null || dto.base == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		List<Double> result = MapUtil.measureToBase2(dto.base.coordinate_x,
				dto.base.coordinate_y, cunitX, cunitY, this);
		distance.setText("" + TextConvertUtil.convertSecondsToString((int) Math.round(result.get(0)
				* ((double) dto.grid_time / dto.cartography))));
		if (result != null && result.get(0).doubleValue() != 0)
			distanceLayout.setVisibility(View.VISIBLE);
		else
			distanceLayout.setVisibility(View.INVISIBLE);
		MapUtil.setDistancePlace2(this, distanceLayout, result, distance);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (miniMapParam != null) {
			params.add(new BasicNameValuePair("miniMap", "1"));
			miniMapParam = null;
		}
		WkApplication.map_coord = null;

		// Uses the same tile-count rule as the handlers in onCreate: at least 21 by 23 cells, and
		// odd on both axes.
		int mw = (int) Math.floor((map.getWidth() / (getScale() * 1.5))), mh = (int) Math
				.floor((map.getHeight() / (getScale() * 1.5)));
		mw = (mw >= 21) ? mw : 21;
		mh = (mh >= 23) ? mh : 23;
		mw = (mw % 2 == 0) ? (mw + 1) : mw;
		mh = (mh % 2 == 0) ? (mh + 1) : mh;
		params.add(new BasicNameValuePair("mapWidth", mw + ""));
		params.add(new BasicNameValuePair("mapHeight", mh + ""));

		refreshRequesting = true;
		startVolleyRequest(Request.Method.GET, params, "map/view/" + x + "/" + y, mapViewStartsListener);

	}

	/**
	 * Runs once per activity instance. Among cells whose image is cn, cl or ct and whose owner
	 * name differs from the base name, it stores in guideX/guideY the one nearest to the base.
	 */
	private void findNearestPlace() {

		if (!isNearestPlaceFound) {

			isNearestPlaceFound = true;

			double distance = 99999, dist2 = 99999;

			for (int i = 0; i < (dto.map_height * dto.map_width); i++) {
				MapDto.MapData mapData = dto.map_data.get(i);
				if (mapData == null || mapData.cls == null) {
					continue;
				}
				String cls;
				cls = mapData.cls;

				String name = MapDto.getOwnerNameFromCLS(cls);

				if ((mapData.img.equals("cn") || mapData.img.equals("cl")
						|| mapData.img.equals("ct"))
						&& (!name.equals(dto.base.name))) {

					List<Integer> coordinates = MapDto.getCoordinates(mapData);
					dist2 = getDistanceFromTwoPlace(dto.base.coordinate_x, dto.base.coordinate_y,
							coordinates.get(0), coordinates.get(1));
					// The distance must be strictly smaller and non-zero. A place on the base's
					// own cell is skipped, ties keep the first cell found, and places 99999 or
					// more away are never chosen.
					if (dist2 < distance && dist2 != 0) {
						guideX = coordinates.get(0);
						guideY = coordinates.get(1);
						distance = dist2;
					}
				}

			}
		}
	}

	/**
	 * A campaign counter of 0 starts the cycle that GuideTimerTask advances; -1 turns it off.
	 */
	private void findCampaign() {
		if (dto != null && dto.campaign_coordinates != null) {
			campaignX = dto.campaign_coordinates.x;
			campaignY = dto.campaign_coordinates.y;
			map.campaignCounter = 0;
		} else map.campaignCounter = -1;
	}

	/**
	 * Euclidean distance in grid units; (0,0) to (3,4) gives 5.
	 */
	private double getDistanceFromTwoPlace(int x1, int y1, int x2, int y2) {
		return Math.sqrt((double) ((x2 - x1) * (x2 - x1)) + (double) ((y2 - y1) * (y2 - y1)));
	}

	/**
	 * Resets scale to 20 when it falls outside 20..100, then multiplies it by hundredDpToInt/100.
	 * Example: scale 33 with hundredDpToInt 300 returns 99.
	 */
	public int getScale() {
		if (scale < 20 || scale > 100) {
			this.scale = 20;
		}
		return (int) (scale * ((double) hundredDpToInt / 100d));
	}

	/**
	 * Every 100 ms it advances each active counter, cycling 0 to 9, so a full cycle takes one
	 * second; -1 means inactive. It asks for a redraw only when at least one counter moved.
	 */
	class GuideTimerTask extends TimerTask {

		@Override
		public void run() {
			boolean b = false;
			if (map.campaignCounter > -1) {// kampanya
				map.campaignCounter++;
				if (map.campaignCounter > 9) {
					map.campaignCounter = 0;
				}
				b = true;
			}

			if (map.guideCounter > -1) {
				map.guideCounter++;
				if (map.guideCounter > 9) {
					
					map.guideCounter = 0;
				}
				b = true;
			}
			if (b) guideHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Posts a drag tick unless no map data is loaded or MapView's speedFingerTime is positive.
	 */
	class DragTimerTask extends TimerTask {
		public void run() {
			if (dto == null) return;

			if (map.speedFingerTime > 0) return;

			// Within 500 ms of the last scale change, any glide is cancelled instead of applied.
			if (Calendar.getInstance().getTimeInMillis() - map.lastScaleTime < 500) {
				map.speedX = 0;
				map.speedY = 0;
				return;
			}
			lastDragTimerTaskRunTime = Calendar.getInstance().getTimeInMillis();

			dragHandler.sendEmptyMessage(0);
		}
	}
}
