/*
 * Represents one map tile at (x, y) with its image key, class string, owner and diplomacy data,
 * and renders it in two ways. show() builds Android Views and adds them to MapActivity's layout at
 * a position derived from the tile coordinate; dismiss() removes them. draw() paints onto a
 * Canvas: the tile, up to three action symbols, a bandit or owner label and a fading guide
 * rectangle. It uses bitmaps preloaded on MapActivity2 and that activity's centre tile. Data comes
 * from MapDto.MapData, either through the constructor or through initWithDto when a tile is
 * reused.
 */
package kingdom.strategy.war.ds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.MapActivity;
import kingdom.strategy.war.activities.MapActivity2;
import kingdom.strategy.war.customViews.MapView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.MapDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;

public class MapTileView {

	/**
	 * Stored as short; constructors cast from int, so values outside -32768 to 32767 wrap around.
	 */
	public short x;
	public short y;

	public String img;// map_em_0
	public View image;
	public WkTextView text = null;
	public String cls; // 10_10 s horse_0 ->boþ em cn_1 cn_2 cn_3... ct cl la
	public String age;
	public String dip;
	public Long pid;
	public String name;
	public String act;
	public int isCampaign;
	public Context context;

	public MapTileView(int x, int y,Context context) {
		super();
		this.x = (short) x;
		this.y = (short) y;
		this.context = context;
	}

	/**
	 * Copies the data fields but not image or text, so the copy has no views until show() is
	 * called on it.
	 */
	public MapTileView(MapTileView m) {
		x = m.x;
		y = m.y;
		img = m.img;
		name = m.name;
		cls = m.cls;
		dip = m.dip;
		pid = m.pid;
		age = m.age;
		act = m.act;
		isCampaign = m.isCampaign;
		context = m.context;
	}

	/**
	 * Reads the coordinates from the last space-separated token of cls. For example, "cn_1 10_-5"
	 * gives x=10 and y=-5. A null cls, or a last token without "_", throws.
	 */
	public MapTileView(MapDto.MapData m,Context context) {
		super();
		img = m.img;
		name = m.img;
		cls = m.cls;
		dip = m.dip;
		pid = m.pid;
		act = m.act;
		isCampaign = m.isCampaign;
		age = m.age;
		String[] xy = cls.split(" ");
		xy = xy[xy.length-1].split("_");
		x = (short) Integer.parseInt(xy[0]);
		y = (short) Integer.parseInt(xy[1]);
		this.context = context;
	}

	/**
	 * Keeps x, y and any existing views. A later show() swaps the tile image, but an already built
	 * owner label keeps its old text and colours.
	 */
	public void initWithDto(MapDto.MapData m) {
		img = m.img;
		name = m.img;
		cls = m.cls;
		dip = m.dip;
		pid = m.pid;
		age = m.age;
		act = m.act;
		isCampaign = m.isCampaign;
	}

	/**
	 * Detaches both views and drops the references, so the next show() builds fresh ones.
	 */
	public void dismiss() {
		if (image != null) {
			ViewGroup parentView = (ViewGroup) image.getParent();
			if (parentView != null) {
				parentView.removeView(image);
			}
			image = null;
		}
		if (text != null) {
			ViewGroup parentView = (ViewGroup) text.getParent();
			if (parentView != null) {
				parentView.removeView(text);
			}
			text = null;
		}
	}

	
	/**
	 * show image,text and action image
	 * @return return false if map is empty
	 */
	public boolean show() {
		// Shifts the origin and flips y, so a larger y sits higher on screen. For example, x=3 and
		// y=10 give ax=259 and ay=246.
		int zeroX = 256;
		int zeroY = -256;
		int ax = x + zeroX;
		int ay = (y * -1) + -zeroY;

		if (image == null) {
			image = new View(context);
			
			// A missing key falls back to the empty tile "em_0" and is stored, so later calls
			// reuse it.
			if (img == null) {
				img = "em_0";
			}

			int id = 0;
            // Castle tiles pick a drawable by level: img "cn" with age "3" becomes "map_cn_lvl3".
            // getIdentifier returns 0 for an unknown name, and setBackgroundResource(0) leaves no
            // background.
            if(img.equals("cn")) {
                id = context.getResources().getIdentifier("drawable/" + "map_cn_lvl" + age, null, context.getPackageName());
            } else {
                id = context.getResources().getIdentifier("drawable/" + "map_" + img, null, context.getPackageName());
            }
			image.setBackgroundResource(id);
			// Each tile is 76 dp square, and its margins are ax*76 and ay*76 dp, so neighbouring
			// tiles sit edge to edge.
			int pix = 76;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(pix,context),ScreenUtil.dpToPx(pix,context));
			layoutParams.setMargins(ScreenUtil.dpToPx(ax * pix,context), ScreenUtil.dpToPx(ay * pix,context), 0, 0);
			image.setLayoutParams(layoutParams);
			((MapActivity) context).map.addView(image);
		} else {
			// change image resource
			int id = 0;
            if(img.equals("cn")) {
                id = context.getResources().getIdentifier("drawable/" + "map_cn_lvl" + age, null, context.getPackageName());
            } else {
                id = context.getResources().getIdentifier("drawable/" + "map_" + img, null, context.getPackageName());
            }
			image.setBackgroundResource(id);
		}

