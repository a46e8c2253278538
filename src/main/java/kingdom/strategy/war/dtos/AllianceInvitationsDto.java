/*
 * Holds pending alliance invitations, each with an id, a date and a username, plus an
 * authorization flag and the count kept as text.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class AllianceInvitationsDto extends BaseDto
{
	public Boolean	is_authorized;
	public String	invitations_count;
	public List<Invitation>	invitations;

	public class Invitation
	{
		public String	date;
		public String	id;
		public String	username;
	}
}
