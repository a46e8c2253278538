/*
 * Gives a SeekBar margins sized as fractions of the physical screen, using string attributes from
 * the WkCustom styleable. Constructors record the screen size and copy the raw attribute strings
 * into the wk fields. onMeasure lets SeekBar measure, then applies an all-sides margin followed by
 * bottom, right, top and left overrides, each parsed in its own try block. wkHeight and wkWidth
 * are read too, but onMeasure here keeps the SeekBar's measured size and replaces only a zero
 * dimension with the screen's.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

public class WkSeekBar extends SeekBar {

    /**
     * Screen size in pixels from ScreenUtil.getScreenSize. Both stay 0 if that lookup throws, and
     * every "w" or "h" margin then computes to 0.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Raw attribute strings, null when absent. onMeasure reads only the margin fields, each parsed
     * as a number followed by "w" or "h".
     */
    public String wkHeight;
    public String wkWidth;
    public String wkMargin;
    public String wkMarginBottom;
    public String wkMarginRight;
    public String wkMarginTop;
    public String wkMarginLeft;

    /**
     * Starts at 100, and each constructor converts it with ScreenUtil.dpToPx for the current
     * context.
     */
    public int ratio=100;

    /**
     * Code-created instance: with no attributes, every wk field stays null and onMeasure leaves
     * the margins as they are.
     */
    public WkSeekBar(Context context) {
        super(context);

        ratio=ScreenUtil.dpToPx(ratio,context);

        // A failed lookup is swallowed, so the screen fields remain 0.
        try {
            Point size=ScreenUtil.getScreenSize(context);
            screenWidth=size.x;
            screenHeight=size.y;
        }catch (Exception ex){

        }
    }

    /**
     * Inflation constructor: records the screen size and then copies any WkCustom attributes
     * present on this view.
     */
    public WkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);


        ratio=ScreenUtil.dpToPx(ratio,context);

        try {
            Point size=ScreenUtil.getScreenSize(context);
            screenWidth=size.x;
            screenHeight=size.y;
        }catch (Exception ex){

        }

        // Only attributes actually set are visited, so the fields of absent ones stay null. Each
        // value is kept as text for onMeasure.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.WkCustom);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            String value=typedArray.getString(attr);
            // attribute indices within the WkCustom styleable
            switch (attr)
            {
                case 1:
                    wkHeight=value;
                    break;
                case 14:
                    wkWidth=value;
                    break;
                case 2:
                    wkMargin=value;
                    break;
                case 3:
                    wkMarginBottom=value;
                    break;
                case 5:
                    wkMarginRight=value;
                    break;
                case 6:
                    wkMarginTop=value;
                    break;
                case 4:
                    wkMarginLeft=value;
                    break;
            }
        }

        // Recycled after the loop because every needed value has already been copied into a String
        // field.
        typedArray.recycle();


    }

    /**
     * Same reading as the two-argument constructor, with defStyleAttr forwarded to SeekBar.
     */
    public WkSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ratio=ScreenUtil.dpToPx(ratio,context);

        try {
            Point size=ScreenUtil.getScreenSize(context);
            screenWidth=size.x;
            screenHeight=size.y;
        }catch (Exception ex){

        }

        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.WkCustom);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            String value=typedArray.getString(attr);
            // attribute indices within the WkCustom styleable
            switch (attr)
            {
                case 1:
                    wkHeight=value;
                    break;
                case 14:
                    wkWidth=value;
                    break;
                case 2:
                    wkMargin=value;
                    break;
                case 3:
                    wkMarginBottom=value;
                    break;
                case 5:
                    wkMarginRight=value;
                    break;
                case 6:
                    wkMarginTop=value;
                    break;
                case 4:
                    wkMarginLeft=value;
                    break;
            }
        }

        typedArray.recycle();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SeekBar measures first; its measured width and height are kept unless one of them is 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;
        try {
            width=getMeasuredWidth();
            height=getMeasuredHeight();
        }catch (Exception ex)
        {
            return;
        }

        // Values ending in "w" are a percentage of the screen width, "h" of the screen height
        ViewGroup.MarginLayoutParams marginLayoutParams=(ViewGroup.MarginLayoutParams)getLayoutParams();
        // These four locals are read again in every per-side block. The cast just above lies
        // outside any try, so the parent must supply MarginLayoutParams or onMeasure throws.
        int left=marginLayoutParams.leftMargin;
        int right=marginLayoutParams.rightMargin;
        int top=marginLayoutParams.topMargin;
        int bottom=marginLayoutParams.bottomMargin;
        try{
            int margin=0;
            // Example on a 1080 x 1920 screen: "3w" gives 1080 * 3 / 100 = 32 after truncating
            // 32.4, applied to all four sides. A value with neither suffix sets all four to 0.
            if(wkMargin.endsWith("w")) {
                float percent = Float.parseFloat(wkMargin.substring(0, (wkMargin.length() - 1)));
                float val = screenWidth;
                val = (val * percent / ((float) 100));
                margin=(int)val;
            }
            else if(wkMargin.endsWith("h")) {
                float percent = Float.parseFloat(wkMargin.substring(0, (wkMargin.length() - 1)));
                float val = screenHeight;
                val = (val * percent / ((float) 100));
                margin=(int)val;
            }

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(margin,margin, margin,margin);
            setLayoutParams(marginParams);
        }
        catch (Exception ex)
        {

        }

        // Each per-side block re-reads the current margins and replaces only its own side. Order
        // is bottom, right, top, left, all after the shared margin. Example: wkMargin "3w" and
        // wkMarginBottom "10h" give 32 on three sides and 192 at the bottom.
        try{
            marginLayoutParams=(ViewGroup.MarginLayoutParams)getLayoutParams();
            left=marginLayoutParams.leftMargin;
            right=marginLayoutParams.rightMargin;
            top=marginLayoutParams.topMargin;
            bottom=marginLayoutParams.bottomMargin;
            if(wkMarginBottom.endsWith("w")) {
                float percent = Float.parseFloat(wkMarginBottom.substring(0, (wkMarginBottom.length() - 1)));
                float val = screenWidth;
                val = (val * percent / ((float) 100));
                bottom=(int)val;
            }
            else if(wkMarginBottom.endsWith("h")) {
                float percent = Float.parseFloat(wkMarginBottom.substring(0, (wkMarginBottom.length() - 1)));
                float val = screenHeight;
                val = (val * percent / ((float) 100));
                bottom=(int)val;
            }

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left, top,right, bottom);
            setLayoutParams(marginParams);
        }
        catch (Exception ex)
        {

        }

        // Right margin, same pattern. It keeps the bottom set by the previous block.
        try{
            marginLayoutParams=(ViewGroup.MarginLayoutParams)getLayoutParams();
            left=marginLayoutParams.leftMargin;
            right=marginLayoutParams.rightMargin;
            top=marginLayoutParams.topMargin;
            bottom=marginLayoutParams.bottomMargin;
            if(wkMarginRight.endsWith("w")) {
                float percent = Float.parseFloat(wkMarginRight.substring(0, (wkMarginRight.length() - 1)));
                float val = screenWidth;
                val = (val * percent / ((float) 100));
                right=(int)val;
            }
            else if(wkMarginRight.endsWith("h")) {
                float percent = Float.parseFloat(wkMarginRight.substring(0, (wkMarginRight.length() - 1)));
                float val = screenHeight;
                val = (val * percent / ((float) 100));
                right=(int)val;
            }

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left, top,right, bottom);
            setLayoutParams(marginParams);
        }
        catch (Exception ex)
        {

        }

        // Top margin. A malformed number such as "xw" throws in parseFloat, so the top keeps its
        // value.
        try{
            marginLayoutParams=(ViewGroup.MarginLayoutParams)getLayoutParams();
            left=marginLayoutParams.leftMargin;
            right=marginLayoutParams.rightMargin;
            top=marginLayoutParams.topMargin;
            bottom=marginLayoutParams.bottomMargin;
            if(wkMarginTop.endsWith("w")) {
                float percent = Float.parseFloat(wkMarginTop.substring(0, (wkMarginTop.length() - 1)));
                float val = screenWidth;
                val = (val * percent / ((float) 100));
                top=(int)val;
            }
            else if(wkMarginTop.endsWith("h")) {
                float percent = Float.parseFloat(wkMarginTop.substring(0, (wkMarginTop.length() - 1)));
                float val = screenHeight;
                val = (val * percent / ((float) 100));
                top=(int)val;
            }

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left, top,right, bottom);
            setLayoutParams(marginParams);
        }
        catch (Exception ex)
        {

        }

        // Left margin is applied last. After it, the layout params hold the combined result of all
        // margin attributes.
        try{
            marginLayoutParams=(ViewGroup.MarginLayoutParams)getLayoutParams();
            left=marginLayoutParams.leftMargin;
            right=marginLayoutParams.rightMargin;
            top=marginLayoutParams.topMargin;
            bottom=marginLayoutParams.bottomMargin;
            if(wkMarginLeft.endsWith("w")) {
                float percent = Float.parseFloat(wkMarginLeft.substring(0, (wkMarginLeft.length() - 1)));
                float val = screenWidth;
                val = (val * percent / ((float) 100));
                left=(int)val;
            }
            else if(wkMarginLeft.endsWith("h")) {
                float percent = Float.parseFloat(wkMarginLeft.substring(0, (wkMarginLeft.length() - 1)));
                float val = screenHeight;
                val = (val * percent / ((float) 100));
                left=(int)val;
            }

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left, top,right, bottom);
            setLayoutParams(marginParams);
        }
        catch (Exception ex)
        {

        }

        // A zero dimension falls back to the full screen size, which is itself 0 if the screen
        // lookup failed.
        if(width==0)
            width=screenWidth;

        if(height==0)
            height=screenHeight;

        // Reports the final size, which may differ from what the measure specs allowed.
        setMeasuredDimension(width, height);
    }

    /**
     * Drawing is left to SeekBar.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
