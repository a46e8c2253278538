/*
 * Order result with user, order id and Integer status fields, without the BaseDto envelope.
 */
package kingdom.strategy.war.dtos;

public class DiamondResultDto {
    public Integer user_id;
    public String order_id;
    public Integer asama;
    public String ex;
    public Integer success;
}
