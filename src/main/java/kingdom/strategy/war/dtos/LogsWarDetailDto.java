/*
 * Holds an attacker name and that attacker's casualty list. Here total is an Integer, unlike the
 * String used by the other casualty types.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LogsWarDetailDto extends BaseDto {
	public List<AttackerCasuality>	attacker_casualties;
	public String					attacker_name;

	public class AttackerCasuality {
		public Integer	dead;
		public Integer	total;
		public String	type;
		public String	user_id;
	}
}
