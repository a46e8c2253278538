/*
 * A ListView whose height, width, margins and padding can be set in XML as percentages of the
 * screen. A value such as "50w" means half the screen width, and "30h" means 30 percent of the
 * screen height. The constructors cache the screen size and copy the raw attribute strings into
 * the public wk fields. After ListView's normal measurement, onMeasure converts each set string to
 * pixels and writes it into the layout params, the measured dimension and the padding. Each
 * conversion has its own try block, so a missing or malformed value leaves that property as it
 * was.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

/**
 * 自定义尺寸的ListView
 * 尺寸值以 "w"（屏幕宽度百分比）或 "h"（屏幕高度百分比）结尾
 */
public class WkListView extends ListView {

    /**
     * Raw strings from the WkCustom attributes, null when the XML omits them. A value only takes
     * effect with a trailing "w" or "h". A per-side margin or padding value overrides the uniform
     * wkMargin or wkPadding.
     */
    public String wkHeight;
    public String wkWidth;
    public String wkMargin;
    public String wkMarginBottom;
    public String wkMarginLeft;
    public String wkMarginRight;
    public String wkMarginTop;
    public String wkPadding;
    public String wkPaddingBottom;
    public String wkPaddingLeft;
    public String wkPaddingRight;
    public String wkPaddingTop;

    /**
     * Screen size in pixels, the base for every percentage. Both stay 0 if the size lookup throws,
     * and then every percentage resolves to 0.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Replaced in every constructor by 100 dp converted to pixels through ScreenUtil.
     */
    public int ratio = 100;

