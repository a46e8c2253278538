/*
 * Trade log page with report rows and a counts list, from which getTradeCount reads one entry.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LogTradeDto extends BaseDto {
    public List<Report> reports;
    public List<Integer> counts;

    /**
     * Returns the second element of counts, and 0 on any exception, such as a null list, a null
     * element or fewer than two entries. Example: counts [4, 9] gives 9, and counts [4] gives 0.
     */
    public int getTradeCount() {
        try {
            return counts.get(1);
        } catch (Exception e) {
            return 0;
        }
    }

    public class Report extends BaseAdapterDto {
        public String id;
        public String date;
        public String info;
        public String photo;
        public Integer isSelling;
        public String unitPrice;
        public String read;
        public String tradedWith;
    }
}
