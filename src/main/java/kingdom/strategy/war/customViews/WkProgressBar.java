/*
 * A ProgressBar whose height, width and margins can be given as strings holding a number plus a
 * "w" or "h" suffix, read as percentages of the screen width or height. Constructors capture the
 * screen size and, when an AttributeSet is given, copy the matching styled attribute strings into
 * the wk fields. reSize and onMeasure run the same conversion in the same order: height, width,
 * the uniform margin, then the bottom, right, top and left margins. Each step sits in its own try,
 * so a null or unparsable field skips only that step. onMeasure also reports the computed size,
 * falling back to ProgressBar's own measurement for any side that comes out as 0.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

public class WkProgressBar extends ProgressBar {

    /**
     * Starts at 100, but every constructor replaces it with ScreenUtil.dpToPx(100, context).
     */
    public int ratio      = 100;
    /**
     * Pixel size from ScreenUtil.getScreenSize; both stay 0 if that call throws, so every suffixed
     * percentage then converts to 0.
     */
    public int screenWidth, screenHeight;
    /**
     * Raw size strings, null unless set from XML attributes or the five-argument constructor; a
     * null field makes its conversion step throw and be skipped.
     */
    public String wkWidth, wkHeight, wkMargin, wkMarginLeft, wkMarginRight, wkMarginTop, wkMarginBottom;


    public WkProgressBar(Context context) {
        super(context);
        // Code-only constructor: no attributes are read, so all wk fields stay null, and reSize
        // and onMeasure leave sizes and margins as the layout set them.
        ratio = ScreenUtil.dpToPx(100,context);
        try{
            // A failure here is swallowed, leaving screenWidth and screenHeight at 0.
            Point screenSize = ScreenUtil.getScreenSize(context);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
        }
    }

    public WkProgressBar(Context context, AttributeSet attrs, int defStyle) {
        // Passes null for both preset sizes, so width and height come only from the XML
        // attributes.
        this(context, attrs,defStyle, null, null);
    }

    public WkProgressBar(Context context, AttributeSet attrs ) {
        super(context,attrs);
        ratio = ScreenUtil.dpToPx(100, context);
        try {
            Point screenSize = ScreenUtil.getScreenSize(context);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
        }
        // getIndexCount and getIndex visit only attributes actually present in attrs; indices the
        // switch does not list are ignored.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WkCustom);

        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            String val  = typedArray.getString(attr);
            // Index 14 fills wkWidth and 1 fills wkHeight; 2 to 6 fill the uniform, bottom, left,
            // right and top margins in that order.
            switch (attr)
            {
                case 1:
                    wkHeight = val;
                    break;
                case 14:
                    wkWidth = val;
                    break;
                case 2:
                    wkMargin = val;
                    break;
                case 3:
                    wkMarginBottom = val;
                    break;
                case 4:
                    wkMarginLeft = val;
                    break;
                case 5:
                    wkMarginRight = val;
                    break;
                case 6:
                    wkMarginTop = val;
                    break;

            }
        }
        // Returns the TypedArray to the framework; it must not be read after this call, which is
        // why every value is copied into a field first.
        typedArray.recycle();
    }

    /**
     * Lets code preset the width and height strings; passing null for either leaves that field
     * unset.
     */
    public WkProgressBar(Context context, AttributeSet attrs, int defStyle, String constWkWidth , String constWkHeight) {
        super(context,attrs,defStyle);
        // The presets are applied before the attribute loop, so an XML height or width attribute
        // overrides them.
        if (constWkWidth != null)
            wkWidth = constWkWidth;
        if(constWkHeight != null)
            wkHeight = constWkHeight;
        ratio = ScreenUtil.dpToPx(100,context);
        try{
            Point screenSize = ScreenUtil.getScreenSize(context);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
        }
        // Same attribute copying as the two-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WkCustom);

        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            String val  = typedArray.getString(attr);
            switch (attr)
            {
                case 1:
                    wkHeight = val;
                    break;
                case 14:
                    wkWidth = val;
                    break;
                case 2:
                    wkMargin = val;
                    break;
                case 3:
                    wkMarginBottom = val;
                    break;
                case 4:
                    wkMarginLeft = val;
                    break;
                case 5:
                    wkMarginRight = val;
                    break;
                case 6:
                    wkMarginTop = val;
                    break;

            }
        }
        typedArray.recycle();

    }

    // Sizes like "50w" / "20h" are percentages of the screen width / height.
    public void reSize(boolean needInvalidate) {
        // W and H start as the current size, so a width or height string without a "w" or "h"
        // suffix writes the current size back into the layout params. Example: screenWidth 1080
        // and wkWidth "33w" give 1080 * 33 / 100 = 356.4, truncated by the cast to 356.
        int W = getWidth(), H = getHeight();
        try {
            if (wkHeight.endsWith("w")) {
                H = (int) (screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))
                        / 100);
            } else if (wkHeight.endsWith("h")) {
                H = (int) (screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))
                        / 100);
            }
            // If there are no layout params yet, or wkHeight is null, this step throws a
            // NullPointerException and the catch skips the height.
            getLayoutParams().height = H;
        } catch (Exception e) {
        }
        try {
            if (wkWidth.endsWith("w")) {
                W = (int) (screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))
                        / 100);
            } else if (wkWidth.endsWith("h")) {
                W = (int) (screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))
                        / 100);
            }
            getLayoutParams().width = W;
        } catch (Exception e) {
        }

        // This is outside any try, so layout params must exist and be MarginLayoutParams here;
        // otherwise the cast or the field reads throw to the caller. Each later step overwrites
        // these four locals before using them.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int left = marginParams.leftMargin;
        int right = marginParams.rightMargin;
        int top = marginParams.topMargin;
        int bottom = marginParams.bottomMargin;
        try {
            // The uniform margin runs first so the per-side steps below can override single sides.
            // A wkMargin with neither suffix keeps margin at 0 and so sets all four margins to 0.
            int margin = 0;
            if (wkMargin.endsWith("w")) {
                margin = (int) (screenWidth * Float.parseFloat(wkMargin.substring(0,
                        wkMargin.length() - 1)) / 100);
            } else if (wkMargin.endsWith("h")) {
                margin = (int) (screenHeight * Float.parseFloat(wkMargin.substring(0,
                        wkMargin.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams t = (ViewGroup.MarginLayoutParams) getLayoutParams();
            t.setMargins(margin, margin, margin, margin);
            // setLayoutParams also requests a new layout pass.
            setLayoutParams(t);
        } catch (Exception e) {
        }
        try {
            // Each side step re-reads all four margins, so earlier results are kept and only one
            // side changes. Example: wkMargin "2w" on a 1080-wide screen sets every side to 21
            // (21.6 truncated); then wkMarginBottom "5h" on a 1920-tall screen changes only the
            // bottom, to 96.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            // A value with neither suffix leaves this side at its current margin and writes it
            // back unchanged.
            if (wkMarginBottom.endsWith("w")) {
                bottom = (int) (screenWidth * Float.parseFloat(wkMarginBottom.substring(0,
                        wkMarginBottom.length() - 1)) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                bottom = (int) (screenHeight * Float.parseFloat(wkMarginBottom.substring(0,
                        wkMarginBottom.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams k = (ViewGroup.MarginLayoutParams) getLayoutParams();
            k.setMargins(left, top, right, bottom);
            setLayoutParams(k);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginRight.endsWith("w")) {
                right = (int) (screenWidth * Float.parseFloat(wkMarginRight.substring(0,
                        wkMarginRight.length() - 1)) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                right = (int) (screenHeight * Float.parseFloat(wkMarginRight.substring(0,
                        wkMarginRight.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams g = (ViewGroup.MarginLayoutParams) getLayoutParams();
            g.setMargins(left, top, right, bottom);
            setLayoutParams(g);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginTop.endsWith("w")) {
                top = (int) (screenWidth * Float.parseFloat(wkMarginTop.substring(0,
                        wkMarginTop.length() - 1)) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                top = (int) (screenHeight * Float.parseFloat(wkMarginTop.substring(0,
                        wkMarginTop.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams y = (ViewGroup.MarginLayoutParams) getLayoutParams();
            y.setMargins(left, top, right, bottom);
            setLayoutParams(y);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginLeft.endsWith("w")) {
                left = (int) (screenWidth * Float.parseFloat(wkMarginLeft.substring(0,
                        wkMarginLeft.length() - 1)) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                left = (int) (screenHeight * Float.parseFloat(wkMarginLeft.substring(0,
                        wkMarginLeft.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams j = (ViewGroup.MarginLayoutParams) getLayoutParams();
            j.setMargins(left, top, right, bottom);
            setLayoutParams(j);
        } catch (Exception e) {
        }

        // With true, this also schedules a redraw. Layout is requested only through the
        // setLayoutParams calls in the margin steps. Height and width changes alone are written
        // into the params without requesting layout.
        if (needInvalidate)
            invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the same conversions as reSize, run during measurement. Before the first layout,
        // getWidth and getHeight return 0, so a missing or unsuffixed width or height leaves W or
        // H at 0 and reaches the fallback at the end.
        int W, H;
        try {
            W = getWidth();
            H = getHeight();
        } catch (Exception e) {
            return;
        }
        try {
            if (wkHeight.endsWith("w")) {
                H = (int) (this.screenWidth * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))
                        / 100);
            } else if (wkHeight.endsWith("h")) {
                H = (int) (this.screenHeight * Float.parseFloat(wkHeight.substring(0, wkHeight.length() - 1))
                        / 100);
            }
            // This writes into the params object directly. It changes what the parent uses on
            // later passes, not the measure spec already passed in.
            getLayoutParams().height = H;
        } catch (Exception e) {
        }
        try {
            if (wkWidth.endsWith("w")) {
                W = (int) (this.screenWidth * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))
                        / 100);
            } else if (wkWidth.endsWith("h")) {
                W = (int) (this.screenHeight * Float.parseFloat(wkWidth.substring(0, wkWidth.length() - 1))
                        / 100);
            }
            getLayoutParams().width = W;
        } catch (Exception e) {
        }

        // Same precondition as in reSize: the params must be MarginLayoutParams, and this cast is
        // not inside a try.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int left = marginParams.leftMargin;
        int right = marginParams.rightMargin;
        int top = marginParams.topMargin;
        int bottom = marginParams.bottomMargin;
        // The margin steps run in the same order and with the same suffix rules as in reSize, each
        // re-reading the current margins before changing one side.
        try {
            int margin = 0;
            if (wkMargin.endsWith("w")) {
                margin = (int) (this.screenWidth * Float.parseFloat(wkMargin.substring(0,
                        wkMargin.length() - 1)) / 100);
            } else if (wkMargin.endsWith("h")) {
                margin = (int) (this.screenHeight * Float.parseFloat(wkMargin.substring(0,
                        wkMargin.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams t = (ViewGroup.MarginLayoutParams) getLayoutParams();
            t.setMargins(margin, margin, margin, margin);
            setLayoutParams(t);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginBottom.endsWith("w")) {
                bottom = (int) (this.screenWidth * Float.parseFloat(wkMarginBottom.substring(0,
                        wkMarginBottom.length() - 1)) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                bottom = (int) (this.screenHeight * Float.parseFloat(wkMarginBottom.substring(0,
                        wkMarginBottom.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams k = (ViewGroup.MarginLayoutParams) getLayoutParams();
            k.setMargins(left, top, right, bottom);
            setLayoutParams(k);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginRight.endsWith("w")) {
                right = (int) (this.screenWidth * Float.parseFloat(wkMarginRight.substring(0,
                        wkMarginRight.length() - 1)) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                right = (int) (this.screenHeight * Float.parseFloat(wkMarginRight.substring(0,
                        wkMarginRight.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams g = (ViewGroup.MarginLayoutParams) getLayoutParams();
            g.setMargins(left, top, right, bottom);
            setLayoutParams(g);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginTop.endsWith("w")) {
                top = (int) (this.screenWidth * Float.parseFloat(wkMarginTop.substring(0,
                        wkMarginTop.length() - 1)) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                top = (int) (this.screenHeight * Float.parseFloat(wkMarginTop.substring(0,
                        wkMarginTop.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams y = (ViewGroup.MarginLayoutParams) getLayoutParams();
            y.setMargins(left, top, right, bottom);
            setLayoutParams(y);
        } catch (Exception e) {
        }
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            left = params.leftMargin;
            right = params.rightMargin;
            top = params.topMargin;
            bottom = params.bottomMargin;
            if (wkMarginLeft.endsWith("w")) {
                left = (int) (this.screenWidth * Float.parseFloat(wkMarginLeft.substring(0,
                        wkMarginLeft.length() - 1)) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                left = (int) (this.screenHeight * Float.parseFloat(wkMarginLeft.substring(0,
                        wkMarginLeft.length() - 1)) / 100);
            }
            ViewGroup.MarginLayoutParams j = (ViewGroup.MarginLayoutParams) getLayoutParams();
            j.setMargins(left, top, right, bottom);
            setLayoutParams(j);
        } catch (Exception e) {
        }
        // The parent's measure specs are consulted only through super.onMeasure, and only when a
        // side is 0; otherwise the computed W and H are reported unchanged. Example: wkWidth "50w"
        // on a 1080-wide screen and no wkHeight before the first layout give W 540 and H 0. super
        // then measures, H takes ProgressBar's measured height, and W stays 540.
        if (W == 0 || H == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (W == 0)
            W = getMeasuredWidth();
        if (H == 0)
            H = getMeasuredHeight();
        // The onMeasure contract requires this call; both values are in pixels.
        setMeasuredDimension(W, H);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is left entirely to ProgressBar; the wk fields affect only size and margins.
        super.onDraw(canvas);
    }

}
