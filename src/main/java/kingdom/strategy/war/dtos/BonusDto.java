/*
 * Holds a gift chest and other chests; it carries no BaseDto envelope.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class BonusDto {
    public Chest gift;

    public List<Chest> otherChests;

    public class Chest {
        public String description;
        public String type;
    }
}
