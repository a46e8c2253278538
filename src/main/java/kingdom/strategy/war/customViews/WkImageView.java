/*
 * Sizes and positions an image view from percentage strings. Height, width, a uniform margin and
 * the four side margins can each be a number followed by "w" (percent of screen width) or "h"
 * (percent of screen height). The constructors record the screen size once and copy the strings
 * from XML attributes or from arguments into public fields. Both reSize and onMeasure turn those
 * strings into pixels and write them into the view's layout params, applying the uniform margin
 * first and then letting each side override it. onMeasure also reports the computed size as the
 * measured dimension.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

/**
 * ImageView whose size and margins can be given as a percentage of the screen
 * width (suffix "w") or screen height (suffix "h").
 */
public class WkImageView extends ImageView {

    /**
     * Raw percentage strings such as "50w" or "12.5h". While a field is null, its step in reSize
     * and onMeasure throws on endsWith and is caught, so that layout value is left unchanged.
     */
    public String wkHeight;
    public String wkWidth;
    public String wkMargin;
    public String wkMarginBottom;
    public String wkMarginLeft;
    public String wkMarginRight;
    public String wkMarginTop;

    /**
     * Starts at 100, but every constructor, including the delegating one, replaces it with
     * ScreenUtil.dpToPx(100, context).
     */
    public int ratio = 100;
    /**
     * Screen size in pixels, recorded once at construction. It stays 0 if ScreenUtil.getScreenSize
     * throws, and then every percentage resolves to 0 pixels.
     */
    public int screenHeight;
    public int screenWidth;



    public WkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = ScreenUtil.dpToPx(100, context);

        // FIT_XY stretches the drawable to the view's bounds, so the image follows the computed
        // size whatever its aspect ratio.
        setScaleType(ScaleType.FIT_XY);

        // A failure here is swallowed, leaving both screen dimensions at 0 rather than aborting
        // construction.
        try {
            Point screenSize = ScreenUtil.getScreenSize(context);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
        }

