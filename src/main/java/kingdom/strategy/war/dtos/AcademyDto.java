/*
 * Parses one academy's JSON into public fields: the superclass reads the base fields, then this
 * class reads scalar fields, an optional ongoing job, an optional unit in production, the unit
 * list, per-type max production values and per-type unit details. initializeWithJSON must run
 * before getUnit or getUnitDeatil, since both read collections that only parsing fills. Parsing
 * order matters: max_prods is keyed by the types found in units, and unit_details only by the keys
 * of max_prods, so a type missing from the units array has neither entry.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcademyDto extends BaseDto
{
	public Integer			age;
	public String			building_name;
	public String			complete_now_cost;
	public Integer			defence_bonus;
	public String			description;
	public Integer			time_left;
	public HashMap<String, String>	max_prods;
	public Ongoing			ongoing;
	public Unit				ongoing_unit;
	public List<Unit>		units;
	public HashMap<String, UnitDetail>	unit_details;

	public HashMap<String, UnitDetail> getUnits(int type)
	{
		HashMap<String, UnitDetail> result = new HashMap<String, UnitDetail>();
		return result;
	}

	/**
	 * Returns the first list unit whose type equals the argument, or null if none matches; units
	 * must be non-null, which needs a non-empty units array at parse time.
	 */
	public Unit getUnit(String type)
	{
		for (Unit unit : units)
		{
			// Only units from the list get a type; ongoing_unit never has one set, so it cannot be
			// found here.
			if (unit.type.equals(type)) { return unit; }
		}
		return null;
	}

	public UnitDetail getUnitDeatil(String type)
	{
		// Gives null for any type without a parsed detail object, and needs unit_details to have
		// been built.
		return unit_details.get(type);
	}

	public void initializeWithJSON(JSONObject jo)
	{
		super.initializeBaseWithJSON(jo);
		
		// Age falls back to 1 when the key is missing or not numeric, while the other optInt reads
		// fall back to 0.
		age = jo.optInt("age", 1);
		defence_bonus = jo.optInt("defence_bonus");
		description = jo.optString("description");
		building_name = jo.optString("building_name");
		time_left = jo.optInt("time_left");
		complete_now_cost = jo.optString("complete_now_cost");
		

		JSONObject jsonObject = null;
		// The same local is reused for ongoing and ongoing_unit; each is left null when its key is
		// absent.
		jsonObject = jo.optJSONObject("ongoing");
		if (jsonObject != null)
		{
			ongoing = new Ongoing();
			ongoing.id = jsonObject.optString("id");
			ongoing.place_id = jsonObject.optString("place_id");
			ongoing.type = jsonObject.optString("type");
			ongoing.start = jsonObject.optLong("start");
			ongoing.duration = jsonObject.optInt("duration");
			ongoing.count = jsonObject.optInt("count");
			ongoing.upgrade = jsonObject.optString("upgrade");
		}

		jsonObject = jo.optJSONObject("ongoing_unit");
		if (jsonObject != null)
		{
			// Reads the same keys as the list units below except type.
			ongoing_unit = new Unit();
			ongoing_unit._start_level = jsonObject.optInt("_start_level");
			ongoing_unit.age_point_multiplier = jsonObject.optInt("age_point_multiplier");
			ongoing_unit.armor = jsonObject.optInt("armor");
			ongoing_unit.army_count = jsonObject.optInt("army_count");
			ongoing_unit.cavalry_attack = jsonObject.optInt("cavalry_attack");
			ongoing_unit._class = jsonObject.optString("class");
			ongoing_unit.count = jsonObject.optInt("count");
			ongoing_unit.importance = jsonObject.optInt("importance");
			ongoing_unit.infantry_attack = jsonObject.optInt("infantry_attack");
			ongoing_unit.information = jsonObject.optString("information");
			ongoing_unit.level = jsonObject.optInt("level");
			ongoing_unit.maxlevel = jsonObject.optInt("maxlevel");
			ongoing_unit.pierce_armor = jsonObject.optInt("pierce_armor");
			ongoing_unit.place_id = jsonObject.optLong("place_id");
			ongoing_unit.production_feature = jsonObject.optString("production_feature");
			ongoing_unit.purpose = jsonObject.optString("purpose");
			ongoing_unit.ranged_attack = jsonObject.optInt("ranged_attack");
			ongoing_unit.screenname = jsonObject.optString("screenname");
			ongoing_unit.start_count = jsonObject.optInt("start_count");
			ongoing_unit.subclass = jsonObject.optString("subclass");
			ongoing_unit.user_id = jsonObject.optLong("user_id");

			JSONObject costJo = jsonObject.optJSONObject("cost");
			if (costJo != null)
			{
				// The cost map always holds the four resource keys, with 0 for any missing one,
				// e.g. {"gold":50} gives diamond 0, gold 50, food 0, wood 0.
				ongoing_unit.cost = new HashMap<String, Integer>();
				ongoing_unit.cost.put("diamond", costJo.optInt("diamond"));
				ongoing_unit.cost.put("gold", costJo.optInt("gold"));
				ongoing_unit.cost.put("food", costJo.optInt("food"));
				ongoing_unit.cost.put("wood", costJo.optInt("wood"));
			}
		}

		JSONArray jsonArray = jo.optJSONArray("units");
		JSONObject jsonObject2 = null;
		// A missing or empty array leaves units null, not an empty list; array entries that are
		// not objects are skipped.
		if (jsonArray != null && jsonArray.length() > 0) {
			units = new ArrayList<Unit>();			
			for (int i = 0; i < jsonArray.length(); i++){
				jsonObject2 = jsonArray.optJSONObject(i);
				if (jsonObject2 != null) {
					Unit unit = new Unit();
					unit._start_level = jsonObject2.optInt("_start_level");
					unit.age_point_multiplier = jsonObject2.optInt("age_point_multiplier");
					unit.armor = jsonObject2.optInt("armor");
					unit.army_count = jsonObject2.optInt("army_count");
					unit.cavalry_attack = jsonObject2.optInt("cavalry_attack");
					unit._class = jsonObject2.optString("class");
					unit.count = jsonObject2.optInt("count");
					unit.importance = jsonObject2.optInt("importance");
					unit.infantry_attack = jsonObject2.optInt("infantry_attack");
					unit.information = jsonObject2.optString("information");
					unit.level = jsonObject2.optInt("level");
					unit.maxlevel = jsonObject2.optInt("maxlevel");
					unit.pierce_armor = jsonObject2.optInt("pierce_armor");
					unit.place_id = jsonObject2.optLong("place_id");
					unit.production_feature = jsonObject2.optString("production_feature");
					unit.purpose = jsonObject2.optString("purpose");
					unit.ranged_attack = jsonObject2.optInt("ranged_attack");
					unit.screenname = jsonObject2.optString("screenname");
					unit.start_count = jsonObject2.optInt("start_count");
					unit.subclass = jsonObject2.optString("subclass");
					unit.user_id = jsonObject2.optLong("user_id");
					unit.type = jsonObject2.optString("type");

					JSONObject costJo = jsonObject2.optJSONObject("cost");
					if (costJo != null)
					{
						unit.cost = new HashMap<String, Integer>();
						unit.cost.put("diamond", costJo.optInt("diamond"));
						unit.cost.put("gold", costJo.optInt("gold"));
						unit.cost.put("food", costJo.optInt("food"));
						unit.cost.put("wood", costJo.optInt("wood"));
					}
					units.add(unit);
				}
			}
		}

		JSONObject jo3 = jo.optJSONObject("max_prods");
		if (jo3 != null) {
			max_prods = new HashMap<String, String>();
			// Keys come from units, not from the JSON object: with unit types A and B and
			// max_prods {"A":"5","C":"7"}, the map becomes A to "5" and B to the optString
			// default, and C is dropped.
			for (Unit unit : units != null ? units : new ArrayList<Unit>()) {
				max_prods.put(unit.type, jo3.optString(unit.type));
			}

		}
		
		JSONObject jo4 = jo.optJSONObject("unit_details");
		// If max_prods was absent, unit_details stays null even when its JSON key is present.
		if (jo4 != null && max_prods != null) {
			unit_details = new HashMap<String, AcademyDto.UnitDetail>();
			for (String type : max_prods.keySet()) {
				JSONObject jo_ud = jo4.optJSONObject(type);
				if (jo_ud != null) {
					UnitDetail ud = new UnitDetail();
					ud.age_name = jo_ud.optString("age_name");
					ud.age_no = jo_ud.optInt("age_no");
					ud.production_time = jo_ud.optString("production_time");
					ud.upgrade_time = jo_ud.optInt("upgrade_time");
					ud.upgrade_cost = new HashMap<String, Integer>();
					// Only gold is copied from upgrade_cost, and each detail object that is
					// present must contain an upgrade_cost object for this chained call to
					// succeed.
					ud.upgrade_cost.put("gold", jo_ud.optJSONObject("upgrade_cost").optInt("gold"));
					unit_details.put(type, ud);
				}
			}
		}

	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing AcademyDto; parsing
	 * creates them through this.
	 */
	public class UnitDetail
	{
		public String age_name;
		public Integer age_no;
		public String production_time;
		public Integer upgrade_time;
		public HashMap<String, Integer> upgrade_cost;
	}

	public class Ongoing
	{
		public String id;
		public String place_id;
		public String type;
		public Long start;
		public Integer duration;
		public Integer count;
		public String upgrade;
	}

	public class Unit extends BaseAdapterDto
	{
		public Integer _start_level;
		public Integer age_point_multiplier;
		public Integer armor;
		public Integer army_count;
		public Integer cavalry_attack;
		/**
		 * Maps the JSON key "class" for Gson, since class is a reserved word in Java; manual
		 * parsing reads the same key by name.
		 */
		@SerializedName("class")
		public String _class;
		public Integer count;
		public Integer importance;
		public Integer infantry_attack;
		public String information;
		public Integer level;
		public Integer maxlevel;
		public String production_feature;
		public Integer pierce_armor;
		public Long place_id;
		public String purpose;
		public Integer ranged_attack;
		public String screenname;
		public Integer start_count;
		public String subclass;
		public Long user_id;
		public HashMap<String, Integer> cost;
	}
}
