/*
 * Shows the units of one type that can be moved between the map base ID and map pid stored in
 * preferences, lets the player choose counts, and sends the transfer. Each onResume sends a GET
 * whose JSON becomes an ExportSelectUnitDto; its listener builds the header and footer once and
 * rebuilds the unit rows on every refresh. calculateCost turns the adapter's chosen counts into a
 * gold price shown in the footer, and sendArmy posts those counts to the same path, closing the
 * screen when a response arrives. The stored operation type picks the import or export labels and
 * the order of the two ids in the path.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ExportSelectUnitAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ExportSelectUnitDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExportSelectUnitActivity extends BaseActivity {	

	public  static final String EXPORT = "export";
	public  static final String EXPORT_FROM = "export_from";
	/**
	 * Both listeners are created in onCreate, so refreshPage and sendArmy depend on onCreate
	 * having run first.
	 */
	private VolleyResponseListener sendArmyListener;
	private VolleyResponseListener refreshPageListener;
	private View header;
	private View footer;
	
	private String unit_type;
	/**
	 * Set once the header view is inflated, so later refreshes only rebuild the rows.
	 */
	private boolean isHeaderAdded = false;
	/**
	 * Static, so all instances share it; each onCreate overwrites it with the current language's
	 * label.
	 */
	private static String GOLD_STRING;
	
	private ExportSelectUnitDto dto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Assigned before super.onCreate so the value is already set while the base class's
		 // onCreate runs.
		 className = this.getClass().getName();
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.export_select_unit);
		// The TYPE extra is inserted directly into every request path, and getExtras returns null
		// when the intent carries no extras.
		unit_type = this.getIntent().getExtras().getString("TYPE");
		if(PreferenceUtil.getOperationType(this).equals(EXPORT_FROM)){
			addHeader(LanguageUtil.getValue(database.db, "label.import",getString(R.string._import)));
		}else{
			addHeader(LanguageUtil.getValue(database.db, "label.export",getString(R.string.export)));
		}
		
		
		GOLD_STRING = LanguageUtil.getValue(database.db, "label.gold",getString(R.string.gold));
		
		areaHeader = (LinearLayout)findViewById(R.id.header);		
		areaDynamic = (LinearLayout)findViewById(R.id.dynamic);
		areaFooter = (LinearLayout)findViewById(R.id.footer);
		
		sendArmyListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// Closes the screen as soon as the server answers the transfer.
				ExportSelectUnitActivity.this.finish();				
			}			
		};
		
		
		
		refreshPageListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				dto = (ExportSelectUnitDto) JsonUtil.getObject(ExportSelectUnitDto.class, response.toString());
				
				// Skips inflation once both views exist; a footer still missing from an earlier
				// empty response can be added by a later refresh.
				if(!isHeaderAdded || footer == null){
					
					LayoutInflater inflater=(LayoutInflater)getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
					// The footer starts with a cost of 0 and is only added when the response lists
					// at least one unit.
					if(footer == null && dto.units != null && dto.units.size() > 0){
						footer = inflater.inflate(R.layout.export_select_unit_footerview, list, false);
						((WkTextView)footer.findViewById(R.id.textView3)).setText(dto.distance);
						
						((WkTextView)footer.findViewById(R.id.textView4)).setText(LanguageUtil.getValue(database.db, "label.cost",getString(R.string.cost)) +  ": 0 " + GOLD_STRING);
						
						
						areaFooter.addView(footer);
					}
					
					
					if(!isHeaderAdded){
						header = inflater.inflate(R.layout.export_select_unit_headerview, list, false);
						((WkTextView)header.findViewById(R.id.textView1)).setText(dto.header_text);
						((WkTextView)header.findViewById(R.id.textView2)).setText(dto.header_detail_text);				
						areaHeader.addView(header);
						
						isHeaderAdded = true;
					}
				}
				
				// Rows are inflated straight into the LinearLayout, so clearing it first keeps
				// repeated refreshes from duplicating rows.
				adapter = new ExportSelectUnitAdapter(ExportSelectUnitActivity.this, R.layout.mapattackrow, dto.units);				
				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					areaDynamic.addView(adapter.getView(i, null, areaDynamic));
				}
				
				Button btnSend = (Button) ExportSelectUnitActivity.this.findViewById(R.id.button3);
				
				if(dto.units != null && dto.units.size() > 0 && btnSend != null){
					
					findViewById(R.id.no_units).setVisibility(View.GONE);
					if(PreferenceUtil.getOperationType(ExportSelectUnitActivity.this).equals(EXPORT_FROM)){
						btnSend.setText(LanguageUtil.getValue(database.db, "label.import",getString(R.string._import)));
					}else{
						btnSend.setText(LanguageUtil.getValue(database.db, "label.export",getString(R.string.export)));
					}
					
					// A new click handler replaces the previous one on each refresh.
					btnSend.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							sendArmy();				
						}
					});
				}else{
					// Shown when the unit list is null or empty, or when the send button cannot be
					// found.
					WkTextView emptyText = (WkTextView)findViewById(R.id.no_units);
					emptyText.setText(LanguageUtil.getValue(database.db, "no units are found in this place",getString(R.string.no_units_are_found_in_this_place)));
					emptyText.setVisibility(View.VISIBLE);
				}				
			}
			
			
		};
		
	}
	
	

	
	@Override
	protected void onResume() {	
		super.onResume();	
		refreshPage();
	}

	private void refreshPage(){
		if(PreferenceUtil.getOperationType(this).equals(EXPORT_FROM)){
			// For EXPORT_FROM the pid comes before the base ID; otherwise the order is reversed,
			// and both paths end in /export.
			startVolleyRequest(Request.Method.GET, null, "place/transfer_units/"+unit_type+"/"+PreferenceUtil.getMapPid(this)+"/"+PreferenceUtil.getMapBaseID(this)+"/export", refreshPageListener);	
		}else{
			startVolleyRequest(Request.Method.GET, null, "place/transfer_units/"+unit_type+"/"+PreferenceUtil.getMapBaseID(this)+"/"+PreferenceUtil.getMapPid(this)+"/export", refreshPageListener);	
		}
		
	}
	

	public void calculateCost(){
		WkTextView txtCost = (WkTextView)this.findViewById(R.id.textView4);
		double cost = 0;
		
		for (int i = 0; i < adapter.getCount(); i++) {

			// Example: importance 2 with curs 3 and importance 1 with curs 4 give 6 + 4 = 10.
			int _cur = ((ExportSelectUnitAdapter)adapter).getItem(i).importance;
			double _curs = _cur * ((ExportSelectUnitAdapter)adapter).curs.get(i);
			cost+=_curs;
		}
		
		// non-zero totals are scaled by distance plus a flat fee of 1
		if(cost > 0){
			// Continuing the example with distance_factor 0.5: 1 + 10 * 0.5 = 6; a total of 0
			// stays 0, with no fee.
			cost = (1 + cost * dto.distance_factor);
		}
		
		// The cast truncates, so 6.9 is shown as 6.
		txtCost.setText(LanguageUtil.getValue(database.db, "label.cost",getString(R.string.cost)) +  ": " + (int)cost + " " + GOLD_STRING);
	}
	
	@Override
	protected void onResponseOK(Object src, WkService service) {}

	@Override
	protected void timerClick() {}

	@Override
	protected void onResponseError() {}
		
	public void sendArmy(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Adds one pair for every adapter row, including rows whose count is zero, keyed by the
		// unit's type.
		for (int i = 0; i < adapter.getCount(); i++) {

			String key = ((ExportSelectUnitAdapter)adapter).getItem(i).type;
			String value = ((ExportSelectUnitAdapter)adapter).curs.get(i) + "";
			NameValuePair kv = new BasicNameValuePair(key, value);
			params.add(kv);

		}
		
		// Uses the same path and id order as refreshPage, sent as a POST with the counts.
		if(PreferenceUtil.getOperationType(ExportSelectUnitActivity.this).equals(EXPORT_FROM)){
			startVolleyRequest(Request.Method.POST, params, "place/transfer_units/"+unit_type+"/"+PreferenceUtil.getMapPid(this)+"/"+PreferenceUtil.getMapBaseID(this)+"/export", sendArmyListener);	
		}else{
			startVolleyRequest(Request.Method.POST, params, "place/transfer_units/"+unit_type+"/"+PreferenceUtil.getMapBaseID(this)+"/"+PreferenceUtil.getMapPid(this)+"/export", sendArmyListener);	
		}
	}
	



}
