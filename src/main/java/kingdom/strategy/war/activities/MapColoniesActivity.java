/*
 * Tab page that lists colonies from "place/view_all/1" in a MapColoniesAdapter. Tapping a row
 * stores its "x_y" coordinate in WkApplication and preferences, passes it to the parent
 * MapPlacesActivity, and finishes. onResponseOK renders the same list when the base class delivers
 * a parsed result for that same URL.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.MapColoniesAdapter;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapCityDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class MapColoniesActivity extends BaseActivity {

	private MapCityDto dto;
	private BaseActivity.VolleyResponseListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapcolonies);

		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View v, int index, long arg) {
				// This list has no header view, so the tapped position is used directly as the
				// adapter index.
				MapCityDto.City city = (MapCityDto.City) adapter.getItem(index);
				final String coord = city.coordinate_x + "_" + city.coordinate_y;
				
				WkApplication.map_coord = coord;
				PreferenceUtil.setMapSeachCoor(MapColoniesActivity.this, coord);
				((MapPlacesActivity) getParent()).prepareParentToFinish(coord);
				finish();
			}

		});
		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (MapCityDto) JsonUtil.getObject(MapCityDto.class, response.toString());
				// title bar is ready, now add dynamic content
				adapter = new MapColoniesAdapter(MapColoniesActivity.this, R.layout.searchrow, dto.places);
				list.setAdapter(adapter);
			}
		};
		startVolleyRequest(Request.Method.GET, null, "place/view_all/1", listener);
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object data, WkService service) {
		// Only results for the colonies URL are handled. Other services are ignored.
		if (service.url.equals("place/view_all/1")) {

			dto = (MapCityDto) data;
			adapter = new MapColoniesAdapter(MapColoniesActivity.this, R.layout.searchrow, dto.places);
			list.setAdapter(adapter);

		}

	}

	@Override
	protected void onResponseError() {
	}

}
