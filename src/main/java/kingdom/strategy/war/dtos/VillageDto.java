/*
 * Extends the barrack data with store cost, duration, capacity, store bonuses and shop types.
 */
package kingdom.strategy.war.dtos;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VillageDto extends BarrackDto {

public class ShopType extends BaseAdapterDto{
    	public String text;
    	public String image;
    	    	
    }	
    public String store_cost;
    public String store_duration;
    public String capacity;
    public HashMap<String, String> store_bonuses;
    public List<ShopType> shop_types;
	
	@Override
	public void initializeWithJSON(JSONObject json)
    {
        // The parent fills its own fields first. Only capacity is read here, and optString gives
        // an empty string rather than null for a missing key.
        super.initializeWithJSON(json);
        capacity = json.optString("capacity");
    }
}
