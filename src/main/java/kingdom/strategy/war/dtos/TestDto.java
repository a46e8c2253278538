/*
 * Carries two strings, a date-time and a civ value, in a BaseDto response.
 */
package kingdom.strategy.war.dtos;

public class TestDto extends BaseDto {
	public String date_time;
	public String user_civ;
}
