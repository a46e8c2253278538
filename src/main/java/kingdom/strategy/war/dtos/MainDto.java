/*
 * Holds top-level settings and a server list, finds one server by its link, and rewrites the
 * servers table of a WkDatabase from that list.
 */
package kingdom.strategy.war.dtos;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

import kingdom.strategy.war.db.WkDatabase;

public class MainDto extends BaseDto {
	public String				default_server;
	public Boolean				googlePlayServices;
	public Boolean				is_emulator;
	public String				new_mail;
	public List<ServerDto>		servers;
	public String				version;
	public String				view_file;
	public Map<String, String>	words;

	/**
	 * Returns the first server whose link equals the argument, else null. A null servers list, or
	 * a null link met before a match, throws inside the try and also ends in null.
	 */
	public ServerDto getServerWithLink(String link) {
		try {
			for (ServerDto s : servers) {
				if (s.link.equals(link)) {
					return s;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void refreshServers(WkDatabase wk) {
		try {
			// delete runs with no where clause before any insert. Then each server adds a row with
			// name, link and reg_open. An exception part-way is swallowed, and rows already
			// written stay.
			wk.db.delete("servers", null, null);
			ContentValues values = new ContentValues();

			if (servers != null) {
				for (ServerDto s : servers) {
					ContentValues vals = new ContentValues();
					vals.put("name", s.name);
					vals.put("link", s.link);
					vals.put("reg_open", s.reg_open);
					wk.db.insert("servers", null, vals);
				}
			}

		} catch (Exception e) {
		}
	}
}
