/*
 * Paged news feed: paging values as strings, action entries whose links carry a type, a name and
 * coordinates, and the users being followed. Following defines the order used when those users are
 * sorted.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class EmbassyNewsDto extends BaseDto {
    public String page;
    public String page_size;
    public String next_page;
    public String prev_page;
    public List<Action> actions;
    public List<Following> followings;

    public class Link {
        public String type;
        public String name;
        public String x;
        public String y;
    }

    public class Action extends BaseAdapterDto {
        public String photo;
        public String action_type;
        public String date;
        public List<Link> links;
        public String info_without_links;
    }

    public class Following extends BaseAdapterDto implements Comparable<Following> {
        public String user_id;
        public String username;
        public boolean star;

        /**
         * Starred users sort before unstarred ones, then usernames are compared ignoring case.
         * Example: starred zed precedes unstarred Amy, and unstarred amy precedes unstarred Bob
         * because case is ignored.
         */
        @Override
        public int compareTo(Following o) {
            if (star && !o.star)
                return -1;
            if (!star && o.star)
                return 1;

            return username.compareToIgnoreCase(o.username);
        }
    }
}
