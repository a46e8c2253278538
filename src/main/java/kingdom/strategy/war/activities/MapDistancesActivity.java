/*
 * Shows how far each owned place is from the place whose id is stored in preferences. The data
 * comes from "map/distances_array/<place id>". The response fills the title with the target
 * place's name and appends one inflated row per entry into ll_distances. onResponseOK draws the
 * same thing when the base class delivers a parsed MapDistancesDto for a matching URL.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapDistancesDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class MapDistancesActivity extends BaseActivity {
	private MapDistancesDto dto;
	private String place_id;
	private LinearLayout ll_distances;
	private BaseActivity.VolleyResponseListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapdistances);
		// The header label falls back to the about string resource when no translation is found.
		addHeader(LanguageUtil.getValue(database.db, "label.distances", getString(R.string.about)));

		// The place id is read once at creation, so a later change in preferences does not affect
		// this screen.
		place_id = PreferenceUtil.getMapPid(MapDistancesActivity.this);

		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (MapDistancesDto) JsonUtil.getObject(MapDistancesDto.class, response.toString());
				// replaceWithParam puts the target place's name into the translated template.
				String str = LanguageUtil.getValue(database.db, "label.distances_between_owned_places_and_somewhere", getString(R.string.about));
				((WkTextView) findViewById(R.id.textView1)).setText(TextConvertUtil.replaceWithParam(str, dto.place.name));

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ll_distances = (LinearLayout) findViewById(R.id.ll_distances);

				// Rows are appended without clearing ll_distances first, so a second response
				// would add its rows below the existing ones.
				for (int i = 0; i < dto.distances.size(); i++) {
					MapDistancesDto.DistancePlace distancePlace = dto.distances.get(i);

					// Each row is inflated against ll_distances with attachToRoot set to false, so
					// it takes the parent's layout params, and is then added explicitly.
					LinearLayout row = (LinearLayout) inflater.inflate(R.layout.mapdistances_row, ll_distances, false);

					// name
					String str2 = LanguageUtil.getValue(database.db, "label.from_somewhere", getString(R.string.from));
					((WkTextView) row.findViewById(R.id.textView2)).setText(TextConvertUtil.replaceWithParam(str2, distancePlace.name) + ":");

					// distance
					((WkTextView) row.findViewById(R.id.textView3)).setText(distancePlace.distance);

					ll_distances.addView(row);
				}
			}
		};
		startVolleyRequest(Request.Method.GET, null, "map/distances_array/" + place_id, listener);
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object data, WkService service) {
		// A prefix match, so it accepts the "map/distances_array/..." request path as well as any
		// other URL that starts with "map/distances".
		if (service.url.startsWith("map/distances")) {
			dto = (MapDistancesDto) data;

			String str = LanguageUtil.getValue(database.db, "label.distances_between_owned_places_and_somewhere", getString(R.string.about));
			((WkTextView) findViewById(R.id.textView1)).setText(TextConvertUtil.replaceWithParam(str, dto.place.name));

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ll_distances = (LinearLayout) findViewById(R.id.ll_distances);

			for (int i = 0; i < dto.distances.size(); i++) {
				MapDistancesDto.DistancePlace distancePlace = dto.distances.get(i);

				LinearLayout row = (LinearLayout) inflater.inflate(R.layout.mapdistances_row, ll_distances, false);

				// name
				String str2 = LanguageUtil.getValue(database.db, "label.from_somewhere", getString(R.string.from));
				((WkTextView) row.findViewById(R.id.textView2)).setText(TextConvertUtil.replaceWithParam(str2, distancePlace.name) + ":");

				// distance
				((WkTextView) row.findViewById(R.id.textView3)).setText(distancePlace.distance);

				ll_distances.addView(row);
			}
		}
	}

	@Override
	protected void onResponseError() {
	}

}
