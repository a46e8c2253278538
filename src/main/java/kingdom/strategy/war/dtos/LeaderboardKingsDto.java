/*
 * King ranking with the player's own position and result rows holding name, alliance, score and
 * Integer counts for marshall, conqueror and conquerorAssistant.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LeaderboardKingsDto extends BaseDto {
    public Long my_index;
    public String my_name;
    public String my_place;
    public String my_score;
    public List<Result> results;

    public class Result extends BaseAdapterDto {
        public String user_id;
        public String name;
        public String alliance;
        public Integer marshall;
        public Integer conqueror;
        public Integer conquerorAssistant;
        public String score;
    }
}
