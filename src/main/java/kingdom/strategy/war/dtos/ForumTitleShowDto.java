/*
 * Page of one forum title: the title reused from ForumDto, paged entries with author and body,
 * moderators and the leader id. Here page_size and page_number are Integers, unlike the string
 * paging in EmbassyNewsDto.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ForumTitleShowDto extends BaseDto {
    public Boolean authorized;
    public String leader_id;
    public Integer page_size;
    public Integer page_number;
    public ForumDto.ForumTitleDto title;
    public List<ForumEntryDto> forum_entries;
    public List<String> moderators;

    public class ForumEntryDto extends BaseAdapterDto {
        public String id;
        public String title_id;
        public String user_id;
        public String username;
        public String date;
        public String body;
    }
}
