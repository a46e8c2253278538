/*
 * Lists the places an army can be picked from, each with a count, distance, name and numeric id.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class SelectArmyDto extends BaseDto
{
	public class Place extends BaseAdapterDto
	{
		public String count;
		public String distance;
		public String name;
		public Long id;
	}	
	
	public List<Place> places;
}
