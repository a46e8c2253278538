/*
 * A text field that sizes itself and sets its margins from strings giving a percentage of screen
 * width or height. Each constructor caches the screen size, and the attribute-reading constructors
 * store the WkCustom attributes as raw strings. onMeasure turns those strings into pixel sizes and
 * margins on every measure pass, and reSize does the same on demand after layout. Width and height
 * go through setWidth/setHeight. Margins are written into the view's MarginLayoutParams: first the
 * uniform wkMargin, then the bottom, right, top and left overrides, in that order.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

public class WkEditText extends EditText {
    /**
     * Holds 100 until a constructor overwrites it with the pixel equivalent of 100 dp from
     * ScreenUtil.dpToPx.
     */
    public int ratio = 100;

    public WkEditText(Context context) {
        super(context);
        ratio = ScreenUtil.dpToPx(ratio, context);
        // If the screen size lookup throws, screenWidth and screenHeight stay 0, so every later
        // percentage computes to 0.
        try {
            Point res = ScreenUtil.getScreenSize(context);
            screenWidth = res.x;
            screenHeight = res.y;
        } catch (Exception e) {
        }
    }

    public WkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = ScreenUtil.dpToPx(ratio, context);
        try {
            Point res = ScreenUtil.getScreenSize(context);
            screenWidth = res.x;
            screenHeight = res.y;
        } catch (Exception e) {
        }
        // Each attribute present in XML is read as its raw string. Attributes left out keep their
        // field null, and later parsing treats null as "not set" because the resulting
        // NullPointerException is caught.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            String strapp;

            strapp = a.getString(attr);

            switch (attr) {
                case R.styleable.WkCustom_wkMargin:
                    wkMargin = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginTop:
                    wkMarginTop = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginBottom:
                    wkMarginBottom = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginLeft:
                    wkMarginLeft = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginRight:
                    wkMarginRight = strapp;
                    break;
                case R.styleable.WkCustom_wkHeight:
                    wkHeight = strapp;
                    break;
                case R.styleable.WkCustom_wkWidth:
                    wkWidth = strapp;
                    break;
            }
        }
        // The TypedArray must be recycled after its last read, so it comes after the loop.
        a.recycle();
    }

    /**
     * Same steps as the two-argument constructor. defStyle goes only to the superclass, not to the
     * WkCustom attribute lookup.
     */
    public WkEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratio = ScreenUtil.dpToPx(ratio, context);
        try {
            Point res = ScreenUtil.getScreenSize(context);
            screenWidth = res.x;
            screenHeight = res.y;
        } catch (Exception e) {
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            String strapp;

            strapp = a.getString(attr);

            switch (attr) {
                case R.styleable.WkCustom_wkMargin:
                    wkMargin = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginTop:
                    wkMarginTop = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginBottom:
                    wkMarginBottom = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginLeft:
                    wkMarginLeft = strapp;
                    break;
                case R.styleable.WkCustom_wkMarginRight:
                    wkMarginRight = strapp;
                    break;
                case R.styleable.WkCustom_wkHeight:
                    wkHeight = strapp;
                    break;
                case R.styleable.WkCustom_wkWidth:
                    wkWidth = strapp;
                    break;
            }
        }
        a.recycle();
    }

    /**
     * The superclass must measure first so that getMeasuredWidth/Height give a base size to fall
     * back on when no percentage applies.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            w = getMeasuredWidth();
            h = getMeasuredHeight();
        } catch (Exception e) {
            return;
        }
        // A suffix-less, null or unparsable wkHeight leaves h at the measured value. For example,
        // "10h" with screenHeight 1920 gives 1920 * 10 / 100 = 192.
        try {
            if (wkHeight.endsWith("w")) {
                // Strips the one-character suffix and parses the rest as a float, so fractional
                // percentages work. "12.5w" with screenWidth 1080 gives (int) 135.0 = 135. The
                // cast truncates toward zero.
                h = (int) (screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1)) / 100);
            } else if (wkHeight.endsWith("h")) {
                h = (int) (screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1)) / 100);
            }
            // Only a positive result is pushed through setHeight. A zero result is still carried
            // to setMeasuredDimension below, where it falls back to the screen height.
            if (h > 0) {
                setHeight(h);
            }
        } catch (Exception e) {
        }
        // Same rules as the height block, applied to wkWidth. "50w" on a 1080-wide screen gives w
        // = 540.
        try {
            if (wkWidth.endsWith("w")) {
                w = (int) (screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1)) / 100);
            } else if (wkWidth.endsWith("h")) {
                w = (int) (screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1)) / 100);
            }
            if (w > 0) {
                setWidth(w);
            }
        } catch (Exception e) {
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // The layout params must be MarginLayoutParams. This cast sits outside any try, so a
        // different params type throws a ClassCastException out of onMeasure.
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
        left = mlp.leftMargin;
        right = mlp.rightMargin;
        top = mlp.topMargin;
        bottom = mlp.bottomMargin;
        // The uniform margin runs first so the per-side blocks below can override single edges. If
        // wkMargin is set but has no "w"/"h" suffix, wkMarginFinal stays 0 and all four margins
        // are cleared. A null wkMargin throws before setMargins and leaves the margins untouched.
        try {
            int wkMarginFinal = 0;
            if (wkMargin.endsWith("w")) {
                wkMarginFinal = (int) (screenWidth * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1)) / 100);
            } else if (wkMargin.endsWith("h")) {
                wkMarginFinal = (int) (screenHeight * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(wkMarginFinal, wkMarginFinal, wkMarginFinal, wkMarginFinal);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Each side block re-reads the current params and changes only its own edge, so earlier
        // results survive. With wkMargin "2w" and wkMarginBottom "5h" on a 1080x1920 screen, the
        // bottom margin ends at 96 and the other edges at 21.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginBottomFinal = bottom2;

            if (wkMarginBottom.endsWith("w")) {
                wkMarginBottomFinal = (int) (screenWidth * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1)) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                wkMarginBottomFinal = (int) (screenHeight * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left2, top2, right2, wkMarginBottomFinal);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Right-edge override. It follows the same read-modify-write pattern, so the bottom value
        // set just before is kept.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginRightFinal = right2;
            if (wkMarginRight.endsWith("w")) {
                wkMarginRightFinal = (int) (screenWidth * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1)) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                wkMarginRightFinal = (int) (screenHeight * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left2, top2, wkMarginRightFinal, bottom2);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Top-edge override. A value without a suffix writes back the current top margin
        // unchanged.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginTopFinal = top2;
            if (wkMarginTop.endsWith("w")) {
                wkMarginTopFinal = (int) (screenWidth * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1)) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                wkMarginTopFinal = (int) (screenHeight * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left2, wkMarginTopFinal, right2, bottom2);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Left-edge override. Being last, it wins over wkMargin on the left edge.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginLeftFinal = left2;
            if (wkMarginLeft.endsWith("w")) {
                wkMarginLeftFinal = (int) (screenWidth * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1)) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                wkMarginLeftFinal = (int) (screenHeight * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(wkMarginLeftFinal, top2, right2, bottom2);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }

        // A zero dimension falls back to the full screen size. That covers both a zero measured
        // size with no percentage and a percentage that truncated to 0, such as "0w" or a screen
        // size that could not be read.
        setMeasuredDimension((w == 0) ? screenWidth : w, (h == 0) ? screenHeight : h);
    }

    /**
     * Drawing is left entirely to EditText. All sizing happens in onMeasure and reSize.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // Size values are percentages: a trailing "w" means of screen width, "h" of screen height
    public String wkWidth;
    public String wkHeight;

    /**
     * Applied to all four edges before any per-side value, so a side-specific attribute overrides
     * it on that edge.
     */
    public String wkMargin;
    public String wkMarginTop;
    public String wkMarginBottom;
    public String wkMarginLeft;
    public String wkMarginRight;

    /**
     * Filled once at construction, or left at 0 if the lookup failed. Both fields are public, so a
     * caller can replace them before the next measure or reSize to change what the percentages are
     * taken of.
     */
    public int screenHeight;
    public int screenWidth;

    /**
     * Reapplies the percentage size and margins outside a measure pass, starting from the current
     * laid-out size instead of the measured one. It does not call setMeasuredDimension. Pass true
     * to invalidate afterwards.
     */
    public void reSize(boolean invalidate) {
        int w = 0;
        int h = 0;
        // Before the first layout these return 0. A set wkHeight or wkWidth without a suffix then
        // leads to setHeight(0) or setWidth(0).
        w = getWidth();
        h = getHeight();
        // Unlike onMeasure, there is no positive check: any computed height, including 0 or the
        // unchanged current height, is passed to setHeight. A null or unparsable wkHeight skips
        // the call.
        try {
            int finalheight = h;
            if (wkHeight.endsWith("w")) {
                finalheight = (int) (screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1)) / 100);
            } else if (wkHeight.endsWith("h")) {
                finalheight = (int) (screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1)) / 100);
            }
            setHeight(finalheight);
        } catch (Exception e) {
        }
        // Width counterpart of the block above. "25h" on a 1920-tall screen sets the width to 480.
        try {
            int finalwidth = w;
            if (wkWidth.endsWith("w")) {
                finalwidth = (int) (screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1)) / 100);
            } else if (wkWidth.endsWith("h")) {
                finalwidth = (int) (screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1)) / 100);
            }
            setWidth(finalwidth);
        } catch (Exception e) {
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // As in onMeasure, this cast requires MarginLayoutParams and is not guarded.
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
        left = mlp.leftMargin;
        right = mlp.rightMargin;
        top = mlp.topMargin;
        bottom = mlp.bottomMargin;
        // Same uniform-then-per-side margin sequence as onMeasure. The result therefore does not
        // depend on whether reSize or a measure pass ran last.
        try {
            int wkMarginFinal = 0;
            if (wkMargin.endsWith("w")) {
                wkMarginFinal = (int) (screenWidth * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1)) / 100);
            } else if (wkMargin.endsWith("h")) {
                wkMarginFinal = (int) (screenHeight * Float.parseFloat(wkMargin.substring(0, wkMargin.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(wkMarginFinal, wkMarginFinal, wkMarginFinal, wkMarginFinal);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Bottom override. It keeps the other three edges as the uniform step left them.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginBottomFinal = bottom2;

            if (wkMarginBottom.endsWith("w")) {
                wkMarginBottomFinal = (int) (screenWidth * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1)) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                wkMarginBottomFinal = (int) (screenHeight * Float.parseFloat(wkMarginBottom.substring(0, wkMarginBottom.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left2, top2, right2, wkMarginBottomFinal);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Right override. It keeps the bottom value just written.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginRightFinal = right2;
            if (wkMarginRight.endsWith("w")) {
                wkMarginRightFinal = (int) (screenWidth * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1)) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                wkMarginRightFinal = (int) (screenHeight * Float.parseFloat(wkMarginRight.substring(0, wkMarginRight.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left2, top2, wkMarginRightFinal, bottom2);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Top override. The same read-modify-write keeps the earlier edges.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginTopFinal = top2;
            if (wkMarginTop.endsWith("w")) {
                wkMarginTopFinal = (int) (screenWidth * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1)) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                wkMarginTopFinal = (int) (screenHeight * Float.parseFloat(wkMarginTop.substring(0, wkMarginTop.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(left2, wkMarginTopFinal, right2, bottom2);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }
        // Left override. It is applied last, so it takes precedence on the left edge.
        try {
            MarginLayoutParams mlp2 = (MarginLayoutParams) getLayoutParams();
            int left2 = mlp2.leftMargin;
            int right2 = mlp2.rightMargin;
            int top2 = mlp2.topMargin;
            int bottom2 = mlp2.bottomMargin;
            int wkMarginLeftFinal = left2;
            if (wkMarginLeft.endsWith("w")) {
                wkMarginLeftFinal = (int) (screenWidth * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1)) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                wkMarginLeftFinal = (int) (screenHeight * Float.parseFloat(wkMarginLeft.substring(0, wkMarginLeft.length() - 1)) / 100);
            }
            MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(wkMarginLeftFinal, top2, right2, bottom2);
            setLayoutParams(marginParams);
        } catch (Exception e) {
        }

        // setWidth and setHeight already request a new layout. invalidate additionally forces a
        // redraw when the caller asks for it.
        if (invalidate)
            invalidate();
    }
}
