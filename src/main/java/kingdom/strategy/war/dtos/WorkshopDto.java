/*
 * Holds a workshop's units, per-type unit details, the current ongoing job and its unit,
 * production limits and completion cost. getUnit finds a unit by scanning units for a matching
 * type, while getUnitDeatil looks the type up directly in unit_details. Both therefore depend on
 * the same type strings appearing in each collection.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WorkshopDto extends BaseDto{
    public class Unit{
        public String type;
        public Long user_id;
        public String screenname;
        public Long place_id;
        /**
         * Maps the JSON key "class", which Java cannot use as a field name.
         */
        @SerializedName("class")
        public String _class;
        public Integer count;
        public Integer level;
        public Integer age_point_multiplier;
        public Integer importance;
        public Integer infantry_attack;
        public Integer cavalry_attack;
        public String subclass;
        public Integer ranged_attack;
        public Integer pierce_armor;
        public Integer armor;
        public String information;
        /**
         * Cost per resource, keyed by string.
         */
        public HashMap<String, Integer> cost;
        public String production_feature;
        public Integer _start_level;
        public Integer maxlevel;
        public Integer start_count;
        public String purpose;
        public Integer army_count;
    }
    public class UnitDetail{
        public String production_time;
        public HashMap<String, Integer> upgrade_cost;
        public Integer upgrade_time;
        /**
         * The skills are typed Object, so Gson fills them with whatever generic structure the JSON
         * holds, such as a map, list, number or string. Callers must check the type before
         * casting.
         */
        public Object skills_0;
        public Object skills_1;

        public Integer age_no;
        public String age_name;
    }
    public class Ongoing{
        public Long id;
        public String type;
        public Integer count;
        public Long start;
        public  Integer duration;
        public Long place_id;
        public String upgrade;
    }


    public Integer age;
    public Integer defence_bonus;
    public List<Unit> units;
    public HashMap<String, String> max_prods;
    public String building_name;


    public Ongoing ongoing;
    /**
     * A full Unit record for the ongoing job, kept apart from the entries in units.
     */
    public Unit  ongoing_unit;

    public HashMap<String, UnitDetail> unit_details;
    public String complete_now_cost;
    /**
     * An Integer that may be null when nothing is in progress.
     */
    public Integer time_left;
    public String description;

    public HashMap<String, UnitDetail> getUnits(int a){

        return new HashMap<String, UnitDetail>();

    }

    /**
     * Linear search that returns the first unit whose type equals the argument, or null if none
     * match. For example, with types ["x", "y"], getUnit("y") returns the second entry. units and
     * each unit's type must be non-null, since type.equals is called on every entry.
     */
    public Unit getUnit(String type){
        Iterator<Unit> iterator = units.iterator();
        while (iterator.hasNext()){
            Unit u = iterator.next();
            if(u.type.equals(type)){
                return u;
            }
        }
        return null;
    }
    /**
     * Direct map lookup that returns null for an unknown type. unit_details itself must be
     * non-null.
     */
    public UnitDetail getUnitDeatil(String type){
        return unit_details.get(type);
    }
}
