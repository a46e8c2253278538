/*
 * Reuses the full BarrackDto parse and then reads capacity as a string.
 */
package kingdom.strategy.war.dtos;

import org.json.JSONObject;

public class CityWallDto extends BarrackDto {
    public String capacity;

    @Override
    public void initializeWithJSON(JSONObject jsonObject) {
        super.initializeWithJSON(jsonObject);
        capacity = jsonObject.optString("capacity");
    }
}
