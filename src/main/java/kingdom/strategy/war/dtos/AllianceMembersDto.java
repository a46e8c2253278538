/*
 * Holds an alliance's member list together with the viewer's role flags, the alliance summary and
 * its leader.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class AllianceMembersDto extends BaseDto
{
	public List<Member>	members;
	public String	members_count;
	public Integer	leader_online;
	public Integer	alliance_member;
	public Integer	alliance_leader;
	public Integer	can_charge;
	public AllianceDto.Alliance		alliance;
	public Leader		leader;

	public class Member extends BaseAdapterDto
	{
		public String	timestamp;
		public String	username;
		/**
		 * Every member starts with rank 1 until something assigns another value.
		 */
		public Integer	rankInAlliance	= 1;
		public String	user_id;
		public String	moderator;
		public Integer	age_point;
	}

	public class Leader
	{
		public String	id;
		public String	username;
	}
}
