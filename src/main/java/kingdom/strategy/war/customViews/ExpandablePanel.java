/*
 * Shows or hides a content child under a clickable title child by switching the content's height
 * between zero and WRAP_CONTENT. Each constructor also stores the pixel size of 100dp and the
 * screen dimensions, and copies any WkCustom attribute strings from the layout into public fields
 * for other code to read. Once inflation finishes, onFinishInflate finds the title and content
 * children, applies the collapsed starting state and installs the toggle listener on the title.
 * Both children must therefore be present in the inflated layout.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.ScreenUtil;

public class ExpandablePanel extends LinearLayout {
    private View mTitle;
    private View mContent;
    /**
     * Starts false, so the content is laid out collapsed when specialize first runs after
     * inflation.
     */
    private boolean expanded=false;
    /**
     * Defaults to 100, but each constructor replaces it with the pixel count of 100dp on this
     * device.
     */
    public int ratio=100;
    /**
     * These stay 0 if reading the screen size throws, because the constructors swallow that
     * exception.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * These strings stay null unless the matching WkCustom attribute is set in the layout XML, and
     * they are stored as written, without parsing.
     */
    public String wkWidth;
    public String wkHeight;
    public String wkMargin;
    public String wkMarginLeft;
    public String wkMarginRight;
    public String wkMarginTop;
    public String wkMarginBottom;

    public ExpandablePanel(Context context){
        // Passes no attribute set to the two-argument constructor, so every wk string stays null;
        // the lines after it then compute the same size values again.
        this(context,null);

        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;
        }catch (Exception e){

        }
    }

    public ExpandablePanel(Context context, AttributeSet attrs){
        super(context,attrs);

        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;
        }catch (Exception e){

        }


        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);

        // getIndexCount counts only the attributes actually present, so the loop visits just
        // those, and any index the switch does not handle is ignored.
        final int N = a.getIndexCount();

        // indices into R.styleable.WkCustom
        for (int i = 0; i < N; i++){

            final int attr = a.getIndex(i);

            switch (attr){

                case 14:

                    wkWidth = a.getString(attr);

                    break;

                case 1:

                    wkHeight = a.getString(attr);

                    break;

                case 2:

                    wkMargin = a.getString(attr);

                    break;

                case 3:

                    wkMarginBottom = a.getString(attr);

                    break;

                case 4:

                    wkMarginLeft = a.getString(attr);

                    break;

                case 5:

                    wkMarginRight = a.getString(attr);

                    break;

                case 6:

                    wkMarginTop = a.getString(attr);

                    break;

            }

        }

        // Returns the TypedArray to the framework, so it must not be read after this call.
        a.recycle();
    }

    public ExpandablePanel(Context context, AttributeSet attrs, int defStyle){
        // Calls the two-argument super constructor, so defStyle does not reach the superclass, and
        // the body repeats the two-argument constructor's work.
        super(context, attrs);

        ratio = ScreenUtil.dpToPx(100,context);
        try {
            Point point = ScreenUtil.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;
        }catch (Exception e){

        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkCustom);

        final int N = a.getIndexCount();
        
        // indices into R.styleable.WkCustom
        for (int i = 0; i < N; i++){
            
            final int attr = a.getIndex(i);

            switch (attr){

                case 14:

                    wkWidth = a.getString(attr);

                    break;

                case 1:

                    wkHeight = a.getString(attr);

                    break;

                case 2:

                    wkMargin = a.getString(attr);

                    break;

                case 3:

                    wkMarginBottom = a.getString(attr);

                    break;

                case 4:

                    wkMarginLeft = a.getString(attr);

                    break;

                case 5:

                    wkMarginRight = a.getString(attr);

                    break;

                case 6:

                    wkMarginTop = a.getString(attr);

                    break;
                    
            }
            
        }
        
        a.recycle();
        
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must exist among the inflated children, because specialize uses these two views
        // directly.
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);

        specialize();
    }


    /**
     * Height 0 hides the content while keeping it in the layout, and WRAP_CONTENT lets it take its
     * natural height; in both states the width matches the parent.
     */
    private void specialize() {

        if (expanded) {
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mContent.setLayoutParams(params);
        } else {
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            mContent.setLayoutParams(params);
        }

        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title tap flips the flag and reapplies the same height rule, so two taps
                // return the panel to its starting state.
                expanded = !expanded;

                if (expanded) {
                    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    mContent.setLayoutParams(params);
                } else {
                    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    mContent.setLayoutParams(params);
                }
            }
        });

    }

    /**
     * Reports the latest toggle; it is false until the title is first tapped.
     */
    public boolean isExpanded(){
        return expanded;
    }

}