		// show text
		if (cls != null && (cls.startsWith("cn") || cls.startsWith("ct") || cls.startsWith("cl"))) {
			// The label is built only once; later show() calls do not change its text or colours.
			if (text == null) {
				text = new WkTextView(context);
				text.setText(MapDto.getOwnerName(this));
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(76,context),RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// The label's top sits at ay+0.8 tiles, so it overlaps the bottom fifth of the
				// tile.
				layoutParams.setMargins(ScreenUtil.dpToPx(ax * 76,context), ScreenUtil.dpToPx((int)((ay+0.8)*76),context), 0, 0);
				text.setLayoutParams(layoutParams);
				// Own tiles ("ow") get the normal background and bold text. Allies ("alli") get
				// green with black bold text. All other tiles get the foreign background in
				// regular weight.
				if(dip != null && (dip.equals("ow") || dip.equals("alli"))){
					if(dip.equals("ow"))
                        text.setBackgroundColor(context.getResources().getColor(R.color.map_text_background));
					else{
						text.setBackgroundColor(context.getResources().getColor(R.color.green_1));
						text.setTextColor(context.getResources().getColor(R.color.black));
					}
					text.setTypeface(null, Typeface.BOLD);
				} else{
                    text.setBackgroundColor(context.getResources().getColor(R.color.map_text_background_foreign));
				}
				text.setWkGravity(Gravity.CENTER); 
				((MapActivity) context).map.addView(text);
			}
		}
		
