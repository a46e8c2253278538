/*
 * Keeps the map's centre point fixed when this RelativeLayout is resized after a zoom, using the
 * scroll views of the host MapActivity. The activity sets its static SCALED flag, and the next
 * size change rescales the centre point by the new-to-old size ratio, scrolls both scroll views to
 * match, and clears the flag.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import kingdom.strategy.war.activities.MapActivity;
import kingdom.strategy.war.utils.ScreenUtil;

public class MyMap extends RelativeLayout {

    private Context con;

    public MyMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
    }

    public MyMap(Context context){
        super(context);
        con = context;
    }

    public MyMap(Context con,AttributeSet attrs, int defStyle) {
        super(con,attrs,defStyle);
        this.con = con;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        if (MapActivity.SCALED) {
            Log.d("ratioX" , "" + MapActivity.ratioX);
            Log.d("ratioY" , "" + MapActivity.ratioY);

            Point mapWindowDemenstion = ScreenUtil.getScreenSize(con);
            // The old screen centre is scaled by the size ratio. For example, scrollX 200 on an
            // 800 px screen with width changing from 1000 to 2000 gives a centre of 1200, so the
            // new scrollX is 800.
            double centerX = (((MapActivity) con).hScroll.getScrollX() + mapWindowDemenstion.x / 2) / (double) oldw * (double) w;
            double centerY = (((MapActivity) con).vScroll.getScrollY() + mapWindowDemenstion.y / 2) / (double) oldh * (double) h;
            int scrollX = (int) centerX - mapWindowDemenstion.x / 2;
            int scrollY = (int) centerY - mapWindowDemenstion.y / 2;

            ((MapActivity) con).vScroll.scrollTo(scrollX, scrollY);
            ((MapActivity) con).hScroll.scrollTo(scrollX, scrollY);

            // Clearing the flag means only the first resize after a zoom adjusts the scroll.
            MapActivity.SCALED = false;

        }


    }

}
