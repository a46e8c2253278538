/*
 * Holds one user's profile and a list of news actions. Each action has a date, link-free text, a
 * photo and links that name a target by x, y and type.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class UserNewsDto extends BaseDto {
	
	public class Link{
		public String name;
		/**
		 * Coordinates are kept as strings and must be parsed before use.
		 */
		public String x;
		public String y;
		public String type;
	}
	
	public class Action extends BaseAdapterDto
	{
		public String date;
		public String info_without_links;
		public String photo;
		public List<Link> links;
	}
	
	public class User{
		public Long id;
		public Long base_id;
		public String status;
		public String network;
		public String email;
		public String username;
		public String country;
		public String date;
		public String lastlogin;
		public Integer logincount;
		public String lang;
		public String gender;
		public String city;
		public String civ;
	}
	
	public User user;
	public List<Action> actions;
}
