/*
 * Wraps a pixlui TextView inside a LinearLayout so that size, margins and padding can be given in
 * XML as percentages of the screen: "10w" means 10% of screen width and "5h" means 5% of screen
 * height. The constructors cache the screen size, copy the wk* attributes into string fields and
 * create the inner text view. On every measure pass onMeasure parses those strings and writes the
 * results into this view's layout params, measured size and padding. The remaining methods pass
 * text, font, color, gravity and visibility calls through to the inner view.
 */
package kingdom.strategy.war.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.neopixl.pixlui.components.textview.TextView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;

public class WkTextView extends LinearLayout {
	/**
	 * Context from the constructor, used for the screen-size and dp lookups in ScreenUtil.
	 */
	private Context con;
	/**
	 * Inner text view that holds the actual text. Every text getter and setter below forwards to
	 * it, and it fills this layout's width with a wrapping height.
	 */
	public TextView textView;
	/**
	 * Each constructor replaces the default 100 with ScreenUtil.dpToPx(100, con).
	 */
	public int ratio = 100;
	/**
	 * Screen size in pixels, the base for every "w" and "h" percentage. Both stay 0 if the lookup
	 * throws, and then every percentage resolves to 0.
	 */
	public int screenWidth, screenHeight;
	/**
	 * Raw attribute strings from XML, null when the attribute is absent. Sizes are a number
	 * followed by "w" or "h", for example "10w". wkTypeface is a font file name handed to the
	 * inner view.
	 */
	public String wkMargin, wkMarginTop, wkMarginLeft, wkMarginRight,
			wkMarginBottom, wkPadding, wkPaddingTop, wkPaddingLeft,
			wkPaddingRight, wkPaddingBottom, wkHeight, wkWidth, wkTypeface;

	/**
	 * Code-only constructor: with no attributes every wk* field stays null, so onMeasure leaves
	 * the layout params, measured size and padding as the superclass produced them.
	 */
	public WkTextView(Context c) {
		super(c);
		con = c;
		ratio = ScreenUtil.dpToPx(100, con);
		// Screen-size failures are swallowed so the view still builds; the size fields then stay
		// 0.
		try{
			Point xySize = ScreenUtil.getScreenSize(con);
			
			screenWidth =  xySize.x;
			
		
			screenHeight = xySize.y;
		 
			}	catch (Exception e){}
		
		textView = new TextView(c);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The inner view is the one child this constructor adds, so all text shown by the layout
		// lives in it.
		this.addView(textView);

	}

	/**
	 * XML constructor. It copies each wk* attribute present in the layout into its string field,
	 * then builds the inner view from the same AttributeSet so standard text attributes written in
	 * XML also apply to it.
	 */
	public WkTextView(Context c, AttributeSet attr) {
		super(c, attr);
		con = c;
		ratio = ScreenUtil.dpToPx(100, con);
		try{
			Point xySize = ScreenUtil.getScreenSize(con);
			
			screenWidth =  xySize.x;
			
		
			screenHeight = xySize.y;
		 
			}	catch (Exception e){}
		
		// getIndexCount and getIndex cover only the attributes actually written in XML, so the
		// fields for absent ones stay null.
		TypedArray a = c.obtainStyledAttributes(attr, R.styleable.WkCustom);
		 
		int count = a.getIndexCount();
		for (int i = 0; i < count; ++i) {
			int attribute = a.getIndex(i);
			// getString keeps the literal text, for example "10w". No parsing or unit check
			// happens here; onMeasure does that later.
			String value = a.getString(attribute); 
			switch (attribute) {
			case R.styleable.WkCustom_wkMargin:
				wkMargin = value;
				break;
			case R.styleable.WkCustom_wkMarginBottom:
				wkMarginBottom = value;
				break;
			case R.styleable.WkCustom_wkMarginLeft:
				wkMarginLeft = value;
				break;
			case R.styleable.WkCustom_wkMarginRight:
				wkMarginRight = value;
				break;
			case R.styleable.WkCustom_wkMarginTop:
				wkMarginTop = value;
				break;

			case R.styleable.WkCustom_wkPadding:
				wkPadding = value;
				break;
			case R.styleable.WkCustom_wkPaddingBottom:
				wkPaddingBottom = value;
				break;
			case R.styleable.WkCustom_wkPaddingLeft:
				wkPaddingLeft = value;
				break;
			case R.styleable.WkCustom_wkPaddingRight:
				wkPaddingRight = value;
				break;
			case R.styleable.WkCustom_wkPaddingTop:
				wkPaddingTop = value;
				break;
			case R.styleable.WkCustom_wkHeight:
				wkHeight = value;
				break;
			case R.styleable.WkCustom_wkWidth:
				wkWidth = value;
				break;
				
			case R.styleable.WkCustom_wkTypeface:
				wkTypeface = value;
			} 
		}
		// Recycled only after the loop, because the TypedArray must not be read after recycle().
		a.recycle();
		textView = new TextView(c, attr);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// A font name of one character or fewer is ignored and the library's default font stays.
		if (wkTypeface!=null && wkTypeface.length()>1){
			
			// When LanguageUtil reports "ru-ru", any configured font is replaced by
			// roboto_bold.ttf. Of the three constructors, only this one makes that swap.
			if (LanguageUtil.getLanguage(c).equals("ru-ru")){
				wkTypeface = "roboto_bold.ttf";
			}
			textView.setCustomFont(c, wkTypeface);
		}
		this.addView(textView);

	}
	

