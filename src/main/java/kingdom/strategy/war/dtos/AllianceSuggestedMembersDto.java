/*
 * Holds members suggested to the alliance, each with the gain as text, alongside the current gain
 * as an integer, the viewer's role flags and an authorization flag.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class AllianceSuggestedMembersDto extends BaseDto
{
	public Integer	current_gain;
	public Integer	alliance_member;
	public Integer	alliance_leader;
	public Boolean	is_authorized;
	public List<SuggestedMember>	members;

	public class SuggestedMember extends BaseAdapterDto
	{
		public String	gain;
		public String	username;
		public String	user_id;
		public Long		timestamp;
	}
}
