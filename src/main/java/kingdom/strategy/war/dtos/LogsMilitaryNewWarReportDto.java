/*
 * Holds one report as a nested tree. Report carries an attacker and a list of defenders, each a
 * PlayerReport with its own Casualty list, plus a message and a WarPlace whose coordinates are
 * strings.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LogsMilitaryNewWarReportDto extends BaseDto {
	public Report	report;

	public class Casualty extends BaseAdapterDto {
		public Integer	dead;
		public String	total;
		public String	user_id;
	}

	public class PlayerReport {
		public List<Casualty>	casualties;
		public String			info;
		public String			name;
	}

	public class Report {
		public PlayerReport			attacker;
		public List<PlayerReport>	defenders;
		public String				warMessage;
		public WarPlace				warPlace;
	}

	public class WarPlace {
		public String	id;
		public String	name;
		public String	x;
		public String	y;
	}
}
