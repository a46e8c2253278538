/*
 * Alliance ranking with the player's own index, name, place and score, and result rows whose
 * member counts and scores are strings.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LeaderboardAlliancesDto extends BaseDto {
    public String alliance_limit;
    public Long my_index;
    public String my_name;
    public String my_place;
    public String my_score;
    public List<Result> results;

    public class Result extends BaseAdapterDto {
        public String id;
        public String name;
        public String member_count;
        public String score;
    }
}
