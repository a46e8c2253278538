/*
 * Lists sell offers. Each gives the resource, amount, price, ids and map coordinates, all as
 * strings, so numbers must be parsed before use.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class SellResourceDto extends BaseDto
{
    public class Sell extends BaseAdapterDto
    {
        public String resource;
        public String amount;
        public String price;
        public String id;
        public String user_id;
        public String coordinate_x;
        public String coordinate_y;
    }

    public List<Sell> sells;
}
