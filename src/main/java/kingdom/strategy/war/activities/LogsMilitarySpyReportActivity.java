/*
 * Shows one spy report fetched from "war/view_spyreport_new/<id>" and lets the user either open
 * the spied place on the map or delete the report. onCreate creates two Volley listeners. The main
 * listener parses the response into a LogsMilitarySpyReportDto and fills the image, title, spy
 * counts, date and either a unit list or a no-units message. It then wires the visit and delete
 * buttons. The delete listener finishes the activity with RESULT_OK. onResponseOK renders the same
 * views from a DTO handed over with a WkService, picking its branch by URL prefix.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LogsMilitarySpyReportAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LogsMilitarySpyReportDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogsMilitarySpyReportActivity extends BaseActivity {

	/**
	 * Intent extra key for the report id used in both the view and delete paths.
	 */
	public static final String REPORT_ID = "report_id";
	private WkTextView date;
	private WkTextView no_units;
	private WkTextView total_army_count;
	private String report_id;
	private WkTextView reportTitle;
	private WkTextView spy_casualties;
	private ImageView image;
	private ListView listView;
	private LogsMilitarySpyReportAdapter adapter;
	private LogsMilitarySpyReportDto dto;
	private VolleyResponseListener listener;
	private VolleyResponseListener deleteListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logs_militaryspyreport);
		addHeader(LanguageUtil.getValue(database.db, "label.spy_report", getString(R.string.spy_report)));
		report_id = getIntent().getStringExtra(REPORT_ID);
		// Any response to the delete request closes the screen with RESULT_OK; the response body
		// is not inspected.
		deleteListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				setResult(RESULT_OK);
				finish();
			}
		};
		listener = new VolleyResponseListener() {
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (LogsMilitarySpyReportDto)JsonUtil.getObject(LogsMilitarySpyReportDto.class, response.toString());
				// A missing DTO or report closes the screen with RESULT_CANCELED before any view
				// is touched.
				if(dto == null || dto.report == null){
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				// Views are looked up again on each response and stored in the fields.
				image = (ImageView)findViewById(R.id.imageView1);
				reportTitle = (WkTextView)findViewById(R.id.textView1);
				spy_casualties = (WkTextView)findViewById(R.id.textView2);
				date = (WkTextView)findViewById(R.id.textView3);
				no_units = (WkTextView)findViewById(R.id.textView4);
				total_army_count = (WkTextView)findViewById(R.id.textView5);
				listView = (ListView)findViewById(R.id.listView1);
				// The drawable is resolved by the name held in photo. getIdentifier yields 0 when
				// no drawable has that name.
				image.setImageResource(getResources().getIdentifier("drawable/" + dto.report.photo, null, getPackageName()));
				reportTitle.setText(dto.report.info_nolink);
				// Produces, for example, "Spies sent: 5 Spies lost: 2", using the localized
				// labels.
				spy_casualties.setText(LanguageUtil.getValue(database.db, "label.spies_sent", getString(R.string.spies_sent)) 
						+ ": " + dto.report.spiesSent + " " + LanguageUtil.getValue(database.db, "label.spies_lost", getString(R.string.spies_lost)) + ": " + dto.report.spiesDead);
				date.setText(dto.report.date);
				// With no units, the list is hidden either way, but the no-units message appears
				// only when spiedSuccess is true. Otherwise no_units and total_army_count keep
				// their layout defaults.
				if(dto.spied_units == null || dto.spied_units.size() == 0) {
					if(dto.spiedSuccess){
						no_units.setText(LanguageUtil.getValue(database.db, "no units are found in this place", getString(R.string.no_units_are_found_in_this_place)));
						no_units.setVisibility(View.VISIBLE);
					}
					listView.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
					no_units.setVisibility(View.GONE);
					total_army_count.setVisibility(View.VISIBLE);
					// army_count is printed as received, for example "Total: 40".
					total_army_count.setText(LanguageUtil.getValue(database.db, "label.total", getString(R.string.total)) + ": " + dto.army_count);
					adapter = new LogsMilitarySpyReportAdapter(LogsMilitarySpyReportActivity.this, R.layout.logs_militaryspyreport_row, dto.spied_units);
					listView.setAdapter(adapter);
					// Dividers are removed by clearing the drawable and setting the height to 0.
					listView.setDivider(null);
					listView.setDividerHeight(0);
				}
				Button visitPlace = (Button)findViewById(R.id.button2);
				visitPlace.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));	
				// The click reads dto at click time, so it uses whichever response was rendered
				// last. The coordinates join as "x_y", the same form the casualty screen uses.
				visitPlace.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// With no DTO there is nowhere to go, so the screen closes with
						// RESULT_CANCELED.
						if(dto != null){
							String coord = dto.spyplace_x + "_" + dto.spyplace_y;
							Intent intent = new Intent(LogsMilitarySpyReportActivity.this, MapActivity2.class);
							WkApplication.map_coord = coord;
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("coordinate", coord);
							MapActivity2.startAnotherPlace = true;
							startActivity(intent);	
						}else{
							setResult(RESULT_CANCELED);
							finish();
						}
					}
				});	
				// The delete button is wired only after a report has rendered, so a delete cannot
				// start before the report loads.
				setDeleteButton();
			}
		};
		refreshPage();
	}

	/**
	 * Each call replaces the button's click listener, so rendering again does not stack handlers.
	 * A click sends a GET to "war/delete_warreport/<id>" with confirm_box=1, and the reply goes to
	 * deleteListener.
	 */
	private void setDeleteButton() {
		Button delete = (Button)findViewById(R.id.button1);
		delete.setText(LanguageUtil.getValue(database.db, "label.delete", getString(R.string.delete)));
		delete.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				List params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("confirm_box", "1"));
				startVolleyRequest(Request.Method.GET, params, "war/delete_warreport/" + report_id, deleteListener);
			}
		});
	}

	/**
	 * Requests the report. The main listener set in onCreate must exist before this runs.
	 */
	private void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "war/view_spyreport_new/" + report_id, listener);
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object webservice_dto, WkService service) {
		// A prefix match, so "war/view_spyreport_new/7" also takes this branch, while delete URLs
		// fall through to the next check.
		if(service.url.startsWith("war/view_spyreport")) {
			// The DTO arrives already parsed, and the cast assumes the service produced a
			// LogsMilitarySpyReportDto.
			dto = (LogsMilitarySpyReportDto)webservice_dto;
			image = (ImageView)findViewById(R.id.imageView1);
			reportTitle = (WkTextView)findViewById(R.id.textView1);
			spy_casualties = (WkTextView)findViewById(R.id.textView2);
			date = (WkTextView)findViewById(R.id.textView3);
			no_units = (WkTextView)findViewById(R.id.textView4);
			total_army_count = (WkTextView)findViewById(R.id.textView5);
			listView = (ListView)findViewById(R.id.listView1);
			image.setImageResource(getResources().getIdentifier("drawable/" + dto.report.photo, null, getPackageName()));
			reportTitle.setText(dto.report.info_nolink);
			spy_casualties.setText(LanguageUtil.getValue(database.db, "label.spies_sent", getString(R.string.spies_sent)) 
					+ ": " + dto.report.spiesSent + " " + LanguageUtil.getValue(database.db, "label.spies_lost", getString(R.string.spies_lost)) + ": " + dto.report.spiesDead);
			date.setText(dto.report.date);
			if(dto.spied_units == null || dto.spied_units.size() == 0) {
				if(dto.spiedSuccess){
					no_units.setText(LanguageUtil.getValue(database.db, "no units are found in this place", getString(R.string.no_units_are_found_in_this_place)));
					no_units.setVisibility(View.VISIBLE);
				}
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
				no_units.setVisibility(View.GONE);
				total_army_count.setVisibility(View.VISIBLE);
				total_army_count.setText(LanguageUtil.getValue(database.db, "label.total", getString(R.string.total)) + ": " + dto.army_count);
				adapter = new LogsMilitarySpyReportAdapter(this, R.layout.logs_militaryspyreport_row, dto.spied_units);
				listView.setAdapter(adapter);
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}
			Button visitPlace = (Button)findViewById(R.id.button2);
			visitPlace.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));	
			visitPlace.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if(dto != null){
						String coord = dto.spyplace_x + "_" + dto.spyplace_y;
						Intent intent = new Intent(LogsMilitarySpyReportActivity.this, MapActivity2.class);
						WkApplication.map_coord = coord;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("coordinate", coord);
						MapActivity2.startAnotherPlace = true;
						startActivity(intent);	
					}else{
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
			setDeleteButton();
		} else if(service.url.startsWith("war/delete_warreport")){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Errors leave the screen as it is; nothing is reset or closed.
	 */
	@Override
	protected void onResponseError() {
	}
}
