/*
 * Turns a barracks JSON object into public fields: tutorial steps, the running job, the unit being
 * produced, the unit list, per-type production limits and per-type details. initializeWithJSON
 * fills the base fields first and then each section. max_prods must come after units because it is
 * keyed by the parsed unit types, and unit_details must come after max_prods because it is keyed
 * by max_prods' keys. A missing, empty or non-object section leaves its field null, and missing
 * scalar keys take org.json's opt defaults of 0 or an empty string. getUnit and getUnitDeatil read
 * the collections built there, so they need initializeWithJSON to have run first.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarrackDto extends BaseDto {
    public Integer age;
    public String building_name;
    public Integer defence_bonus;
    public String description;
    public Integer time_left;
    public String complete_now_cost;
    public Ongoing ongoing;
    public List<Unit> units;
    /**
     * Holds one entry per parsed unit type; the value is the string under that type in the
     * "max_prods" JSON, or an empty string when that type has no entry.
     */
    public HashMap<String, String> max_prods;
    /**
     * Holds entries only for unit types that are max_prods keys and also have an object under
     * "unit_details".
     */
    public HashMap<String, UnitDetail> unit_details;
    /**
     * Filled like the entries of units, but the JSON "type" key is not read for it.
     */
    public Unit ongoing_unit;
    public List<Tutorial> tutorial;

    public HashMap<String, UnitDetail> getUnits(int start) {
        return new HashMap<String, UnitDetail>();
    }

    /**
     * Linear scan that returns the first unit whose type matches, or null if none does. units must
     * be non-null, and it stays null when the "units" array is missing or empty.
     */
    public Unit getUnit(String type) {
        for (Unit unit : units)
            if (unit.type.equals(type))
                return unit;
        return null;
    }

    /**
     * Returns null for a type with no detail entry; unit_details must already be built, which
     * needs both "max_prods" and "unit_details" in the JSON.
     */
    public UnitDetail getUnitDeatil(String type) {
        return unit_details.get(type);
    }
    
    public void initializeWithJSON(JSONObject jsonObject) {
        // Base fields are filled before the barrack-specific ones.
        super.initializeBaseWithJSON(jsonObject);
        
        // age falls back to 1 when the key is absent or not numeric, while the other ints fall
        // back to 0 and strings to "".
        age = jsonObject.optInt("age", 1);
        defence_bonus = jsonObject.optInt("defence_bonus");
        description = jsonObject.optString("description");
        building_name = jsonObject.optString("building_name");
        time_left = jsonObject.optInt("time_left");
        complete_now_cost = jsonObject.optString("complete_now_cost");
        
        JSONArray tutorialArrayJSON = jsonObject.optJSONArray("tutorial");
        // An empty array leaves tutorial null rather than an empty list.
        if (tutorialArrayJSON != null && tutorialArrayJSON.length() > 0) {
            tutorial = new ArrayList<Tutorial>();
            
            for (int k = 0; k < tutorialArrayJSON.length(); k++) {
                JSONObject tutorialJSON = tutorialArrayJSON.optJSONObject(k);
                
                // Elements that are not objects are skipped, so list positions can drift from
                // array positions: [obj, 5, obj] gives two tutorials.
                if (tutorialJSON != null) {
                    Tutorial aux = new Tutorial();
                    
                    // unittype is not read here, so it stays null on parsed tutorials.
                    aux.clickable = tutorialJSON.optInt("clickable", 0);
                    aux.id = tutorialJSON.optString("id");
                    aux.step = tutorialJSON.optInt("step");
                    aux.text = tutorialJSON.optString("text");
                    aux.type = tutorialJSON.optString("type");
                    tutorial.add(aux);
                }
            }
        }
        
        JSONObject ongoingJSON = jsonObject.optJSONObject("ongoing");
        if (ongoingJSON != null) {
            ongoing = new Ongoing();
            
            ongoing.id = ongoingJSON.optString("id");
            ongoing.place_id = ongoingJSON.optString("place_id");
            ongoing.type = ongoingJSON.optString("type");
            // start is read as a long, while duration and count are ints.
            ongoing.start = ongoingJSON.optLong("start");
            ongoing.duration = ongoingJSON.optInt("duration");
            ongoing.count = ongoingJSON.optInt("count");
            ongoing.upgrade = ongoingJSON.optString("upgrade");
        }
        
        JSONObject ongoing_unitJSON = jsonObject.optJSONObject("ongoing_unit");
        if (ongoing_unitJSON != null) {
            ongoing_unit = new Unit();
            
            ongoing_unit._start_level = ongoing_unitJSON.optInt("_start_level");
            ongoing_unit.age_point_multiplier = ongoing_unitJSON.optInt("age_point_multiplier");
            ongoing_unit.armor = ongoing_unitJSON.optInt("armor");
            ongoing_unit.army_count = ongoing_unitJSON.optInt("army_count");
            ongoing_unit.cavalry_attack = ongoing_unitJSON.optInt("cavalry_attack");
            // The JSON key "class" goes into _class because class is a reserved word; the
            // SerializedName annotation maps it the same way for Gson.
            ongoing_unit._class = ongoing_unitJSON.optString("class");
            ongoing_unit.count = ongoing_unitJSON.optInt("count");
            ongoing_unit.importance = ongoing_unitJSON.optInt("importance");
            ongoing_unit.infantry_attack = ongoing_unitJSON.optInt("infantry_attack");
            ongoing_unit.information = ongoing_unitJSON.optString("information");
            ongoing_unit.level = ongoing_unitJSON.optInt("level");
            ongoing_unit.maxlevel = ongoing_unitJSON.optInt("maxlevel");
            ongoing_unit.pierce_armor = ongoing_unitJSON.optInt("pierce_armor");
            ongoing_unit.place_id = ongoing_unitJSON.optLong("place_id");
            ongoing_unit.production_feature = ongoing_unitJSON.optString("production_feature");
            ongoing_unit.purpose = ongoing_unitJSON.optString("purpose");
            ongoing_unit.ranged_attack = ongoing_unitJSON.optInt("ranged_attack");
            ongoing_unit.screenname = ongoing_unitJSON.optString("screenname");
            ongoing_unit.start_count = ongoing_unitJSON.optInt("start_count");
            ongoing_unit.subclass = ongoing_unitJSON.optString("subclass");
            ongoing_unit.user_id = ongoing_unitJSON.optLong("user_id");
            
            // When a cost object exists, the map always gets all four keys. For example,
            // {"gold":50} gives diamond 0, gold 50, food 0, wood 0.
            JSONObject costJSON = ongoing_unitJSON.optJSONObject("cost");
            if (costJSON != null) {
                ongoing_unit.cost = new HashMap<String, Integer>();
                ongoing_unit.cost.put("diamond", costJSON.optInt("diamond"));
                ongoing_unit.cost.put("gold", costJSON.optInt("gold"));
                ongoing_unit.cost.put("food", costJSON.optInt("food"));
                ongoing_unit.cost.put("wood", costJSON.optInt("wood"));
            }
        }

        JSONArray unitsArrayJSON = jsonObject.optJSONArray("units");
        // As with tutorial, an empty array leaves units null.
        if (unitsArrayJSON != null && unitsArrayJSON.length() > 0) {
            units = new ArrayList<Unit>();
            
            for (int k = 0; k < unitsArrayJSON.length(); k++) {
                JSONObject unitJSON = unitsArrayJSON.optJSONObject(k);

                if (unitJSON != null) {
                    Unit aux = new Unit();

                    aux._start_level = unitJSON.optInt("_start_level");
                    aux.age_point_multiplier = unitJSON.optInt("age_point_multiplier");
                    aux.armor = unitJSON.optInt("armor");
                    aux.army_count = unitJSON.optInt("army_count");
                    aux.cavalry_attack = unitJSON.optInt("cavalry_attack");
                    aux._class = unitJSON.optString("class");
                    aux.count = unitJSON.optInt("count");
                    aux.importance = unitJSON.optInt("importance");
                    aux.infantry_attack = unitJSON.optInt("infantry_attack");
                    aux.information = unitJSON.optString("information");
                    aux.level = unitJSON.optInt("level");
                    aux.maxlevel = unitJSON.optInt("maxlevel");
                    aux.pierce_armor = unitJSON.optInt("pierce_armor");
                    aux.place_id = unitJSON.optLong("place_id");
                    aux.production_feature = unitJSON.optString("production_feature");
                    aux.purpose = unitJSON.optString("purpose");
                    aux.ranged_attack = unitJSON.optInt("ranged_attack");
                    aux.screenname = unitJSON.optString("screenname");
                    aux.start_count = unitJSON.optInt("start_count");
                    aux.subclass = unitJSON.optString("subclass");
                    aux.user_id = unitJSON.optLong("user_id");
                    // type is the key that getUnit matches on and that max_prods is built from.
                    aux.type = unitJSON.optString("type");
                    
                    JSONObject costJSON = unitJSON.optJSONObject("cost");
                    if (costJSON != null) {
                        aux.cost = new HashMap<String, Integer>();
                        aux.cost.put("diamond", costJSON.optInt("diamond"));
                        aux.cost.put("gold", costJSON.optInt("gold"));
                        aux.cost.put("food", costJSON.optInt("food"));
                        aux.cost.put("wood", costJSON.optInt("wood"));
                    }
                    
                    units.add(aux);
                }
            }
        }
        
        JSONObject maxProdsJSON = jsonObject.optJSONObject("max_prods");
        if (maxProdsJSON != null) {
            max_prods = new HashMap<String, String>();

            // Entries come from the parsed units, not from the JSON keys. With unit types A and B
            // and {"A":"10"}, the result is {A:"10", B:""}. If units is null, an empty list is
            // iterated and max_prods ends empty but non-null.
            for (Unit unit : units != null ? units : new ArrayList<Unit>())
                max_prods.put(unit.type, maxProdsJSON.optString(unit.type));
        }
        
        JSONObject unitDetailsJSON = jsonObject.optJSONObject("unit_details");
        // Without a "max_prods" object, unit_details stays null even when the JSON carries it.
        if (unitDetailsJSON != null && max_prods != null) {
            unit_details = new HashMap<String, UnitDetail>();
            
            for (String key : max_prods.keySet()) {
                // Detail objects under keys that match no parsed unit type are ignored.
                JSONObject detailJSON = unitDetailsJSON.optJSONObject(key);

                if (detailJSON != null) {
                    UnitDetail detail = new UnitDetail();

                    detail.age_name = detailJSON.optString("age_name");
                    detail.age_no = detailJSON.optInt("age_no");
                    detail.production_time = detailJSON.optString("production_time");
                    detail.upgrade_time = detailJSON.optInt("upgrade_time");
                    
                    // upgrade_cost is always created and holds only gold, which is 0 when
                    // "upgrade_cost" is absent.
                    detail.upgrade_cost = new HashMap<String, Integer>();
                    JSONObject upgradeCostJSON = detailJSON.optJSONObject("upgrade_cost");
                    detail.upgrade_cost.put("gold", upgradeCostJSON != null ? upgradeCostJSON.optInt("gold") : 0);
                    
                    // Only keys "1", "2" and "3" are copied; any other skill keys are dropped, and
                    // a missing one becomes "".
                    JSONObject skillsJSONObject = detailJSON.optJSONObject("skills_0");
                    if (skillsJSONObject != null) {
                        detail.skills_0 = new HashMap<String, String>();
                        detail.skills_0.put("1", skillsJSONObject.optString("1"));
                        detail.skills_0.put("2", skillsJSONObject.optString("2"));
                        detail.skills_0.put("3", skillsJSONObject.optString("3"));
                    }
                    
                    skillsJSONObject = detailJSON.optJSONObject("skills_1");
                    if (skillsJSONObject != null) {
                        detail.skills_1 = new HashMap<String, String>();
                        detail.skills_1.put("1", skillsJSONObject.optString("1"));
                        detail.skills_1.put("2", skillsJSONObject.optString("2"));
                        detail.skills_1.put("3", skillsJSONObject.optString("3"));
                    }
                    
                    unit_details.put(key, detail);
                }
            }
        }
    }

    /**
     * Inner classes here are non-static, so each instance needs an enclosing BarrackDto;
     * initializeWithJSON creates them through this. place_id is a String here but a Long on Unit.
     */
    public class Ongoing {
        public String id;
        public String place_id;
        public String type;
        public Long start;
        public Integer duration;
        public Integer count;
        public String upgrade;
    }

    /**
     * unittype is never set by initializeWithJSON.
     */
    public class Tutorial {
        public int step;
        public String id;
        public String text;
        public String type;
        public Integer clickable;
        public String unittype;
    }

    /**
     * Unit declares no type field, so the type read through unit.type comes from BaseAdapterDto.
     */
    public class Unit extends BaseAdapterDto {
        @SerializedName("class") public String _class;
        public Integer _start_level;
        public Integer age_point_multiplier;
        public Integer armor;
        public Integer army_count;
        public Integer cavalry_attack;
        /**
         * Keyed by "diamond", "gold", "food" and "wood" when set by the parser; it is null when
         * the unit JSON had no cost object.
         */
        public HashMap<String, Integer> cost;
        public Integer count;
        public Integer importance;
        public Integer infantry_attack;
        public String information;
        public Integer level;
        public Integer maxlevel;
        public Integer pierce_armor;
        public Long place_id;
        public String production_feature;
        public String purpose;
        public Integer ranged_attack;
        public String screenname;
        public Integer start_count;
        public String subclass;
        public Long user_id;
    }

    /**
     * Built per unit type from "unit_details". skills_0 and skills_1 stay null when their JSON
     * objects are absent, while upgrade_cost is always present.
     */
    public class UnitDetail {
        public String age_name;
        public Integer age_no;
        public String production_time;
        public HashMap<String, Integer> upgrade_cost;
        public Integer upgrade_time;
        public HashMap<String, String> skills_0;
        public HashMap<String, String> skills_1;
    }
}
