/*
 * Draws a square tile map centred on the host activity's cunitX/cunitY at the activity's scale,
 * and turns touches into map actions. A one-finger drag pans the centre, a pinch changes the scale
 * through a ScaleGestureDetector, and a short tap on an eligible tile opens the map menu for it.
 * The view keeps no map state of its own: centre, scale, gesture mode, tiles and map data all live
 * in MapActivity2, so the context must be that activity. Each draw first clamps the centre to the
 * map edges and then asks each visible tile to draw itself.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import kingdom.strategy.war.activities.MapActivity2;
import kingdom.strategy.war.activities.MapMenuActivity;
import kingdom.strategy.war.ds.MapTileView;
import kingdom.strategy.war.dtos.MapDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.MapUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class MapView extends View {
    /**
     * The constructor casts the context, so this view works only inside MapActivity2, and every
     * position, zoom and tile access goes through this field.
     */
    MapActivity2 con = null;
    SurfaceHolder holder;
    Thread t = null;
    boolean isItOK = false;

    public float x;
    public float y;
    public float speedX = 0;
    public float speedY = 0;
    public long speedFingerTime = 0;
    public long lastScaleTime = 0;
    public float lastSpeedCoorX=0;
    public float lastSpeedCoorY=0;
    private float clickX=0;
    private float clickY=0;
    private long lastClickTime =0;
    public int guideCounter = -1;// This variable for guide
    public int campaignCounter = -1;// This variable for campaign
    public Rect mapScreen;
    private boolean tlock=false;
    /**
     * When set, each finger-up schedules a map refresh on the activity.
     */
    public static boolean missedMapData;
    private ScaleGestureDetector mScaleDetector;


    public MapView(Context context) {
        super(context);
        this.con = (MapActivity2)context;
        int w = getWidth();
        int h = getHeight();
        // The view has not been laid out at construction, so width and height are 0 here and
        // mapScreen starts as an empty rect at the origin.
        mapScreen = new Rect(-w/2,h/2,w/2,-h/2);
        this.mScaleDetector = new ScaleGestureDetector(con, new ScaleListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clamping before drawing keeps the centre inside the map even after a zoom has changed
        // how much of the map is visible.
        restrictLimits();

        canvas.drawARGB(255, 0, 255, 0); // green background

        showMap(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (con == null || con.dto == null){
            return false ;
        }
        while (tlock){}
        tlock=true;
        mScaleDetector.onTouchEvent(event);
        MapActivity2 temp = con;
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:

                // Pixels moved since the previous DOWN or MOVE event.
                float distanceX = event.getX() - x;
                float distanceY = event.getY() - y;

                // mode 0: no zoom in progress
                if (con.mode==0 && Calendar.getInstance().getTimeInMillis()-lastScaleTime>400) {
                    // One tile spans 2*scale pixels, so at scale 50 a 100 px drag moves the centre
                    // by one tile. X is subtracted and y added because the map's y axis points up
                    // while screen y points down. Panning also waits 400 ms after the last pinch
                    // step, so lifting fingers after a zoom does not make the map jump.
                    temp.cunitX -= distanceX / (temp.getScale() *2d);
                    temp.cunitY += distanceY / (temp.getScale() *2d);
                }
                restrictLimits();
                x = event.getX();
                y = event.getY();

                // Finger speed in pixels per second since the last DOWN or MOVE. Its sign follows
                // the pan direction: moving the finger left gives a positive speedX.
                float timeSlice = (Calendar.getInstance().getTimeInMillis() - speedFingerTime) / 1000.0f;

                speedX = (lastSpeedCoorX- event.getX()) / timeSlice;
                speedY = ( event.getY()-lastSpeedCoorY) / timeSlice;
                double bandwidth = Math.sqrt(speedX*speedX+speedY*speedY);
                double ratio = 1.0;
                // Caps the speed at 2500 while keeping its direction. For example, (3000, 4000)
                // has magnitude 5000, so the ratio is 0.5 and the speed becomes (1500, 2000).
                if (bandwidth >2500d){
                    ratio = 2500d / bandwidth;
                }
                speedX *= ratio;
                speedY *= ratio;

                lastSpeedCoorX=event.getX();
                lastSpeedCoorY=event.getY();

                speedFingerTime = Calendar.getInstance().getTimeInMillis();

                con.refreshMiniMapRectangle((int)Math.round(con.cunitX) , (int)Math.round(con.cunitY));

                // The first element is the distance from the player's base to the new centre;
                // multiplying it by grid_time/cartography turns it into seconds for the label. The
                // label is shown only when that distance is non-zero.
                List<Double> dists = MapUtil.measureToBase2((int) con.dto.base.coordinate_x, (int) con.dto.base.coordinate_y, con.cunitX, con.cunitY, con);

                con.distance.setText("" + TextConvertUtil.convertSecondsToString((int) Math.round( dists.get(0) * ((con.dto).grid_time / (double) (con.dto).cartography))));

                if (dists != null && dists.get(0)!=0.0) {

                    con.distanceLayout.setVisibility(View.VISIBLE);
                }else{
                    con.distanceLayout.setVisibility(View.INVISIBLE);
                }

                MapUtil.setDistancePlace2(con, con.distanceLayout, dists, con.distance);

                invalidate();

                break;

            case MotionEvent.ACTION_DOWN:

                // A new touch clears the fling speed and makes this point the origin for the next
                // MOVE delta and speed sample.
                speedX =0;
                speedY=0;

                con.lastFingerUp = Calendar.getInstance().getTimeInMillis();

                x = event.getX();

                y = event.getY();

                lastSpeedCoorX=x;
                lastSpeedCoorY=y;
                speedFingerTime = Calendar.getInstance().getTimeInMillis();

                // Only single-pointer presses start a possible tap, whose time and position are
                // checked on ACTION_UP.
                if(event.getPointerCount()==1) {

                    lastClickTime =Calendar.getInstance().getTimeInMillis();

                    clickX=x;

                    clickY=y;

                }

                break;

            case MotionEvent.ACTION_UP:

                con.getScale();


                invalidate();

                // Any pending refresh timer is cancelled first, so at most one refresh is queued,
                // and it runs 500 ms after the finger lifts.
                if (missedMapData && !MapActivity2.refreshRequesting){
                    if (con.refreshTimer != null){
                        con.refreshTimer.cancel();
                        con.refreshTimer.purge();
                    }
                    con.refreshTimer = new Timer();
                    con.refreshTimer.schedule(con.new RefreshTimerTask(), 500);
                }

                speedFingerTime = 0;



                // A tap means one pointer, under 300 ms from press to release, and less than 30 px
                // of movement on each axis; anything else counts as a drag.
                if(event.getPointerCount() == 1 &&

                        Calendar.getInstance().getTimeInMillis()- lastClickTime <300 &&

                        Math.abs(clickX-event.getX()) <30 &&

                        Math.abs(clickY-event.getY()) <30){



                    clickedEvent((int) event.getX(), (int) event.getY());
                }



                con.refreshMiniMapRectangle((int)Math.round(con.cunitX), (int)Math.round(con.cunitY));

                break;

        }
        tlock=false;
        return true;
    }

    public void showMap(Canvas canvas) {

        int scale = con.getScale();

        float w = getWidth();

        float h = getHeight();

        // Tiles are 2*scale pixels wide. For example, w=1080 and scale=50 give ceil(10.8)=11
        // columns, and with cunitX=0 the range is -6..6, one extra tile per side so edges stay
        // covered while panning.
        int numberHorizontalTiles = (int)Math.ceil(w / (2d * scale));

        int numberVerticalTiles = (int)Math.ceil(h / (2d * scale));


        int xmin = Math.round(con.cunitX) - numberHorizontalTiles/2 -1;

        int xmax = Math.round(con.cunitX) + numberHorizontalTiles/2 +1;

        int ymin = Math.round(con.cunitY) - numberVerticalTiles/2 -1;

        int ymax = Math.round(con.cunitY) + numberVerticalTiles/2 +1;

        // The range is then limited to tile coordinates -256..256.
        if(xmin <= -256)

            xmin = -256;

        if(ymin<= -256)

            ymin = -256;

        if(xmax>=256)

            xmax=256;

        if(ymax>=256)

            ymax=256;





        for(int x = xmin;x<=xmax;x++){

            for(int y = ymin; y<=ymax;y++){

                // Each tile is fetched or created through MapUtil and then draws itself at the
                // current scale.
                MapTileView mt = MapUtil.addMapTileView2(x,y,con);

                mt.draw(canvas, con,scale);

            }

        }



    }

    // Opens the map menu for the tapped tile
    private void clickedEvent(int x, int y){

        // Converts the tap to offsets from the view centre with y pointing up. For example, width
        // 1080, scale 50 and a tap at x=640 give sx=100, which is one tile right of cunitX after
        // rounding.
        int sx = x - getWidth()/2;

        int sy = getHeight()/2 - y;

        int newTileX = (int)Math.round(con.cunitX + sx /(2d*con.getScale()));

        int newTileY = (int)Math.round(con.cunitY+sy /(2d*con.getScale()));

        String k = newTileX+"_"+newTileY;

        MapTileView mtv =  con.mapTiles.get(k);

        if(mtv == null || mtv.cls == null) return;

        Log.d("clicked class::", mtv.cls + "");

        // Only tiles whose class starts with cn, cl or ct, or campaign tiles, open the menu; other
        // taps do nothing.
        if(!mtv.cls.startsWith("cn") && !mtv.cls.startsWith("cl") && !mtv.cls.startsWith("ct") && mtv.isCampaign != 1) return;

        this.guideCounter = -1;

        // campaign bases have no owning kingdom, so they are shown as bandits
        String kingdomName = MapDto.getOwnerName(mtv);

        if(mtv.isCampaign == 1){

            kingdomName = LanguageUtil.getValue(con.database.db, "label.bandits", "Bandits");

        }

        // The menu activity reads the base id, owner pid, owner name and base coordinate from
        // preferences, with pid -1 marking a campaign tile.
        PreferenceUtil.setMapBaseID(con,con.dto.base.id+"");

        String pid = mtv.pid+"";

        if(mtv.isCampaign == 1){
            pid = "-1";
        }

        PreferenceUtil.setMapPid(con,pid );

        PreferenceUtil.setMapKingdomName(con, kingdomName);

        // A copy of the tapped tile is kept in a static field of MapActivity2 for use after the
        // menu opens.
        MapActivity2.clickedMapTileView= new MapTileView(con.mapTiles.get(k));

        PreferenceUtil.setMapBaseCoordinate(con,con.dto.base.coordinate_x+"_"+con.dto.base.coordinate_y);

        //============activity to represent menu icons==================
        Intent intent = new Intent(con,MapMenuActivity.class);
        intent.putExtra("coordinate", newTileX +"_"+ newTileY);
        intent.putExtra("isCampaign", mtv.isCampaign);

        con.startActivity(intent);
    }

    public void restrictLimits(){
        int w = getWidth();

        int h = getHeight();

        int scale = con.getScale();

        // The limit is 256.5 minus half the number of visible tiles. For example, w=1080 and
        // scale=50 give 10.8/2=5.4, so cunitX stays within ±251.1.
        float maxX = (float)(256.5 - (double)w /(2d*(double)scale)/2d);

        float maxY = (float)(256.5 - (double)h /(2d*(double)scale)/2d);

        // A zero scale makes these limits infinite or NaN, and in that case clamping is skipped
        // instead of being applied with those values.
        if(!Float.isInfinite(maxX) && !Float.isNaN(maxX) && !Float.isInfinite(maxY) && !Float.isNaN(maxY)) {
            if(con.cunitX > maxX)

                con.cunitX = maxX;

            if(con.cunitX < -maxX)

                con.cunitX = -maxX;

            if(con.cunitY > maxY)

                con.cunitY = maxY;

            if(con.cunitY < -maxY)

                con.cunitY = -maxY;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Updating this time holds off panning in ACTION_MOVE for 400 ms.
            lastScaleTime = Calendar.getInstance().getTimeInMillis();
            // Scale stays within 20..100; at a limit, a pinch that would push past it is refused.
            if (con.scale == 20 && detector.getScaleFactor() < 1.0f) {
                return false;
            }
            if (con.scale == 100 && detector.getScaleFactor() > 1.0f) {
                return false;
            }
            // The new scale is the old one times the pinch factor, then clamped; for example, 80 ×
            // 1.5 = 120 becomes 100.
            con.scale *= detector.getScaleFactor();
            con.scale = (con.scale < 20 ? 20 : con.scale);
            con.scale = (con.scale > 100 ? 100 : con.scale);
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // mode 2: zooming
            con.mode=2;
            // While mode is 2, ACTION_MOVE does not pan the map.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Resetting to 0 allows panning again once the 400 ms pinch delay has passed.
            con.mode=0;
        }
    }
}
