/*
 * Forum index response with title-user pairs, an unread count, an authorized flag and forum
 * titles. ForumTitleShowDto reuses ForumTitleDto as the header of a shown title, so changing its
 * fields affects both responses.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ForumDto extends BaseDto {
    public List<ForumTitleUser> title_usernames;
    public Integer unread_count;
    public Boolean authorized;
    public List<ForumTitleDto> forum_titles;

    public class ForumTitleUser {
        public String id;
        public String username;
    }

    public class ForumTitleDto extends BaseAdapterDto {
        public String id;
        public String name;
        public String date;
        public String title_id;
        public String alliance_id;
        public String from_id;
        public String user_id;
    }
}
