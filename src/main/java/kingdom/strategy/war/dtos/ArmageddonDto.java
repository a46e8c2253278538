/*
 * Holds the alliances in the armageddon view, each with its city count and age point as strings,
 * plus the time left as a long.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ArmageddonDto extends BaseDto
{
	public List<Alliance>	alliances;
	public Long	timeLeft;

	public class Alliance extends BaseAdapterDto
	{
		public String	cityCount;
		public String	allianceName;
		public String	allianceId;
		public String	agePoint;
	}
}
