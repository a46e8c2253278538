/*
 * Market listing response with the player's base, the sort and type in use, and sell offers.
 * Coordinates, ids, amounts and prices all arrive as strings, so callers have to parse them before
 * doing arithmetic.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class BuyResourceDto extends BaseDto {
    public String type;
    public String sort;
    public Integer grid_time;
    public Base base;
    public List<Sell> sells;

    public class Base {
        public String coordinate_x;
        public String coordinate_y;
        public String id;
        public String name;
    }

    public class Sell extends BaseAdapterDto {
        public String amount;
        public String coordinate_x;
        public String coordinate_y;
        public String id;
        public String price;
        public String resource;
        public String user_id;
        public String username;
    }
}
