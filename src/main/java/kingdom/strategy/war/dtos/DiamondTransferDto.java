/*
 * Response listing old worlds by name and number.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class DiamondTransferDto extends BaseDto {
    public List<World> old_worlds;

    public class World extends BaseAdapterDto {
        public String name;
        public String no;
        /**
         * Starts false for each new World; nothing in this class changes it.
         */
        public boolean alreadyClicked = false;
    }
}
