/*
 * Holds the kingdom view: name, civ, rank, places, alliance, kill count, badges, and the full
 * kingdom record with its user data. It also carries fields about the visitor leader, invitation
 * and follow state. Userdata is used twice, nested in Kingdom and again at top level as
 * kingdom_data, so both hold the same string fields.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ViewKingdomDto extends BaseDto{
	public class Place  {
		public Long id;
		public String name;
		public Integer coordinate_x;
		public Integer coordinate_y;
	}
	
	public class Alliance  {
		public Long id;
		public String name;
	}
	
	public class VisitorLeaderAlliance  {
		public String name;
	}
	
	/**
	 * Badge titles: one marshall value plus lists for conqueror, conqueror assistant and old
	 * marshalls.
	 */
	public class Badge  {
		public String marshall;
		public List<String> conquerorAssistant;
		public List<String> conqueror;
		public List<String> oldMarshalls;
	}
	
	/**
	 * Every field is a string, including win, loss and age_point, so callers must parse them
	 * before arithmetic.
	 */
	public class Userdata  {
		public String user_id;
		public String email_confirmed;
	    public String wiki_rating;
	    public String achievement_set;
	    public String age;
	    public String age_point;
	    public String protection_mode;
	    public String win;
	    public String loss;
	    public String created_colonies;
	    public String privacy;
	    public String ref;
	    public String task_completed;
	    public String last_message;
	    public String last_news;
	    public String last_notification;
	    public String last_task;
	}
	
	public class Kingdom  {
		public String id;
		public String username;
		public String password;
		public String status;
		public String email;
		public String country;
		public String city;
		public String gender;
		public String civ;
		public Long base_id;
		public Integer logincount;
		public String lastlogin;
		/**
		 * network is an Integer here, while UserNewsDto.User keeps it as a String.
		 */
		public Integer network;
		public Userdata userdata;
	}
	
	public String age_name;
	public String kingdom_name;
	public String kingdom_id;
	public String kingdom_civ;
	public Integer kingdom_rank;
	/**
	 * owner, membership and followed are Integer flags, not booleans.
	 */
	public Integer owner;
	public Integer membership;
	public Integer places_count;
	public List<Place> places;
	public Alliance alliance;
	public Integer kill_count;
	public Badge badges;	
	public Kingdom kingdom;
	public String visitor_leader;
	public String invitation_id;
	public String kingdom_is_banned;
	public String invited;
	public Integer followed;
	public VisitorLeaderAlliance visitor_leader_alliance;
	
	public Userdata kingdom_data;
}
