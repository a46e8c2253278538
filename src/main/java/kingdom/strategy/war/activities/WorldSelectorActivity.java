/*
 * Lists the worlds stored in the local "servers" table so the user can pick one for registration.
 * Tapping a world whose reg_open is "1" stores its link through PreferenceUtil and finishes with
 * RESULT_OK. Taps on closed worlds are ignored, and the close button finishes without setting a
 * result.
 */
package kingdom.strategy.war.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.WorldSelectorAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ServerDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

public class WorldSelectorActivity extends BaseActivity {

	private List<ServerDto> serverList = new ArrayList<ServerDto>();
	public static final String SELECTED_WORLD = "sw";

	@Override
	public void onPostResume() {
		super.onPostResume();
		//hiding the progress dialog once the activity is resumed.
		hidePd();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className=this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world_selector);

		WkTextView tvHeader = (WkTextView)findViewById(R.id.textView1);
		tvHeader.setText(LanguageUtil.getValue(database.db, "select_a_world_for_registration",getString(R.string.select_a_world_for_registration)));
        
		// Must run before the adapter is built, because getServers replaces serverList with a new
		// list; an adapter built earlier would keep the old empty one.
		getServers();

		adapter = new WorldSelectorAdapter(this, R.layout.worldlist, serverList);
		list = (ListView)findViewById(R.id.lv_worlds);
		list.setAdapter(adapter);
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServerDto serverDto = ((WorldSelectorAdapter)parent.getAdapter()).getItem(position);
				// Only worlds open for registration react; a tap on any other row leaves the
				// screen open.
				if (serverDto != null && serverDto.reg_open.equals("1")) {
					//set the selected world to preferencelist
					PreferenceUtil.setWorld(WorldSelectorActivity.this, serverDto.link);
					// RESULT_OK tells the calling activity that a world was stored in the
					// preferences.
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		ImageView closeButton = (ImageView)findViewById(R.id.imageView1);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No result is set here, so the caller receives Android's default RESULT_CANCELED.
				finish();
			}
		});
	}
	
	private void getServers() {
		Cursor cursor = null;
		serverList = new ArrayList<ServerDto>();
		try {
			// Reads every column and row of the table in the database's default order, and each
			// row fills one ServerDto.
			cursor = database.db.query("servers", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				ServerDto dto = new ServerDto();
				
				dto.initWithCursor(cursor);
				
				serverList.add(dto);
			}			
		}
		finally {
			// Runs in finally so the cursor is closed even if initWithCursor throws partway
			// through the rows.
			if (cursor != null) cursor.close();
		}		
	}
	@Override
	protected void timerClick() {
		
	}
	@Override
	protected void onResponseOK(Object result, WkService resultCode) {
		
	}
	@Override
	protected void onResponseError() {
		
	}
}
