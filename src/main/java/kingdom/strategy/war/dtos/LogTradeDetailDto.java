/*
 * Details of one trade report: resource, price, amount and both parties. buyer and seller share
 * the Buyer type, which is an inner class of Report, so creating a Buyer needs a Report instance.
 */
package kingdom.strategy.war.dtos;

public class LogTradeDetailDto extends BaseDto {
    public Long tradereport_id;
    public Report report;

    public class Report {
        public String date;
        public String resource_type;
        public String price;
        public String info;
        public String photo;
        public Integer selling;
        public Integer amount;
        public Buyer buyer;
        public Buyer seller;

        public class Buyer {
            public Long id;
            public String username;
            public String civ;
            public String date;
            public String city;
            public String lastlogin;
            public Integer logincount;
            public Integer base_id;
            public String status;
        }
    }
}