	/**
	 * Same attribute parsing as the two-argument constructor, with defStyle passed to both the
	 * layout and the inner view. Here the configured font is applied without the language check.
	 */
	public WkTextView(Context c, AttributeSet attr, int defStyle) {
		super(c, attr, defStyle);
		con = c;
		ratio = ScreenUtil.dpToPx(100, con);
		try{
			Point xySize = ScreenUtil.getScreenSize(con);
			
			screenWidth =  xySize.x;
			
		
			screenHeight = xySize.y;
		 
			}	catch (Exception e){}
		
		TypedArray a = c.obtainStyledAttributes(attr, R.styleable.WkCustom);
		 
		int count = a.getIndexCount();
		for (int i = 0; i < count; ++i) {
			int attribute = a.getIndex(i);
			String value = a.getString(attribute); 
			switch (attribute) {
			case R.styleable.WkCustom_wkMargin:
				wkMargin = value;
				break;
			case R.styleable.WkCustom_wkMarginBottom:
				wkMarginBottom = value;
				break;
			case R.styleable.WkCustom_wkMarginLeft:
				wkMarginLeft = value;
				break;
			case R.styleable.WkCustom_wkMarginRight:
				wkMarginRight = value;
				break;
			case R.styleable.WkCustom_wkMarginTop:
				wkMarginTop = value;
				break;

			case R.styleable.WkCustom_wkPadding:
				wkPadding = value;
				break;
			case R.styleable.WkCustom_wkPaddingBottom:
				wkPaddingBottom = value;
				break;
			case R.styleable.WkCustom_wkPaddingLeft:
				wkPaddingLeft = value;
				break;
			case R.styleable.WkCustom_wkPaddingRight:
				wkPaddingRight = value;
				break;
			case R.styleable.WkCustom_wkPaddingTop:
				wkPaddingTop = value;
				break;
			case R.styleable.WkCustom_wkHeight:
				wkHeight = value;
				break;
			case R.styleable.WkCustom_wkWidth:
				wkWidth = value;
				break;
				
			case R.styleable.WkCustom_wkTypeface:
				wkTypeface = value;
			} 
		}
		a.recycle();
		textView = new TextView(c, attr,defStyle);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		if (wkTypeface!=null && wkTypeface.length()>1){
			textView.setCustomFont(c, wkTypeface);
		}
		this.addView(textView);

	}

	 
	/**
	 * Lets LinearLayout measure first, then converts the wk* strings in a fixed order: height,
	 * width, shared margin, then bottom, right, top and left margins, then measured size, then
	 * shared and per-side padding. Each step has its own try block, so a null field, a bad number
	 * or missing layout params skips only that step. Later steps read back what earlier ones
	 * wrote, which is why a side-specific value overrides the shared one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width, height;
		try{
			 // Starts from the superclass measurement, so a field without a recognised suffix
			 // leaves that dimension at its measured value.
			 width = getMeasuredWidth();
			 height = getMeasuredHeight();
			
			}	catch (Exception e){
				return;	}
		
		
		try {

			// Percent of screen width: with screenWidth 1080, "10w" gives 1080*10/100 = 108 px. A
			// null wkHeight throws here and the whole height step is skipped.
			if (wkHeight.endsWith("w")) { 
				float wRatio;
				 
					wRatio = Float.parseFloat(wkHeight.substring(0,
							wkHeight.length() - 1));
					height = (int) (((float) screenWidth * wRatio) / (float) 100);
				 
			} else if (wkHeight.endsWith("h")) {
				 float hRatio;
						hRatio = Float.parseFloat(wkHeight.substring(0,
								wkHeight.length() - 1));
						// Percent of screen height: with screenHeight 1920, "5h" gives 96 px.
						// parseFloat also accepts fractions such as "12.5h" (240 px), and the int
						// cast truncates any remainder.
						height = (int) (((float) screenHeight * hRatio) / (float) 100);
					 
			} 		
			// A result of 0 or less, for example from "0w", leaves the layout params untouched.
			if (height > 0){
				getLayoutParams().height = height;
			} 
		} catch (Exception e) {
		}
		
		
		try {
			// Same rule as height, so a width can follow the screen height: "20h" with
			// screenHeight 1920 gives a width of 384 px.
			if (wkWidth.endsWith("w")) { 
					float wRatio;
					 
						wRatio = Float.parseFloat(wkWidth.substring(0,
								wkWidth.length() - 1));
						width = (int) (((float) screenWidth * wRatio) / (float) 100);
					 
				} else if (wkWidth.endsWith("h")) {
					  float hRatio;
							hRatio = Float.parseFloat(wkWidth.substring(0,
									wkWidth.length() - 1));
							width = (int) (((float) screenHeight * hRatio) / (float) 100);
						 
				} 
				
				if (width > 0){
					getLayoutParams().width= width;
				} 
			} catch (Exception e) {
			} 
		
		
		
		//margins
		try {
			int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
			// The margin fields are read and written only for RelativeLayout, LinearLayout and
			// FrameLayout params; for any other params type this block changes nothing.
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) params).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) params).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) params).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) params).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) params).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) params).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) params).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) params).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) params).bottomMargin;
			} 

			// One value for all four sides. The per-side blocks run afterwards and replace single
			// sides.
			int margin = 0;
			if (wkMargin.endsWith("w")) {
				float wRatio;

				wRatio = Float.parseFloat(wkMargin.substring(0,
						wkMargin.length() - 1));
				margin = (int) (((float) screenWidth * wRatio) / (float) 100);
			} else if (wkMargin.endsWith("h")) {
				float hRatio;
				hRatio = Float.parseFloat(wkMargin.substring(0,
						wkMargin.length() - 1));
				margin = (int) (((float) screenHeight * hRatio) / (float) 100);
			}
  

			if (params instanceof RelativeLayout.LayoutParams) { 
				((RelativeLayout.LayoutParams) params).setMargins(margin, margin, margin, margin);
				// The params are set again after being changed so the view registers the change
				// and requests a new layout.
				setLayoutParams(params);
			} else if (params instanceof LinearLayout.LayoutParams) { 
				((LinearLayout.LayoutParams) params).setMargins(margin, margin,	margin, margin);
				setLayoutParams(params);
			} else if (params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).setMargins(margin, margin, margin,	margin);
				setLayoutParams(params);
			} 
		} catch (Exception e) {
		} 
		
		
		
		try {
			// Reads the margins back, now including the shared margin, so this block replaces only
			// the bottom side and keeps the other three.
			int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) params).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) params).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) params).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) params).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) params).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) params).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) params).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) params).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) params).bottomMargin;
			} 
			// With screenHeight 1920, "2h" gives a bottomMargin of 38 (38.4 truncated).
			if (wkMarginBottom.endsWith("w")) {
				float wRatio;

				wRatio = Float.parseFloat(wkMarginBottom.substring(0,
						wkMarginBottom.length() - 1));
				bottomMargin = (int) (((float) screenWidth * wRatio) / (float) 100);
			} else if (wkMarginBottom.endsWith("h")) {
				float hRatio;
				hRatio = Float.parseFloat(wkMarginBottom.substring(0,
						wkMarginBottom.length() - 1));
				bottomMargin = (int) (((float) screenHeight * hRatio) / (float) 100);
			}
 
			if (params instanceof RelativeLayout.LayoutParams) { 
				((RelativeLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof LinearLayout.LayoutParams) { 
				((LinearLayout.LayoutParams) params).setMargins(leftMargin, topMargin,	rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin,	bottomMargin);
				setLayoutParams(params);
			} 
		} catch (Exception e) {
		} 
		
		
		
		try {
			// Same read-modify-write as the bottom block, replacing only the right side.
			int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) params).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) params).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) params).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) params).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) params).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) params).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) params).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) params).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) params).bottomMargin;
			} 
			// With screenWidth 1080, "3w" gives a rightMargin of 32 (32.4 truncated).
			if (wkMarginRight.endsWith("w")) {
				float wRatio;

				wRatio = Float.parseFloat(wkMarginRight.substring(0,
						wkMarginRight.length() - 1));
				rightMargin = (int) (((float) screenWidth * wRatio) / (float) 100);
			} else if (wkMarginRight.endsWith("h")) {
				float hRatio;
				hRatio = Float.parseFloat(wkMarginRight.substring(0,
						wkMarginRight.length() - 1));
				rightMargin = (int) (((float) screenHeight * hRatio) / (float) 100);
			}
 

			if (params instanceof RelativeLayout.LayoutParams) { 
				((RelativeLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof LinearLayout.LayoutParams) { 
				((LinearLayout.LayoutParams) params).setMargins(leftMargin, topMargin,	rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin,	bottomMargin);
				setLayoutParams(params);
			} 
		} catch (Exception e) {
		}
		
		
		try {
			// Same read-modify-write, replacing only the top side.
			int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) params).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) params).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) params).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) params).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) params).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) params).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) params).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) params).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) params).bottomMargin;
			} 
			if (wkMarginTop.endsWith("w")) {
				float wRatio;

				wRatio = Float.parseFloat(wkMarginTop.substring(0,
						wkMarginTop.length() - 1));
				topMargin = (int) (((float) screenWidth * wRatio) / (float) 100);
			} else if (wkMarginTop.endsWith("h")) {
				float hRatio;
				hRatio = Float.parseFloat(wkMarginTop.substring(0,
						wkMarginTop.length() - 1));
				topMargin = (int) (((float) screenHeight * hRatio) / (float) 100);
			}
 

			if (params instanceof RelativeLayout.LayoutParams) { 
				((RelativeLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof LinearLayout.LayoutParams) { 
				((LinearLayout.LayoutParams) params).setMargins(leftMargin, topMargin,	rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin,	bottomMargin);
				setLayoutParams(params);
			} 
		} catch (Exception e) {
		} 
		
		
		try {
			// Same read-modify-write, replacing only the left side. It runs last, so it sees the
			// results of every earlier margin block.
			int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) params).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) params).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) params).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) params).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) params).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
			} else if (params instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) params).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) params).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) params).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) params).bottomMargin;
			} 
			if (wkMarginLeft.endsWith("w")) {
				float wRatio;

				wRatio = Float.parseFloat(wkMarginLeft.substring(0,
						wkMarginLeft.length() - 1));
				leftMargin = (int) (((float) screenWidth * wRatio) / (float) 100);
			} else if (wkMarginLeft.endsWith("h")) {
				float hRatio;
				hRatio = Float.parseFloat(wkMarginLeft.substring(0,
						wkMarginLeft.length() - 1));
				leftMargin = (int) (((float) screenHeight * hRatio) / (float) 100);
			}
 

			if (params instanceof RelativeLayout.LayoutParams) { 
				((RelativeLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof LinearLayout.LayoutParams) { 
				((LinearLayout.LayoutParams) params).setMargins(leftMargin, topMargin,	rightMargin, bottomMargin);
				setLayoutParams(params);
			} else if (params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).setMargins(leftMargin, topMargin, rightMargin,	bottomMargin);
				setLayoutParams(params);
			} 
		} catch (Exception e) {
		}

		// default height/width
		  
		if (width <= 0)
			width = screenWidth;
		// A height that is still 0 or less falls back to the full screen height, just as width
		// falls back to screenWidth.
		if (height <= 0)
			height = screenHeight;
		// The measured size is overridden only when wkWidth or wkHeight has more than one
		// character. When only one of them is set, the other dimension keeps the superclass
		// measurement, or the screen size if that was 0.
		if (wkWidth != null && wkWidth.length() > 1) {
			setMeasuredDimension(width, height);
		} else if (wkHeight != null && wkHeight.length() > 1) {
			setMeasuredDimension(width, height);
		}
		
		// Starts from the current padding so that sides without an attribute keep what XML or an
		// earlier pass set.
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		try {
 
			// Shared padding for all four sides. For example, "2w" at width 1080 gives 21 px on
			// each side (21.6 truncated). The per-side blocks below override single sides.
			if (wkPadding.endsWith("w")) {
				float wRatio;
				  
					wRatio = Float.parseFloat(wkPadding.substring(0, wkPadding.length()-1));
					paddingLeft = (int) (((float) screenWidth * wRatio) / (float) 100);
					paddingRight = paddingLeft;
					paddingTop = paddingLeft;
					paddingBottom = paddingLeft; 
			} else if (wkPadding.endsWith("h")) {
				float hRatio;
						hRatio = Float.parseFloat(wkPadding.substring(0, wkPadding.length()-1));
						paddingLeft = (int) (((float) screenHeight * hRatio) / (float) 100);
						paddingRight = paddingLeft;
						paddingTop = paddingLeft;
						paddingBottom = paddingLeft; 
			}
		} catch (Exception e) {} 
		
		try {
			  
			// Top padding replaces the shared value when present. With screenHeight 1920, "1h"
			// gives 19 px.
			if (wkPaddingTop.endsWith("w")) {
				float wRatio;
									wRatio = Float.parseFloat(wkPaddingTop.substring(0,	wkPaddingTop.length()-1));
									paddingTop = (int) (((float) screenWidth * wRatio) / (float) 100);
				 
			} else if (wkPaddingTop.endsWith("h")) {
				float hRatio;
						hRatio = Float.parseFloat(wkPaddingTop.substring(0,
								wkPaddingTop.length()-1));
						paddingTop = (int) (((float) screenHeight * hRatio) / (float) 100);
					 
			}
		} catch (Exception e) {} 
		
		
		
		try {
			  
			// Bottom padding follows the same rule as top padding.
			if (wkPaddingBottom.endsWith("w")) {
				float wRatio;
										wRatio = Float.parseFloat(wkPaddingBottom.substring(0, wkPaddingBottom.length()-1));
										paddingBottom = (int) (((float) screenWidth * wRatio) / (float) 100);
				 
			} else if (wkPaddingBottom.endsWith("h")) {
				float hRatio;
							hRatio = Float.parseFloat(wkPaddingBottom.substring(0, wkPaddingBottom.length()-1));
							paddingBottom = (int) (((float) screenHeight * hRatio) / (float) 100);
					 
			}
		} catch (Exception e) {} 
		
		try {
			 
			// Left padding follows the same rule, using the width or height base chosen by its
			// suffix.
			if (wkPaddingLeft.endsWith("w")) {
				float wRatio;
										wRatio = Float.parseFloat(wkPaddingLeft.substring(0, wkPaddingLeft.length()-1));
										paddingLeft = (int) (((float) screenWidth * wRatio) / (float) 100); 
			} else if (wkPaddingLeft.endsWith("h")) {
				float hRatio;
								hRatio = Float.parseFloat(wkPaddingLeft.substring(0, wkPaddingLeft.length()-1));
								paddingLeft = (int) (((float) screenHeight * hRatio) / (float) 100); 
			}
		} catch (Exception e) {} 
		
		try {
			 
			// Right padding follows the same rule. It is the last override before the padding is
			// applied.
			if (wkPaddingRight.endsWith("w")) {
				float wRatio;
										wRatio = Float.parseFloat(wkPaddingRight.substring(0, wkPaddingRight.length()-1));
										paddingRight = (int) (((float) screenWidth * wRatio) / (float) 100); 
			} else if (wkPaddingRight.endsWith("h")) {
				float hRatio;
								hRatio = Float.parseFloat(wkPaddingRight.substring(0, wkPaddingRight.length()-1));
								paddingRight = (int) (((float) screenHeight * hRatio) / (float) 100); 
			}
		} catch (Exception e) {} 
		


		// Applied on every measure pass. The result is the same each time as long as the screen
		// size and attributes do not change.
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


	}
	
	
	/**
	 * Text goes to the inner view; this layout draws no text of its own.
	 */
	public void setText(String text){
		textView.setText(text);	
	}
	public void setText(Spanned text){
		textView.setText(text);	
	}
	
