/*
 * Kingdom summary response with resource gains, age progress and next-age texts, villager, unit
 * and spy counts as display text, resource limits, badges and tutorial steps. At top level only
 * new_age_available and age_count are typed; every other scalar is a string.
 */
package kingdom.strategy.war.dtos;

import java.util.HashMap;
import java.util.List;

public class KingdomInfoDto extends BaseDto {
    public Boolean new_age_available;
    public String alliance_gold_gain;
    public String center_food_consumption;
    public String center_food_gain;
    public String center_gold_gain;
    public String center_wood_gain;
    public String city_diamond_gain;
    public String colony_gold_gain;
    public String total_gold_gain;
    public Integer age_count;
    public String age_name;
    public String age_point;
    public String age_point_sth;
    public String center_net_food_gain_text;
    public String current_age_no;
    public String farmer_count_text;
    public String goldminer_count_text;
    public String milunit_center_count_text;
    public String milunit_city_count_text;
    public String milunit_colony_count_text;
    public String milunit_reinforcement_count_text;
    public String next_age_no;
    public String spy_center_count_text;
    public String spy_city_count_text;
    public String spy_colony_count_text;
    public String total_milunit_count_text;
    public String total_spy_count_text;
    public String total_villager_count_text;
    public String woodcutter_count_text;
    public String age_name_next;
    public String move_to_next_age_text;
    public String requirement_to_next_age_text;
    public ResourceLimits resource_limits;
    public Badge badges;
    public List<Tutorial> tutorial;

    /**
     * Same fields as BarrackDto.Tutorial and GameTutorialDto.Tutorial, but a distinct type.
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
     * Each resource has its own String to Integer map instead of fixed limit fields.
     */
    public class ResourceLimits {
        public HashMap<String, Integer> gold;
        public HashMap<String, Integer> wood;
        public HashMap<String, Integer> food;
    }
    
    /**
     * marshall is a single string, while the other three badge kinds are string lists.
     */
    public class Badge {
        public String marshall;
        public List<String> oldMarshalls;
        public List<String> conqueror;
        public List<String> conquerorAssistant;
    }
}
