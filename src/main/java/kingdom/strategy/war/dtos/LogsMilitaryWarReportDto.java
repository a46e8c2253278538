/*
 * Holds one war report with casualties split by side. attacker_casualties is a flat list, while
 * the defender data sit in three maps keyed by Long values: defender_casualties, defenders_list
 * and users_total_casualties. Report and WarPlace carry the remaining scalar details.
 */
package kingdom.strategy.war.dtos;

import java.util.List;
import java.util.Map;

public class LogsMilitaryWarReportDto extends BaseDto {
	public List<Casualty>				attacker_casualties;
	public String						attacker_name;
	public Integer						attacker_ratio;
	/**
	 * Each entry maps one Long key to a whole Casualty list. Map.get on a key that is not present
	 * returns null, not an empty list.
	 */
	public Map<Long, List<Casualty>>	defender_casualties;

	public Integer						defender_ratio;
	public Map<Long, String>			defenders_list;
	public Boolean						reinforcement_war;
	public Report						report;
	public Map<Long, String>			users_total_casualties;
	public WarPlace						warPlace;

	
	public class Casualty {
		public Integer	dead;
		/**
		 * total is a String while dead is an Integer, so any arithmetic between them needs a parse
		 * first.
		 */
		public String	total;
		public String	type;
		public String	user_id;
		
	}

	public class Report {
		public Integer	ac;
		public Integer	ac_other;
		public Integer	age_point_ratio;
		public Integer	ap;
		public Integer	at;
		public Integer	at_other;
		public Integer	booty;
		public Integer	casualty_golds;
		public Integer	cc;
		public Integer	ct;
		public String	date;
		public Integer	gold_lost;
		public String	info;
		public String	info_nolink;
		public String	name;
		public String	name_other;
		public Integer	net_gain;
		public String	photo;
		public Integer	ratio;
		public Integer	ratio_civil;
		public Integer	ratio_other;
		public Integer	ratio_spy;
		public Integer	sc;
		public Integer	st;
		public Boolean	user_attacked;
		public Boolean	user_won;
		public Integer	wc;
		public Boolean	win;

	}

	public class WarPlace {
		public String	id;
		public String	name;
		public String	x;
		public String	y;
	}
}
