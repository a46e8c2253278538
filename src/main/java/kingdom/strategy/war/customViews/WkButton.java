/*
 * Sizes and positions a Button from strings that give a percentage of the screen, where a trailing
 * "w" scales by screen width and a trailing "h" by screen height. The constructors get the screen
 * size from ScreenUtil and copy the WkCustom layout attributes into the public wk fields. The
 * two-argument constructor may also load a typeface from assets. Both reSize and onMeasure turn
 * those strings into pixels with the same formula and apply height and width. They then write
 * margins into the current MarginLayoutParams: first the all-round margin, then bottom, right, top
 * and left, so a per-side value overrides the shared one.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;

/**
 * Button whose size and margins can be given as a percentage of the screen
 * width ("w" suffix) or screen height ("h" suffix).
 */
public class WkButton extends Button {

    /**
     * Raw attribute strings such as "30w" or "12.5h". Any of them may be null when the attribute
     * was not given; each step that reads a null one throws inside its try and is skipped.
     */
    public String wkHeight;
    public String wkWidth;
    public String wkMargin;
    public String wkMarginBottom;
    public String wkMarginLeft;
    public String wkMarginRight;
    public String wkMarginTop;
    /**
     * Asset file name under fonts/, read only by the two-argument constructor; a value of one
     * character or less is treated as absent.
     */
    public String wkTypeface;
    public int ratio = 100;

    /**
     * Screen size in pixels from ScreenUtil.getScreenSize. Both stay 0 if that call throws, which
     * makes every percentage compute to 0.
     */
    public int screenHeight;
    public int screenWidth;

