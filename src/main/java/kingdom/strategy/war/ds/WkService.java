/*
 * Describes one HTTP call by its request type, URL, form parameters and the class its response
 * maps to. Parameters are kept as name-value pairs in the order they were added.
 */
package kingdom.strategy.war.ds;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.enums.HTTPRequestType;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WkService {
	public HTTPRequestType methodType;
	public String										url;
	public List<NameValuePair>							params	= new ArrayList<NameValuePair>(2);
	public Class<? extends Object>						returnDto;

	public void addParameter(String key, String value) {
		// Recreates the list when a caller has set it to null, so adding a parameter never hits a
		// missing list.
		if (params == null) {
			params = new ArrayList<NameValuePair>(2);
		}
		BasicNameValuePair bnvp = new BasicNameValuePair(key, value);
		params.add(bnvp);
	}

	public void clearParameters(String key, String value) {
		if (params != null) {
			params.clear();
		}
	}
}
