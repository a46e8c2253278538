/*
 * A LinearLayout whose size, margins and padding can be given in XML as a percentage of the
 * screen, written as a number followed by "w" (screen width) or "h" (screen height). The
 * constructors cache the screen size and copy the raw WkCustom attribute strings into fields.
 * onMeasure runs the normal measure, then turns those strings into pixels, writes width, height
 * and margins into the layout params and sets the padding. Every conversion is screen dimension
 * times number divided by 100, truncated to int. An unset (null), unsuffixed or unparsable value
 * is dropped by an empty catch or skipped branch, and the previous value stays.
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

public class WkLinearLayout extends LinearLayout {

	/**
	 * Stay 0 if the screen size lookup throws. Every percentage then converts to 0, which
	 * onMeasure's positive checks ignore for width and height but which still zeroes margins and
	 * padding.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int ratio = 100;
   /**
    * Raw attribute text such as "50w" or "12.5h", suffix included. A field stays null when its
    * attribute is absent from the XML.
    */
   public String wkHeight, wkWidth, wkMarginBottom, wkMarginLeft, wkMarginRight,
            wkMarginTop, wkPaddingBottom, wkPaddingLeft, wkPaddingRight,
            wkPaddingTop, wkMargin, wkPadding;

	public WkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ratio = ScreenUtil.dpToPx(100, context);
		// Any failure here leaves both screen fields at 0 and construction continues.
		try {
			Point screenSize = ScreenUtil.getScreenSize(context);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} catch (Exception e) {

		}
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.WkCustom);
		// The index count covers only attributes actually present in the XML, so fields for
		// missing ones keep their null default.
		final int N = array.getIndexCount();
		for (int i = 0; i < N; ++i) {
			// attribute indices within R.styleable.WkCustom
			int attr = array.getIndex(i);
			// The string is kept unparsed because the w/h suffix is only interpreted at measure
			// time, against the cached screen size.
			String value = array.getString(attr);
			// Indices with no case below are read and discarded. Index 0, 12 and 13 set nothing.
			switch (attr) {
			case 14:
				this.wkWidth = value;
				break;
			case 1:
				this.wkHeight = value;
				break;
			case 3:
				this.wkMarginBottom = value;
				break;
			case 4:
				this.wkMarginLeft = value;
				break;
			case 5:
				this.wkMarginRight = value;
				break;
			case 6:
				this.wkMarginTop = value;
				break;
			case 8:
				this.wkPaddingBottom = value;
				break;
			case 9:
				this.wkPaddingLeft = value;
				break;
			case 10:
				this.wkPaddingRight = value;
				break;
			case 11:
				this.wkPaddingTop = value;
				break;
			case 2:
				this.wkMargin = value;
				break;
			case 7:
				this.wkPadding = value;
				break;
			}
		}
		// The TypedArray goes back to the framework pool here, so it must not be touched after
		// this line.
		array.recycle();
	}

	/**
	 * Repeats the two-argument constructor's caching and attribute mapping, so a change to the
	 * index-to-field mapping has to be made in both places.
	 */
	public WkLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ratio = ScreenUtil.dpToPx(100, context);
		try {
			Point screenSize = ScreenUtil.getScreenSize(context);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} catch (Exception e) {

		}
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.WkCustom);
		final int N = array.getIndexCount();
		for (int i = 0; i < N; ++i) {
			// attribute indices within R.styleable.WkCustom
			int attr = array.getIndex(i);
			String value = array.getString(attr);
			switch (attr) {
			case 14:
				this.wkWidth = value;
				break;
			case 1:
				this.wkHeight = value;
				break;
			case 3:
				this.wkMarginBottom = value;
				break;
			case 4:
				this.wkMarginLeft = value;
				break;
			case 5:
				this.wkMarginRight = value;
				break;
			case 6:
				this.wkMarginTop = value;
				break;
			case 8:
				this.wkPaddingBottom = value;
				break;
			case 9:
				this.wkPaddingLeft = value;
				break;
			case 10:
				this.wkPaddingRight = value;
				break;
			case 11:
				this.wkPaddingTop = value;
				break;
			case 2:
				this.wkMargin = value;
				break;
			case 7:
				this.wkPadding = value;
				break;
			}
		}
		array.recycle();
	}

	/**
	 * No attributes are read, so every wk field stays null. Each conversion in onMeasure then
	 * throws inside its try, and the view lays out like a plain LinearLayout.
	 */
	public WkLinearLayout(Context context) {
		super(context);
		ratio = ScreenUtil.dpToPx(100, context);
		try {
			Point screenSize = ScreenUtil.getScreenSize(context);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} catch (Exception e) {

		}
	}

	/**
	 * Rewrites the four margins in five independent try blocks. The wkMargin shorthand goes first,
	 * then bottom, right, top and left each override their own side. Because each block has its
	 * own catch, an unset shorthand (null, so a NullPointerException) does not stop the per-side
	 * values from applying.
	 */
	public void refreshMargins() {
		try {
			ViewGroup.LayoutParams layout = getLayoutParams();
			int leftMargin, rightMargin, topMargin, bottomMargin;
			if (layout instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) layout).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) layout).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) layout).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) layout).bottomMargin;
			}
			// Stays 0 when wkMargin has no w/h suffix, so a non-null unsuffixed shorthand sets all
			// four margins to 0. For example "5w" on a 1080-pixel-wide screen gives 1080*5/100 =
			// 54 on every side.
			int somethingCommon = 0;
			if (wkMargin.endsWith("w")) {
				somethingCommon = (int) ((screenWidth * Float.parseFloat(wkMargin
						.substring(0, wkMargin.length() - 1))) / 100);
			} else if (wkMargin.endsWith("h")) {
				somethingCommon = (int) ((screenHeight * Float.parseFloat(wkMargin
						.substring(0, wkMargin.length() - 1))) / 100);
			}
			// Only these three parameter types get margins. setLayoutParams is called after
			// mutating so the view picks up the change and requests a new layout.
			if (layout instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layout).setMargins(
						somethingCommon, somethingCommon, somethingCommon,
						somethingCommon);
				this.setLayoutParams(layout);
			} else if (layout instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) layout).setMargins(
						somethingCommon, somethingCommon, somethingCommon,
						somethingCommon);
				this.setLayoutParams(layout);
			} else if (layout instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) layout).setMargins(somethingCommon,
						somethingCommon, somethingCommon, somethingCommon);
				this.setLayoutParams(layout);
			}
		} catch (Exception e) {
		}

		try {
			// Params are read again so this block starts from the margins the shorthand block may
			// have just written.
			ViewGroup.LayoutParams layout = getLayoutParams();
			int leftMargin, rightMargin, topMargin, bottomMargin;
			if (layout instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) layout).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) layout).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) layout).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) layout).bottomMargin;
			} else {
				// Covers other param types and null params. The sides are zeroed locally, but none
				// of the setMargins branches below match, so nothing is written.
				leftMargin = rightMargin = topMargin = bottomMargin = 0;
			}
			// For example "10h" on a 1920-pixel-tall screen gives a bottom margin of 1920*10/100 =
			// 192. An unsuffixed value leaves the current bottom margin as read.
			if (wkMarginBottom.endsWith("w")) {
				bottomMargin = (int) ((screenWidth * Float
						.parseFloat(wkMarginBottom.substring(0,
								wkMarginBottom.length() - 1))) / 100);
			} else if (wkMarginBottom.endsWith("h")) {
				bottomMargin = (int) ((screenHeight * Float
						.parseFloat(wkMarginBottom.substring(0,
								wkMarginBottom.length() - 1))) / 100);
			}
			if (layout instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			}
		} catch (Exception e) {
		}

		try {
			ViewGroup.LayoutParams layout = getLayoutParams();
			int leftMargin, rightMargin, topMargin, bottomMargin;
			if (layout instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) layout).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) layout).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) layout).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) layout).bottomMargin;
			} else {
				leftMargin = rightMargin = topMargin = bottomMargin = 0;
			}
			// Only the right side changes here. The other three sides are written back with the
			// values just read, so earlier blocks' results survive.
			if (wkMarginRight.endsWith("w")) {
				rightMargin = (int) ((screenWidth * Float
						.parseFloat(wkMarginRight.substring(0,
								wkMarginRight.length() - 1))) / 100);
			} else if (wkMarginRight.endsWith("h")) {
				rightMargin = (int) ((screenHeight * Float
						.parseFloat(wkMarginRight.substring(0,
								wkMarginRight.length() - 1))) / 100);
			}
			if (layout instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			}
		} catch (Exception e) {
		}

		try {
			ViewGroup.LayoutParams layout = getLayoutParams();
			int leftMargin, rightMargin, topMargin, bottomMargin;
			if (layout instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) layout).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) layout).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) layout).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) layout).bottomMargin;
			} else {
				leftMargin = rightMargin = topMargin = bottomMargin = 0;
			}
			// Same single-side pattern for the top margin. A null wkMarginTop throws before any
			// write, leaving the margins untouched.
			if (wkMarginTop.endsWith("w")) {
				topMargin = (int) ((screenWidth * Float
						.parseFloat(wkMarginTop.substring(0,
								wkMarginTop.length() - 1))) / 100);
			} else if (wkMarginTop.endsWith("h")) {
				topMargin = (int) ((screenHeight * Float
						.parseFloat(wkMarginTop.substring(0,
								wkMarginTop.length() - 1))) / 100);
			}
			if (layout instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			}
		} catch (Exception e) {
		}

		try {
			ViewGroup.LayoutParams layout = getLayoutParams();
			int leftMargin, rightMargin, topMargin, bottomMargin;
			if (layout instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((RelativeLayout.LayoutParams) layout).rightMargin;
				topMargin = ((RelativeLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((RelativeLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof LinearLayout.LayoutParams) {
				leftMargin = ((LinearLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((LinearLayout.LayoutParams) layout).rightMargin;
				topMargin = ((LinearLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((LinearLayout.LayoutParams) layout).bottomMargin;
			} else if (layout instanceof FrameLayout.LayoutParams) {
				leftMargin = ((FrameLayout.LayoutParams) layout).leftMargin;
				rightMargin = ((FrameLayout.LayoutParams) layout).rightMargin;
				topMargin = ((FrameLayout.LayoutParams) layout).topMargin;
				bottomMargin = ((FrameLayout.LayoutParams) layout).bottomMargin;
			} else {
				leftMargin = rightMargin = topMargin = bottomMargin = 0;
			}
			// The left margin is handled last. Since each per-side block touches only its own
			// side, their relative order does not change the outcome.
			if (wkMarginLeft.endsWith("w")) {
				leftMargin = (int) ((screenWidth * Float
						.parseFloat(wkMarginLeft.substring(0,
								wkMarginLeft.length() - 1))) / 100);
			} else if (wkMarginLeft.endsWith("h")) {
				leftMargin = (int) ((screenHeight * Float
						.parseFloat(wkMarginLeft.substring(0,
								wkMarginLeft.length() - 1))) / 100);
			}
			if (layout instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			} else if (layout instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) layout).setMargins(leftMargin,
						topMargin, rightMargin, bottomMargin);
				this.setLayoutParams(layout);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measure runs first, so children are measured and the measured size is
		// available as the fallback width and height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		try {
			width = getMeasuredWidth();
			height = getMeasuredHeight();
		} catch (Exception e) {
			return;
		}
		try {
			// For example "25h" on a 1920-pixel-tall screen gives 480, and "33.3w" on 1080 gives
			// 359.64, truncated to 359.
			if (wkHeight.endsWith("w")) {
				height = (int) ((screenWidth * Float.parseFloat(wkHeight
						.substring(0, wkHeight.length() - 1))) / 100);
			} else if (wkHeight.endsWith("h")) {
				height = (int) ((screenHeight * Float.parseFloat(wkHeight
						.substring(0, wkHeight.length() - 1))) / 100);
			}
			// Only positive results are written, so a 0 screen size or "0w" keeps the XML height.
			// The write goes into the layout params, which take effect on the parent's next layout
			// pass rather than this measurement. Null params throw and are swallowed.
			if (height > 0) {
				this.getLayoutParams().height = height;
			}
		} catch (Exception e) {

		}
		try {
			// Same conversion as the height, applied to wkWidth and written to the width param
			// when positive.
			if (wkWidth.endsWith("w")) {
				width = (int) ((screenWidth * Float.parseFloat(wkWidth
						.substring(0, wkWidth.length() - 1))) / 100);
			} else if (wkWidth.endsWith("h")) {
				width = (int) ((screenHeight * Float.parseFloat(wkWidth
						.substring(0, wkWidth.length() - 1))) / 100);
			}
			if (width > 0) {
				this.getLayoutParams().width = width;
			}
		} catch (Exception e) {

		}
		// Margins are recomputed on every measure pass, so they follow the cached screen size
		// rather than any margins set elsewhere in code.
		refreshMargins();
		// Falls back to the full screen size when no positive size came from either the
		// measurement or the percentages. This matters only if the override below runs.
		if (width <= 0) {
			width = (int) screenWidth;
		}
		if (height <= 0) {
			height = (int) screenHeight;
		}
		// A length over 1 needs at least one digit plus a suffix. If either wkWidth or wkHeight
		// qualifies, both measured dimensions are replaced, and the dimension without a percentage
		// keeps the superclass or fallback value. Children keep the sizes they were measured with
		// under the original specs.
		if (wkWidth != null && wkWidth.length() > 1) {
			setMeasuredDimension(width, height);
		} else if (wkHeight != null && wkHeight.length() > 1) {
			setMeasuredDimension(width, height);
		}
		// Starting from the current padding means any side with no percentage keeps whatever
		// padding it already had.
		int pL = getPaddingLeft();
		int pR = getPaddingRight();
		int pT = getPaddingTop();
		int pB = getPaddingBottom();
		try {
			// The shorthand is applied before the four per-side blocks so a per-side value
			// overrides it. For example "2w" on 1080 gives 21 on all sides until a side value
			// replaces it.
			if (wkPadding.endsWith("w")) {
				pL = pR = pT = pB = (int) ((screenWidth * Float
						.parseFloat(wkPadding.substring(0,
								wkPadding.length() - 1))) / 100);
			} else if (wkPadding.endsWith("h")) {
				pL = pR = pT = pB = (int) ((screenHeight * Float
						.parseFloat(wkPadding.substring(0,
								wkPadding.length() - 1))) / 100);
			}
		} catch (Exception e) {

		}
		try {
			// A top value with neither suffix falls through both branches and leaves pT unchanged.
			if (wkPaddingTop.endsWith("w")) {
				pT = (int) ((screenWidth * Float.parseFloat(wkPaddingTop
						.substring(0, wkPaddingTop.length() - 1))) / 100);
			} else if (wkPaddingTop.endsWith("h")) {
				pT = (int) ((screenHeight * Float.parseFloat(wkPaddingTop
						.substring(0, wkPaddingTop.length() - 1))) / 100);
			}
		} catch (Exception e) {

		}
		try {
			// Each side has its own try, so a null or unparsable bottom value does not cancel the
			// sides that follow.
			if (wkPaddingBottom.endsWith("w")) {
				pB = (int) ((screenWidth * Float.parseFloat(wkPaddingBottom
						.substring(0, wkPaddingBottom.length() - 1))) / 100);
			} else if (wkPaddingBottom.endsWith("h")) {
				pB = (int) ((screenHeight * Float.parseFloat(wkPaddingBottom
						.substring(0, wkPaddingBottom.length() - 1))) / 100);
			}
		} catch (Exception e) {

		}
		try {
			// For example "3h" on 1920 gives a left padding of 57 (57.6 truncated).
			if (wkPaddingLeft.endsWith("w")) {
				pL = (int) ((screenWidth * Float.parseFloat(wkPaddingLeft
						.substring(0, wkPaddingLeft.length() - 1))) / 100);
			} else if (wkPaddingLeft.endsWith("h")) {
				pL = (int) ((screenHeight * Float.parseFloat(wkPaddingLeft
						.substring(0, wkPaddingLeft.length() - 1))) / 100);
			}
		} catch (Exception e) {

		}
		try {
			// The right side is converted last, against the same cached screen size as the other
			// sides.
			if (wkPaddingRight.endsWith("w")) {
				pR = (int) ((screenWidth * Float.parseFloat(wkPaddingRight
						.substring(0, wkPaddingRight.length() - 1))) / 100);
			} else if (wkPaddingRight.endsWith("h")) {
				pR = (int) ((screenHeight * Float.parseFloat(wkPaddingRight
						.substring(0, wkPaddingRight.length() - 1))) / 100);
			}
		} catch (Exception e) {

		}
		// Applied on every measure pass with the final values. For a view with no wk attributes
		// this writes back the unchanged existing padding.
		setPadding(pL, pT, pR, pB);
	}
}
