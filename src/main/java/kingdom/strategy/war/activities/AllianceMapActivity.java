/*
 * Shows a minimap of the game world. It requests "map/minimap" with a GET, parses the reply into
 * AllianceMapDto, then shows the cities of one trade road or of one of the first three alliances.
 * The fields dto, displayingRoadId and displayingAllianceOrder are shared by all handlers. At most
 * one road or one alliance is highlighted at a time, and each selection clears the minimap before
 * it redraws. City labels, the player's own places and the alliance markers all turn map
 * coordinates into positions with the same (256 ± coordinate) / 513 scaling.
 */
package kingdom.strategy.war.activities;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkLinearLayout;
import kingdom.strategy.war.customViews.WkRelativeLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceMapDto;
import kingdom.strategy.war.dtos.AllianceMapDto.AllianceMapPlace;
import kingdom.strategy.war.dtos.AllianceMapDto.City;
import kingdom.strategy.war.dtos.AllianceMapDto.MiniMapPlace;
import kingdom.strategy.war.dtos.AllianceMapDto.MinimapAlliance;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.json.JSONObject;

public class AllianceMapActivity extends BaseActivity {	
	private VolleyResponseListener mapViewEqualsListener;	
	private AllianceMapDto dto;
	private WkTextView ironRoadButton, goldRoadButton, silkRoadButton, 
	pearlRoadButton, royalRoadButton, spiceRoadButton, othersButton;
	private WkTextView allianceNames[], allianceCityCounts[];
	private WkRelativeLayout minimap;
	/**
	 * NONE and -1 mean nothing is selected. Picking a road resets the alliance to -1, and picking
	 * an alliance resets the road to NONE.
	 */
	private int displayingRoadId= NONE, displayingAllianceOrder= -1;
	/**
	 * Road ids are used as switch cases and are turned into dto.tradeRoads keys by getRoadString.
	 */
	private final static int NONE= 0, 
	IRON_ROAD = 1,
	GOLD_ROAD = 2,
	SILK_ROAD = 3,
	PEARL_ROAD = 4,
	ROYAL_ROAD = 5, 
	SPICE_ROAD = 6,
	OTHERS = 7;
	/**
	 * These are the keys looked up in dto.tradeRoads, one per road id.
	 */
	private static final String IRON_ROAD_STRING = "iron road",
			GOLD_ROAD_STRING = "gold road",
			ROYAL_ROAD_STRING = "royal road",
			PEARL_ROAD_STRING = "pearl road",
			SILK_ROAD_STRING = "silk road",
			SPICE_ROAD_STRING = "spice road",
			OTHERS_STRING = "others";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alliancemap);
		addHeader("MINIMAP");

		mapViewEqualsListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);

				if (isSessionExpired) {
					finish();
					return;
				}				
				// An unparsable reply or one without tradeRoads closes the screen, because every
				// road click reads dto.tradeRoads.
				dto = (AllianceMapDto) JsonUtil.getObject(AllianceMapDto.class, response.toString());
				if (dto == null || dto.tradeRoads == null) {
					finish();
					return;
				}
				try {
					// Any exception thrown while drawing is dropped, so the alliance names and the
					// first road are still set up.
					drawUserPlaces();
				} catch (Exception e) {}
				setAllianceNames();				
				Random rand= new Random(); 
				// nextInt(5) gives 0..4, so roadId is 1..5 (iron through royal); spice and others
				// are never picked at start.
				int roadId= rand.nextInt(5) + 1;
				// displayingRoadId is still NONE here, so the click is not ignored. It clears the
				// places drawn just above and draws them again over the road's cities.
				onTraderoadNameClicked(roadId);
			}
		};
		
		
		minimap= (WkRelativeLayout)findViewById(R.id.minimap);
		ironRoadButton= (WkTextView)findViewById(R.id.textView1);
		goldRoadButton= (WkTextView)findViewById(R.id.textView2);
		silkRoadButton= (WkTextView)findViewById(R.id.textView3);
		pearlRoadButton= (WkTextView)findViewById(R.id.textView4);
		royalRoadButton= (WkTextView)findViewById(R.id.textView5);
		spiceRoadButton= (WkTextView)findViewById(R.id.textView6);
		othersButton= (WkTextView)findViewById(R.id.textView15);

		// Each label carries a fixed city count rather than one taken from dto.
		ironRoadButton.setText("Iron" + " (7)");
		goldRoadButton.setText("Gold" + " (7)");
		silkRoadButton.setText("Silk" + " (7)");
		pearlRoadButton.setText("Pearl" + " (7)");
		royalRoadButton.setText("Royal" + " (7)");
		spiceRoadButton.setText("Spice" + " (7)");
		othersButton.setText(LanguageUtil.getValue(database.db,"label.other", 
				getString(R.string.other))+ " (4)");
		
		// There are three slots, one for each of the first three alliances in dto.alliances.
		allianceNames= new WkTextView[3];
		allianceCityCounts= new WkTextView[3];


		allianceNames[0]= (WkTextView)findViewById(R.id.textView7);
		allianceNames[1]= (WkTextView)findViewById(R.id.textView8);
		allianceNames[2]= (WkTextView)findViewById(R.id.textView9);

		allianceCityCounts[0]= (WkTextView)findViewById(R.id.textView10);
		allianceCityCounts[1]= (WkTextView)findViewById(R.id.textView11);
		allianceCityCounts[2]= (WkTextView)findViewById(R.id.textView12);

		((WkTextView)findViewById(R.id.textView13)).setText(LanguageUtil.getValue(
			database.db,"label.traderoads", getString(R.string.trade_roads)).toUpperCase(
				getResources().getConfiguration().locale));

		((WkTextView)findViewById(R.id.textView14)).setText(LanguageUtil.getValue(
			database.db,"label.alliances", getString(R.string.alliances)).toUpperCase(
				getResources().getConfiguration().locale)+" - "+ LanguageUtil.getValue(
					database.db,"label.cities", getString(R.string.cities)).toUpperCase(
						getResources().getConfiguration().locale));

		ironRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onTraderoadNameClicked(IRON_ROAD);				
			}
		});

		goldRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				onTraderoadNameClicked(GOLD_ROAD);						
			}
		});

		silkRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				onTraderoadNameClicked(SILK_ROAD);						
			}
		});

		pearlRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				onTraderoadNameClicked(PEARL_ROAD);						
			}
		});

		royalRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onTraderoadNameClicked(ROYAL_ROAD);						
			}
		});

		spiceRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onTraderoadNameClicked(SPICE_ROAD);						
			}
		});
		
		othersButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onTraderoadNameClicked(OTHERS);
			}
		});
		
		// Sent last, after the views and click listeners exist that the response handler uses.
		startVolleyRequest(Request.Method.GET, null,
				"map/minimap", mapViewEqualsListener);
	}

	private void setAllianceNames() {
		if(dto.alliances == null || dto.alliances.size() <= 0) return;
		

		// Stops at three alliances. With fewer, the unused slots keep their layout text and get no
		// click listener.
		for(int i=0; i < dto.alliances.size() && i != 3; i++) {
			allianceNames[i].setText(dto.alliances.get(i).name);
			allianceCityCounts[i].setText( dto.alliances.get(i).city_count+" ");
			// The index is copied into a final local so each listener opens its own alliance.
			final int pos= i;
			allianceNames[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAllianceNameClicked(dto.alliances.get(pos).name, pos);
				}
			});
		}
	}

	/**
	 * The first switch clears the road shown now (displayingRoadId, not id), so this must run
	 * before displayingRoadId is updated. NONE matches no case in the second switch, so passing it
	 * only clears.
	 */
	private void setRoadNameBackground(int id) {
		switch(displayingRoadId) {
		case IRON_ROAD:
			ironRoadButton.setBackgroundResource(0);
			break;
		case GOLD_ROAD:
			goldRoadButton.setBackgroundResource(0);
			break;
		case SILK_ROAD:
			silkRoadButton.setBackgroundResource(0);
			break;
		case PEARL_ROAD:
			pearlRoadButton.setBackgroundResource(0);
			break;
		case ROYAL_ROAD:
			royalRoadButton.setBackgroundResource(0);
			break;
		case SPICE_ROAD:
			spiceRoadButton.setBackgroundResource(0);
			break;
		case OTHERS:
			othersButton.setBackgroundResource(0);
		}
		switch(id) {
		case IRON_ROAD:
			ironRoadButton.setBackgroundResource(R.drawable.wrapper_small);
			break;
		case GOLD_ROAD:
			goldRoadButton.setBackgroundResource(R.drawable.wrapper_small);
			break;
		case SILK_ROAD:
			silkRoadButton.setBackgroundResource(R.drawable.wrapper_small);
			break;
		case PEARL_ROAD:
			pearlRoadButton.setBackgroundResource(R.drawable.wrapper_small);
			break;
		case ROYAL_ROAD:
			royalRoadButton.setBackgroundResource(R.drawable.wrapper_small);
			break;
		case SPICE_ROAD:
			spiceRoadButton.setBackgroundResource(R.drawable.wrapper_small);
			break;
		case OTHERS:
			othersButton.setBackgroundResource(R.drawable.wrapper_small);
		}
	}

	private void setAllianceNameBackground(int id) {
		// A negative id clears all three alliance labels.
		if(id < 0) {			
			for(int i= 0; i<3; i++)
				allianceNames[i].setBackgroundResource(0);
		} else {
			// Only the previous highlight is cleared, so this must run before
			// displayingAllianceOrder changes.
			if(displayingAllianceOrder != -1)
				allianceNames[displayingAllianceOrder].setBackgroundResource(0);
			allianceNames[id].setBackgroundResource(R.drawable.wrapper_small);
		}		
	}
	
	private void onTraderoadNameClicked(int id) {
		// Tapping the road already shown does nothing.
		if(id == displayingRoadId) return;
		setAllianceNameBackground(-1);
		displayingAllianceOrder= -1;
		setRoadNameBackground(id);						
		displayingRoadId= id;
		minimap.removeAllViews();						
		String key= getRoadString(id);
		// If the road has no entry, the road stays marked as shown but the minimap stays empty,
		// without the player's own places.
		if(dto.tradeRoads.get(key) == null) return;
		addCitiesToMinimap(dto.tradeRoads.get(key));						
		drawUserPlaces();		
	}


	private void addCitiesToMinimap(Map<String, AllianceMapPlace> map) {
		if(map == null) return;
		Iterator<String> iterator= map.keySet().iterator();		
		while(iterator.hasNext()) {
			String name= iterator.next();			
			AllianceMapPlace place= map.get(name);
			TextView cityName= new TextView(this);
			// A city is shown in green when any city in the player's miniMapPlaces has the same
			// name, otherwise in white.
			boolean mycity= false;
			if(dto.miniMapPlaces != null) {
				Collection<MiniMapPlace> minimaps= dto.miniMapPlaces.values();
				Iterator<MiniMapPlace> it= minimaps.iterator();			
				while(it.hasNext()) {
					MiniMapPlace mymap= it.next();
					if(mymap.cities != null) {
						for(City cit : mymap.cities) {
							if(cit.name.equals(name)) {
								mycity= true;
								// The break leaves only the inner loop; the remaining places are
								// still scanned, which does not change the result.
								break;
							}																					
						}
					} 
				}
			}
			Point screenSize= ScreenUtil.getScreenSize(this);
			RelativeLayout.LayoutParams param= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The label box is 18% of the screen width and 5% of the screen height.
			param.width= (int)(screenSize.x * .18);
			param.height= (int)(screenSize.y * .05);
			// map coordinates run from -256 to 256 and are scaled onto 90% of the screen width
			param.setMargins((int)((float)(screenSize.x * .9) * ((256.0 + Integer.parseInt(place.x))/513.0) - screenSize.x * .08 ),
					(int)((float)(screenSize.x * .9) * ((256.0 - Integer.parseInt(place.y))/513.0) + screenSize.y * .0), 0, 0);
			cityName.setLayoutParams(param);
			cityName.setTextAppearance(this, R.style.CountdownTextStyle);
			if(!ScreenUtil.isScreenNormal(this))
				cityName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"));
			else cityName.setTypeface(null, Typeface.BOLD);

			if(name.contains(" ")) {
				// A name with a space is cut one character past the first space and ends with a
				// dot, e.g. "New Town" becomes "New T.".
				name= name.substring(0, name.indexOf(' ') + 2) + ".";
			}
			
			// On screens that are not small, a second line holds the morale with a "%" in front.
			if(!ScreenUtil.isScreenSmall(this))
				name += "\n%"+ place.morale;
			cityName.setText(name);
			
			if(!mycity)			
				cityName.setTextColor(getResources().getColor(R.color.white));
			else 
				cityName.setTextColor(getResources().getColor(R.color.green_1));
			cityName.setGravity(Gravity.CENTER);
			minimap.addView(cityName);
		}		
	}

	private void onAllianceNameClicked(String name, int order) {
		// Clears the road highlight first, so the alliance view replaces any road view.
		setRoadNameBackground(NONE);						
		displayingRoadId= NONE;
		setAllianceNameBackground(order);
		displayingAllianceOrder= order;
		minimap.removeAllViews();						
		addCitiesToMinimap(dto.alliances.get(order).cities);
		// The alliance's cities are drawn last, so their red markers sit above the labels and the
		// player's own places.
		drawUserPlaces();
		drawDisplayingAlliancePlaces(dto.alliances.get(order));
	}

	private void drawDisplayingAlliancePlaces(MinimapAlliance alliance) {
		if(alliance == null) return;
		if(alliance.cities != null && alliance.cities.size() > 0) {
			WkLinearLayout cityLayer;
			Collection<AllianceMapPlace> col= alliance.cities.values();
			Iterator<AllianceMapPlace> iterator= col.iterator();
			while(iterator.hasNext()) {
				cityLayer= new WkLinearLayout(this);
				AllianceMapPlace p= iterator.next();
				cityLayer.wkWidth= "2.5w";
				cityLayer.wkHeight= "2.5w";
				cityLayer.setBackgroundResource(R.drawable.icon_ct_red);
				// Uses the same scaling as the labels, but on a 0..90 range given as a "w" string.
				// For x = 0: 256/513 * 90 ≈ 44.91, minus 0.4 gives about 44.51. The offsets move
				// the 2.5-unit marker back by part of its size.
				cityLayer.wkMarginLeft= ((256.0 + Integer.parseInt(p.x))/513.0) * 90 - 0.4 +"w";
				cityLayer.wkMarginTop= ((256.0 - Integer.parseInt(p.y))/513.0) * 90 - 0.5 +"w";
				minimap.addView(cityLayer);
			}
		}
	}

	private void drawUserPlaces() {
		if(dto == null || dto.miniMapPlaces == null) return;
		Collection<MiniMapPlace> values= dto.miniMapPlaces.values();
		Iterator<MiniMapPlace> it= values.iterator();
			while(it.hasNext()) {
				MiniMapPlace place= it.next();
				// Null entries in miniMapPlaces are skipped.
				if(place == null) continue;
				WkLinearLayout colonyLayer;
				// Colonies are drawn first as 1.5-unit blue squares offset by 0.25, so the center
				// and city icons added later are drawn above them.
				if(place.colonies != null) {
					for(City p : place.colonies) {
						colonyLayer= new WkLinearLayout(this);
						colonyLayer.wkWidth= "1.5w";
						colonyLayer.wkHeight= "1.5w";
						colonyLayer.setBackgroundResource(android.R.color.holo_blue_light);
						colonyLayer.wkMarginLeft= ((256.0 + Integer.parseInt(p.x))/513.0) * 90 - 0.25 +"w";
						colonyLayer.wkMarginTop= ((256.0 - Integer.parseInt(p.y))/513.0) * 90 - 0.25 +"w";
						minimap.addView(colonyLayer);
					}
				}
				
				// Every place gets a center marker. It reads place.center.x and .y, so center must
				// be present for each place.
				WkLinearLayout cityLayer= new WkLinearLayout(this);
				cityLayer.wkWidth= "2.5w";
				cityLayer.wkHeight= "2.5w";
				cityLayer.setBackgroundResource(R.drawable.icon_ck);
				cityLayer.wkMarginLeft= ((256.0 + Integer.parseInt(place.center.x))/513.0) * 90 - 0.4 +"w";
				cityLayer.wkMarginTop= ((256.0 - Integer.parseInt(place.center.y))/513.0) * 90 - 0.5 +"w";
				minimap.addView(cityLayer);
				
				// A place without a city list still shows its colonies and its center.
				if(place.cities == null) continue;
				for(City c : place.cities) {
					WkLinearLayout colonyLayer1= new WkLinearLayout(this);
					colonyLayer1.wkWidth= "2.5w";
					colonyLayer1.wkHeight= "2.5w";
					colonyLayer1.setBackgroundResource(R.drawable.icon_ct);
					colonyLayer1.wkMarginLeft= ((256.0 + Integer.parseInt(c.x))/513.0) * 90 - 0.4 +"w";
					colonyLayer1.wkMarginTop= ((256.0 - Integer.parseInt(c.y))/513.0) * 90 - 0.5 +"w";
					minimap.addView(colonyLayer1);
				}
			}
	}

	/**
	 * Turns a road id into its tradeRoads key. NONE or any unknown id gives null.
	 */
	private String getRoadString(int id) {
		switch(id) {
		case IRON_ROAD:
			return IRON_ROAD_STRING;
		case GOLD_ROAD:
				return GOLD_ROAD_STRING;
		case SILK_ROAD:
				return SILK_ROAD_STRING;
		case PEARL_ROAD:
				return PEARL_ROAD_STRING;
		case ROYAL_ROAD:
				return ROYAL_ROAD_STRING;
		case SPICE_ROAD:
				return SPICE_ROAD_STRING;
		case OTHERS:
			return OTHERS_STRING; 
		}
		return null;
	}
					
	/**
	 * These overrides do nothing on this screen; the minimap reply is handled by
	 * mapViewEqualsListener.
	 */
	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object obj, WkService service) {
	}	
}
