/*
 * Shows the places for the current map in a list and lets the player pick one as the map base. A
 * GET request built from the stored map type and pid fills the list. Tapping a row saves that
 * place's id as the map base ID, returns RESULT_OK to the caller and closes the screen.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.SelectArmyAdapter;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.SelectArmyDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class SelectArmyActivity extends BaseActivity{

	private ListView list;
	private SelectArmyDto dto;
	private SelectArmyAdapter adapter;
	private VolleyResponseListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_army);

		addHeader(LanguageUtil.getValue(database.db, "label.select_another_army", getString(R.string.select_another_army)));
		list = (ListView) findViewById(R.id.listView1);

		// The path is built from the map type and pid held in preferences, so type 1 and pid 42
		// give war/select_army/1/42.
		String uri = "war/select_army/"+PreferenceUtil.getMapType(this)+"/"+PreferenceUtil.getMapPid(this);
		listener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				super.onResponse(jsonObject);

				// The raw JSON is mapped onto SelectArmyDto, and its places list feeds the adapter
				// with one row per place.
				dto = (SelectArmyDto) JsonUtil.getObject(SelectArmyDto.class, jsonObject.toString());

				adapter = new SelectArmyAdapter(SelectArmyActivity.this, R.layout.select_army_row, dto.places);
				list.setAdapter(adapter);

				// The click listener is attached only after the adapter exists, because it reads
				// the tapped item back from that adapter by position.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						SelectArmyDto.Place place = adapter.getItem(position);

						// The id is passed on as text. The caller learns of the choice only
						// through RESULT_OK and this saved value.
						PreferenceUtil.setMapBaseID(SelectArmyActivity.this, place.id+"");
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		};
		startVolleyRequest(Request.Method.GET, null, uri, listener);
	}

	
	@Override
	protected void onResponseOK(Object object, WkService wkService) {
		// Takes an already parsed SelectArmyDto for any service URL with the select_army prefix
		// and builds the same list and click behaviour as the Volley listener in onCreate.
		if(wkService.url.startsWith("war/select_army/")){
			dto = (SelectArmyDto) object;

			adapter = new SelectArmyAdapter(this, R.layout.select_army_row, dto.places);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            		SelectArmyDto.Place place = adapter.getItem(position);

            		PreferenceUtil.setMapBaseID(SelectArmyActivity.this, place.id+"");
            		setResult(RESULT_OK);
            		finish();
				}
			});			
		}
	}


	@Override
	protected void onResponseError() {
		
	}

	@Override
	protected void timerClick() {
		
	}
}
