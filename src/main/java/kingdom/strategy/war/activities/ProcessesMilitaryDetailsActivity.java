/*
 * Shows one military mobilization, chosen by the detail_id extra, with its army info, unit count
 * and unit list, and lets the user cancel it. refreshPage requests mobilizing/view_mobilizing/<id>
 * through Volley, and the listener parses the JSON into a ProcessesMilitaryDetailsDto and fills
 * the views. Pressing cancel requests mobilizing/cancel_mobilization/<id>, and refreshPageListener
 * reloads the details once that request answers. onResponseOK holds the same rendering and cancel
 * flow for responses arriving through the WkService path, which it tells apart by URL prefix.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ProcessesMilitaryDetailAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BaseDto;
import kingdom.strategy.war.dtos.ProcessesMilitaryDetailsDto;
import kingdom.strategy.war.enums.HTTPRequestType;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.json.JSONObject;

public class ProcessesMilitaryDetailsActivity extends BaseActivity {
	private ProcessesMilitaryDetailAdapter	adapter;
	private ListView						listView;
	/**
	 * Intent extra key that callers use to pass the mobilization id; onCreate reads it into
	 * detail_id.
	 */
	public static String					DETAIL_ID	= "detail_id";
	private Button							cancel;
	private String							detail_id;
	private ProcessesMilitaryDetailsDto		dto;
	private VolleyResponseListener			listener;
	private VolleyResponseListener			refreshPageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processesmilitarydetails);
		addHeader(LanguageUtil.getValue(database.db, "label.processes", getString(R.string.processes)));

		cancel = (Button) findViewById(R.id.button1);
		cancel.setText(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.cancel)));

		// Must be read before refreshPage below, because both request paths append it to their
		// URLs.
		detail_id = getIntent().getStringExtra(DETAIL_ID);

		listener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject object) {
				super.onResponse(object);
				// JsonUtil maps the whole response body onto the DTO. A null result or a missing
				// army returns early and leaves the screen as it was.
				dto = (ProcessesMilitaryDetailsDto) JsonUtil.getObject(ProcessesMilitaryDetailsDto.class, object.toString());
				if (dto == null || dto.army == null) return;
				WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
				textView1.setText(dto.army.info_nolink);
				WkTextView textView2 = (WkTextView) findViewById(R.id.textView2);
				textView2.setText(dto.army.subinfo);
				WkTextView textView3 = (WkTextView) findViewById(R.id.textView3);
				// Appends the unit count in parentheses after the localized label, for example
				// "Units (12)".
				textView3.setText(LanguageUtil.getValue(database.db, "label.units", getString(R.string.units)) + " (" + dto.unit_count + ")");

				// A transfer whose purpose is "return" is shown with the cancel button greyed out
				// and disabled; the click listener below is still attached.
				if (dto.transfer.purpose.equals("return")) {
					setCancelButtonInactive();
				}

				// Runs on every reload and replaces the previous click listener.
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startVolleyRequest(Request.Method.GET, null, "mobilizing/cancel_mobilization/" + detail_id, refreshPageListener);
					}
				});

				listView = (ListView) findViewById(R.id.listView1);
				listView.setDivider(null);
				listView.setDividerHeight(0);
				// Rows reuse the military spy report row layout.
				adapter = new ProcessesMilitaryDetailAdapter(ProcessesMilitaryDetailsActivity.this, R.layout.logs_militaryspyreport_row, dto.units);
				listView.setAdapter(adapter);
			}
		};
		// Answers the cancel request by loading the details again, so the screen shows the state
		// after cancellation.
		refreshPageListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject object) {
				super.onResponse(object);
				refreshPage();
			}
		};
		refreshPage();
	}

	private void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "mobilizing/view_mobilizing/" + detail_id, listener);
	}

	@Override
	protected void onResponseOK(Object obj, WkService service) {
		// Routes responses by URL prefix: the view request renders the details, and the cancel
		// request triggers a reload.
		if (service.url.startsWith("mobilizing/view_mobilizing/")) {
			dto = (ProcessesMilitaryDetailsDto) obj;
			if (dto == null || dto.army == null) return;
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(dto.army.info_nolink);
			WkTextView textView2 = (WkTextView) findViewById(R.id.textView2);
			textView2.setText(dto.army.subinfo);
			WkTextView textView3 = (WkTextView) findViewById(R.id.textView3);
			textView3.setText(LanguageUtil.getValue(database.db, "label.units", getString(R.string.units)) + " (" + dto.unit_count + ")");

			if (dto.transfer.purpose.equals("return")) {
				setCancelButtonInactive();
			}

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the queued services so that only the cancel request is sent.
					clearServices();
					addService(HTTPRequestType.GET, null, BaseDto.class, "mobilizing/cancel_mobilization/" + detail_id);
					startServiceRequest();
				}
			});

			listView = (ListView) findViewById(R.id.listView1);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			adapter = new ProcessesMilitaryDetailAdapter(this, R.layout.logs_militaryspyreport_row, dto.units);
			listView.setAdapter(adapter);
		}
		else if (service.url.startsWith("mobilizing/cancel_mobilization/")) refreshPage();
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void timerClick() {

	}

	/**
	 * Picks the inactive background that matches the screen size class, using the small one for
	 * any size not listed. It then disables the button and switches its text to the inactive
	 * colour.
	 */
	private void setCancelButtonInactive() {
		int dimension = ScreenUtil.getScreenSizeName(this);
		if (dimension == ScreenUtil.XLARGE)
			cancel.setBackgroundResource(R.drawable.button_inactive_xlarge);
		else if (dimension == ScreenUtil.LARGE)
			cancel.setBackgroundResource(R.drawable.button_inactive_large);
		else if (dimension == ScreenUtil.NORMAL)
			cancel.setBackgroundResource(R.drawable.button_inactive_normal);
		else
			cancel.setBackgroundResource(R.drawable.button_inactive_small);

		cancel.setEnabled(false);
		cancel.setTextColor(getResources().getColor(R.color.inactive_button));
	}
}
