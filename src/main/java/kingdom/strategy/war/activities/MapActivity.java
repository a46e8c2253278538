/*
 * Shows a scrollable tile map inside a vertical and a horizontal scroll view that are always moved
 * together, and fills it from Volley GET requests on "map/view" paths whose responses are parsed
 * into the shared static MapDto and turned into tile views by MapUtil. Pixel positions become map
 * units through DIMENSION-sized tiles on a grid running from -256 to 256, and getLimits picks the
 * unit range that MapUtil.showMap displays. Touch handling drags the map, opens a menu for tapped
 * city tiles, moves a minimap rectangle and updates a travel-time label to the base. When showMap
 * reports the visible range is not loaded, a Timer task posts to a Handler, which requests the
 * tiles around the screen centre. The static flags isRequestSent and isActivityStarted decide
 * whether onResume sends the plain first request.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kingdom.strategy.war.R;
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

public class MapActivity extends BaseActivity
{
    /**
     * Tile edge in dp; pixel to unit conversions divide by ScreenUtil.dpToPx(DIMENSION) and the
     * map layout is 513 tiles wide.
     */
    public static final int            DIMENSION = 76;
    private ScaleGestureDetector       mScaleDetector;
    /**
     * Zoom percentage; onScale keeps it between 100 and 200, and getLimits divides by it.
     */
    private float                      scale = 100;
    /**
     * unitX/unitY hold the base coordinate in map units; ratio is ScreenUtil.pxToDp(100) and
     * scales pixel positions before getLimits.
     */
    private int                        unitX, unitY, ratio;
    public static final String         COORDINATE = "coordinate";
    private float                      curX, startX, curY, startY;
    public ScrollView                  vScroll;
    public HorizontalScrollView        hScroll;
    public RelativeLayout              map;
    static final int                   NONE       = 0;
    static final int                   DRAG       = 1;
    static final int                   ZOOM       = 2;
    /**
     * Set to DRAG on down events, ZOOM while a pinch runs and NONE after a lift or pinch end.
     */
    int                                mode       = NONE;
    private int                        click_downX  = 0, click_downY = 0;
    private float                      lastX,lastY;
    public static MapDto               dto;
    public static double ratioX;
    public static double ratioY;
    public static boolean              SCALED;
    private static final int           MENU       = 50;
    private static final int           CITIES = 51;
    private static final int SEARCH = 52;
    
    /**
     * Visible unit range from getLimits: index 0 and 1 bound x, index 2 and 3 bound y, each
     * clamped to -256..256; onScale reads it, so it must be set before a pinch.
     */
    public static List<Integer>        limits;
    private int                        lastMapX = 0, lastMapY = 0;
    /**
     * Stamped on each down event; RefreshTimerTask only refreshes once more than 500 ms have
     * passed since this time.
     */
    private long                       lastFingerUp;
    /**
     * Static so it outlives this instance; true while a mapViewStartsListener request is
     * outstanding, and onResume skips its own request while it is set.
     */
    private static boolean             isRequestSent;
    
    /**
     * Set before launching a child activity or when opened with extras, so the next onResume skips
     * the default "map/view" request and only resets the flag.
     */
    private static boolean             isActivityStarted;
    private                     Timer             refreshTimer;
    private TimerTask         refreshTimerTask;
    private Handler            refreshHandler;
    private Map<String, MapDto.MiniMapPlace>      miniMapPlaces;
    private WkLinearLayout miniMapRect;
    
    public static Point p;
    public static int guideX;
    public static int guideY;
    private WkTextView distance;
    private LinearLayout distanceLayout;
    
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
    
    public VolleyResponseListener mapViewEqualsListener;
    public VolleyResponseListener mapViewStartsListener;
    
    public Context con;
    public static MapTileView clickedMapTileView;
    
    /**
     * Tile views looked up by clickedEvent with keys of the form "kx_ky" in map units.
     */
    public HashMap<String, MapTileView> mapTiles = new HashMap<String, MapTileView>();
    
    /**
     * A scroll target saved by onCreate and applied by mapViewStartsListener once the response
     * arrives; the flag is cleared after use.
     */
    private boolean scroll = false;
	private int scrollX;
	private int scrollY;
    
    /**
     * Non-null until the first request; each request path adds miniMap=1 while it is set and then
     * nulls it, so only the first request of this instance asks for minimap data.
     */
    private String  miniMapParam = "miniMap=1";
    private boolean isMiniMapAdded = false;
    private boolean isNearestPlaceFound = false;
    
    protected void onStart()
    {
    	super.onStart();
    }
    
    protected void onStop()
    {
    	super.onStop();
    }
    
    /**
     * Works depth first: clears each background's callback, recurses into every child, and only
     * then removes the children of a group.
     */
    private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
		view.getBackground().setCallback(null);
		view.setBackground(null);
	    }
	    if (view instanceof ViewGroup) {
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		    unbindDrawables(((ViewGroup) view).getChildAt(i));
		}
		((ViewGroup) view).removeAllViews();
	    }
	}
    
    
    /**
     * Wires the views, both response listeners, the refresh Handler, the pinch detector and the
     * button handlers, then starts a request only when the intent carries extras; otherwise
     * onResume sends the first request.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
	    className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maplayout);
        // Cleared here so onResume sends the default request unless a launch path below sets it
        // again.
        isActivityStarted = false;
        con = this;
        
        WkTextView title = (WkTextView) findViewById(R.id.textView2);
        if (title != null) title.setText("MINIMAP");
    
        distance = (WkTextView) findViewById(R.id.textView1);
        
        distanceLayout = (LinearLayout) findViewById(R.id.distance);
        
        // Tapping the distance label flies back to the base, or closes the screen when no base is
        // known yet.
        distanceLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (dto == null || dto.base == null) finish();
				else{
					flyTo(dto.base.coordinate_x, dto.base.coordinate_y);
				}
			}
        });
            
        p = ScreenUtil.getScreenSize(MapActivity.this);
        ratio = ScreenUtil.pxToDp(100, MapActivity.this);
        vScroll = (ScrollView) findViewById(R.id.scrollView1);
        hScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        map = (RelativeLayout) findViewById(R.id.map);
        
        // Handles the plain "map/view" request from onResume: stores the DTO, draws the minimap,
        // centres both scroll views on the base and adds a tile view for each entry with a
        // non-null cls.
        mapViewEqualsListener = new VolleyResponseListener() 
		{
			@Override
			public void onResponse(JSONObject jsonResponse) 
			{
				super.onResponse(jsonResponse);

				if (isSessionExpired) 
				{
					finish();
					return;
				}

				dto = (MapDto) JsonUtil.getObject(MapDto.class, jsonResponse.toString());
				
				try 
				{
					// These run before the base null check; a null base inside findNearestPlace
					// throws NullPointerException, which the catch below turns into finish().
					drawMinimapPlaces();
					findNearestPlace();
					
					if (dto.base == null) 
					{ 
						finish();
						return; 
					}
					unitX = dto.base.coordinate_x;
					unitY = dto.base.coordinate_y;
					// Saved as "x_y", the same underscore format the coordinate extras use.
					PreferenceUtil.setMapBaseCoordinate(MapActivity.this, unitX + "_" + unitY);
					
					List<Integer> values = MapUtil.getCoordinatesInPixels(unitX, unitY, MapActivity.this);
					// Both views get the same target, each applying only its own axis, so the base
					// lands in the screen centre.
					hScroll.scrollTo((int)(values.get(0) - p.x/2), (int)(values.get(1) - p.y/2));
					vScroll.scrollTo((int)(values.get(0) - p.x/2), (int)(values.get(1) - p.y/2));
					
					
					MapDto.MapData data;
					// Reads map_height * map_width entries, so map_data must hold at least that
					// many or get() throws.
					for(int i=0;i<dto.map_height*dto.map_width;i++) {	
							data = dto.map_data.get(i);
							
							if(data!=null && data.cls!=null) {
								List<Integer> coordinates = MapDto.getCoordinates(data);
								MapUtil.addMapTileView(coordinates.get(0), coordinates.get(1), data, MapActivity.this);
				    		}
							}
					
					// pixel * ratio / DIMENSION gives about hundred times the tile column at scale
					// 100; getLimits divides it by scale to get the column index.
					int genIntX = values.get(0)* ratio / DIMENSION;
					int genIntY = values.get(1)* ratio / DIMENSION;
					limits = getLimits(genIntX,genIntY);
					
					if (limits == null) 
					{
						finish();
						return;
					}
					
					MapUtil.showMap(limits.get(0),limits.get(1),limits.get(2),limits.get(3),MapActivity.this);
				} 
				catch(NullPointerException e) 
				{
					finish();
					return; 
				}
				catch(Exception e) {}
			}
		};
        
		// Handles requests centred on a coordinate from launch, flyTo or the refresh Handler; it
		// applies a pending scroll, adds tiles, recomputes limits from the current screen centre,
		// and clears isRequestSent at the end.
		mapViewStartsListener = new VolleyResponseListener() {
		    @Override
		    public void onResponse(JSONObject jsonResponse)
		    {
			super.onResponse(jsonResponse);
			if (isSessionExpired) { finish(); return; }
			
			
			    // The shared coordinate is consumed here so a later onActivityResult or launch
			    // does not reuse it.
			    WkApplication.map_coord = null;
			    
			    dto = (MapDto) JsonUtil.getObject(MapDto.class, jsonResponse.toString());
			    MapDto.MapData data;
			    
		    if(scroll) {
		    	hScroll.scrollTo(scrollX, scrollY);
		        vScroll.scrollTo(scrollX, scrollY);
	    		scroll = false;
		    }
		    
		    for(int i=0;i<dto.map_height*dto.map_width;i++) 
			{
				data = dto.map_data.get(i);
				List<Integer> coordinates = MapDto.getCoordinates(data);
	    		    if(data!=null && data.cls!=null)
					MapUtil.addMapTileView(coordinates.get(0), coordinates.get(1), data,	MapActivity.this);
			}
		    
				// Uses the screen centre rather than the requested coordinate, since the user may
				// have dragged while the request was pending.
				int genIntX = (hScroll.getScrollX() + p.x/2) * ratio / DIMENSION;
				int genIntY = (vScroll.getScrollY() + p.y/2) * ratio / DIMENSION;
				limits = getLimits(genIntX,genIntY);	
			
				
			MapUtil.showMap(limits.get(0),limits.get(1),limits.get(2),limits.get(3),MapActivity.this);
			drawMinimapPlaces();
			int mapMidX_px = hScroll.getScrollX() + p.x /2;
		    int mapMidY_px = vScroll.getScrollY() + p.y /2;
		    refreshMiniMapRectangle(mapMidX_px,mapMidY_px);
		    isRequestSent = false;
		    }
		};
		
		// Created on the UI thread in onCreate, so messages from the Timer thread run here where
		// views and requests may be touched.
		refreshHandler = new Handler()
	    {
		    public void handleMessage(Message msg)
		    {
			int mapMidX_px = hScroll.getScrollX() + p.x / 2;
			int mapMidY_px = vScroll.getScrollY() + p.y / 2;
			// The screen centre pixel becomes map units: x counts right from -256, y counts down
			// from 256; with a tile of 152 px, centre 39000 px gives floor(256.6) - 256 = 0.
			int kx = (int) Math.floor(mapMidX_px / (double) ScreenUtil.dpToPx(DIMENSION, MapActivity.this)) - 256;
			int ky =256 - (int) Math.floor(mapMidY_px / (double) ScreenUtil.dpToPx(DIMENSION, MapActivity.this));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		     if(miniMapParam!=null)      {nameValuePairs.add(new BasicNameValuePair("miniMap","1"));miniMapParam=null;}
		     
                     isRequestSent = true;
                     startVolleyRequest(Request.Method.GET, nameValuePairs, "map/view/" + kx + "/" + ky, mapViewStartsListener);
		    }
	    };
	    
	    findViewById(R.id.cities).setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View arg0) 
			{
			    Intent citiesIntent = new Intent(MapActivity.this, MapPlacesActivity.class);
			    isActivityStarted = true;
			    startActivityForResult(citiesIntent, CITIES);
			}
		});
		
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0)
		    {
			
			 Intent searchIntent = new Intent(MapActivity.this, MapSearchActivity.class);
			 isActivityStarted = true;
			 startActivityForResult(searchIntent, SEARCH);
		    }
		});
	    
	    // Pinch zoom; onScale returns false at the 100 or 200 bound, so the detector keeps
	    // measuring from the last accepted span.
	    mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		   mode = NONE;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
		    mode = ZOOM;
		    return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
		    if(scale==100f && detector.getScaleFactor()<1) return false;
		    if(scale==200f && detector.getScaleFactor()>1) return false;
		    SCALED=true;
		    float newScale = scale * detector.getScaleFactor();
            if (newScale < 100) newScale = 100f;
            if (newScale > 200f) newScale = 200f;
            // Records where the screen centre sits within the map layout before changeSizes resets
            // its size.
            ratioX = (hScroll.getScrollX() + p.x/2) / map.getWidth();
            ratioY = (vScroll.getScrollY() + p.y/2) / map.getHeight();
            changeSizes();
            // Assigned after changeSizes, so the size change does not see the new scale; showMap
            // then reuses the current limits.
            scale = newScale;
            MapUtil.showMap(limits.get(0), limits.get(1), limits.get(2), limits.get(3), MapActivity.this);
		        return true;
		}
	    });
	    
	    // Launch paths: a data URI with x and y query parameters, or a coordinate string "x_y"
	    // from WkApplication.map_coord or the "coordinate" extra; both are only read when extras
	    // exist.
	    Intent intent = getIntent();
	    if (intent != null) 
	    {
		Bundle bun = intent.getExtras();
		String s = WkApplication.map_coord; 
		if (bun != null) 
		{
		    isActivityStarted = true;
		    if (getIntent() != null && getIntent().getData() != null) 
		    {
			int kx = Integer.parseInt(getIntent().getData().getQueryParameter("x"));
			int ky = Integer.parseInt(getIntent().getData().getQueryParameter("y"));
			
			List<Integer> values = MapUtil.getCoordinatesInPixels(kx, ky, MapActivity.this);
			// Top-left scroll target that puts the coordinate in the screen centre; applied once
			// the response arrives.
			scrollX = values.get(0) - (p.x / 2);
	       	    scrollY = values.get(1) - (p.y / 2);
			scroll = true;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(miniMapParam!=null)      {nameValuePairs.add(new BasicNameValuePair("miniMap","1"));miniMapParam=null;}
			
			isRequestSent = true;
			startVolleyRequest(Request.Method.GET, nameValuePairs, "map/view/" + kx + "/" + ky, mapViewStartsListener);	
		    } 
		    else 
		    {
			// WkApplication.map_coord takes priority over the extra; the split expects exactly
			// "x_y" with integer parts.
			if (s == null) s = bun.getString("coordinate");
			String ss[] = s.split("_");
			List<Integer> values = MapUtil.getCoordinatesInPixels(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), this);
			scrollX = values.get(0) - (p.x / 2);
			scrollY = values.get(1) - (p.y / 2);
			scroll = true;	
	       		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	       		if(miniMapParam!=null)      {nameValuePairs.add(new BasicNameValuePair("miniMap","1"));miniMapParam=null;}
	       		
	       		isRequestSent = true;
                	startVolleyRequest(Request.Method.GET, nameValuePairs, "map/view/" + ss[0] + "/" + ss[1], mapViewStartsListener);
	       		
		    }
		}
	    }
    }
    
    /**
     * Runs once per instance and stores in the static guideX/guideY the closest cn, cl or ct place
     * not owned under the base's name, by Euclidean unit distance.
     */
    private void findNearestPlace() 
    {
	if(!isNearestPlaceFound)
	{
		isNearestPlaceFound = true;
		MapDto.MapData mapData;
		double distance = 99999;
		for(int i=0;i<dto.map_height*dto.map_width;i++) 
		{
		    mapData = dto.map_data.get(i);
		    if(mapData!=null && mapData.cls!=null) 
		    {
			String name = MapDto.getOwnerNameFromCLS(mapData.cls);
			// By operator precedence this skips a tile when its img is none of cn, cl, ct, or when
			// its owner name equals the base's name.
			if(!mapData.img.equals("cn") && !mapData.img.equals("cl") && !mapData.img.equals("ct") || name.equals(dto.base.name)) continue;
			List<Integer> coordinates = MapDto.getCoordinates(mapData);
			double d = getDistanceFromTwoPlace(dto.base.coordinate_x, dto.base.coordinate_y, coordinates.get(0), coordinates.get(1));
			// Zero distance is skipped so the base's own square is never chosen; starting from
			// 99999 means only nearer places qualify.
			if(d<distance && d!=0) 
			{
				guideX = coordinates.get(0);
				guideY = coordinates.get(1);
				distance = d;
			}
		    }
		}
	}
	    
    }
    
    /**
     * Adds the minimap markers once, guarded by isMiniMapAdded, and only when the DTO has both
     * minimap places and a base.
     */
    private void drawMinimapPlaces() 
    {
	if(dto!=null && dto.miniMapPlaces!=null && isMiniMapAdded==false && dto.base!=null)
	{
	    miniMapPlaces = dto.miniMapPlaces;
	    isMiniMapAdded = true;
	    WkRelativeLayout layout = (WkRelativeLayout) findViewById(R.id.minimap);
	    findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() 
	    {
		
		@Override
		public void onClick(View arg0)
		{
		    Intent intent = new Intent(MapActivity.this, AllianceMapActivity.class);
		    MapActivity.this.startActivity(intent);
		}
	    });
	    
	    // True when 15% of the screen width is under 50 px; it picks plainer backgrounds for the
	    // markers below.
	    boolean condition = ScreenUtil.getScreenSize(MapActivity.this).x * 0.15f < 50 ? true : false;
	    for(MapDto.MiniMapPlace miniMapPlace:miniMapPlaces.values()) {
		if(miniMapPlace==null) continue;
		
		if(miniMapPlace.colonies!=null) {
			for(MapDto.City city : miniMapPlace.colonies ) {
			    WkLinearLayout wkLayout = new WkLinearLayout(MapActivity.this);
			    wkLayout.wkWidth = "0.5w";
			    wkLayout.wkHeight = "0.5w";
			    wkLayout.setBackgroundResource(android.R.color.holo_blue_light);
			    // Colony markers: x + 256 maps the -256..256 range to a 30-unit-wide minimap, e.g.
			    // x = 0 gives 256/512*30 = 15w; y is flipped with 256 - y so north is up.
			    wkLayout.wkMarginLeft = ( Integer.parseInt(city.x) + 256)/512d*30 +"w";
			    wkLayout.wkMarginTop = (256 - Integer.parseInt(city.y))/513d*30+"w";
			    layout.addView(wkLayout); 
			}
		}
	    	
	        WkLinearLayout wkLayout = new WkLinearLayout(MapActivity.this);
		wkLayout.wkWidth = "1.5w";
	        wkLayout.wkHeight = "1.5w";
	        if( ScreenUtil.isScreenSmall(MapActivity.this) && condition) wkLayout.setBackgroundResource(android.R.color.white);
		else wkLayout.setBackgroundResource(R.drawable.icon_ck);
	        // Each centre marker is 1.5w wide, so 0.5w is taken off both margins to offset it; x =
	        // 0 gives 256/513*30 - 0.5 ≈ 14.47w.
	        wkLayout.wkMarginLeft = (Integer.parseInt(miniMapPlace.center.x) + 256)/513d*30 -0.5 +"w";
	        wkLayout.wkMarginTop = (256 -  Integer.parseInt(miniMapPlace.center.y))/513d*30 - 0.5 +"w";
	        layout.addView(wkLayout);
	        
	        // A single viewport rectangle, created from the first place drawn;
	        // refreshMiniMapRectangle moves it afterwards.
	        if(miniMapRect==null) 
	        {
	        	miniMapRect = new WkLinearLayout(MapActivity.this);
	        	miniMapRect.wkWidth = "1.5w";
	        	miniMapRect.wkHeight = "2w";
		        if(ScreenUtil.isScreenSmall(MapActivity.this) || condition) miniMapRect.setBackgroundResource(R.color.minimapred);
		        else  miniMapRect.setBackgroundResource(R.drawable.yellow_square);
		        miniMapRect.wkMarginLeft = (Integer.parseInt(miniMapPlace.center.x) + 256)/513d*30 -0.5 +"w";
		        miniMapRect.wkMarginTop = (256 - Integer.parseInt(miniMapPlace.center.y))/513d*30 - 0.75 +"w";
		        layout.addView(miniMapRect);
	        }
	   }
	}
    }

    
    /**
     * A new intent on the running instance carries a "coordinate" extra "x_y" and flies straight
     * there.
     */
    protected void onNewIntent(Intent intent) 
    {
	if (intent != null) 
	{
	    setIntent(intent);
	    Bundle bun = intent.getExtras();
	    if (bun != null) {
		isActivityStarted = true;
		String s = bun.getString("coordinate");
		String ss[] = s.split("_");
		flyTo(Integer.parseInt(ss[0]),Integer.parseInt(ss[1]));
	    }
	}
    }
    
    /**
     * 38988 dp equals 513 * DIMENSION, the full grid from -256 to 256; the size is the same
     * whatever the scale.
     */
    private void changeSizes() 
    {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.dpToPx(38988, MapActivity.this), ScreenUtil.dpToPx(38988, MapActivity.this));
        map.setLayoutParams(layoutParams);
        map.invalidate();
        map.requestLayout();
    }

    
    /**
     * Turns a scaled centre into a tile window: the half-width in tiles is 1.5 * subX plus one,
     * clamped to -256..256. With p.x = 1080, ratio = 50, scale = 100, subX = round(54000/7600) =
     * 7, so x spans k - 11 to k + 11.
     */
    private List<Integer> getLimits(int midX, int midY) 
    {
		// Prefilled with four zeros so the set calls below work and the catch still returns a full
		// list.
		List<Integer> limits = new ArrayList<Integer>();
		limits.add(0);
		limits.add(0);
		limits.add(0);
		limits.add(0);
	
		int subX = 		(int) Math.round((p.x * (float)ratio) / (scale * DIMENSION));
		int subY = 		(int) Math.round((p.y * (float)ratio) / (scale * DIMENSION));
			
		try 
		{
		    // midX / scale gives the column from the left edge; subtracting 256 moves it into map
		    // units, e.g. 25657 / 100 rounds to 257, giving k = 1.
		    int k = (int)( Math.round(midX/((double) scale))) - 256;
		    int lowerX = k - 1 - (int)(1.5 * subX);
		    int upperX = k + 1 + (int)(1.5 * subX);
		    limits.set(0, Math.max(-256, lowerX));
		    limits.set(1, Math.min(256, upperX));
		
		    // y is flipped: row r from the top becomes 256 - r, so the top row is 256.
		    int l = ((int)( Math.round(midY/((double) scale)))) * -1 + 256;
		    int upperY = l - 1 - (int)(1.5 * subY);
		    int lowerY = l + 1 + (int)(1.5 * subY);
		    limits.set(2, Math.max(-256, upperY));
		    limits.set(3, Math.min(256, lowerY));
		    return limits;
		}
		catch(Exception e) 
		{
		    return limits;
		}
    }
    
    //called when a place on the map is clicked
    private void clickedEvent(int x, int y) 
    {
	Log.d("clicked",x+"_"+y);
	// Same pixel to unit conversion as the refresh Handler: 39000 px with 152 px tiles gives
	// column 256, so kx = 0.
	int kx = (int) (x / ScreenUtil.dpToPx(DIMENSION, MapActivity.this)) - 256;
	int ky =256 - (int) (y / ScreenUtil.dpToPx(DIMENSION, MapActivity.this));
	MapTileView mapTileView = mapTiles.get(kx + "_" + ky);
	if(mapTileView!=null && mapTileView.cls!=null) 
	    {
		Log.d("clicked class::",""+mapTileView.cls);
		// Only tiles whose cls starts with cn, cl or ct open the menu; taps on other tiles do
		// nothing.
		if(mapTileView.cls.startsWith("cn") || mapTileView.cls.startsWith("cl") || mapTileView.cls.startsWith("ct")) 
		{
			
		    PreferenceUtil.setMapBaseID(MapActivity.this, ""+dto.base.id);
		    String pid = ""+mapTileView.pid;
		    // A campaign tile stores "-1" as its pid instead of the tile's own pid.
		    PreferenceUtil.setMapPid(MapActivity.this, mapTileView.isCampaign>0?"-1":pid);
		    PreferenceUtil.setMapKingdomName(MapActivity.this, MapDto.getOwnerName(mapTileView));
		    
		    // The tile is copied into the static field that the menu screen can read.
		    clickedMapTileView = new MapTileView(mapTiles.get(kx + "_" + ky));
		   
		    
		    // Set before launching so returning from the menu does not trigger the default request
		    // in onResume.
		    isActivityStarted = true;
			Intent intent = new Intent(MapActivity.this, MapMenuActivity.class);
			intent.putExtra("coordinate", kx + "_" + ky);
			MapActivity.this.startActivity(intent);
		}
	}
    }
    
    
    /**
     * Converts the screen-centre pixel to units and moves the viewport rectangle with the same
     * formula and offsets used when it was drawn; does nothing before the rectangle exists.
     */
    private void refreshMiniMapRectangle(int x_axis, int y_axis) 
    {
	List<Integer> xPix_yPix = MapUtil.getCoordinatesInUnits(x_axis, y_axis, MapActivity.this);

	if(miniMapRect!=null) 
	{
	    miniMapRect.wkMarginLeft = (xPix_yPix.get(0) + 256)/513d*30 -0.5 +"w";
	    miniMapRect.wkMarginTop = (256 - xPix_yPix.get(1))/513d*30 - 0.75 +"w";
	    miniMapRect.refreshMargins();
	}
    }
    
    
    /**
     * Any touch before the DTO and base are loaded closes the screen with RESULT_OK.
     */
    public boolean onTouchEvent(MotionEvent event) 
    {
    	if(dto==null || dto.base==null) {
    		setResult(RESULT_OK);
    		finish();
    		return true;
    	}
    	
    	curX = event.getX();
    	curY = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		    case MotionEvent.ACTION_DOWN:
		    	Log.d("ACTION_DOWN","ACTION_DOWN");
		    	lastFingerUp = Calendar.getInstance().getTimeInMillis();
		    	lastX = event.getX();
		    	lastY = event.getY();
			click_downX = (int) lastX;
			click_downY = (int) lastY;
			mode = DRAG;
			break;
	    
		    case MotionEvent.ACTION_POINTER_DOWN:
		    	Log.d("ACTION_POINTER_DOWN","ACTION_POINTER_DOWN");
		    	lastFingerUp = Calendar.getInstance().getTimeInMillis();
		    	lastX = event.getX();
		    	lastY = event.getY();
			click_downX = (int) lastX;
			click_downY = (int) lastY;
			mode = DRAG;
			break;
	    
		    case MotionEvent.ACTION_UP:
		    {
		    	float firstX = lastX;
		    	float secondX = curX;
		    	float firstY = lastY;
		    	float secondY = curY;
		    	lastX = secondX;
		    	lastY = secondY;
		    	int x = (int) event.getX();
		    	int y = (int) event.getY();
		    	int DIM = ScreenUtil.dpToPx(DIMENSION, MapActivity.this);
		    	int tmpX = p.x - x;
		    	// a finger lifted close to where it went down counts as a tap
		    	if(Math.abs(x-click_downX)<30 && Math.abs(y-click_downY)<30) 
		    	{
		    	  // Taps in the top-right corner, within 0.6 tile of the right edge and 1.6 tiles
		    	  // of the top, are ignored.
		    	  if   (tmpX < 0.6 * DIM && y<1.6 * DIM) ;
		    	  else {clickedEvent((int)(x+ hScroll.getScrollX()), (int) (y + vScroll.getScrollY()));}  
		    	}
				
				int mapMidX_px = hScroll.getScrollX() + p.x /2;
				int mapMidY_px = vScroll.getScrollY() + p.y /2;
				refreshMiniMapRectangle(mapMidX_px,mapMidY_px);
		    	int genIntX = mapMidX_px * ratio / DIMENSION;
		    	int genIntY = mapMidY_px * ratio / DIMENSION;
		    	limits = getLimits(genIntX,genIntY);	
		    	// Stored as the last map centre used for limits, the same as in flyTo.
		    	lastMapX = genIntX;
		    	lastMapY = genIntY;
		    	boolean isShown = MapUtil.showMap(limits.get(0),limits.get(1),limits.get(2),limits.get(3),MapActivity.this);
		    	//the visible area needs new data
		    	if(!isShown) 
		    	{
		    		// Cancelling the old timer leaves only one pending refresh, 500 ms after the
		    		// latest lift.
		    		if(refreshTimer!=null) {refreshTimer.cancel();refreshTimer.purge();}
				refreshTimer = new Timer();
				refreshTimerTask = new RefreshTimerTask();
				refreshTimer.schedule(refreshTimerTask,500);
		    	} 
		    	
		    	List<Double> result = MapUtil.measureToBase(dto.base.coordinate_x, dto.base.coordinate_y, mapMidX_px, mapMidY_px, MapActivity.this);
		    	 // result.get(0) is the distance to the base; it is converted to seconds with the
		    	 // DTO's cartography and grid_time values.
		    	 distance.setText(TextConvertUtil.convertSecondsToString((int)(result.get(0)*dto.cartography*dto.grid_time)));
				 
				// A zero distance means the centre is on the base, so the label is hidden.
				if(result.get(0) !=0) 
				    distanceLayout.setVisibility(LinearLayout.VISIBLE);
				else 
				    distanceLayout.setVisibility(LinearLayout.INVISIBLE);
				MapUtil.setDistancePlace(MapActivity.this,distanceLayout, result, distance);
				Log.d("YON::", ""+result.get(1));
		    	mode = NONE;
			break;
		    }
	    
		    case MotionEvent.ACTION_POINTER_UP:
		    {
		    	float firstX = lastX;
		    	float secondX = curX;
		    	float firstY = lastY;
		    	float secondY = curY;
		    	lastX = secondX;
		    	lastY = secondY;
		    	int x = (int) event.getX();
		    	int y = (int) event.getY();
		    	int DIM = ScreenUtil.dpToPx(DIMENSION, MapActivity.this);
		    	int tmpX = p.x - x;
		    	if(Math.abs(x-click_downX)<30 && Math.abs(y-click_downY)<30) 
		    	{
		    	  // Same tap and corner test as ACTION_UP, except the second condition tests x
		    	  // against 1.6 tiles.
		    	  if   (tmpX < 0.6 * DIM && x<1.6 * DIM) ;
		    	  else {clickedEvent((int)(x+ hScroll.getScrollX()), (int) (y + vScroll.getScrollY()));}  
		    	}
				
				int mapMidX_px = hScroll.getScrollX() + p.x /2;
				int mapMidY_px = vScroll.getScrollY() + p.y /2;
				refreshMiniMapRectangle(mapMidX_px,mapMidY_px);
		    	int genIntX = mapMidX_px * ratio / DIMENSION;
		    	int genIntY = mapMidY_px * ratio / DIMENSION;
		    	limits = getLimits(genIntX,genIntY);	
		    	lastMapX = genIntX;
		    	lastMapY = genIntY;
		    	boolean isShown = MapUtil.showMap(limits.get(0),limits.get(1),limits.get(2),limits.get(3),MapActivity.this);
		    	//the visible area needs new data
		    	if(!isShown) 
		    	{
		    		if(refreshTimer!=null) {refreshTimer.cancel();refreshTimer.purge();}
				refreshTimer = new Timer();
				refreshTimerTask = new RefreshTimerTask();
				refreshTimer.schedule(refreshTimerTask,500);
		    	} 
		    	
		    	List<Double> result = MapUtil.measureToBase(dto.base.coordinate_x, dto.base.coordinate_y, mapMidX_px, mapMidY_px, MapActivity.this);
		    	 distance.setText(TextConvertUtil.convertSecondsToString((int)(result.get(0)*dto.cartography*dto.grid_time)));
				 
					 if(distanceLayout!=null) 
					   {
						if(result.get(0) ==0) 
					    	distanceLayout.setVisibility(LinearLayout.INVISIBLE);
					    else 
					    	distanceLayout.setVisibility(LinearLayout.VISIBLE);
						MapUtil.setDistancePlace(MapActivity.this,distanceLayout, result, distance);
					   }
		    	mode = NONE;
			break;
		    }
	    
		    case MotionEvent.ACTION_MOVE:
		    {
		    	float dx,dy;
		    	// The delta is last minus current, so dragging a finger right scrolls the content
		    	// left.
		    	dx 		= (float) (lastX-curX);
		    	dy 		= (float) (lastY-curY);
			// Each scroll view applies only its own axis of the delta, so the pair moves
			// diagonally together.
			vScroll.scrollBy((int) dx, (int) dy);
			hScroll.scrollBy((int) dx, (int) dy);
			lastX 	= curX;
			lastY 	= curY;
			int mapMidX_px = hScroll.getScrollX() + p.x /2;
			int mapMidY_px = vScroll.getScrollY() + p.y /2;
			refreshMiniMapRectangle(mapMidX_px,mapMidY_px);
			List<Double> result = MapUtil.measureToBase(dto.base.coordinate_x, dto.base.coordinate_y, mapMidX_px, mapMidY_px, MapActivity.this);
			// Here the distance is rounded, multiplied by grid_time and divided by cartography
			// before converting to seconds.
			distance.setText(TextConvertUtil.convertSecondsToString((int) Math.round(Math.round(result.get(0))*dto.grid_time/(double) dto.cartography)));


			if(result == null || result.get(0) ==0) 
		    	distanceLayout.setVisibility(LinearLayout.INVISIBLE);
		    else 
		    	distanceLayout.setVisibility(LinearLayout.VISIBLE);

			MapUtil.setDistancePlace(MapActivity.this,distanceLayout, result, distance);
			Log.d("YON::", ""+result.get(1));
		    break;
		    }
		}
    		return true;
    }
    
		    
    /**
     * Sends the default "map/view" request only on a fresh resume with no centred request
     * outstanding; returning from a child screen only clears isActivityStarted.
     */
    protected void onResume() 
    {
    	super.onResume();
    	if (isActivityStarted) 
    	{
    		isActivityStarted = false;
    	}
	else 
	{  
	    	if (!isRequestSent) 
	    	{
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    		if(miniMapParam!=null)      {nameValuePairs.add(new BasicNameValuePair("miniMap","1"));miniMapParam=null;}
	    		startVolleyRequest(Request.Method.GET, nameValuePairs, "map/view", mapViewEqualsListener);
	    	}
	    	isActivityStarted = false;
	    }
    }
    
    /**
     * Centres both scroll views on a unit coordinate, updates the minimap rectangle, limits and
     * distance label, then requests tiles around that point; with no base loaded it closes with
     * RESULT_CANCELED.
     */
    private void flyTo(int x, int y) 
    {
    	List<Integer> values = MapUtil.getCoordinatesInPixels(x, y, MapActivity.this);
	hScroll.scrollTo((int)values.get(0) - (int)(p.x/2), (int)values.get(1) - (int)(p.y/2));
	vScroll.scrollTo((int)values.get(0) - (int)(p.x/2), (int)values.get(1) - (int)(p.y/2));
	refreshMiniMapRectangle(hScroll.getScrollX() + p.x / 2,vScroll.getScrollY() + p.y / 2 );
	int genIntX = values.get(0) * ratio / DIMENSION;
	int genIntY = values.get(1) * ratio / DIMENSION;
	limits = getLimits(genIntX,genIntY);
	lastMapX = genIntX;
	lastMapY = genIntY;
	if(dto==null || dto.base==null) {
		setResult(RESULT_CANCELED);
		finish();
		return;
	}
	// Measures from the target's pixel position rather than the scroll position, which may be
	// clamped at the map edges.
	List<Double> result = MapUtil.measureToBase(dto.base.coordinate_x, dto.base.coordinate_y, values.get(0), values.get(1), MapActivity.this);
	 distance.setText(TextConvertUtil.convertSecondsToString((int)(result.get(0)*dto.cartography*dto.grid_time)));
	 if(result.get(0) !=0) 
	    	distanceLayout.setVisibility(LinearLayout.VISIBLE);
	    else 
	    	distanceLayout.setVisibility(LinearLayout.INVISIBLE);
	 	MapUtil.setDistancePlace(MapActivity.this,distanceLayout, result, distance);
	 
	 	
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(miniMapParam!=null)      {nameValuePairs.add(new BasicNameValuePair("miniMap","1"));miniMapParam=null;}

		// Cleared before the request so the response and later result handling do not reuse an old
		// coordinate.
		WkApplication.map_coord = null;
		isRequestSent = true;
		startVolleyRequest(Request.Method.GET, nameValuePairs, "map/view/" + x + "/" + y, mapViewStartsListener);
    }
    
    /**
     * After the cities or search screen returns OK, takes the coordinate from
     * WkApplication.map_coord, then the "coor" extra, then the saved search coordinate, and flies
     * there.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
	if ((requestCode == CITIES || requestCode == SEARCH) && resultCode == RESULT_OK) {
		String s = null;
	    if(WkApplication.map_coord!=null) s = WkApplication.map_coord;
	    else {
		Bundle bundle = null;
		if (data != null) bundle = data.getExtras();
		if (bundle != null) {
		    s = bundle.getString("coor");
		    if (s == null || s.length() == 0) s = PreferenceUtil.getMapSeachCoor(this);
		} else {
		    s = PreferenceUtil.getMapSeachCoor(this);
		}
	    }
	    
	    // The coordinate must be "x_y" with integer parts, or parseInt throws.
	    String ss[] = s.split("_");
	    int x=Integer.parseInt(ss[0]); 
	    int y=Integer.parseInt(ss[1]);
	    flyTo(x,y);
	}
    }
    
    protected void onDestroy()
    {
    	// Drops the references to the tile views held by this activity.
    	mapTiles.clear();
    	System.gc();
    	super.onDestroy();
    }
    
    //returns the distance from two places
    private double getDistanceFromTwoPlace(int x1, int y1, int x2, int y2) {
    	// Euclidean distance in map units, e.g. (0,0) to (3,4) is 5; within the -256..256 range
    	// the int products cannot overflow.
    	return Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
    }
    
    /**
     * Runs on the Timer's own thread, so it only posts a message; the Handler does the view reads
     * and the request on the UI thread.
     */
    class RefreshTimerTask extends TimerTask 
    {
		@Override
		public void run() 
		{
		    // Skips the refresh when a down event came within the last 500 ms.
		    if(Calendar.getInstance().getTimeInMillis()-500 > lastFingerUp) 
		    {
			Log.d("it will be refreshed", "!!!!!!!!!!!!!");
			refreshHandler.sendEmptyMessage(0);
		    }
		}
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    protected void timerClick()
    {
	    
    }
    
    @Override
    protected void onResponseError()
    {
	    
    }
    
    @Override
    protected void onResponseOK(Object jsonObject, WkService jsonKey)
    {
	    
    }

}
