/*
 * Describes one server by name, link and registration flag, filled from a database cursor row.
 */
package kingdom.strategy.war.dtos;

import android.database.Cursor;

import java.io.Serializable;

public class ServerDto extends BaseAdapterDto implements Serializable {
	public String name;
	public String link;
	public String reg_open;
	
	public void initWithCursor(Cursor c){
		
		// A null or closed cursor leaves the fields unchanged. Otherwise the cursor must already
		// sit on the row to read.
		if (c != null && !c.isClosed()) {
			
			name = c.getString(c.getColumnIndex("name"));
			link = c.getString(c.getColumnIndex("link"));
			reg_open = c.getString(c.getColumnIndex("reg_open"));
		}
		
	}
}