	/**
	 * Adds nothing to the layout's own drawing; the inner view draws itself as a child.
	 */
	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 
	}
 
	
	/**
	 * Style resources apply to the inner view, not to the wrapping layout.
	 */
	public void setTextAppearance (Context context, int resId){
		textView.setTextAppearance (context, resId);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
	
	/**
	 * Reports the inner view's font, including one set through wkTypeface at construction.
	 */
	public Typeface getTypeface (){
		return textView.getTypeface();
	}
	
	
	public float getTextSize (){
		return textView.getTextSize();
	}
	
	public CharSequence getText(){
		return textView.getText();
	} 
	
	/**
	 * The unit argument follows TypedValue units, such as sp or px, exactly as on the inner view.
	 */
	public void setTextSize (int unit, float size){
		textView.setTextSize (unit, size);
	}
	public void setTypeface (Typeface tf){
		textView.setTypeface(tf);
	}
	public void setTypeface (Typeface tf, int style){
		textView.setTypeface(tf, style);
	} 
	/**
	 * Gravity goes to the layout, which positions its child, and to the inner view, which aligns
	 * the text within its own bounds.
	 */
	public void setWkGravity(int gravity){
		this.setGravity(gravity);
		if (textView!=null)textView.setGravity(gravity);	
	} 
	/**
	 * Visibility is mirrored onto the inner view so the layout and its text change together.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		textView.setVisibility(visibility);
	}
	
}
