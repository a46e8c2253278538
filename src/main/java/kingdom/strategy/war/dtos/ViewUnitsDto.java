/*
 * Holds a unit listing grouped per user, with each user's units and total, plus army and unit
 * counts, gold gain, happiness text and a header.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ViewUnitsDto extends BaseDto {

    public class UnitDto
    {
        public String type;
        public String count;
        public String screenname;
        public Integer level;
        public String level_text;
    }

    public class UserUnitDto
    {
        public Integer owner;
        public String username;
        public List<UnitDto> units;
        public Integer total_count;
        public String user_id;

    }

    public Integer owner_army_count;
    public Integer unit_count;
    public Integer exportable_site_count;
    public String gold_gain;
    public String happiness;
    public String happinessDescription;
    public String header;
    public List<UserUnitDto> userunits;
    /**
     * This owner is a Boolean for the whole view, while UserUnitDto.owner is an Integer per user.
     */
    public Boolean owner;

}
