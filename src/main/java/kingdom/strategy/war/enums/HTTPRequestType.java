/*
 * The HTTP method of a WkService call, GET or POST.
 */
package kingdom.strategy.war.enums;

public enum HTTPRequestType {
    GET, POST
}
