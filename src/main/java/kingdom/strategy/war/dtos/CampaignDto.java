/*
 * Campaign screen response with text, remaining time, one target coordinate pair and the soldiers
 * sent, each a type, count and user id.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class CampaignDto extends BaseDto {
    public String campaign_text;
    public int remaining_time;
    public Coordinate coordinates;
    public List<Soldier> soldiers;

    public class Coordinate {
        public int x;
        public int y;
    }

    public class Soldier {
        public String type;
        public int count;
        public int user_id;
    }
}