        // getIndexCount counts only the WkCustom attributes actually present, so any attribute
        // left out of the XML keeps its field null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            String value = a.getString(attr);
            // Matches each present styleable index to its field. An index not listed here is
            // ignored.
            switch (attr) {
                case 1:
                    wkHeight = value;
                    break;
                case 2:
                    wkMargin = value;
                    break;
                case 3:
                    wkMarginBottom = value;
                    break;
                case 4:
                    wkMarginLeft = value;
                    break;
                case 5:
                    wkMarginRight = value;
                    break;
                case 6:
                    wkMarginTop = value;
                    break;
                case 14:
                    wkWidth = value;
                    break;
                default:
                    break;
            }
        }
        // The TypedArray goes back to the framework after recycle and must not be read again.
        a.recycle();

    }

    /**
     * Constructor for views built in code. It reads no attributes, so every percentage field stays
     * null until a caller assigns the public fields directly.
     */
    public WkImageView(Context context) {
        super(context);
        ratio = ScreenUtil.dpToPx(100, context);
        setScaleType(ScaleType.FIT_XY);

        try {
            Point screenSize = ScreenUtil.getScreenSize(context);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
        }
    }

    /**
     * The width and height arguments are stored before the attributes are read. An XML value for
     * the same field read below therefore replaces the argument, and a null argument leaves the
     * field null.
     */
    public WkImageView(Context context, AttributeSet attrs, int defStyleAttr,
                       String width, String height) {
        super(context, attrs, defStyleAttr);
        if (width != null)
            wkWidth = width;
        if (height != null)
            wkHeight = height;
        ratio = ScreenUtil.dpToPx(100, context);
        setScaleType(ScaleType.FIT_XY);

        try {
            Point screenSize = ScreenUtil.getScreenSize(context);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
        }

        // Same attribute loop as the two-argument constructor. With no attributes present, the
        // loop runs zero times.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            String value = a.getString(attr);
            switch (attr) {
                case 1:
                    wkHeight = value;
                    break;
                case 2:
                    wkMargin = value;
                    break;
                case 3:
                    wkMarginBottom = value;
                    break;
                case 4:
                    wkMarginLeft = value;
                    break;
                case 5:
                    wkMarginRight = value;
                    break;
                case 6:
                    wkMarginTop = value;
                    break;
                case 14:
                    wkWidth = value;
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    /**
     * Passes null for width and height, so only XML attributes can fill the percentage fields.
     */
    public WkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, null);
    }

    /**
     * Applies the percentage strings to the layout params on demand, with the same steps as
     * onMeasure. It starts from getWidth and getHeight, which are 0 before the first layout pass.
     * Pass true to force a redraw afterwards.
     */
    public void reSize(boolean invalidate) {
        int width = this.getWidth();
        int height = this.getHeight();
        int margin = 0;
        try {
            // Example: wkHeight "50w" on a 1080-pixel-wide screen parses "50" and gives 1080 * 50
            // / 100 = 540 pixels. "12.5h" on a 1920-pixel-high screen gives 240.
            if (wkHeight.endsWith("w")) {
                height = (int) (screenWidth * (Float.parseFloat(
                        wkHeight.substring(0, wkHeight.length() - 1))) / 100);
            } else if (wkHeight.endsWith("h")) {
                height = (int) (screenHeight * (Float.parseFloat(
                        wkHeight.substring(0, wkHeight.length() - 1))) / 100);
            }
            // This runs even when the string has neither suffix. A value like "40" therefore sets
            // the layout height to the view's current height, not to 40.
            this.getLayoutParams().height = height;
        } catch (Exception e) {
        }

        try {
            if (wkWidth.endsWith("w")) {
                width = (int) (screenWidth * (Float.parseFloat(
                        wkWidth.substring(0, wkWidth.length() - 1))) / 100);
            } else if (wkWidth.endsWith("h")) {
                width = (int) (screenHeight * (Float.parseFloat(
                        wkWidth.substring(0, wkWidth.length() - 1))) / 100);
            }
            this.getLayoutParams().width = width;
        } catch (Exception e) {
        }

        // This cast sits outside any try, so the view must already have MarginLayoutParams. Null
        // or other layout params throw here.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        int left = params.leftMargin;
        int right = params.rightMargin;
        int top = params.topMargin;
        int bottom = params.bottomMargin;

        // The uniform margin is applied first so that the per-side values below can override it. A
        // string without a suffix leaves margin at 0 and clears all four margins, while a null
        // string skips the step.
        try {
            if (wkMargin.endsWith("w")) {
                margin = (int) (screenWidth * (Float.parseFloat(
                        wkMargin.substring(0, wkMargin.length() - 1))) / 100);
            } else if (wkMargin.endsWith("h")) {
                margin = (int) (screenHeight * (Float.parseFloat(
                        wkMargin.substring(0, wkMargin.length() - 1))) / 100);
            }
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(margin, margin, margin, margin);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // Each side step reads the margins back from the layout params before changing only its
        // own side. This keeps the results of earlier steps, which run in the order bottom, right,
        // top, left.
        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginBottom.endsWith("w")) {
                bottom = (int) (screenWidth * (Float.parseFloat(
                        wkMarginBottom.substring(0, wkMarginBottom
                                .length() - 1))) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                bottom = (int) (screenHeight * (Float.parseFloat(
                        wkMarginBottom.substring(0, wkMarginBottom
                                .length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // Same pattern for the right margin. The other three sides are carried over from the
        // params as they stand now.
        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginRight.endsWith("w")) {
                right = (int) (screenWidth * (Float.parseFloat(
                        wkMarginRight.substring(0, wkMarginRight
                                .length() - 1))) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                right = (int) (screenHeight * (Float.parseFloat(
                        wkMarginRight.substring(0, wkMarginRight
                                .length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // Same pattern for the top margin.
        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginTop.endsWith("w")) {
                top = (int) (screenWidth * (Float.parseFloat(
                        wkMarginTop.substring(0, wkMarginTop
                                .length() - 1))) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                top = (int) (screenHeight * (Float.parseFloat(
                        wkMarginTop.substring(0, wkMarginTop
                                .length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // The left margin is last, so it wins over the uniform margin as well.
        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginLeft.endsWith("w")) {
                left = (int) (screenWidth * (Float.parseFloat(
                        wkMarginLeft.substring(0, wkMarginLeft.length() - 1))) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                left = (int) (screenHeight * (Float.parseFloat(
                        wkMarginLeft.substring(0, wkMarginLeft.length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // Only a redraw is requested here, because setLayoutParams above already asks the parent
        // for a new layout.
        if (invalidate)
            this.invalidate();
    }

    /**
     * Lets the framework measure normally, then replaces the result with the percentage-derived
     * size. Along the way it also updates the layout params and margins exactly as reSize does.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // This must run first so that getMeasuredWidth and getMeasuredHeight hold the framework's
        // values, which act as defaults for any field left null.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            width = getMeasuredWidth();
            height = getMeasuredHeight();

        } catch (Exception e) {
            return;
        }
        int margin = 0;
        try {
            // Same conversion as in reSize. For example, "25w" with screenWidth 800 gives a height
            // of 200, which then overrides the measured height.
            if (wkHeight.endsWith("w")) {
                height = (int) (screenWidth * (Float.parseFloat(
                        wkHeight.substring(0, wkHeight.length() - 1))) / 100);
            } else if (wkHeight.endsWith("h")) {
                height = (int) (screenHeight * (Float.parseFloat(
                        wkHeight.substring(0, wkHeight.length() - 1))) / 100);
            }
            getLayoutParams().height = height;
        } catch (Exception e) {
        }

        try {
            if (wkWidth.endsWith("w")) {
                width = (int) (screenWidth * (Float.parseFloat(wkWidth
                        .substring(0, wkWidth.length() - 1))) / 100);
            } else if (wkWidth.endsWith("h")) {
                width = (int) (screenHeight * (Float.parseFloat(wkWidth
                        .substring(0, wkWidth.length() - 1))) / 100);
            }
            getLayoutParams().width = width;
        } catch (Exception e) {
        }

        // As in reSize, this cast needs MarginLayoutParams and is not guarded.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        int left = params.leftMargin;
        int right = params.rightMargin;
        int top = params.topMargin;
        int bottom = params.bottomMargin;

        // The uniform margin comes first; the side steps that follow may override it.
        try {
            if (wkMargin.endsWith("w")) {
                margin = (int) (screenWidth * (Float.parseFloat(
                        wkMargin.substring(0, wkMargin.length() - 1))) / 100);
            } else if (wkMargin.endsWith("h")) {
                margin = (int) (screenHeight * (Float.parseFloat(wkMargin
                        .substring(0, wkMargin.length() - 1))) / 100);
            }
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(margin, margin, margin, margin);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // Bottom, right, top and left then follow in turn, each reading back the current margins
        // so that the earlier sides stay as set.
        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginBottom.endsWith("w")) {
                bottom = (int) (screenWidth * (Float.parseFloat(wkMarginBottom
                        .substring(0, wkMarginBottom.length() - 1))) / 100);
            } else if (wkMarginBottom.endsWith("h")) {
                bottom = (int) (screenHeight * (Float.parseFloat(

                        wkMarginBottom.substring(0, wkMarginBottom.length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginRight.endsWith("w")) {
                right = (int) (screenWidth * (Float.parseFloat(
                        wkMarginRight.substring(0, wkMarginRight.length() - 1))) / 100);
            } else if (wkMarginRight.endsWith("h")) {
                right = (int) (screenHeight * (Float.parseFloat(
                        wkMarginRight.substring(0, wkMarginRight.length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginTop.endsWith("w")) {
                top = (int) (screenWidth * (Float.parseFloat(wkMarginTop
                        .substring(0, wkMarginTop.length() - 1))) / 100);
            } else if (wkMarginTop.endsWith("h")) {
                top = (int) (screenHeight * (Float.parseFloat(wkMarginTop
                        .substring(0, wkMarginTop.length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        try {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            left = mlp.leftMargin;
            right = mlp.rightMargin;
            top = mlp.topMargin;
            bottom = mlp.bottomMargin;
            if (wkMarginLeft.endsWith("w")) {
                left = (int) (screenWidth * (Float.parseFloat(wkMarginLeft
                        .substring(0, wkMarginLeft.length() - 1))) / 100);
            } else if (wkMarginLeft.endsWith("h")) {
                left = (int) (screenHeight * (Float.parseFloat(wkMarginLeft
                        .substring(0, wkMarginLeft.length() - 1))) / 100);
            }
            mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            this.setLayoutParams(mlp);
        } catch (Exception e) {
        }

        // The computed size is reported as is, without regard to the measure specs. A zero width
        // or height falls back to the full screen dimension. For example, with wkWidth null and a
        // measured width of 0 on a 1080-pixel screen, the view reports 1080 wide.
        setMeasuredDimension((width == 0) ? screenWidth : width,
                (height == 0) ? screenHeight : height);
    }

    /**
     * Draws exactly as ImageView does. All the sizing work happens during measurement and in
     * reSize.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
