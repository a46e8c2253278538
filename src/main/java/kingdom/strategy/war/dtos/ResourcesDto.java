/*
 * Holds diamond, gold, food and wood amounts, which can be filled from a JSON object.
 */
package kingdom.strategy.war.dtos;

import java.io.Serializable;

import org.json.JSONObject;

public class ResourcesDto implements Serializable {
	public Integer diamond;
	public Integer gold;	
	public Integer food;
	public Integer wood;
	
	/**
	 * optInt yields 0 for a missing key or a value it cannot read as a number, so all four fields
	 * are non-null afterwards.
	 */
	public void initializeWithJSONObject(JSONObject json) {
		diamond = json.optInt("diamond");
		gold = json.optInt("gold");
		food = json.optInt("food");
		wood = json.optInt("wood");
	}

}
