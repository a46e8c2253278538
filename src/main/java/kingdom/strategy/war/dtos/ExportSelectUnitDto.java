/*
 * Carries the unit selection step of an export: the target place with its owning user, header
 * texts, distance data and the available units. Place nests a User, and Unit has the same field
 * set as BarrackDto.Unit but is a separate class, so values have to be copied field by field to
 * move between them. Only _class has a Gson SerializedName mapping, for the JSON key class. Unlike
 * BarrackDto, nothing here parses JSON by hand, so the fields are filled from outside.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ExportSelectUnitDto extends BaseDto {
    public Place place;
    public String header_detail_text;
    public String header_text;
    public String distance;
    /**
     * distance is text, while distance_factor is a Double that can be used directly in arithmetic.
     */
    public Double distance_factor;
    public List<Unit> units;

    public class Place {
        public Long id;
        public Integer coordinate_x;
        public Integer coordinate_y;
        public String type;
        public String importance;
        public String info;
        public String name;
        public String image_url;
        public Long user_id;
        public String last_update;
        public Long alliance_id;
        public User user;
    }

    public class User {
        public Long id;
        public String username;
        public String country;
        public String password;
        public String date;
        public String email;
        public Long base_id;
        public String city;
        public String status;
        public String lang;
        public String network;
        public String civ;
        public String gender;
        public String lastlogin;
        public Integer logincount;
    }

    public class Unit extends BaseAdapterDto {
        public Integer importance;
        public String screenname;
        public String information;
        @SerializedName("class") public String _class;
        public String subclass;
        public String purpose;
        public Integer armor;
        public Integer army_count;
        public Integer pierce_armor;
        public Integer start_count;
        public Integer age_point_multiplier;
        public Integer infantry_attack;
        public Integer ranged_attack;
        public Integer maxlevel;
        public Integer cavalry_attack;
        public Long user_id;
        public Long place_id;
        public Integer count;
        public Integer level;
        /**
         * A String to Integer map of the same shape as BarrackDto.Unit.cost.
         */
        public HashMap<String, Integer> cost;
        public String production_feature;
        public Integer _start_level;
    }
}