		// The image is added either way; the return value only reflects whether cls holds any
		// text.
		if(cls != null && cls.length() >= 1)
			return true;
		else
			return false;
	}

	/**
	 * Maps a drawable-style name to a bitmap preloaded on the activity. Any name not listed
	 * returns null.
	 */
	private Bitmap getBitmap(String tileName,MapActivity2 activity){
		if(tileName.equals("map_center"))
			return activity.map_center;
		else if(tileName.equals("map_city"))
			return activity.map_city;
		else if(tileName.equals("map_cl"))
			return activity.map_cl;
		else if(tileName.equals("map_cn"))
			return activity.map_cn;
		else if(tileName.equals("map_cn1"))
			return activity.map_cn1;
		else if(tileName.equals("map_cn2"))
			return activity.map_cn2;
		else if(tileName.equals("map_cn3"))
			return activity.map_cn3;
		else if(tileName.equals("map_cn4"))
			return activity.map_cn4;
		else if(tileName.equals("map_cn5"))
			return activity.map_cn5;
		else if(tileName.equals("map_colony"))
			return activity.map_colony;
		else if(tileName.equals("map_ct"))
			return activity.map_ct;
		else if(tileName.equals("map_default"))
			return activity.map_default;
		else if(tileName.equals("map_em_0"))
			return activity.map_em_0;
		else if(tileName.equals("map_em_1"))
			return activity.map_em_1;
		else if(tileName.equals("map_em_2"))
			return activity.map_em_2;
		else if(tileName.equals("map_em_3"))
			return activity.map_em_3;
		else if(tileName.equals("map_em_4"))
			return activity.map_em_4;		
		else if(tileName.equals("map_em_5"))
			return activity.map_em_5;
		else if(tileName.equals("map_em_6"))
			return activity.map_em_6;
		else if(tileName.equals("map_em_7"))
			return activity.map_em_7;
		else if(tileName.equals("map_fo"))
			return activity.map_fo;
		else if(tileName.equals("map_la"))
			return activity.map_la;
		else if(tileName.equals("map_mo"))
			return activity.map_mo;
		else if(tileName.equals("map_ur"))
			return activity.map_ur;
		else if(tileName.equals("map_cam"))
			return activity.map_cam;
		return null;
	}
	

	/**
	 * num is a 1-based flag position from getIndexOfOne; -1 or any value outside 1 to 5 gives
	 * null, and then no symbol is drawn.
	 */
	private Bitmap getBitmapAttack(int num,MapActivity2 activity){
		switch(num){
		case 1: return activity.map_symbolAttack1;
		case 2: return activity.map_symbolAttack2;
		case 3: return activity.map_symbolAttack3;
		case 4: return activity.map_symbolAttack4;
		case 5: return activity.map_symbolAttack5;
		default: return null;
		}
	}
	/**
	 * Positions are relative to the activity's centre tile (cunitX, cunitY). Each tile is
	 * 2*bitmapSize pixels square, and the centre tile's top-left corner is half the map size minus
	 * bitmapSize. For example, with bitmapSize 50 and a 1000x800 map, sX=450 and sY=350. The tile
	 * at (cunitX+1, cunitY+1) then has its left edge at 550 and its top edge at 250.
	 */
	public void draw(Canvas c, MapActivity2 activity,int bitmapSize) {
		// Missing data is recorded in the static MapView.missedMapData flag rather than aborting
		// the draw.
		if (img == null) {
			MapView.missedMapData = true;
			img = "em_0";
		}
		if (cls == null) {
			MapView.missedMapData = true;
		}

        String name;
        // Unlike show(), the name here has no "_lvl" part: img "cn" with age "2" becomes
        // "map_cn2". Campaign tiles always use "map_cam".
        if(img.equals("cn")) {
            name = "map_cn" + age;
        } else {
            name="map_"+img;
        }
        if(isCampaign == 1){
            name = "map_cam";
        }

		Bitmap b = getBitmap(name,activity);

		int activityWidth = activity.map.getWidth();
		int activityHeight = activity.map.getHeight();
		
		// start position
		int sX = -(bitmapSize) + (activityWidth / 2 );
		int sY = -(bitmapSize) + (activityHeight / 2 );
		
		//draw map bitmap
		c.drawBitmap(b,null, new RectF(sX +bitmapSize*2 * (x - activity.cunitX),
                        (sY - bitmapSize * 2 * (y - activity.cunitY)),
                        sX +bitmapSize*2 * (x - activity.cunitX) + bitmapSize*2,
                        (sY - bitmapSize * 2 * (y - activity.cunitY)) + bitmapSize*2
                ), null);


		//draw map attack symbols
		if(act != null){                                     
			// The first three set flags in act choose the symbols, which are drawn left to right
			// in a strip across the top third of the tile, each about 0.66*bitmapSize wide. For
			// example, act "01011" yields symbols 2, 4 and 5.
			Bitmap b1 = getBitmapAttack(getIndexOfOne(1,act), activity);
			Bitmap b2 = getBitmapAttack(getIndexOfOne(2,act), activity);
			Bitmap b3 = getBitmapAttack(getIndexOfOne(3,act), activity);
			if(b1 != null){
				c.drawBitmap(b1,null, new RectF(sX +(bitmapSize*2) * (x - activity.cunitX),
						(sY - (bitmapSize*2) * (y - activity.cunitY)),
                        (int)(sX +(bitmapSize*2) * (x - activity.cunitX) + bitmapSize*0.66f),
                        (int)((sY - (bitmapSize*2) * (y - activity.cunitY)) + bitmapSize*0.66f)
                        ), null);				
			}
			if(b2 != null){
				c.drawBitmap(b2,null, new RectF((int)(sX +(bitmapSize*2) * (x - activity.cunitX) + bitmapSize*0.66f),
                        (sY - (bitmapSize*2) * (y - activity.cunitY)),
                        (int)(sX +(bitmapSize*2) * (x - activity.cunitX) + bitmapSize*1.33f),
                        (int)((sY - (bitmapSize*2) * (y - activity.cunitY)) + bitmapSize*0.66f)
                ), null);
			}
			if(b3 != null){
				c.drawBitmap(b3,null, new RectF((int)(sX +(bitmapSize*2) * (x - activity.cunitX) + bitmapSize*1.33f),
                        (sY - (bitmapSize*2) * (y - activity.cunitY)),
                        sX +(bitmapSize*2) * (x - activity.cunitX) + bitmapSize*2,
                        (int)((sY - (bitmapSize*2) * (y - activity.cunitY)) + bitmapSize*0.66f)
                ), null);
			}
		}

		//draw label above bandits
		if (isCampaign > 0){
            String banditText = LanguageUtil.getValue(activity.database.db, "label.bandits", "Bandits");
			Paint p = new Paint();
            p.setStrokeWidth(0.0f);
            p.setColor(context.getResources().getColor(R.color.map_text_background_foreign));

			// The band spans 1.8*bitmapSize, centred on the tile with 0.1*bitmapSize left free on
			// each side. Vertically it runs from 0.8 to 1.0 of the tile height.
			c.drawRect((int)(bitmapSize*2f*(x - activity.cunitX)) + (-bitmapSize*0.9f + activityWidth / 2),
            		(float)((sY - (int)(bitmapSize*2f*(y - activity.cunitY))) + bitmapSize*1.6),
            		activityWidth / 2 + (int)(bitmapSize*2f*(x - activity.cunitX)) + bitmapSize*0.9f,
            		sY - (int)(bitmapSize*2f*(y - activity.cunitY)) + bitmapSize*2,
                    p);
			
			p.setColor(Color.WHITE);
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            float textSize = bitmapSize*0.21f;
            p.setTextSize(textSize);
            float textWidth = p.measureText(banditText);
            float maxWidth = (bitmapSize * 1.8f);
            // Only text longer than 12 characters is cut. The result is then treated as exactly
            // band-wide, so it starts at the band's left edge.
            if(textWidth > maxWidth) {
                int endIndex = 0;
                if(banditText.length() < 12) {
                    endIndex = banditText.length();
                } else {
                    endIndex = 12;
                }
                banditText = banditText.substring(0,endIndex);
                textWidth = maxWidth;
            }
            // calculate center point
            float space = maxWidth - textWidth;
            // Adds half of the spare width to the band's left edge to centre the text. For
            // example, a 90 px band with 60 px of text gives a 15 px inset.
            float widthAdd = (space / 2f);
            if(widthAdd < 0) widthAdd = 0;
			c.drawText(banditText, widthAdd - bitmapSize*0.9f + activityWidth / 2 + (int)(bitmapSize*2f*(x - activity.cunitX)),
                            (float)((sY - (int)(bitmapSize*2f*(y - activity.cunitY))) + bitmapSize*1.88),
                            p);
		}

		
		//draw guiding rect
		if(isCampaign > 0 && activity.map.guideCounter == -1){
			Paint p = new Paint();
			if(activity.map.campaignCounter > -1 && (x ==  MapActivity2.campaignX && y == MapActivity2.campaignY) ){
				p.setColor(context.getResources().getColor(R.color.red_1));
				p.setAlpha(25+(activity.map.campaignCounter * 8));
				c.drawRect(sX+(bitmapSize*2 * (x - activity.cunitX)) , 
						sY-(bitmapSize*2 * (y - activity.cunitY)),
						sX+(bitmapSize*2 * (x - activity.cunitX)) +(bitmapSize*2),
						sY-(bitmapSize*2 * (y - activity.cunitY)) + (bitmapSize*2), p);
				
			}
		}

		//draw owner name above castle/city
		if(cls != null && (cls.startsWith("cn") || cls.startsWith("ct") || cls.startsWith("cl")) ){
			int textColor = Color.WHITE;
			String txt = MapDto.getOwnerName(this);
			// draw text back ground
			Paint p = new Paint(); 
			p.setStrokeWidth(0.0f);
			if(dip != null && (dip.equals("ow") || dip.equals("alli"))){
				if(!dip.equals("ow")){
					//ally
					p.setColor(context.getResources().getColor(R.color.green_1));
					textColor = Color.BLACK;
				}else{
					//ow
					p.setColor(context.getResources().getColor(R.color.map_text_background));

				}
			}else{
				//foreign
				p.setColor(context.getResources().getColor(R.color.map_text_background_foreign));
			}
			
			c.drawRect((int)(bitmapSize*2f*(x - activity.cunitX)) + (-bitmapSize*0.9f + activityWidth / 2), 
						(float)((sY - (int)(bitmapSize*2f*(y - activity.cunitY))) + bitmapSize*1.6),
					
						activityWidth / 2 + (int)(bitmapSize*2f*(x - activity.cunitX)) + bitmapSize*0.9f,
						sY - (int)(bitmapSize*2f*(y - activity.cunitY)) + bitmapSize*2,
					p);
			p.setColor(Color.WHITE);
			// draw name to rectangle back ground
			p.setColor(textColor);
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            float textSize = bitmapSize*0.21f;
            p.setTextSize(textSize);
            p.setAntiAlias(true);
            float textWidth = p.measureText(txt);
            float maxWidth = (bitmapSize * 1.8f);
            if(textWidth > maxWidth) {
                int endIndex = 0;
                if(txt.length() < 12) {
                    endIndex = txt.length();
                } else {
                    endIndex = 12;
                }
                txt = txt.substring(0,endIndex);
                textWidth = maxWidth;
            }
            // calculate center point
            float space = maxWidth - textWidth;
            float widthAdd = (space / 2f);
            if(widthAdd < 0) widthAdd = 0;
			c.drawText(txt, widthAdd - bitmapSize*0.9f + activityWidth / 2 + (int)(bitmapSize*2f*(x - activity.cunitX)),
							(float)((sY - (int)(bitmapSize*2f*(y - activity.cunitY))) + bitmapSize*1.88), 
							p);
			
			//draw the guiding symbol on city
			if(activity.map.guideCounter > -1 && (x ==  MapActivity2.guideX && y == MapActivity2.guideY) && activity.isNearestPlaceFound){
				p.setColor(context.getResources().getColor(R.color.red_1));
				p.setAlpha(25+(activity.map.guideCounter * 8));
				c.drawRect(sX+(bitmapSize*2 * (x - activity.cunitX)) , 
						sY-(bitmapSize*2 * (y - activity.cunitY)),
						sX+(bitmapSize*2 * (x - activity.cunitX)) +(bitmapSize*2),
						sY-(bitmapSize*2 * (y - activity.cunitY)) + (bitmapSize*2), p);
			
			}
		}


	}



	/**
	 * Returns the 1-based position of the number-th '1' within the first five characters of act,
	 * or -1 when there are fewer. For example, number 2 with "10110" returns 3. A non-empty act
	 * shorter than five characters throws if the count is not reached before its end.
	 */
	public int getIndexOfOne(int number, String act){
		if(act == null || act.length() == 0) return -1;
		int count = -1;
		for(int i = 1; i <= 5; i++){
			if(act.substring(i-1, i).equals("1")){
				number--;
			}
			if(number == 0){
				count = i;
				break;
			}
		}
		return count;
	}

	/**
	 * Builds the name as "map_" + img, without the castle-level naming used by show(). It does
	 * nothing before the first show().
	 */
	public void refresh() {
		//refresh image
		if(image != null){
			int id = context.getResources().getIdentifier("drawable/" + "map_" + img, null, context.getPackageName());
			image.setBackgroundResource(id);
		}
	}

	public void hide() {
		Log.d("image remove","started");	
	}
}
