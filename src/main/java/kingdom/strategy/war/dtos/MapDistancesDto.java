/*
 * Holds one Place with a string id, and a list of name and distance pairs, both kept as strings.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class MapDistancesDto extends BaseDto {
	public List<DistancePlace>	distances;
	public Place				place;

	public class DistancePlace {
		public String	distance;
		public String	name;
	}

	public class Place {
		public String	id;
		public String	name;
	}
}
