/*
 * Holds only a tutorial step list, without the BaseDto envelope.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class GameTutorialDto {
    public List<Tutorial> tutorial;

    public class Tutorial {
        public int step;
        public String id;
        public String text;
        public String type;
        public Integer clickable;
        public String unittype;
    }
}
