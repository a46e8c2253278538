/*
 * Searches places by name on the server and returns the tapped result's coordinate to the caller.
 * The search button posts the typed text to "place/search". The response, whether it arrives
 * through the Volley listener or through onResponseOK, fills the inherited list with a
 * MapSearchAdapter. Tapping a row builds an "x_y" coordinate, stores it in WkApplication and in
 * preferences, and finishes with RESULT_OK carrying it under MapPlacesActivity.COOR.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.MapSearchAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapSearchDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MapSearchActivity extends BaseActivity {

	private MapSearchDto dto;
	/**
	 * Volley callback built once in onCreate and reused by every search click.
	 */
	private VolleyResponseListener listener;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsearch);

		addHeader(LanguageUtil.getValue(database.db, "label.search", getString(R.string.search)));
		list = (ListView) findViewById(R.id.listView1);

		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// The JSON is parsed into MapSearchDto; its results count string goes into the
				// text view and search_results becomes the list data.
				dto = (MapSearchDto) JsonUtil.getObject(MapSearchDto.class, response.toString());
				((WkTextView) findViewById(R.id.textView3)).setText(dto.results_count);
				adapter = new MapSearchAdapter(MapSearchActivity.this, R.layout.searchrow, dto.search_results, dto);
				list.setAdapter(adapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// The adapter row at the tapped position supplies the coordinate; for
						// example, x 12 and y 7 become "12_7".
						MapSearchDto.SearchResult row = (MapSearchDto.SearchResult) adapter.getItem(position);
						String coor = row.coordinate_x + "_" + row.coordinate_y;
						// The coordinate is kept in three places: the application-wide field, the
						// map search preference and the result intent.
						WkApplication.map_coord = coor;
						Intent result = new Intent();
						result.putExtra(MapPlacesActivity.COOR, coor);
						PreferenceUtil.setMapSeachCoor(MapSearchActivity.this, coor);
						setResult(Activity.RESULT_OK, result);
						finish();
					}
				});
			}
		};

		LinearLayout button = (LinearLayout) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit text is looked up from the root view of the clicked button, and its
				// current text is sent as place_name.
				EditText editText = (EditText) v.getRootView().findViewById(R.id.editText1);
				hideKeyboard();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("place_name", editText.getText().toString()));
				startVolleyRequest(Request.Method.POST, params, "place/search", listener);
			}
		});

	}

	@Override
	protected void timerClick() {

	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object obj, WkService service) {
		// Handles the same search response when it arrives as an already parsed object; responses
		// for other services are ignored.
		if (service.url.equals("place/search")) {
			dto = (MapSearchDto) obj;
			((WkTextView) findViewById(R.id.textView3)).setText(dto.results_count);
			adapter = new MapSearchAdapter(this, R.layout.searchrow, dto.search_results, dto);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					MapSearchDto.SearchResult row = (MapSearchDto.SearchResult) adapter.getItem(position);
					String coor = row.coordinate_x + "_" + row.coordinate_y;
					WkApplication.map_coord = coor;
					Intent result = new Intent();
					result.putExtra(MapPlacesActivity.COOR, coor);
					PreferenceUtil.setMapSeachCoor(MapSearchActivity.this, coor);
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			});

		}
	}
}
