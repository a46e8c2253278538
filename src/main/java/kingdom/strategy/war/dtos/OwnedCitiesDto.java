/*
 * Maps each string key to a list of city strings under traderoad_cities.
 */
package kingdom.strategy.war.dtos;

import java.util.List;
import java.util.Map;

public class OwnedCitiesDto extends BaseDto {
   public Map<String, List<String>> traderoad_cities;
}