    /**
     * Reads no attributes, so every wk field stays null. onMeasure then keeps ListView's own size,
     * margins and padding, as long as the layout params are margin params.
     */
    public WkListView(Context context) {
        super(context);
        ratio = ScreenUtil.dpToPx(100,context);

        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight =  point.y;
        }catch (Exception e){}
    }

    public WkListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight =  point.y;
        }catch (Exception e){}

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            // getIndex visits only attributes actually set in the XML, so fields for unset
            // attributes stay null.
            int index = a.getIndex(i);
            String value = a.getString(index);
            // 下标为 WkCustom 属性数组中的位置
            switch (index) {
                case 1:
                    wkHeight = value;
                    break;
                case 14:
                    wkWidth = value;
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
                case 7:
                    wkPadding = value;
                    break;
                case 8:
                    wkPaddingBottom = value;
                    break;
                case 9:
                    wkPaddingLeft = value;
                    break;
                case 10:
                    wkPaddingRight = value;
                    break;
                case 11:
                    wkPaddingTop = value;
                    break;
            }
        }
        // The TypedArray is recycled only after every value has been copied out as a String;
        // nothing reads it afterwards.
        a.recycle();
    }

    /**
     * Works like the two-argument constructor; defStyleAttr goes only to the superclass, and the
     * WkCustom lookup uses attrs alone.
     */
    public WkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight =  point.y;
        }catch (Exception e){}

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            String value = a.getString(index);
            // 下标为 WkCustom 属性数组中的位置
            switch (index) {
                case 1:
                    wkHeight = value;
                    break;
                case 14:
                    wkWidth = value;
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
                case 7:
                    wkPadding = value;
                    break;
                case 8:
                    wkPaddingBottom = value;
                    break;
                case 9:
                    wkPaddingLeft = value;
                    break;
                case 10:
                    wkPaddingRight = value;
                    break;
                case 11:
                    wkPaddingTop = value;
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Runs first so that getMeasuredWidth and getMeasuredHeight hold ListView's own result,
        // which is the fallback when no percentage applies.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        try{
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }catch (Exception e){
            return;
        }

        try {
            // Example: "40h" with a screen height of 1920 gives 1920*40/100 = 768, and the int
            // cast drops fractions, so "33.3h" gives 639. A null wkHeight throws here and skips
            // the block. A value without a suffix keeps the measured height.
            if(wkHeight.endsWith("w"))
                height = (int)(screenWidth*Float.parseFloat(wkHeight.substring(0,wkHeight.length()-1))/100);
            else if(wkHeight.endsWith("h"))
                height = (int)(screenHeight*Float.parseFloat(wkHeight.substring(0,wkHeight.length()-1))/100);
            // Only a positive height is written to the params, so a 0 result from "0h" or an
            // unknown screen size keeps the XML height.
            if(height>0) getLayoutParams().height = height;
        }catch (Exception ignored){}

        try {
            // Same rule for width; for example, "50w" on a 1080-pixel-wide screen gives 540.
            if(wkWidth.endsWith("w"))
                width = (int)(screenWidth*Float.parseFloat(wkWidth.substring(0,wkWidth.length()-1))/100);
            else if(wkWidth.endsWith("h"))
                width = (int)(screenHeight*Float.parseFloat(wkWidth.substring(0,wkWidth.length()-1))/100);
            if(width>0) getLayoutParams().width = width;
        }catch (Exception ignored){}


        int marginLeft,marginRight,marginTop,marginBottom;
        // This cast sits outside any try, so the parent must supply non-null MarginLayoutParams or
        // onMeasure throws.
        ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams)getLayoutParams();
        marginLeft=params.leftMargin;
        marginRight=params.rightMargin;
        marginTop=params.topMargin;
        marginBottom=params.bottomMargin;
        try {
            int l = 0;
            // The uniform margin is applied to all four sides before the per-side blocks. If
            // wkMargin is null, the exception comes before setMargins and the existing margins
            // stay. A value with no suffix leaves l at 0 and zeroes all four margins.
            if(wkMargin.endsWith("w"))
                l = (int)(screenWidth*Float.parseFloat(wkMargin.substring(0,wkMargin.length()-1))/100);
            else if(wkMargin.endsWith("h"))
                l = (int)(screenHeight*Float.parseFloat(wkMargin.substring(0,wkMargin.length()-1))/100);
            ViewGroup.MarginLayoutParams pa= (ViewGroup.MarginLayoutParams)getLayoutParams();
            pa.setMargins(l,l,l,l);
            setLayoutParams(pa);
        }catch (Exception ignored){}

        // Each per-side block rereads the current margins and changes only its own side, so it
        // keeps the uniform result on the other sides. A value without a suffix leaves its side
        // unchanged.
        try {
            ViewGroup.MarginLayoutParams pa= (ViewGroup.MarginLayoutParams)getLayoutParams();
            int l = pa.leftMargin;
            int r = pa.rightMargin;
            int t = pa.topMargin;
            int b = pa.bottomMargin;

            if(wkMarginBottom.endsWith("w"))
                b = (int)(screenWidth*Float.parseFloat(wkMarginBottom.substring(0,wkMarginBottom.length()-1))/100);
            else if(wkMarginBottom.endsWith("h"))
                b = (int)(screenHeight*Float.parseFloat(wkMarginBottom.substring(0,wkMarginBottom.length()-1))/100);

            ViewGroup.MarginLayoutParams pa2= (ViewGroup.MarginLayoutParams)getLayoutParams();
            pa2.setMargins(l,t,r,b);
            setLayoutParams(pa2);
        }catch (Exception ignored){}

        // Right margin, same pattern as the bottom margin.
        try {
            ViewGroup.MarginLayoutParams pa= (ViewGroup.MarginLayoutParams)getLayoutParams();
            int l = pa.leftMargin;
            int r = pa.rightMargin;
            int t = pa.topMargin;
            int b = pa.bottomMargin;

            if(wkMarginRight.endsWith("w"))
                r = (int)(screenWidth*Float.parseFloat(wkMarginRight.substring(0,wkMarginRight.length()-1))/100);
            else if(wkMarginRight.endsWith("h"))
                r = (int)(screenHeight*Float.parseFloat(wkMarginRight.substring(0,wkMarginRight.length()-1))/100);

            ViewGroup.MarginLayoutParams pa2= (ViewGroup.MarginLayoutParams)getLayoutParams();
            pa2.setMargins(l,t,r,b);
            setLayoutParams(pa2);
        }catch (Exception ignored){}

        // Top margin, same pattern.
        try {
            ViewGroup.MarginLayoutParams pa= (ViewGroup.MarginLayoutParams)getLayoutParams();
            int l = pa.leftMargin;
            int r = pa.rightMargin;
            int t = pa.topMargin;
            int b = pa.bottomMargin;

            if(wkMarginTop.endsWith("w"))
                t = (int)(screenWidth*Float.parseFloat(wkMarginTop.substring(0,wkMarginTop.length()-1))/100);
            else if(wkMarginTop.endsWith("h"))
                t = (int)(screenHeight*Float.parseFloat(wkMarginTop.substring(0,wkMarginTop.length()-1))/100);

            ViewGroup.MarginLayoutParams pa2= (ViewGroup.MarginLayoutParams)getLayoutParams();
            pa2.setMargins(l,t,r,b);
            setLayoutParams(pa2);
        }catch (Exception ignored){}

        // Left margin, the last per-side step.
        try {
            ViewGroup.MarginLayoutParams pa= (ViewGroup.MarginLayoutParams)getLayoutParams();
            int l = pa.leftMargin;
            int r = pa.rightMargin;
            int t = pa.topMargin;
            int b = pa.bottomMargin;

            if(wkMarginLeft.endsWith("w"))
                l = (int)(screenWidth*Float.parseFloat(wkMarginLeft.substring(0,wkMarginLeft.length()-1))/100);
            else if(wkMarginLeft.endsWith("h"))
                l = (int)(screenHeight*Float.parseFloat(wkMarginLeft.substring(0,wkMarginLeft.length()-1))/100);

            ViewGroup.MarginLayoutParams pa2= (ViewGroup.MarginLayoutParams)getLayoutParams();
            pa2.setMargins(l,t,r,b);
            setLayoutParams(pa2);
        }catch (Exception ignored){}

        // A zero size falls back to the full screen dimension. Example: wkHeight "40h", wkWidth
        // null and a measured width of 1000 give setMeasuredDimension(1000, 768).
        width = width>0?width:screenWidth;
        height = height>0?height:screenHeight;
        // The measured size is replaced only when wkWidth or wkHeight has at least two characters,
        // such as a number plus its suffix; otherwise ListView's measurement stands.
        if(wkWidth!=null && wkWidth.length() > 1)
            setMeasuredDimension(width, height);
        else if(wkHeight!=null && wkHeight.length()>1)
            setMeasuredDimension(width,height);


        // Padding starts from the current values, so sides without a padding attribute keep
        // theirs.
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        try {
            // The uniform padding sets all four sides first; for example, "2w" on a
            // 1080-pixel-wide screen gives 21, with 21.6 truncated. The per-side blocks below then
            // override one side each.
            if(wkPadding.endsWith("w"))
                paddingBottom = paddingRight = paddingTop = paddingLeft = (int)(screenWidth*Float.parseFloat(wkPadding.substring(0,wkPadding.length()-1))/100);
            else if(wkPadding.endsWith("h"))
                paddingBottom = paddingRight = paddingTop = paddingLeft = (int)(screenHeight*Float.parseFloat(wkPadding.substring(0,wkPadding.length()-1))/100);
        }catch (Exception ignored){}

        // A top value overrides the uniform padding on that side only; a null or unparseable value
        // keeps the earlier result.
        try {
            if(wkPaddingTop.endsWith("w"))
                paddingTop = (int)(screenWidth*Float.parseFloat(wkPaddingTop.substring(0,wkPaddingTop.length()-1))/100);
            else if(wkPaddingTop.endsWith("h"))
                paddingTop = (int)(screenHeight*Float.parseFloat(wkPaddingTop.substring(0,wkPaddingTop.length()-1))/100);
        }catch (Exception ignored){}

        // Bottom padding, same override rule.
        try {
            if(wkPaddingBottom.endsWith("w"))
                paddingBottom = (int)(screenWidth*Float.parseFloat(wkPaddingBottom.substring(0,wkPaddingBottom.length()-1))/100);
            else if(wkPaddingBottom.endsWith("h"))
                paddingBottom = (int)(screenHeight*Float.parseFloat(wkPaddingBottom.substring(0,wkPaddingBottom.length()-1))/100);
        }catch (Exception ignored){}

        // Left padding, same override rule.
        try {
            if(wkPaddingLeft.endsWith("w"))
                paddingLeft = (int)(screenWidth*Float.parseFloat(wkPaddingLeft.substring(0,wkPaddingLeft.length()-1))/100);
            else if(wkPaddingLeft.endsWith("h"))
                paddingLeft = (int)(screenHeight*Float.parseFloat(wkPaddingLeft.substring(0,wkPaddingLeft.length()-1))/100);
        }catch (Exception ignored){}

        // Right padding, the last override before the values are applied.
        try {
            if(wkPaddingRight.endsWith("w"))
                paddingRight = (int)(screenWidth*Float.parseFloat(wkPaddingRight.substring(0,wkPaddingRight.length()-1))/100);
            else if(wkPaddingRight.endsWith("h"))
                paddingRight = (int)(screenHeight*Float.parseFloat(wkPaddingRight.substring(0,wkPaddingRight.length()-1))/100);
        }catch (Exception ignored){}

        // Runs on every measure pass; when no padding attribute is set, the current values are
        // written back unchanged.
        setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
    }
}
