/*
 * Parses a market building's state from a JSON object into plain fields. These cover the
 * building's own values, an optional running job, the unit now in production, the list of
 * producible units, and per-unit limits and details. initializeWithJSON fills everything, and the
 * lookup methods read the units list and unit_details map it builds, so they depend on it having
 * run. Parsing follows a fixed order: max_prods is keyed by the types of the parsed units, and
 * unit_details is keyed by max_prods.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketDto extends BaseDto{
	public Integer age;
	public Integer defence_bonus;
	public String capacity;
	public String description;
	public String building_name;
	public Integer time_left;
	public String complete_now_cost;
	public Ongoing ongoing;
	public Unit ongoing_unit;
	public List<Unit> units;
	/**
	 * Maps each parsed unit's type to its string in the JSON "max_prods" object; it stays null
	 * when that object is absent.
	 */
	public HashMap<String,String> max_prods;
	/**
	 * Holds details only for types that are keys of max_prods and also have an object under
	 * "unit_details".
	 */
	public HashMap<String,UnitDetail> unit_details;
	
	/**
	 * Filled only from the "ongoing" object; keys missing there get the opt defaults, "" for
	 * strings and 0 for numbers.
	 */
	public class Ongoing{
		public String id;
		public String place_id;
		public String type;
		public Long start;
		public Integer duration;
		public Integer count;
		public String upgrade;
	}
	
	/**
	 * The type field read by getUnit is inherited, and the parser sets it only for entries of the
	 * units list.
	 */
	public class Unit extends BaseAdapterDto{
		public Integer _start_level;
		@SerializedName("class")
		public String _class;
		public Integer age_point_multiplier;
		public Integer armor;
		public Integer army_count;
		public HashMap<String,Integer> cost;
		public Integer count;
		public Integer importance;
		public String information;
		public Integer level;
		public Integer maxlevel;
		public Integer maxnumber;
		public Long place_id;
		public String production_feature;
		public String purpose;
		public String screenname;
		public Integer start_count;
		public String subclass;
		public Long user_id;
		public HashMap<String,Integer> upgrade_values;
	}
	
	public class UnitDetail{
		public String age_name;
		public Integer age_no;
		public String production_time;
		public Integer upgrade_time;
		public HashMap<String,String> skills_0;
		public HashMap<String,String> skills_1;
		public HashMap<String,Integer> upgrade_cost;
	}

	public HashMap<String, UnitDetail> getUnits(int tab) {
		HashMap<String,UnitDetail> units = new HashMap<String,UnitDetail>();

		return units;
	}

	/**
	 * Linear scan that returns the first unit whose type matches, or null on no match. With
	 * duplicate types, later ones are never returned. Throws NullPointerException while units is
	 * null, which is the case until a non-empty "units" array has been parsed.
	 */
	public Unit getUnit(String key) {
		for (Unit u: units){
			if (u.type.equals(key)){
				return u;
			}
		}
		return null;
	}

	/**
	 * Returns null for an unknown type. Throws NullPointerException while unit_details is null,
	 * which happens unless both "max_prods" and "unit_details" were present.
	 */
	public UnitDetail getUnitDeatil(String unitType) {
		return unit_details.get(unitType);
	}

	public void initializeWithJSON(JSONObject json){
		super.initializeBaseWithJSON(json);

		// Age falls back to 1 when absent; the other integers fall back to 0 and the strings to
		// "".
		age = json.optInt("age",1);
		defence_bonus = json.optInt("defence_bonus");
		capacity = json.optString("capacity");
		description = json.optString("description");
		building_name = json.optString("building_name");
		time_left = json.optInt("time_left");
		complete_now_cost = json.optString("complete_now_cost");


		// When "ongoing" is absent, the field is not cleared, so a value from an earlier call is
		// kept.
		JSONObject ongoingObject = json.optJSONObject("ongoing");
		if (ongoingObject!=null){
			Ongoing o = new Ongoing();
			o.id = ongoingObject.optString("id");
			o.place_id = ongoingObject.optString("place_id");
			o.type = ongoingObject.optString("type");
			o.start = ongoingObject.optLong("start");
			o.duration = ongoingObject.optInt("duration");
			o.count = ongoingObject.optInt("count");
			o.upgrade = ongoingObject.optString("upgrade");

			ongoing = o;
		}

		JSONObject ongoingUnitObject = json.optJSONObject("ongoing_unit");
		if (ongoingUnitObject!=null){
			// Reads the same keys as each list entry below, apart from type.
			Unit u = new Unit();

			u._start_level = ongoingUnitObject.optInt("_start_level");
			u.age_point_multiplier = ongoingUnitObject.optInt("age_point_multiplier");
			u.armor = ongoingUnitObject.optInt("armor");
			u.army_count = ongoingUnitObject.optInt("army_count");
			u._class = ongoingUnitObject.optString("class");
			u.count = ongoingUnitObject.optInt("count");
			u.importance = ongoingUnitObject.optInt("importance");
			u.information = ongoingUnitObject.optString("information");
			u.level = ongoingUnitObject.optInt("level");
			u.maxlevel = ongoingUnitObject.optInt("maxlevel");
			u.place_id = ongoingUnitObject.optLong("place_id");
			u.production_feature = ongoingUnitObject.optString("production_feature");
			u.purpose = ongoingUnitObject.optString("purpose");
			u.screenname = ongoingUnitObject.optString("screenname");
			u.start_count = ongoingUnitObject.optInt("start_count");
			u.subclass = ongoingUnitObject.optString("subclass");
			u.user_id = ongoingUnitObject.optLong("user_id");

			JSONObject costObject = ongoingUnitObject.optJSONObject("cost");
			if (costObject!=null){
				// The cost map always holds the same four keys, with 0 for any resource missing
				// from the JSON. For example, {"gold":50} gives diamond 0, gold 50, food 0, wood
				// 0.
				u.cost = new HashMap<String,Integer>();
				u.cost.put("diamond",costObject.optInt("diamond"));
				u.cost.put("gold",costObject.optInt("gold"));
				u.cost.put("food",costObject.optInt("food"));
				u.cost.put("wood",costObject.optInt("wood"));
			}

			ongoing_unit = u;
		}

		JSONArray unitsArray = json.optJSONArray("units");
		// A missing or empty array leaves units as it was, which is null on a first call.
		if (unitsArray!=null && unitsArray.length()>0){
			units = new ArrayList<MarketDto.Unit>();
			for (int i=0; i<unitsArray.length(); i++){
				JSONObject o = unitsArray.optJSONObject(i);
				if (o!=null){
					Unit u = new Unit();

					u._start_level = o.optInt("_start_level");
					u.age_point_multiplier = o.optInt("age_point_multiplier");
					u.armor = o.optInt("armor");
					u.army_count = o.optInt("army_count");
					u._class = o.optString("class");
					u.count = o.optInt("count");
					u.importance = o.optInt("importance");
					u.information = o.optString("information");
					u.level = o.optInt("level");
					u.maxlevel = o.optInt("maxlevel");
					u.place_id = o.optLong("place_id");
					u.production_feature = o.optString("production_feature");
					u.purpose = o.optString("purpose");
					u.screenname = o.optString("screenname");
					u.start_count = o.optInt("start_count");
					u.subclass = o.optString("subclass");
					u.user_id = o.optLong("user_id");
					u.type = o.optString("type");

					JSONObject costObject = o.optJSONObject("cost");
					if (costObject!=null){
						u.cost = new HashMap<String,Integer>();

						u.cost.put("diamond",costObject.optInt("diamond"));
						u.cost.put("gold",costObject.optInt("gold"));
						u.cost.put("food",costObject.optInt("food"));
						u.cost.put("wood",costObject.optInt("wood"));
					}

					units.add(u);
				}
			}
		}

		JSONObject maxProdsObject = json.optJSONObject("max_prods");
		if (maxProdsObject!=null) {
			max_prods = new HashMap<String, String>();

			// Keys come from the parsed units, not from the JSON object. For units of types "a"
			// and "b" with {"a":"5"}, the result is {"a":"5","b":""}, because optString returns ""
			// for a missing key. Duplicate types collapse to one entry.
			for (Unit u : units != null ? units : new ArrayList<Unit>()){
				max_prods.put(u.type,maxProdsObject.optString(u.type));
			}
		}

		JSONObject unitDetailsObject = json.optJSONObject("unit_details");
		// Needs max_prods, so unit_details is skipped whenever "max_prods" was absent, even if
		// "unit_details" is present.
		if (unitDetailsObject!=null && max_prods!=null){
			unit_details = new HashMap<>();

			for (String key:max_prods.keySet()){
				JSONObject unitDetailObject = unitDetailsObject.optJSONObject(key);
				if (unitDetailObject!=null){
					UnitDetail u = new UnitDetail();

					u.age_name = unitDetailObject.optString("age_name");
					u.age_no = unitDetailObject.optInt("age_no");
					u.production_time = unitDetailObject.optString("production_time");
					u.upgrade_time = unitDetailObject.optInt("upgrade_time");

					u.upgrade_cost = new HashMap<>();
					JSONObject upgradeCostObject = unitDetailObject.optJSONObject("upgrade_cost");
					// Gold is always stored, as 0 when "upgrade_cost" or its gold value is
					// missing.
					u.upgrade_cost.put("gold",upgradeCostObject!=null ? upgradeCostObject.optInt("gold") : 0);

					JSONObject skills0Object = unitDetailObject.optJSONObject("skills_0");
					if (skills0Object!=null){
						u.skills_0 = new HashMap<>();
						// Only the skill under key "1" is copied; other keys in the JSON object
						// are dropped.
						u.skills_0.put("1",skills0Object.optString("1"));
					}

					JSONObject skills1Object = unitDetailObject.optJSONObject("skills_1");
					if (skills1Object!=null){
						u.skills_1 = new HashMap<>();
						u.skills_1.put("1",skills1Object.optString("1"));
					}

					unit_details.put(key,u);
				}
			}
		}
	}
}
