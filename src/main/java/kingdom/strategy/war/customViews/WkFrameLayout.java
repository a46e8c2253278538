/*
 * Lets a FrameLayout take its size, margins and padding from XML strings ending in "w" or "h",
 * meaning a percent of the screen width or height, and turns them into pixels while measuring. The
 * two constructors that take attributes copy the raw strings from the WkCustom styleable into
 * public fields and record the screen size from ScreenUtil. The one-argument constructor reads no
 * attributes, so its fields stay null. Each onMeasure call lets FrameLayout measure first, then
 * overwrites the layout params' width and height, calls refreshMargins, may replace the measured
 * size, and finally sets the padding. Every parse has its own try block, so a null or malformed
 * value skips only that one step.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

/**
 * Pixels come from the screen dimension times the number before the suffix, divided by 100 and
 * truncated toward zero. With a 1080-pixel-wide screen, "50w" gives 540 and "33.3w" gives 359,
 * from 359.64 truncated.
 */
public class WkFrameLayout extends FrameLayout {

    /**
     * Used when the view is created in code. No attributes are read, so every wk field stays null.
     * onMeasure then keeps FrameLayout's measurement and leaves the existing margins and padding
     * unchanged.
     */
    public WkFrameLayout(Context context) {
        super(context);
        ratio = ScreenUtil.dpToPx(100, context);
        // If ScreenUtil.getScreenSize throws, the exception is swallowed and screenWidth and
        // screenHeight stay 0. Every percent value then resolves to 0, which the positive-size
        // checks in onMeasure ignore.
        try {
            Point size = ScreenUtil.getScreenSize(context);
            screenWidth = size.x;
            screenHeight = size.y;
        } catch (Exception ignored) {
        }
    }

