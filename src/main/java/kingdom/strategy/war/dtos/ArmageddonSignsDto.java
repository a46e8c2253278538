/*
 * Holds armageddon progress counters, each paired with a limit (day of world, daily deaths and
 * total wars), plus kill counts for each user alongside usersKillLimit.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ArmageddonSignsDto extends BaseDto
{
	public Integer	dayOfWorld;
	public Integer	dailyDeads;
	public Integer	totalWars;
	public Integer	dailyDeadsLimit;
	public Integer	totalWarsLimit;
	public Integer	dayOfWorldLimit;
	public Integer	usersKillLimit;
	public List<UsersKill>	usersKill;

	public class UsersKill
	{
		public String	userId;
		public String	username;
		public Integer	killCount;
	}
}
