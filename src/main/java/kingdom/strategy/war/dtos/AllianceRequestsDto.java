/*
 * Holds join requests sent to the alliance, each with the requester's id, username, language and
 * win and total counts as text, plus an authorization flag.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class AllianceRequestsDto extends BaseDto
{
	public Boolean	is_authorized;
	public String	requests_count;
	public List<Request>	requests;

	public class Request extends BaseAdapterDto
	{
		public String	id;
		public String	username;
		public String	win;
		public String	total;
		public String	lang;
		public String	age_point;
	}
}
