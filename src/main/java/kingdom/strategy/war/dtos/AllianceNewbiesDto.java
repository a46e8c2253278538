/*
 * Holds the alliance's newbie members and its newbie gain settings, with ratios and limits kept as
 * strings. Each Newbie has a numeric timestamp and its gold gain and age point as text.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class AllianceNewbiesDto extends BaseDto
{
	public Integer	alliance_member;
	public Integer	alliance_leader;
	public String	admin_gain_ratio;
	public String	current_gain;
	public String	newbie_ap_coef;
	public String	newbie_max_count;
	public String	newbie_min_gain;
	public Boolean	is_authorized;
	public List<Newbie>	newbie_members;

	public class Newbie extends BaseAdapterDto
	{
		public Long		timestamp;
		public String	username;
		public String	user_id;
		public String	gold_gain;
		public String	age_point;
	}
}
