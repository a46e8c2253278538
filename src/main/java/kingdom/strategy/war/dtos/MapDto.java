/*
 * Parses a map object from org.json by hand. initializeWithJSONObject fills the scalar fields and
 * hands each nested object or array element to the matching inner class's own initializer, and
 * MiniMapPlace in turn uses City. The static helpers split a MapTileView's or MapData's cls on
 * spaces: coordinates come from the last token, an owner name from the second token, and a city or
 * colony name from the first token after its hyphen. Each helper returns null instead of throwing
 * when cls has another shape.
 */
package kingdom.strategy.war.dtos;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kingdom.strategy.war.ds.MapTileView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDto extends BaseDto {
	public Integer										alliance_count;
	public Base											base;
	public CampaignCoordinates							campaign_coordinates;
	public Double										cartography;
	public Integer										center_count;
	public Integer										city_count;
	public String										cl_lang;
	public String										cn_lang;
	public Integer										colony_count;
	public List<Integer>								coordinates;
	public Integer										grid_time;
	public List<MapData>								map_data;
	public Integer										map_height;
	public Integer										map_width;
	public Map<String, MapDto.MiniMapPlace>				miniMapPlaces;
	public Base											place;
	public Integer										users_places_count;

	/**
	 * Missing numbers become 0 through optInt and optLong, and missing strings become empty.
	 * Object and list fields are assigned only when present and non-empty, so on a reused instance
	 * they keep any earlier value.
	 */
	public void initializeWithJSONObject(JSONObject json){
		super.initializeBaseWithJSON(json);

		alliance_count = json.optInt("alliance_count");

		JSONObject baseObject = json.optJSONObject("base");
		if (baseObject != null) {
			Base newBase = new Base();
			newBase.initializeWithJSONObject(baseObject);
			this.base = newBase;
		}

		cartography = json.optDouble("cartography");
		center_count = json.optInt("center_count");
		city_count = json.optInt("city_count");
		cl_lang = json.optString("cl_lang");
		cn_lang = json.optString("cn_lang");
		colony_count = json.optInt("colony_count");

		JSONArray array = json.optJSONArray("coordinates");
		// An empty array leaves coordinates null rather than an empty list. [3, 7] gives [3, 7],
		// and a non-numeric element becomes 0 through optInt.
		if (array != null && array.length() > 0) {
			coordinates = new ArrayList<Integer>();

			for (int i = 0; i < array.length(); i++) {
				coordinates.add(array.optInt(i));
			}
		}

		grid_time = json.optInt("grid_time");

		array = json.optJSONArray("map_data");
		// Every element must be a JSON object. Otherwise optJSONObject returns null, MapData's
		// initializer throws on it, and the rest of this parse is skipped.
		if (array != null && array.length() > 0) {
			map_data = new ArrayList<MapData>();

			for (int i = 0; i < array.length(); i++) {
				MapData mapData = new MapData();
				mapData.initializeWithJSONObject(array.optJSONObject(i));
				map_data.add(mapData);
			}
		}

		map_height = json.optInt("map_height");
		map_width = json.optInt("map_width");

		JSONObject placeObject = json.optJSONObject("place");
		if (placeObject != null) {
			// place reuses the Base type and the same parsing as base.
			Base base = new Base();
			base.initializeWithJSONObject(placeObject);
			this.place = base;
		}

		users_places_count = json.optInt("users_places_count");

		JSONObject miniMapObject = json.optJSONObject("miniMapPlaces");
		// Each key of this JSON object becomes a map key, and its value is parsed by MiniMapPlace.
		// A value that is not an object passes null to that initializer, which then throws.
		if (miniMapObject != null) {
			miniMapPlaces = new HashMap<String, MapDto.MiniMapPlace>();

			Iterator<String> iterator = miniMapObject.keys();

			while (iterator.hasNext()) {
				String s = iterator.next();

				MiniMapPlace miniMapPlace = new MiniMapPlace();
				miniMapPlace.initializeWithJSONObject(miniMapObject.optJSONObject(s));
				miniMapPlaces.put(s, miniMapPlace);
			}
		}

	}

	// the last space-separated part of cls holds the coordinates as "x_y"
	public static List<Integer> getCoordinates(MapTileView view) {
		List<Integer> list = new ArrayList<Integer>();

		// Example: cls "a b 12_34" has the last token "12_34" and gives [12, 34]. Extra pieces
		// such as "1_2_3" are ignored and give [1, 2]. A token with no underscore, or with a
		// non-number, throws; the error is logged and the method returns null.
		try {
			String cls = view.cls;
			String[] parts = cls.split(" ");
			String last = parts[parts.length - 1];
			String[] coords = last.split("_");
			list.add(Integer.parseInt(coords[0]));
			list.add(Integer.parseInt(coords[1]));

			return list;
		} catch (Exception e) {
			Log.d("cls", "" + view.cls);
			Log.e("getCoordinate hata", e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Same parsing as the MapTileView overload, applied to MapData.cls.
	 */
	public static List<Integer> getCoordinates(MapDto.MapData data) {
		List<Integer> list = new ArrayList<Integer>();

		try {
			String cls = data.cls;
			String[] parts = cls.split(" ");
			String last = parts[parts.length - 1];
			String[] coords = last.split("_");
			list.add(Integer.parseInt(coords[0]));
			list.add(Integer.parseInt(coords[1]));

			return list;
		} catch (Exception e) {
			Log.d("cls", "" + data.cls);
			Log.e("getCoordinate hata", e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Returns the second space-separated token, so "a bob 3_4" gives "bob". A null cls, or one
	 * with no space, yields null without logging.
	 */
	public static String getOwnerNameFromCLS(String cls) {
		try {
			String s = cls.split(" ")[1];
			return s;
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Same rule as getOwnerNameFromCLS, read from view.cls.
	 */
	public static String getOwnerName(MapTileView view) {
		try {
			String s = view.cls.split(" ")[1];
			return s;
		} catch (Exception e) {

		}
		return null;
	}

	// the first part of cls has the form "prefix-name"
	public static String getCityName(MapTileView view) {
		// Example: cls "p-Rome x 3_4" has the first token "p-Rome" and returns "Rome".
		// "p-New-York" returns only "New". A first token without a hyphen throws, is logged, and
		// yields null.
		try {
			String cls = view.cls;
			String[] parts = cls.split(" ");
			String first = parts[0];
			String[] nameParts = first.split("-");
			return nameParts[1];
		} catch (Exception e) {
			Log.d("cls", "" + view.cls);
			Log.e("getName hata", e.getMessage(), e);
		}

		return null;
	}
	
	/**
	 * Parses exactly as getCityName does.
	 */
	public static String getColonyName(MapTileView view) {
		try {
			String cls = view.cls;
			String[] parts = cls.split(" ");
			String first = parts[0];
			String[] nameParts = first.split("-");
			return nameParts[1];
		} catch (Exception e) {
			Log.d("cls", "" + view.cls);
			Log.e("getName hata", e.getMessage(), e);
		}

		return null;
	}

	public class CampaignCoordinates {
		public Integer	x;
		public Integer	y;
	}

	public class City {
		public String	name;
		public String	x;
		public String	y;

		/**
		 * All three fields use optString, so a missing key gives an empty string and a number
		 * comes back as its text.
		 */
		public void initializeWithJSONObject(JSONObject json) {
			x = json.optString("x");
			y = json.optString("y");
			name = json.optString("name");
		}
	}

	public class Base {
		public String	alliance_id;
		public Integer	coordinate_x;
		public Integer	coordinate_y;
		public Long		id;
		public String	image_url;
		public String	importance;
		public String	info;
		public Long		last_update;
		public String	name;
		public Integer	type;
		public Long		user_id;

		/**
		 * alliance_id is read as a string, so a numeric value comes back as its text. Missing
		 * numbers give 0 and missing strings give empty.
		 */
		public void initializeWithJSONObject(JSONObject json){
			alliance_id = json.optString("alliance_id");
			coordinate_x = json.optInt("coordinate_x");
			coordinate_y = json.optInt("coordinate_y");
			id = json.optLong("id");
			image_url = json.optString("image_url");;
			importance = json.optString("importance");
			info = json.optString("info");
			name = json.optString("name");
			last_update = json.optLong("last_update");
			type = json.optInt("type");
			user_id = json.optLong("user_id");
		}
	}

	public class MapData {
		public String		act;
		public String		age;
		public String		cls;
		public String		dip;
		public String		img;
		public String		name;
		public Long			pid;
		public int			isCampaign;

		/**
		 * cls is the string the static getCoordinates(MapData) overload splits. pid and the
		 * primitive isCampaign become 0 when absent.
		 */
		public void initializeWithJSONObject(JSONObject json){
			cls = json.optString("cls");
			dip = json.optString("dip");
			img = json.optString("img");
			name = json.optString("name");
			pid = json.optLong("pid");
			age = json.optString("age");
			act = json.optString("act");
			isCampaign = json.optInt("isCampaign");
		}
	}

	public class MiniMapPlace {
		public City			center;
		public List<City>	cities;
		public List<City>	colonies;
		public String		type;

		/**
		 * cities and colonies are built only from non-empty arrays, so either can stay null, and
		 * center stays null when absent. Each array element must be an object, since City's
		 * initializer throws on the null that optJSONObject returns otherwise.
		 */
		public void initializeWithJSONObject(JSONObject json){
			type = json.optString("type");

			JSONArray array = json.optJSONArray("cities");
			if (array != null && array.length() > 0) {
				cities = new ArrayList<MapDto.City>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject elem = array.optJSONObject(i);
					City city = new City();
					city.initializeWithJSONObject(elem);
					cities.add(city);
				}
			}

			JSONObject centerObject = json.optJSONObject("center");
			if (centerObject != null) {
				City centerCity = new City();
				centerCity.initializeWithJSONObject(centerObject);
				center = centerCity;
			}

			array = json.optJSONArray("colonies");
			if (array != null && array.length() > 0) {
				colonies = new ArrayList<MapDto.City>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject elem = array.optJSONObject(i);
					City city = new City();
					city.initializeWithJSONObject(elem);
					colonies.add(city);
				}
			}
		}
	}
}
