/*
 * Holds account settings: the world name and integer flags for feedback, username change and
 * diamond transfer.
 */
package kingdom.strategy.war.dtos;

public class SettingsDto extends BaseDto {
	public String world;
	public Integer newFeedback;
	public Integer canChangeUsername;
	public Integer canTransferDiamonds;
}
