/*
 * Tab page that lists the player's cities from "place/view_all/2". The response adds a list header
 * with a diamond-gain note and an optional happiness description, then attaches a
 * MapCitiesAdapter. Tapping a city stores its coordinate in preferences and in WkApplication,
 * hands it to the parent tab host, and finishes. The parent must be a MapPlacesActivity, or the
 * cast in the click handler fails.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.MapCitiesAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapCityDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class MapCitiesActivity extends BaseActivity {

	private MapCityDto dto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees it during that call.
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cities);

		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View v, int index, long arg) {
				// the first row is the list header
				if (index == 0)
					return;

				// The header takes list position 0, so list position n maps to adapter item n - 1.
				// For example, tapping position 3 selects adapter item 2.
				MapCityDto.City city = (MapCityDto.City) adapter.getItem(index - 1);
				// The coordinate is "x_y", for example "12_34" for x 12 and y 34.
				final String coord = city.coordinate_x + "_" + city.coordinate_y;
				PreferenceUtil.setMapSeachCoor(MapCitiesActivity.this, coord);
				WkApplication.map_coord = coord;
				
				((MapPlacesActivity) getParent()).prepareParentToFinish(coord);

				finish();
			}

		});
		listener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (MapCityDto) JsonUtil.getObject(MapCityDto.class, response.toString());
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View header = inflater.inflate(R.layout.cities_header, null, false);
				
				WkTextView textview = (WkTextView)header.findViewById(R.id.textView1);
				
				// Hourly diamond gain note
				WkTextView gainTextView = (WkTextView) header.findViewById(R.id.textView2);
				gainTextView.setText(" * " + LanguageUtil.getValue(database.db, "hourly_diamond_gain_from_cities", getString(R.string.hourly_diamond_gain_from_cities)));
				
				// The description is applied only when it is non-empty. Otherwise the header keeps
				// its layout text.
				if (textview != null) {
					if (dto.happiness_description != null && !dto.happiness_description.equals(""))
						textview.setText(" * " + dto.happiness_description);
				}
				
				// The header is added before setAdapter is called.
				list.addHeaderView(header);
				
				// title bar is ready, now add dynamic content
				adapter = new MapCitiesAdapter(MapCitiesActivity.this, R.layout.searchrow, dto.places);
				list.setAdapter(adapter);
			}
		};
		startVolleyRequest(Request.Method.GET, null, "place/view_all/2", listener);
	}

	private BaseActivity.VolleyResponseListener listener;

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object data, WkService service) {
	}

	@Override
	protected void onResponseError() {
	}

}