    /**
     * Used when inflating from XML. Besides the screen size, it copies each WkCustom attribute set
     * on the view into its string field without parsing; the parsing happens in onMeasure and
     * refreshMargins.
     */
    public WkFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = ScreenUtil.dpToPx(100, context);
        try {
            Point size = ScreenUtil.getScreenSize(context);
            screenWidth = size.x;
            screenHeight = size.y;
        } catch (Exception ignored) {
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        // The loop walks only the attributes actually present, through getIndexCount and getIndex,
        // so fields for absent attributes stay null.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            // The raw text, e.g. "12.5h", is kept as is, so the suffix is checked later at measure
            // time.
            String value = typedArray.getString(attr);
            // attribute indices within R.styleable.WkCustom
            switch (attr) {
                // These hard-coded indices must match the order of the attributes declared in
                // WkCustom; if that declaration changes, values land in the wrong fields. An index
                // with no case is read and dropped.
                case 14:
                    wkWidth = value;
                    break;
                case 1:
                    wkHeight = value;
                    break;
                case 2:
                    wkMargin = value;
                    break;
                case 5:
                    wkMarginRight = value;
                    break;
                case 4:
                    wkMarginLeft = value;
                    break;
                case 6:
                    wkMarginTop = value;
                    break;
                case 3:
                    wkMarginBottom = value;
                    break;
                case 7:
                    wkPadding = value;
                    break;
                case 10:
                    wkPaddingRight = value;
                    break;
                case 9:
                    wkPaddingLeft = value;
                    break;
                case 11:
                    wkPaddingTop = value;
                    break;
                case 8:
                    wkPaddingBottom = value;
                    break;
            }
        }
        // A TypedArray goes back to the framework here and must not be read after this call.
        typedArray.recycle();
    }

    /**
     * Same steps as the two-argument constructor. defStyleAttr goes only to the superclass; the
     * obtainStyledAttributes call below reads just attrs, with no default style.
     */
    public WkFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratio = ScreenUtil.dpToPx(100, context);
        try {
            Point size = ScreenUtil.getScreenSize(context);
            screenWidth = size.x;
            screenHeight = size.y;
        } catch (Exception ignored) {
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            String value = typedArray.getString(attr);
            // attribute indices within R.styleable.WkCustom
            switch (attr) {
                // Same index mapping as the two-argument constructor, so both switches must change
                // together.
                case 14:
                    wkWidth = value;
                    break;
                case 1:
                    wkHeight = value;
                    break;
                case 2:
                    wkMargin = value;
                    break;
                case 5:
                    wkMarginRight = value;
                    break;
                case 4:
                    wkMarginLeft = value;
                    break;
                case 6:
                    wkMarginTop = value;
                    break;
                case 3:
                    wkMarginBottom = value;
                    break;
                case 7:
                    wkPadding = value;
                    break;
                case 10:
                    wkPaddingRight = value;
                    break;
                case 9:
                    wkPaddingLeft = value;
                    break;
                case 11:
                    wkPaddingTop = value;
                    break;
                case 8:
                    wkPaddingBottom = value;
                    break;
            }
        }
        typedArray.recycle();
    }

    /**
     * Screen size in pixels, read once in the constructor, or 0 if that read threw. Every "w" and
     * "h" value scales from these, and nothing in this class updates them after construction.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * The initializer runs before each constructor body, which then overwrites it with
     * ScreenUtil.dpToPx(100, context).
     */
    public int ratio = 100;

    // Size values end in "w" or "h": percent of the screen width or height
    public String wkWidth, wkHeight;

    /**
     * wkMargin covers all four sides, and the per-side strings are applied after it, so a suffixed
     * side value wins over it.
     */
    public String wkMargin, wkMarginRight, wkMarginLeft, wkMarginTop, wkMarginBottom;

    /**
     * Same precedence as the margins: wkPadding first, then each side's own string.
     */
    public String wkPadding, wkPaddingRight, wkPaddingLeft, wkPaddingTop, wkPaddingBottom;

    /**
     * Rewrites this view's margins in five passes: all sides from wkMargin, then bottom, right,
     * top and left. Each pass reads the current layout params again, so it keeps what earlier
     * passes wrote and changes only its own side. Only RelativeLayout, LinearLayout and
     * FrameLayout params are handled; with any other params type, or none, nothing is changed.
     * onMeasure calls it, so it runs on every measure.
     */
    public void refreshMargins()
    {
        // The starting margins read below are all replaced before writing, so this pass always
        // gives the four sides one shared value.
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int marginLeft = 0;
            int marginRight = 0;
            int marginTop = 0;
            int marginBottom = 0;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                marginLeft = ((RelativeLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((RelativeLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((RelativeLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                marginLeft = ((LinearLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((LinearLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((LinearLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                marginLeft = ((FrameLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((FrameLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((FrameLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
            }

            // margin stays 0 unless wkMargin ends in "w" or "h". An empty value, or one with no
            // suffix such as "10", therefore sets all four margins to 0. A null wkMargin throws
            // instead, and the catch skips the pass, keeping the existing margins.
            int margin = 0;
            // With screenWidth 1080, "5w" gives 1080 * 5 / 100 = 54 pixels on every side.
            if (wkMargin.endsWith("w")) {
                margin = (int) (screenWidth * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1)) / 100);
            } else if (wkMargin.endsWith("h")) {
                margin = (int) (screenHeight * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1)) / 100);
            }

            marginLeft = margin;
            marginRight = margin;
            marginTop = margin;
            marginBottom = margin;

            // The params go back through setLayoutParams rather than just being changed in place,
            // so the view asks for a new layout with the new margins.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }


        // Bottom pass: the margins, including those just set by the all-sides pass, are read back
        // first, so only marginBottom can change.
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int marginLeft = 0;
            int marginRight = 0;
            int marginTop = 0;
            int marginBottom = 0;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                marginLeft = ((RelativeLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((RelativeLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((RelativeLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                marginLeft = ((LinearLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((LinearLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((LinearLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                marginLeft = ((FrameLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((FrameLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((FrameLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
            }

            // If wkMarginBottom has no suffix, marginBottom keeps the value read above; a null
            // value throws and skips the pass.
            if (wkMarginBottom.endsWith("w")) {
                marginBottom = (int) (screenWidth * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1)) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                marginBottom = (int) (screenHeight * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1)) / 100);
            }

            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }

        // Right pass, built like the bottom pass; it sees the bottom margin that pass wrote.
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int marginLeft = 0;
            int marginRight = 0;
            int marginTop = 0;
            int marginBottom = 0;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                marginLeft = ((RelativeLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((RelativeLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((RelativeLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                marginLeft = ((LinearLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((LinearLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((LinearLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                marginLeft = ((FrameLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((FrameLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((FrameLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
            }

            // With screenHeight 1920, "2.5h" gives 1920 * 2.5 / 100 = 48 pixels.
            if (wkMarginRight.endsWith("w")) {
                marginRight = (int) (screenWidth * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1)) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                marginRight = (int) (screenHeight * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1)) / 100);
            }

            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }

        // Top pass. It runs after the right pass, so the right margin it reads back is already
        // resolved.
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int marginLeft = 0;
            int marginRight = 0;
            int marginTop = 0;
            int marginBottom = 0;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                marginLeft = ((RelativeLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((RelativeLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((RelativeLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                marginLeft = ((LinearLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((LinearLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((LinearLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                marginLeft = ((FrameLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((FrameLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((FrameLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
            }

            if (wkMarginTop.endsWith("w")) {
                marginTop = (int) (screenWidth * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1)) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                marginTop = (int) (screenHeight * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1)) / 100);
            }

            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }

        // Left pass, the last writer. The four margins it sets are the final result of
        // refreshMargins.
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int marginLeft = 0;
            int marginRight = 0;
            int marginTop = 0;
            int marginBottom = 0;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                marginLeft = ((RelativeLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((RelativeLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((RelativeLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                marginLeft = ((LinearLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((LinearLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((LinearLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                marginLeft = ((FrameLayout.LayoutParams) layoutParams).leftMargin;
                marginRight = ((FrameLayout.LayoutParams) layoutParams).rightMargin;
                marginTop = ((FrameLayout.LayoutParams) layoutParams).topMargin;
                marginBottom = ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
            }

            // A suffix with nothing numeric before it, such as "w" alone or "xw", makes parseFloat
            // throw, and the catch leaves this side as it was.
            if (wkMarginLeft.endsWith("w")) {
                marginLeft = (int) (screenWidth * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1)) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                marginLeft = (int) (screenHeight * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1)) / 100);
            }

            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * FrameLayout measures first, then parts of that result are replaced with sizes relative to
     * the screen. Width and height written into the layout params are what the parent reads when
     * it next measures this view. The values passed to setMeasuredDimension take effect in this
     * pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // width and height start as FrameLayout's measurement and change only when a suffixed
        // value parses.
        int width = 0, height = 0;
        try{
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }catch (Exception ignored){
            return;
        }

        try {
            // A null wkHeight throws here, and the catch leaves height at the measured value.
            if (wkHeight.endsWith("w")) {
                height = (int) (screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1)) / 100);
            } else if (wkHeight.endsWith("h")) {
                height = (int) (screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1)) / 100);
            }

            // Only a positive result is written. A percent that truncates to 0, or a screen size
            // of 0, leaves the params' height as it was, including a MATCH_PARENT or WRAP_CONTENT
            // value.
            if (height > 0) {
                getLayoutParams().height = height;
            }
        } catch (Exception ignored) {
        }
        try {
            // Either screen axis can drive the width: with screenHeight 1920, "25h" makes it 480.
            if (wkWidth.endsWith("w")) {
                width = (int) (screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1)) / 100);
            } else if (wkWidth.endsWith("h")) {
                width = (int) (screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1)) / 100);
            }
            if (width > 0) {
                getLayoutParams().width = width;
            }
        } catch (Exception ignored) {
        }

        // Margins are worked out again after the size on every measure, so a new value put into a
        // wk margin field takes effect at the next measure.
        refreshMargins();

        // These fallbacks only affect the setMeasuredDimension call below: a dimension still at 0
        // or less becomes the full screen size. On a 1080 x 1920 screen, wkHeight "30h" with a
        // measured width of 0 measures as 1080 by 576.
        if (width <= 0)
            width = screenWidth;
        if (height <= 0)
            height = screenHeight;

        // The measured size is replaced only if wkWidth or wkHeight has at least two characters,
        // room for a number and a suffix; otherwise FrameLayout's own measurement stands. The
        // children were measured by super.onMeasure against the original specs, not against these
        // sizes.
        if (wkWidth != null && wkWidth.length() > 1)
            setMeasuredDimension(width, height);
        else if (wkHeight != null && wkHeight.length() > 1)
            setMeasuredDimension(width, height);

        // Padding starts from the current values, so a side with no usable string keeps its
        // padding.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        try {
            // Unlike wkMargin, a wkPadding with no suffix changes nothing. The per-side blocks
            // below run after this one and overwrite only their own side. On a 1080 x 1920 screen,
            // wkPadding "2w" with wkPaddingTop "1h" gives 21 on the left, right and bottom (21.6
            // truncated) and 19 on top (19.2 truncated).
            if (wkPadding.endsWith("w")) {
                paddingLeft = paddingTop = paddingRight = paddingBottom = (int) (screenWidth * Float.parseFloat(wkPadding.substring(0, wkPadding.length() - 1)) / 100);
            } else if (wkPadding.endsWith("h")) {
                paddingLeft = paddingTop = paddingRight = paddingBottom = (int) (screenHeight * Float.parseFloat(wkPadding.substring(0, wkPadding.length() - 1)) / 100);
            }
        } catch (Exception ignored) {
        }

        try {
            if (wkPaddingTop.endsWith("w")) {
                paddingTop = (int) (screenWidth * Float.parseFloat(wkPaddingTop.substring(0, wkPaddingTop.length() - 1)) / 100);
            } else if (wkPaddingTop.endsWith("h")) {
                paddingTop = (int) (screenHeight * Float.parseFloat(wkPaddingTop.substring(0, wkPaddingTop.length() - 1)) / 100);
            }
        } catch (Exception ignored) {
        }
        try {
            if (wkPaddingBottom.endsWith("w")) {
                paddingBottom = (int) (screenWidth * Float.parseFloat(wkPaddingBottom.substring(0, wkPaddingBottom.length() - 1)) / 100);
            } else if (wkPaddingBottom.endsWith("h")) {
                paddingBottom = (int) (screenHeight * Float.parseFloat(wkPaddingBottom.substring(0, wkPaddingBottom.length() - 1)) / 100);
            }
        } catch (Exception ignored) {
        }
        try {
            if (wkPaddingLeft.endsWith("w")) {
                paddingLeft = (int) (screenWidth * Float.parseFloat(wkPaddingLeft.substring(0, wkPaddingLeft.length() - 1)) / 100);
            } else if (wkPaddingLeft.endsWith("h")) {
                paddingLeft = (int) (screenHeight * Float.parseFloat(wkPaddingLeft.substring(0, wkPaddingLeft.length() - 1)) / 100);
            }
        } catch (Exception ignored) {
        }
        try {
            if (wkPaddingRight.endsWith("w")) {
                paddingRight = (int) (screenWidth * Float.parseFloat(wkPaddingRight.substring(0, wkPaddingRight.length() - 1)) / 100);
            } else if (wkPaddingRight.endsWith("h")) {
                paddingRight = (int) (screenHeight * Float.parseFloat(wkPaddingRight.substring(0, wkPaddingRight.length() - 1)) / 100);
            }
        } catch (Exception ignored) {
        }

        // The children were measured by super.onMeasure with the old padding; setPadding asks for
        // a new layout when a value changes, so the next measure uses the new padding.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
