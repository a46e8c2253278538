/*
 * Envelope plus a discount text and two Integer values for payment options.
 */
package kingdom.strategy.war.dtos;

public class DiamondPackagesDto extends BaseDto {
    public String discount_description;
    public Integer googlePlayPayments;
    public Integer paypalPayments;
}
