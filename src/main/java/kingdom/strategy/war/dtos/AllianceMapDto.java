/*
 * Holds alliance map data: the alliances with their city counts and city positions, minimap places
 * made of a center plus lists of cities and colonies, and trade roads.
 */
package kingdom.strategy.war.dtos;

import java.util.List;
import java.util.Map;

public class AllianceMapDto extends BaseDto
{
	public List<MinimapAlliance>	alliances;
	public Map<String, MiniMapPlace>	miniMapPlaces;
	/**
	 * A map of maps whose innermost values carry x and y as strings and a morale integer.
	 */
	public Map<String, Map<String, AllianceMapPlace>>	tradeRoads;

	public class MinimapAlliance
	{
		public String					name;
		public Integer					city_count;
		public Map<String, AllianceMapPlace>	cities;
	}

	public class MiniMapPlace
	{
		public String			type;
		public City				center;
		public List<City>		cities;
		public List<City>		colonies;
	}
	
	public class AllianceMapPlace
	{
		public String	x;
		public String	y;
		public Integer	morale;
	}


	public class City
	{
		public String	x;
		public String	y;
		public String	name;
	}
}