    /**
     * Only reads the screen size. Every wk field stays null until code sets it, so reSize changes
     * neither size nor margins until the fields are filled.
     */
    public WkButton(Context context) {
        super(context);
        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;
        }catch (Exception ignored){

        }
    }

    public WkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;
        }catch (Exception ignored){

        }
        // getIndexCount and getIndex visit only the attributes actually set, so the fields for
        // absent attributes stay null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            // The case values are the indices getIndex returns within R.styleable.WkCustom; any
            // index not listed is read but ignored.
            int attr = a.getIndex(i); String value = a.getString(attr);
            switch (attr){
                case 1: wkHeight = value; break;
                case 2: wkMargin = value; break;
                case 3: wkMarginBottom = value; break;
                case 4: wkMarginLeft = value; break;
                case 5: wkMarginRight = value; break;
                case 6: wkMarginTop = value; break;
                case 13: wkTypeface = value; break;
                case 14: wkWidth = value; break;
            }
        }
        // The TypedArray is recycled only after every value has been stored in a field, and it
        // must not be read after this call.
        a.recycle();
        if (wkTypeface != null && wkTypeface.length() > 1){
            String language = LanguageUtil.getLanguage(context);
            // For the language code "ru-ru" the named font is ignored and fonts/roboto_bold.ttf is
            // loaded instead. Any other language loads fonts/ plus the attribute value, for
            // example "fonts/title.ttf" for "title.ttf".
            if (language.equals("ru-ru")){
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf"));
            }else {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + wkTypeface));

            }
        }
    }

    /**
     * Reads the same size and margin attributes as the two-argument constructor but applies no
     * typeface.
     */
    public WkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;
        }catch (Exception ignored){

        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i); String value = a.getString(attr);
            switch (attr){
                case 1: wkHeight = value; break;
                case 2: wkMargin = value; break;
                case 3: wkMarginBottom = value; break;
                case 4: wkMarginLeft = value; break;
                case 5: wkMarginRight = value; break;
                case 6: wkMarginTop = value; break;

                case 14: wkWidth = value; break;
            }
        }
        a.recycle();
    }

    /**
     * Recomputes size and margins from the current wk fields, for instance after code changes
     * wkWidth. canRedraw adds an invalidate at the end.
     */
    public void reSize(boolean canRedraw) {
        // Starting from the current laid-out size means a value with neither suffix reapplies that
        // size unchanged instead of skipping the setter.
        int param_x = this.getWidth();
        int param_y = this.getHeight();

        try {
            // Example: on a 1920-high screen, "12.5h" takes the h branch and gives 1920 * 12.5 /
            // 100 = 240 pixels. The int cast truncates, so "33.3w" on a 1080-wide screen gives
            // 359, not 360.
            if (wkHeight.endsWith("w")) {
                param_y = (int) ((float) screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))/((float)100));
            }else {
                if (wkHeight.endsWith("h")) {
                    param_y = (int) ((float) screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))/((float)100));
                }
            }
            // Skipped if wkHeight is null or its number fails to parse, because the exception
            // reaches the empty catch before this call.
            setHeight(param_y);
        }catch (Exception ignored){
        }
        try {
            if (wkWidth.endsWith("w")) {
                param_x = (int)((float)screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))/((float)100));
            }else {
                if (wkWidth.endsWith("h")) {
                    param_x = (int)((float)screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))/((float)100));
                }
            }
            setWidth(param_x);
        }catch (Exception ignored){
        }

        // Requires non-null MarginLayoutParams: a null or a different params type throws here,
        // outside any try, and the exception propagates to the caller.
        ViewGroup.MarginLayoutParams mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int wk_mlp_left = mlp_custom.leftMargin; int wk_mlp_right = mlp_custom.rightMargin; int wk_mlp_top = mlp_custom.topMargin; int wk_mlp_bottom = mlp_custom.bottomMargin;
        //SET MARGINS
        try {
            //SET MARGIN
            int wk_margin = 0;
            // A value with neither suffix leaves wk_margin at 0, so all four margins become 0. A
            // null value throws and leaves every margin as it was.
            if (wkMargin.endsWith("w")) {
                wk_margin = (int) ((float) screenWidth * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1))/((float)100));
            }else {
                if (wkMargin.endsWith("h")) {
                    wk_margin = (int) ((float) screenHeight * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1))/((float)100));
                }
            }

            ViewGroup.MarginLayoutParams s0 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s0.setMargins(wk_margin,wk_margin,wk_margin,wk_margin);
            setLayoutParams(s0);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN
        }

        try {
            //SET MARGIN BOTTOM
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Re-reading the params picks up the margins written by the previous step, so only the
            // bottom changes. Example on a 1080 by 1920 screen: wkMargin "2w" sets every side to
            // 21, then wkMarginBottom "5h" replaces the bottom with 96.
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginBottom.endsWith("w")) {
                wk_mlp_bottom = (int) ((float) screenWidth * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1))/((float)100));
            }else {
                if (wkMarginBottom.endsWith("h")) {
                    wk_mlp_bottom = (int) ((float) screenHeight * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s1 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s1.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s1);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN BOTTOM
        }

        try {
            //SET MARGIN RIGHT
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Same read-modify-write pattern as the bottom step, changing only the right margin.
            // Each side step touches a different side, so their relative order does not change the
            // result; only the all-round step must come first.
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginRight.endsWith("w")) {
                wk_mlp_right = (int) ((float) screenWidth * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1))/((float)100));
            }else {
                if (wkMarginRight.endsWith("h")) {
                    wk_mlp_right = (int) ((float) screenHeight * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s2 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s2.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s2);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN RIGHT
        }

        try {
            //SET MARGIN TOP
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Changes only the top margin and keeps the sides written by the earlier steps.
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginTop.endsWith("w")) {
                wk_mlp_top = (int) ((float) screenWidth * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1))/((float)100));
            }else {
                if (wkMarginTop.endsWith("h")) {
                    wk_mlp_top = (int) ((float) screenHeight * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s3 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s3.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s3);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN TOP
        }

        try {
            //SET MARGIN LEFT
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Last side step; after it each side holds its own value if one was given, otherwise
            // the all-round value or the previous margin.
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginLeft.endsWith("w")) {
                wk_mlp_left = (int) ((float) screenWidth * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1))/((float)100));
            }else {
                if (wkMarginLeft.endsWith("h")) {
                    wk_mlp_left = (int) ((float) screenHeight * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s4 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s4.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s4);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN LEFT
        }
        // invalidate only schedules a redraw; setHeight, setWidth and setLayoutParams already
        // request a new layout themselves.
        if (canRedraw){
            invalidate();
        }
    }

    /**
     * Applies the same conversions as reSize on every measure pass, then sets the measured size
     * directly from the computed pixels. A size that came from a percentage is therefore not
     * bounded by the parent's measure spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int param_x;
        int param_y;
        try {
            // Before the first layout getWidth and getHeight are 0, so that side falls back to
            // Button's own measurement unless a percentage replaces it.
            param_x = this.getWidth();
            param_y = this.getHeight();
        }catch (Exception e){
            return;
        }

        try {
            if (wkHeight.endsWith("w")) {
                param_y = (int) ((float) screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))/((float)100));
            } else {
                if (wkHeight.endsWith("h")) {
                    param_y = (int) ((float) screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))/((float)100));
                }
            }
            // Only positive results are passed to the setter. A 0, from an unknown screen size or
            // a "0w" value, still reaches the fallback at the end.
            if (param_y > 0) {
                setHeight(param_y);
            }
        }catch (Exception ignored){
        }

        try {
            if (wkWidth.endsWith("w")) {
                param_x = (int)((float)screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))/((float)100));
            } else {
                if (wkWidth.endsWith("h")) {
                    param_x = (int)((float)screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))/((float)100));
                }
            }

            if (param_x > 0) {
                setWidth(param_x);
            }
        }catch (Exception ignored){
        }
        // The same precondition as in reSize holds: the params must be MarginLayoutParams, or this
        // line throws out of onMeasure.
        ViewGroup.MarginLayoutParams mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int wk_mlp_left = mlp_custom.leftMargin; int wk_mlp_right = mlp_custom.rightMargin; int wk_mlp_top = mlp_custom.topMargin; int wk_mlp_bottom = mlp_custom.bottomMargin;

        try {
            //SET MARGIN
            int wk_margin = 0;
            if (wkMargin.endsWith("w")) {
                wk_margin = (int) ((float) screenWidth * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1))/((float)100));
            }else {
                if (wkMargin.endsWith("h")) {
                    wk_margin = (int) ((float) screenHeight * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1))/((float)100));
                }
            }

            ViewGroup.MarginLayoutParams s0 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s0.setMargins(wk_margin,wk_margin,wk_margin,wk_margin);
            setLayoutParams(s0);



        }catch (Exception ignored){
            //CAN NOT SET MARGIN
        }

        // Each side step below mirrors the one in reSize and re-reads the params, so the sides set
        // earlier survive.
        try {
            //SET MARGIN BOTTOM
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginBottom.endsWith("w")) {
                wk_mlp_bottom = (int) ((float) screenWidth * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1))/((float)100));
            }else {
                if (wkMarginBottom.endsWith("h")) {
                    wk_mlp_bottom = (int) ((float) screenHeight * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s1 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s1.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s1);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN BOTTOM
        }

        try {
            //SET MARGIN RIGHT
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginRight.endsWith("w")) {
                wk_mlp_right = (int) ((float) screenWidth * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1))/((float)100));
            }else {
                if (wkMarginRight.endsWith("h")) {
                    wk_mlp_right = (int) ((float) screenHeight * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s2 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s2.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s2);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN RIGHT
        }

        try {
            //SET MARGIN TOP
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginTop.endsWith("w")) {
                wk_mlp_top = (int) ((float) screenWidth * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1))/((float)100));
            }else {
                if (wkMarginTop.endsWith("h")) {
                    wk_mlp_top = (int) ((float) screenHeight * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s3 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s3.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s3);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN TOP
        }

        try {
            //SET MARGIN LEFT
            mlp_custom = (ViewGroup.MarginLayoutParams) getLayoutParams();
            wk_mlp_left = mlp_custom.leftMargin; wk_mlp_right = mlp_custom.rightMargin; wk_mlp_top = mlp_custom.topMargin; wk_mlp_bottom = mlp_custom.bottomMargin;
            if (wkMarginLeft.endsWith("w")) {
                wk_mlp_left = (int) ((float) screenWidth * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1))/((float)100));
            }else {
                if (wkMarginLeft.endsWith("h")) {
                    wk_mlp_left = (int) ((float) screenHeight * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1))/((float)100));
                }
            }
            ViewGroup.MarginLayoutParams s4 = (ViewGroup.MarginLayoutParams) getLayoutParams();
            s4.setMargins(wk_mlp_left,wk_mlp_top,wk_mlp_right,wk_mlp_bottom);
            setLayoutParams(s4);

        }catch (Exception ignored){
            //CAN NOT SET MARGIN LEFT
        }
        // fall back to the normal measurement when no size is known
        if (param_x == 0 || param_y == 0){
            // super.onMeasure runs only while a side is still 0, and it fills getMeasuredWidth and
            // getMeasuredHeight for the fallbacks below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        if (param_x == 0){
            param_x = getMeasuredWidth();
        }

        if (param_y == 0){
            param_y = getMeasuredHeight();
        }

        // Example: wkWidth "30w" on a 1080-wide screen with no wkHeight on the first pass gives
        // param_x 324 and param_y 0. The result is 324 wide by the height Button measured for
        // itself.
        setMeasuredDimension(param_x, param_y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is left to Button unchanged; all the size and margin work happens in onMeasure
        // and reSize.
        super.onDraw(canvas);
    }
}
