/*
 * Holds the player's alliance status: counts of members, invitations, requests and unread forum
 * posts, the player's own role and limits, the alliance summary, and two maps from a string key to
 * lists of city strings.
 */
package kingdom.strategy.war.dtos;

import java.util.List;
import java.util.Map;

public class AllianceDto extends BaseDto
{
	public String	challengeGold;
	public String	challengeWar;
	public Integer	can_report;
	public Integer	member_count;
	public Integer	newbie_member_count;
	public Integer	suggested_member_count;
	public Integer	invitations_count;
	public Integer	requests_count;
	public Integer	request_already_sent;
	public Integer	request_invite_sent;
	public Integer	forum_unreads;
	public Alliance	alliance;

	public Integer		alliance_limit;
	public Integer		alliance_leader;
	public Integer		alliance_member;
	public Integer		alliance_rank;
	public Map<String, List<String>>	owned_cities;
	public Map<String, List<String>>	traderoad_cities;

	/**
	 * AllianceMembersDto reuses this class, so changing its fields affects both.
	 */
	public class Alliance
	{
		public String	description;
		public String	id;
		public String	name;
		public String	score;
		public String	user_id;
	}
}
