/*
 * Keeps a grid of map tiles, each cached in the activity's mapTiles under a key of the form "i_j",
 * and shows a window of them whose bounds are clamped to -256..256 on each axis, while tiles
 * outside the window are dismissed. Converts between tile coordinates and pixel positions using 76
 * dp tiles, with the origin shifted by 256 and the y axis flipped. For a point off screen,
 * computes the screen edge, the spot on that edge and the angle toward it, then moves a rotated
 * distance marker there. Also hands out view ids from a shared atomic counter.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.MapActivity;
import kingdom.strategy.war.activities.MapActivity2;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.MapTileView;
import kingdom.strategy.war.dtos.MapDto;

public class MapUtil {

	/**
	 * Returns the tile cached under "i_j" (for example i=3, j=-2 gives "3_-2"), creating and
	 * storing one when absent, so repeated calls for the same cell reuse one view. If the lookup
	 * throws, the catch builds a new tile and overwrites the key. An exception raised inside the
	 * catch reaches the caller.
	 */
	public static MapTileView addMapTileView(int i, int j,Context context) {


		MapTileView kingdomTileView = null;
		try {
			kingdomTileView = ((MapActivity) context).mapTiles
					.get(i + "_" + j);
			if (kingdomTileView == null) {
				kingdomTileView = new MapTileView(i, j, context);
				((MapActivity) context).mapTiles.put(i + "_" + j,
						kingdomTileView);
			}

		} catch (Exception e) {

			kingdomTileView = new MapTileView(i, j, context);
			((MapActivity) context).mapTiles.put(i + "_" + j, kingdomTileView);
		}
		return kingdomTileView;
	}

	/**
	 * Same lookup-or-create steps as addMapTileView, but the tiles are cached in MapActivity2.
	 */
	public static MapTileView addMapTileView2(int i, int j,Context context) {


		MapTileView kingdomTileView = null;
		try {
			kingdomTileView = ((MapActivity2) context).mapTiles
					.get(i + "_" + j);
			if (kingdomTileView == null) {
				kingdomTileView = new MapTileView(i, j, context);
				((MapActivity2) context).mapTiles.put(i + "_" + j,
						kingdomTileView);
			}

		} catch (Exception e) {

			kingdomTileView = new MapTileView(i, j, context);
			((MapActivity2) context).mapTiles.put(i + "_" + j, kingdomTileView);
		}
		return kingdomTileView;
	}

	/**
	 * The key comes from i and j, not from the DTO. initWithDto runs on every path through the
	 * try, so a reused tile is refreshed with the new data, and a freshly built one is initialised
	 * as well. The catch path builds from the DTO but skips initWithDto.
	 */
	public static MapTileView addMapTileView(int i, int j,MapDto.MapData mapDto,Context context) {


		MapTileView kingdomTileView = null;
		try {
			kingdomTileView = ((MapActivity) context).mapTiles
					.get(i + "_" + j);
			if (kingdomTileView == null) {
				kingdomTileView = new MapTileView(mapDto,context);
				((MapActivity) context).mapTiles.put(i + "_" + j,
						kingdomTileView);
			}
			kingdomTileView.initWithDto(mapDto);

		} catch (Exception e) {

			kingdomTileView = new MapTileView(mapDto,context);
			((MapActivity) context).mapTiles.put(i + "_" + j, kingdomTileView);
		}
		return kingdomTileView;
	}

	/**
	 * MapActivity2 counterpart of the DTO overload above, with the same cache key and refresh
	 * rules.
	 */
	public static MapTileView addMapTileView2(int i, int j,MapDto.MapData mapDto,Context context) {


		MapTileView kingdomTileView = null;
		try {
			kingdomTileView = ((MapActivity2) context).mapTiles
					.get(i + "_" + j);
			if (kingdomTileView == null) {
				kingdomTileView = new MapTileView(mapDto,context);
				((MapActivity2) context).mapTiles.put(i + "_" + j,
						kingdomTileView);
			}
			kingdomTileView.initWithDto(mapDto);

		} catch (Exception e) {

			kingdomTileView = new MapTileView(mapDto,context);
			((MapActivity2) context).mapTiles.put(i + "_" + j, kingdomTileView);
		}
		return kingdomTileView;
	}
	/**
	 * Runs the same steps as showMap below, also on MapActivity, and returns its result the same
	 * way.
	 */
	public static boolean showMap2(int startX, int endX, int startY,
			   int endY,Context context,Canvas canvas) {
		boolean b=true;

		int offSetX = (endX - startX) / 3;
		int offsetStartX = startX + offSetX;
		int offsetEndX = endX - offSetX;
		int offSetY = (endY - startY) / 3;
		int offsetStartY = startY + offSetY;
		int offsetEndY = endY - offSetY;
		if(startX<=-256){
			startX=-256;
			offsetStartX=-256;
		}
		if(startY<=-256){
			startY=-256;
			offsetStartY=-256;
		}
		if(endX>=256){
			endX=256;
			offsetEndX=256;
		}
		if(endY>=256){
			endY=256;
			offsetEndY=256;
		}

		MapActivity tmp=(MapActivity)context;
		for (MapTileView map : tmp.mapTiles.values()) {
			if (map.x < startX || map.x > endX) {
				map.dismiss();
			}
			if (map.y < startY || map.y > endY) {
				map.dismiss();
			}
		}
		for (int i = startX; i <= endX; i++) {
			for (int j = startY; j <= endY; j++) {

				MapTileView mapTileView = addMapTileView(i, j,context);
				if (!mapTileView.show()) {
					if (i <= offsetEndX && i >= offsetStartX && j <= offsetEndY
						&& j >= offsetStartY) {
						b = false;
					}
				}
			}
		}
		View tmpView = new ImageView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ScreenUtil.dpToPx(76,context), ScreenUtil.dpToPx(76,context));
		int mapX=(MapActivity.guideX+256) * 76;
		int mapY=(-MapActivity.guideY+256) * 76;
		rlp.setMargins(ScreenUtil.dpToPx(mapX,context), ScreenUtil.dpToPx(mapY,context), 0,
				0);
		tmpView.setLayoutParams(rlp);
		tmpView.setId(R.id.guide1);
		tmpView.setBackgroundResource(android.R.color.transparent);
		tmp.map.addView(tmpView);
		return b;
	}
	/**
	 * Next id that generateViewId hands out. It starts at 1 and is shared by all callers through
	 * compare-and-set.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Returns false when any tile inside the central third of the window fails to show, and true
	 * otherwise. It also places a transparent anchor view on the guide tile.
	 */
	public static boolean showMap(int startX, int endX, int startY,
			int endY,Context context) {
		boolean b=true;

		// The inner band is the window shrunk by a third of its span on each side, using
		// truncating integer division. For example, startX=-10 and endX=20 give offSetX=10, so the
		// band runs from 0 to 10. The band is computed before clamping, so it comes from the
		// requested range.
		int offSetX = (endX - startX) / 3;
		int offsetStartX = startX + offSetX;
		int offsetEndX = endX - offSetX;
		int offSetY = (endY - startY) / 3;
		int offsetStartY = startY + offSetY;
		int offsetEndY = endY - offSetY;
		// Clamps the window to the map's -256..256 extent. When an edge is clamped, the matching
		// band edge moves to the map border too, so near the borders the band reaches the edge of
		// the map.
		if(startX<=-256){
			startX=-256;
			offsetStartX=-256;
		}
		if(startY<=-256){
			startY=-256;
			offsetStartY=-256;
		}
		if(endX>=256){
			endX=256;
			offsetEndX=256;
		}
		if(endY>=256){
			endY=256;
			offsetEndY=256;
		}

		MapActivity tmp=(MapActivity)context;
		// Tiles outside the window are dismissed but stay in mapTiles, so scrolling back reuses
		// them. A tile outside on both axes gets dismiss called twice.
		for (MapTileView map : tmp.mapTiles.values()) {
			if (map.x < startX || map.x > endX) {
				map.dismiss();
			}
			if (map.y < startY || map.y > endY) {
				map.dismiss();
			}
		}
		// Both ranges are inclusive: a fully clamped window covers 513 by 513 cells. A tile is
		// fetched or created for every cell, and show() returning false only matters inside the
		// inner band.
		for (int i = startX; i <= endX; i++) {
			for (int j = startY; j <= endY; j++) {

				MapTileView mapTileView = addMapTileView(i, j,context);
				if (!mapTileView.show()) {
					if (i <= offsetEndX && i >= offsetStartX && j <= offsetEndY
						&& j >= offsetStartY) {
						b = false;
					}
				}
			}
		}
		// A new anchor view is added on every call. Its margin is the guide tile's grid position
		// times 76 dp, with guideY negated so larger y sits higher. For example, guideX=0 gives
		// 256*76 = 19456 dp.
		View tmpView = new ImageView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ScreenUtil.dpToPx(76,context), ScreenUtil.dpToPx(76,context));
		int mapX=(MapActivity.guideX+256) * 76;
		int mapY=(-MapActivity.guideY+256) * 76;
		rlp.setMargins(ScreenUtil.dpToPx(mapX,context), ScreenUtil.dpToPx(mapY,context), 0,
				0);
		tmpView.setLayoutParams(rlp);
		tmpView.setId(R.id.guide1);
		tmpView.setBackgroundResource(android.R.color.transparent);
		tmp.map.addView(tmpView);
		return b;
	}

	/**
	 * Converts a tile coordinate to the pixel centre of that tile. The list starts as [0,0] so
	 * that set() works, and that value is returned if anything throws. Example: x=0, y=1 becomes
	 * 256 and 255, so the centre is 256.5*76 = 19494 dp by 255.5*76 = 19418 dp, each then turned
	 * into pixels.
	 */
	public static List<Integer> getCoordinatesInPixels(int x,int y,Context context) {
		List<Integer> center=new ArrayList<Integer>();
		center.add(0);
		center.add(0);
		try{
			y=y*(-1);
			x=x+256;
			y=y+256;
			double centerCoordidateX=( x+0.5)*76;
			int intCenterCoordidateX=(int)Math.round(centerCoordidateX);
			double centerCoordidateY=(y+0.5)*76;
			int intCenterCoordidateY=(int)Math.round(centerCoordidateY);
			center.set(0,ScreenUtil.dpToPx(intCenterCoordidateX,context));
			center.set(1,ScreenUtil.dpToPx(intCenterCoordidateY,context));
		}
		catch (Exception e){

		}


		return center;
	}
	/**
	 * Inverse of getCoordinatesInPixels: pixel position to tile coordinate. The division is
	 * between ints, so it truncates before floor is applied. Example at a density where 76 dp is
	 * 76 px: x=19494 gives 256-256 = 0, and y=19418 gives 256-255 = 1. If anything throws, such as
	 * a zero tile size, the error is logged and null is returned.
	 */
	public static List<Integer> getCoordinatesInUnits(int x,int y,Context context) {
		List<Integer> center=new ArrayList<Integer>();

		try{
			int tmpX=(int)Math.floor(x/ScreenUtil.dpToPx(76,context))-256;
			int tmpY=256-(int)Math.floor(y/ScreenUtil.dpToPx(76,context));
			center.add(tmpX);
			center.add(tmpY);
		}
		catch (Exception e){
			Log.e("getCoordinates hata",e.getMessage(),e);
			return  null;

		}


		return center;
	}




	/**
	 * x,y is a tile and baseX,baseY is a pixel point, and MapActivity.p's x and y are used as the
	 * visible width and height. Returns [distance in tiles, edge number, position along that edge
	 * in pixels, angle in radians], or null on failure. This is the list that setDistancePlace
	 * reads.
	 */
	public static List<Double> measureToBase(int x,int y, int baseX,int baseY,Context context ){

		List<Double> list=new ArrayList<Double>();
		try{
			List<Integer> kingdomPositionList=getCoordinatesInPixels(x,y,context);
			double distanceX=kingdomPositionList.get(0)-baseX;
			double distanceY=kingdomPositionList.get(1)-baseY;
			double topLeftAngle=Math.atan2(MapActivity.p.y, MapActivity.p.x);
			double topRightAngle=Math.atan2(MapActivity.p.y, -MapActivity.p.x);
			double bottomLeftAngle=-topRightAngle;
			double bottomRightAngle=-topLeftAngle;
			double a=Math.atan2(distanceY,distanceX);
			double distance=0D;
			// screen edge of the marker: 0 top, 1 left, 2 bottom, 3 right
			int placeNumber=0;
			// Branches are tested in order, and the first match wins. Example: with p=(1080,1920),
			// distanceX=1000 and distanceY=0 give a=0. The corner angles are about ±1.058 and
			// ±2.083, so the first two tests fail and a<topLeftAngle picks edge 3.
			if(a>topRightAngle||a<bottomLeftAngle)
				placeNumber=1;
			else if(a<bottomRightAngle&&a>bottomLeftAngle)
				placeNumber=0;

			else if(a<topLeftAngle||a<bottomRightAngle)
				placeNumber=3;

			else
				placeNumber=2;
			double distanceX2=Math.abs(distanceX);
			double distanceY2=Math.abs(distanceY);
			// A target within half the width and half the height of the base counts as on screen,
			// and its distance is 0.
			if((distanceX2<(MapActivity.p.x/2)&&distanceY2<MapActivity.p.y/2)){
				distance=0D;

			}
			else{
				double tileSize=ScreenUtil.dpToPx(76,context);
				// Converts the pixel offsets to tiles before taking the Euclidean length, then
				// rounds. For the example above at 76 px per tile, 1000/76 is about 13.16, giving
				// 13.
				distance=Math.round(Math.sqrt((distanceX/tileSize)*(distanceX/tileSize)+(distanceY/tileSize)*(distanceY/tileSize)));
			}

			double place = 0;


			// Intersects the ray at angle a with the chosen edge. Top and bottom give a horizontal
			// pixel and left and right a vertical one, both measured from the centre. In the
			// example, edge 3 gives 540*tan(0)+960 = 960, the middle of the right edge.
			if (placeNumber == 0) {
				place=-((MapActivity.p.y/2)/(Math.tan(a)))
						+(MapActivity.p.x/2);
			} else	if (placeNumber == 2) {
				place=(MapActivity.p.y/2)
						/(Math.tan(a)) +(MapActivity.p.x/2);
			} else	if (placeNumber == 1) {
				place=-((MapActivity.p.x/2))
						*(Math.tan(a)) +(MapActivity.p.y/2);
			} else	if (placeNumber == 3) {
				place=(MapActivity.p.x/2)
						*(Math.tan(a)) +(MapActivity.p.y/2);
			}
			list.add(distance);
			list.add((double)placeNumber);
			list.add(place);
			list.add(a);
		}
		catch (Exception e){
			return  null;
		}

		return list;
	};
	/**
	 * Both points are in the same units here. The y difference is taken as baseY-y, and the
	 * offsets are scaled by 2*getScale() only to pick the edge and to test the on-screen box
	 * against the map view's size. The list has the same layout as measureToBase's.
	 */
	public static List<Double> measureToBase2(int x,int y, float baseX,float baseY,MapActivity2 context ){

		List<Double> list=new ArrayList<Double>();
		try{
			double distanceX=(x-baseX);
			double distanceY=(baseY-y);
			double scaledDistanceX=distanceX*2*context.getScale();
			double scaledDistanceY=distanceY*2*context.getScale();
			double topLeftAngle=Math.atan2(context.map.getHeight(), context.map.getWidth());
			double topRightAngle=Math.atan2(context.map.getHeight(), -context.map.getWidth());
			double bottomLeftAngle=-topRightAngle;
			double bottomRightAngle=-topLeftAngle;
			double a=Math.atan2(scaledDistanceY,scaledDistanceX);
			Double distance=0D;
			int placeNumber=0;
			if(a>topRightAngle||a<bottomLeftAngle)
				placeNumber=1;
			else if(a<bottomRightAngle&&a>bottomLeftAngle)
				placeNumber=0;

			else if(a<topLeftAngle||a<bottomRightAngle)
				placeNumber=3;

			else
				placeNumber=2;
			double distanceX2=Math.abs(scaledDistanceX);
			double distanceY2=Math.abs(scaledDistanceY);
			if((distanceX2<(context.map.getWidth()/2)&&distanceY2<context.map.getHeight()/2)){
				distance=0D;

			}
			else{
				// Unlike measureToBase, the distance uses the unscaled offsets and is not rounded
				// or divided by a tile size.
				distance=Math.sqrt((distanceX)*(distanceX)+(distanceY)*(distanceY));
			}

			double place = 0;


			if (placeNumber == 0) {
				place=-((context.map.getHeight()/2)/(Math.tan(a)))
						+(context.map.getWidth()/2);
			} else	if (placeNumber == 2) {
				place=(context.map.getHeight()/2)
						/(Math.tan(a)) +(context.map.getWidth()/2);
			} else	if (placeNumber == 1) {
				place=-((context.map.getWidth()/2))
						*(Math.tan(a)) +(context.map.getHeight()/2);
			} else	if (placeNumber == 3) {
				place=(context.map.getWidth()/2)
						*(Math.tan(a)) +(context.map.getHeight()/2);
			}
			list.add(distance);
			list.add((double)placeNumber);
			list.add(place);
			list.add(a);
		}
		catch (Exception e){
			return  null;
		}

		return list;
	};
	/**
	 * Reads the list from measureToBase: index 1 is the edge, 2 is the spot on that edge and 3 is
	 * the angle. Comparing an element with an int literal unboxes the Double and compares numbers.
	 */
	public static void setDistancePlace(Context context,LinearLayout llDistance,List<Double> baseDetailsList,WkTextView tvDistance){
		// setRotation and the pivot setters need API 11. Older or Kindle devices take the
		// fallback, which places the marker without rotating it.
		if (android.os.Build.VERSION.SDK_INT>= 11 && !AccountUtil.isDeviceKindle(context)) {

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) llDistance.getLayoutParams();
			ScreenUtil.dpToPx(38,context);

			// The layout params object is reused between calls, so all four parent rules are
			// cleared first. Otherwise an earlier edge's alignment would stay and conflict with
			// the new one.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM ,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP ,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT ,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,0);
			if (baseDetailsList.get(1) == 0) {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
				double left = baseDetailsList.get(2);
				// On the top and bottom edges the label is turned 180 degrees when the spot lies
				// at or left of the centre, so it still reads after the marker rotates.
				if(baseDetailsList.get(2).doubleValue()>MapActivity.p.x/2){
					tvDistance.setRotation(0);
				}
				else{
					tvDistance.setRotation(180);
				}
				llDistance.setRotation(0);
				// Shifts left by the marker's width so its right end lands on the spot, for
				// example 960-200 = 760. The negative top margin of half its height centres it on
				// the edge.
				left=left-llDistance.getWidth();
				rlp.setMargins((int) left, -llDistance.getHeight()/2, 0, 0);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				// Pivoting at the right middle makes the rotation swing the marker around the
				// point on the edge.
				llDistance.setPivotX(llDistance.getWidth());

				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);

			}

			else if (baseDetailsList.get(1) == 1) {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				double top = baseDetailsList.get(2);
				tvDistance.setRotation(180);
				llDistance.setRotation(0);

				// The negative left margin of the full width puts the right end, where the pivot
				// is, at the left edge. The top margin centres the marker on the spot.
				rlp.setMargins(-llDistance.getWidth(), (int) (top-(llDistance.getHeight()/2)), 0, -llDistance.getHeight()/2);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());
				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);



			} else if (baseDetailsList.get(1) == 2) {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				double left = baseDetailsList.get(2);
				if(baseDetailsList.get(2).doubleValue()>MapActivity.p.x/2){
					tvDistance.setRotation(0);
				}
				else{
					tvDistance.setRotation(180);
				}
				llDistance.setRotation(0);

				rlp.setMargins((int) (left-llDistance.getWidth()), 0, 0, -llDistance.getHeight()/2);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());

				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);
			} else {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				double top = (double) baseDetailsList.get(2);
				tvDistance.setRotation(0);
				llDistance.setRotation(0);

				rlp.setMargins(llDistance.getWidth(), (int) (top-(llDistance.getHeight()/2)), 0,-llDistance.getHeight()/2);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());

				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);

			}
			llDistance.setLayoutParams(rlp );
		}
		else{
			setDistancePlaceForSmallDevices(context,llDistance,baseDetailsList,tvDistance);
		}
	}

	/**
	 * Same placement as setDistancePlace, but it reads the list from measureToBase2. The threshold
	 * for turning the label is half the map view's width.
	 */
	public static void setDistancePlace2(MapActivity2 context,LinearLayout llDistance,List<Double> baseDetailsList,WkTextView tvDistance){
		if (android.os.Build.VERSION.SDK_INT>= 11 && !AccountUtil.isDeviceKindle(context)) {

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) llDistance.getLayoutParams();


			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM ,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP ,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT ,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,0);
			if (baseDetailsList.get(1) == 0) {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
				double left = baseDetailsList.get(2);
				if(baseDetailsList.get(2).doubleValue()>context.map.getWidth()/2){
					tvDistance.setRotation(0);
				}
				else{
					tvDistance.setRotation(180);
				}
				llDistance.setRotation(0);
				left=left-llDistance.getWidth();
				rlp.setMargins((int) left, -llDistance.getHeight()/2, 0, 0);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());

				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);

			}

			else if (baseDetailsList.get(1) == 1) {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				double top = baseDetailsList.get(2);
				tvDistance.setRotation(180);
				llDistance.setRotation(0);

				rlp.setMargins(-llDistance.getWidth(), (int) (top-(llDistance.getHeight()/2)), 0, -llDistance.getHeight()/2);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());
				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);



			} else if (baseDetailsList.get(1) == 2) {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				double left = baseDetailsList.get(2);
				if(baseDetailsList.get(2).doubleValue()>context.map.getWidth()/2){
					tvDistance.setRotation(0);
				}
				else{
					tvDistance.setRotation(180);
				}
				llDistance.setRotation(0);

				rlp.setMargins((int) (left-llDistance.getWidth()), 0, 0, -llDistance.getHeight()/2);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());

				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);
			} else {

				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				double top = (double) baseDetailsList.get(2);
				tvDistance.setRotation(0);
				llDistance.setRotation(0);

				rlp.setMargins(llDistance.getWidth(), (int) (top-(llDistance.getHeight()/2)), 0,-llDistance.getHeight()/2);
				float angle= (float) Math.toDegrees(baseDetailsList.get(3));
				llDistance.setPivotX(llDistance.getWidth());

				llDistance.setPivotY(llDistance.getHeight() / 2);
				llDistance.setRotation(angle);

			}
			llDistance.setLayoutParams(rlp );
		}
		else{
			setDistancePlaceForSmallDevices(context,llDistance,baseDetailsList,tvDistance);
		}
	}

	/**
	 * Places the marker without rotation on a plain black background. On the top and bottom edges
	 * the left margin is clamped at 0, so a spot near the left side keeps the marker on screen.
	 */
	public static void setDistancePlaceForSmallDevices(Context context,LinearLayout llDistance,List<Double> baseDetailsList,WkTextView tvDistance){

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) llDistance.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM ,0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP ,0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT ,0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,0);
		// Clears any drawable background before the colour is set.
		llDistance.setBackgroundResource(0);
		llDistance.setBackgroundColor(context.getResources().getColor(R.color.black));
		if (baseDetailsList.get(1) == 0) {

			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			double left = baseDetailsList.get(2);

			left=left-llDistance.getWidth();
			// Example: spot 50 with width 200 gives -150, which is clamped to 0.
			if(left<0)left=0;
			rlp.setMargins((int) left, 0, 0, 0);

		}

		else if (baseDetailsList.get(1) == 1) {

			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			// The spot is used directly as the top margin. The negative bottom margin of the full
			// height keeps the margins from squeezing the marker near the bottom.
			rlp.setMargins(0, baseDetailsList.get(2).intValue(), 0, -llDistance.getHeight());

		} else if (baseDetailsList.get(1) == 2) {

			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			double left = baseDetailsList.get(2);

			left=left-llDistance.getWidth();

			if(left<0)left=0;
			rlp.setMargins((int) left, 0, 0, 0);

		} else {

			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			double top = baseDetailsList.get(2);
			rlp.setMargins(( llDistance.getWidth()), (int) (top), 0,  -llDistance.getHeight());

		}
		llDistance.setLayoutParams(rlp );
	};


	/**
	 * Returns the current counter value and advances it without locking. If another thread changes
	 * the counter between get and compareAndSet, the loop retries. Values stay within
	 * 1..0x00FFFFFF: after 0x00FFFFFF is handed out, the next call returns 1.
	 */
	public static int generateViewId() {
		while (true) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

}
