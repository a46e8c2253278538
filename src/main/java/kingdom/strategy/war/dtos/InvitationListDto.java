/*
 * Lists invitations, each with its id, alliance id, name and text as strings.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class InvitationListDto extends BaseDto {
    public List<InvitationDto> invitations;

    public class InvitationDto extends BaseAdapterDto {
        public String id;
        public String alliance_id;
        public String name;
        public String text;
    }
}
