/*
 * Serializable set of Integer values, one per building kind, with no envelope or logic.
 */
package kingdom.strategy.war.dtos;

import java.io.Serializable;

public class BusyDto implements Serializable {
    public Integer academy;
    public Integer barracks;
    public Integer castle;
    public Integer citywall;
    public Integer market;
    public Integer siegeworkshop;
    public Integer village;
}
