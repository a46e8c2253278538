/*
 * Measures the display and views for layout: converts between dp and px, reads the display size,
 * estimates text height, sums view offsets up to an ancestor, and sorts the screen into four size
 * buckets. Both size-bucket methods take the same path: read the pixel size, convert each side to
 * dp with pxToDp, multiply, and compare that area against the thresholds below.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.customViews.WkTextView;

/**
 * Screen utility. 
 */
public class ScreenUtil {

	/**
	 * Bucket codes run backwards, so a smaller number means a bigger screen: XLARGE is 0 and SMALL
	 * is 3.
	 */
	public static int SMALL = 3 ;
	
	public static int NORMAL = 2 ;
	
	public static int LARGE = 1 ;
	
	public static int XLARGE = 0 ;
	
	private static int small_val = 136320 ;
	
	/**
	 * Areas in square dp, compared with a strict greater-than, so an area exactly equal to a
	 * threshold falls into the next smaller bucket.
	 */
	private static int normal_val = 150400 ;
	
	private static int large_val = 307200 ;
	
	private static int xlarge_val = 691200 ;
	
	
	/**
	 * Convert dp to pixel; returns the input unchanged if conversion fails
	 */
	public static int dpToPx(int dp, Context context) {
		try {
			// Example: 10 dp at density 1.5 gives Math.round(15.0) = 15 px.
			dp = Math.round(dp * context.getResources().getDisplayMetrics().density);
		} catch (Exception e) {
		}
		return dp;
	}
	
	/**
	 * Convert px to dp; returns the input unchanged if conversion fails
	 */
	public static int pxToDp(int px, Context context) {
		try {
			px = Math.round(px / context.getResources().getDisplayMetrics().density);
		} catch (Exception e) {
		}
		return px;
	}
	
	/**
	 * Get screen dimensions 
	 */
	@SuppressWarnings("deprecation")
	public static Point getScreenSize(Context context) {
		
		Point point = new Point();
		
		Display display =
		        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		                .getDefaultDisplay();
		
		try {
			// Display.getSize exists from API 13; older releases use the deprecated getWidth and
			// getHeight. If either throws, the point stays (0, 0).
			if (Build.VERSION.SDK_INT > 12) {
		        display.getSize(point);
		    } else {
		    	point.x = display.getWidth();
		    	point.y = display.getHeight();
		    }
		} catch (Exception e) {
		}
		
		return point;
	}
	
	/**
	 * Get status bar height
	 */
	public static int getStatusBarHeight(Context context) {
       int result = 0;
       // getIdentifier returns 0 when the system dimension is absent, which leaves the height at
       // 0.
       int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
       if (resourceId > 0) {
           result = context.getResources().getDimensionPixelSize(resourceId);
       }
       return result;
	}
	
	/**
	 * Get text view generated size
	 */
	public static Rect getTextViewBounds(WkTextView textView){
		
		Rect boundsParam = new Rect();
		
		Paint paint = new Paint();
		
		try{
			
			paint.setTypeface(textView.getTypeface());
			paint.setTextSize(textView.getTextSize());
			
			String text = textView.getText().toString();
			
			// getFontMetricsInt(null) returns the recommended line spacing, used here as the
			// height of one wrapped line.
			int elem_height = paint.getFontMetricsInt(null);
			int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
			
			List<Integer> indexes = new ArrayList<Integer>();
			
			// This first entry counts the first line, so text with no newline and no overflow
			// still gives one line.
			indexes.add(0);
			
			int lastIndex = 0;
			
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == '\n') {
					indexes.add(i);
					lastIndex = i + 1;
				} else if (paint.measureText(text, lastIndex, i + 1) > maxWidth) {
					indexes.add(i);
					lastIndex = i;
				}
			}
			
			// Example: "ab\ncd" in a wide view gives indexes [0, 2], so the height is two line
			// spacings.
			boundsParam.set(0, 0, textView.getWidth(), elem_height * indexes.size());
			
		}catch(Exception e){
			// Any failure leaves the rectangle at (0, 0, 0, 0).
			Log.e("text view size calculation problem!", e.getMessage(), e);
		}
		
		return boundsParam;
	}
	
	/**
	 * Get screen size name (XLARGE, LARGE, NORMAL or SMALL)
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenSizeName(Context context) {
		Point point = new Point();
		
		Display display =
		        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		                .getDefaultDisplay();
		
		try {
			if (Build.VERSION.SDK_INT > 12) {
		        display.getSize(point);
		    } else {
		    	point.x = display.getWidth();
		    	point.y = display.getHeight();
		    }
		} catch (Exception e) {
		}
		
		// Example: 1080 x 1920 px at density 3 gives 360 x 640 dp = 230400, above 150400 but not
		// above 307200, so NORMAL.
		int size_val = pxToDp(point.x, context) * pxToDp(point.y, context);

		
		if(size_val > xlarge_val){
			
			return XLARGE;
			
		}else if(size_val > large_val){
			
			return LARGE;
			
		}else if(size_val > normal_val){
			
			return NORMAL;
			
		}else{
			
			return SMALL;
			
		}
	}
	
	/**
	 * Get screen size name string (XLARGE, LARGE, NORMAL or SMALL)
	 */
	@SuppressWarnings("deprecation")
	public static String getScreenSizeNameString(Context context) {
		Point point = new Point();
		
		Display display =
		        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		                .getDefaultDisplay();
		
		try {
			if (Build.VERSION.SDK_INT > 12) {
		        display.getSize(point);
		    } else {
		    	point.x = display.getWidth();
		    	point.y = display.getHeight();
		    }
		} catch (Exception e) {
		}
		
		int size_val = pxToDp(point.x, context) * pxToDp(point.y, context);
		
		if(size_val > xlarge_val){
			
			return "XLARGE";
			
		}else if(size_val > large_val){
			
			return "LARGE";
			
		}else if(size_val > normal_val){
			
			return "NORMAL";
			
		}else{
			
			return "SMALL";
			
		}
	}
	
	/**
	 * Get relative left (distance between the view and parent view) 
	 * @param parentId
	 */
	public static int getRelativeLeft(View myView, int parentId) {
	    
		// Adds each view's left offset while walking up the parent chain until a view whose id is
		// parentId is reached. parentId must belong to the view or one of its ancestors; otherwise
		// the walk reaches a parent that is not a View and the cast fails.
		if (myView.getId() == parentId)
	        return 0;
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent(), parentId);
	}

	/**
	 * Get relative top (distance between the view and parent view) 
	 * @param parentId
	 */
	public static int getRelativeTop(View myView, int parentId) {
	    
		if (myView.getId() == parentId)
	        return 0;
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent(), parentId);
	}
	
	
	public static boolean isScreenNormal(Context context){
	  return ScreenUtil.getScreenSizeName(context) == ScreenUtil.NORMAL ;
	}

	public static boolean isScreenSmall(Context context){
	  return ScreenUtil.getScreenSizeName(context) == ScreenUtil.SMALL ;
	}	
}
