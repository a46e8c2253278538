/*
 * Conqueror history per world: alliance, leader, assistants both as a list and as three named
 * fields, and an Integer for archive availability.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LeaderboardConquerorsDto extends BaseDto {
    public List<World> conquerors;

    public class World extends BaseAdapterDto {
        public String world;
        public String allianceName;
        public String leader;
        public List<String> assistants;
        public String assistant1Name;
        public String assistant2Name;
        public String assistant3Name;
        public Integer archiveAvailable;

    }
}
