/*
 * Holds the data for one attack between two places. from_place and to_place share the Place type,
 * each Place can nest its owner as a User, and units lists Unit entries with their stats and a
 * resource cost map. distance, distance_factor and minimum_war_cost sit at the top level beside
 * the header texts and the protection messages.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class MapAttackDto extends BaseDto {
	public Double				distance;
	public Double				distance_factor;
	public Place				from_place;
	public String				header_detail_text;
	public String				header_text;
	public Boolean				low_gain;
	public Integer				minimum_war_cost;
	public String				photo;
	public String				type;
	public List<Unit>			units;
	public String				user_in_protection;
	public String				you_are_in_protection;
	public Place				to_place;

	public class Place {
		public Long		alliance_id;
		public Integer	coordinate_x;
		public Integer	coordinate_y;
		public Long		id;
		public String	image_url;
		public String	importance;
		public String	info;
		public String	last_update;
		public String	name;
		public String	type;
		public User		user;
		public Long		user_id;
	}

	public class Unit extends BaseAdapterDto {
		public Integer				_start_level;
		/**
		 * Gson reads the JSON key class into _class, because class cannot be used as a Java field
		 * name.
		 */
		@SerializedName("class")
		public String				_class;
		public Integer				age_point_multiplier;
		public Integer				armor;
		public Integer				army_count;
		public Integer				cavalry_attack;
		/**
		 * Maps a resource name to an integer amount. Unlike the cost map built in MarketDto,
		 * nothing here fixes which keys appear.
		 */
		public HashMap<String, Integer>	cost;
		public Integer				count;
		public Integer				importance;
		public Integer				infantry_attack;
		public String				information;
		public Integer				level;
		public Integer				maxlevel;
		public Integer				pierce_armor;
		public Long					place_id;
		public String				production_feature;
		public String				purpose;
		public Integer				ranged_attack;
		public String				screenname;
		public Integer				start_count;
		public String				subclass;
		public Long					user_id;
	}

	/**
	 * User is only reached through Place.user.
	 */
	public class User {
		public Long		base_id;
		public String	city;
		public String	civ;
		public String	country;
		public String	date;
		public String	email;
		public String	gender;
		public Long		id;
		public String	lang;
		public String	lastlogin;
		public Integer	logincount;
		public String	network;
		public String	password;
		public String	status;
		public String	username;
	}
}
