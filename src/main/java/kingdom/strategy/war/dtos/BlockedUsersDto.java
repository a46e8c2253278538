/*
 * Response listing blocked users, each with a numeric id, username and base id.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class BlockedUsersDto extends BaseDto {
    public List<User> blocks;

    public class User extends BaseAdapterDto {
        public String base_id;
        public long id;
        public String username;
    }
}
