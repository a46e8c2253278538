package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ExportAdapter;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ExportDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * Lists the sites that units of the given type can be moved to from the current base. Picking one
 * stores its id and opens unit selection.
 */
public class ExportActivity extends BaseActivity {
	/* Site Selection screen when moving units */

	private String unit_type;
	private ExportDto dto;
	private VolleyResponseListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export);
		
		Bundle extras = getIntent().getExtras();
		// The caller must supply "TYPE". It goes into the request path and is passed on to
		// ExportSelectUnitActivity.
		unit_type = extras.getString("TYPE"); // Get the type of units

		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				super.onResponse(response);
				dto = ((ExportDto) JsonUtil.getObject(ExportDto.class,
						response.toString()));
				adapter = new ExportAdapter(ExportActivity.this,
						R.layout.select_army_row, dto.export_places);

				list.setAdapter(adapter); /* List display items */
				/* With each line is associated a onClick event */
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						/*
						 * Record the ID of the selected location and go to the
						 * selection of units to transfer .
						 */
						PreferenceUtil.setMapPid(ExportActivity.this, ""
								+ ((ExportAdapter) adapter)
										.getItem(position).id);

						Intent intent = new Intent(ExportActivity.this,
								ExportSelectUnitActivity.class);
						intent.putExtra("TYPE", unit_type);
						startActivity(intent);
					}
				});
			}
		};
		
		// The "export_from" operation picks the import-site heading; any other value shows the
		// export-site heading.
		if(PreferenceUtil.getOperationType(this).equals("export_from"))
			addHeader(LanguageUtil.getValue(database.db, "label.select_import_site", getString(R.string.select_import_site)));
		else
			addHeader(LanguageUtil.getValue(database.db, "label.select_export_site", getString(R.string.select_export_site)));

		list = (ListView) findViewById(R.id.listView1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the site list when the user returns from
		// ExportSelectUnitActivity.
		refreshPage();
	}

	private void refreshPage() {

		/*
		 * Request to the server for the list of areas to which it can transfer
		 * units .
		 */
		startVolleyRequest(Request.Method.GET,
				null, "place/export_sites/" + unit_type + "/"
						+ PreferenceUtil.getMapBaseID(ExportActivity.this),
				listener);
	}

	@Override
	protected void onResponseOK(Object response, WkService service) {

		// Matched by path prefix because the base id and type vary. This fills the list the same
		// way the Volley listener does.
		if (service.url.startsWith("place/export_sites/")) {

			dto = (ExportDto) response;
			adapter = new ExportAdapter(this, R.layout.select_army_row,
					dto.export_places);
			list.setAdapter(adapter); /* List display items */
			/* With each line is associated a onClick event */
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					/*
					 * Record the ID of the selected location and go to the
					 * selection of units to transfer .
					 */
					PreferenceUtil.setMapPid(ExportActivity.this,"" + ((ExportAdapter) adapter)
							.getItem(position).id);

					Intent intent = new Intent(ExportActivity.this,
							ExportSelectUnitActivity.class);
					intent.putExtra("TYPE", unit_type);
					startActivity(intent);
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
