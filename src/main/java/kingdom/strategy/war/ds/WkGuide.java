/*
 * Holds the text fields of one guide entry, with type starting as null.
 */
package kingdom.strategy.war.ds;

public class WkGuide {
	public String	taskno;
	public String	id;
	public String	text;
	public String	no;
	public String	className;
	public String	adapterFieldName;

	public String type = null;
}
