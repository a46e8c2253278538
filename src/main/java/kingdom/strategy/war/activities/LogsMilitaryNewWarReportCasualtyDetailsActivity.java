/*
 * Fetches one war report by the id passed in the REPORT_ID extra and shows its casualties: one
 * block for the attacker, then one block per defender, each built by addDetailedArmyToLayout into
 * its own container. The Volley listener parses the JSON response into a
 * LogsMilitaryNewWarReportDto. When that DTO has no report, the activity finishes with RESULT_OK
 * and shows nothing. A visit button opens MapActivity2 at the war place's coordinates. Tapping a
 * player name goes through viewKingdom, which saves the name in preferences and starts
 * ViewKingdomActivity.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LogsMilitaryWarReportCasualtyDetailsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LogsMilitaryNewWarReportDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class LogsMilitaryNewWarReportCasualtyDetailsActivity extends BaseActivity {
	public static final String REPORT_ID = "report_id";
	private LinearLayout attackerLayout;
	private LinearLayout defendersLayout;
	private String report_id;
	private LogsMilitaryNewWarReportDto dto;
	private LayoutInflater inf;
	private VolleyResponseListener listener;
	private Button visitWarPlace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logsmilitarywarreportcasualtydetails);
		inf = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each label is looked up by key in database.db, with the bundled string resource passed
		// alongside.
		addHeader(LanguageUtil.getValue(database.db, "label.casualty_details", getString(R.string.casualty_details)));
		((WkTextView)findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.attackers", getString(R.string.attacker)));
		((WkTextView)findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.defenders", getString(R.string.defenders)));
		attackerLayout = (LinearLayout)findViewById(R.id.attackerLayout);
		defendersLayout = (LinearLayout)findViewById(R.id.defendersLayout);
		// The id is only used to build the request path in the final call of onCreate.
		report_id = getIntent().getStringExtra(REPORT_ID);
		listener = new VolleyResponseListener() {
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (LogsMilitaryNewWarReportDto)JsonUtil.getObject(LogsMilitaryNewWarReportDto.class, response.toString());
				// Every later step reads dto.report, so an empty report ends the screen here
				// before anything is inflated.
				if(dto.report == null) {
					setResult(RESULT_OK);
					finish();
					return;
				}
				// The place id is passed to every block as the id that viewKingdom checks, so with
				// no war place the name taps do nothing.
				String place_id = dto.report.warPlace != null ? dto.report.warPlace.id : null;
				LogsMilitaryNewWarReportDto.PlayerReport playerReport;
				playerReport = dto.report.attacker;
				addDetailedArmyToLayout(attackerLayout, playerReport.casualties, playerReport.info, playerReport.name, dto.report.warMessage, place_id);
				// Defenders are added in list order, and each shares the report-wide warMessage
				// and place id.
				for(int i=0;i<dto.report.defenders.size();i++) {
					playerReport = dto.report.defenders.get(i);
					addDetailedArmyToLayout(defendersLayout, playerReport.casualties, playerReport.info, playerReport.name, dto.report.warMessage, place_id);
				}
				visitWarPlace = (Button) findViewById(R.id.button1);
				String x = dto.report.warPlace != null ? dto.report.warPlace.x : null;
				// INVISIBLE keeps the button's space in the layout; an x of "" hides it just as
				// null does.
				if(null == x || 0 >= x.length()) {
					visitWarPlace.setVisibility(Button.INVISIBLE);
				}else{
					visitWarPlace.setVisibility(Button.VISIBLE);
				}

				if(visitWarPlace != null){			
					visitWarPlace.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));
					// A war place with coordinates but no name leaves the button visible but
					// disabled and greyed.
					if(dto != null && dto.report.warPlace != null){
						if(dto.report.warPlace.name != null){
							visitWarPlace.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									String x = dto.report.warPlace.x;
									String y = dto.report.warPlace.y;
									// For example, x "12" and y "34" give "12_34". This value is
									// stored in WkApplication.map_coord and also sent as the
									// "coordinate" extra.
									String coord = x + "_" + y;
									WkApplication.map_coord = coord;
									Intent intent = new Intent(LogsMilitaryNewWarReportCasualtyDetailsActivity.this, MapActivity2.class);
									MapActivity2.startAnotherPlace = true;
									// CLEAR_TOP finishes any activities above an existing
									// MapActivity2 in the task instead of stacking a new copy on
									// top of them.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("coordinate", coord);
									startActivity(intent);		
								}
							});
						}else{
							visitWarPlace.setEnabled(false);
							visitWarPlace.setBackgroundResource(R.drawable.button_inactive_normal);
							visitWarPlace.setTextColor(getResources().getColor(R.color.inactive_button));
						}	
					}
				}
			}
		};
		// The listener must be assigned before this call because it is passed in as the response
		// handler.
		startVolleyRequest(Request.Method.GET, null, "war/view_warreport/" + report_id, listener);
	}
	
	/**
	 * Inflates one army block unattached (attachToRoot false) and appends it to parent only at the
	 * end. The header reads "name (info)" when info is non-empty, for example "North (ally)", and
	 * otherwise just the name.
	 */
	private void addDetailedArmyToLayout(LinearLayout parent, List<LogsMilitaryNewWarReportDto.Casualty> casualties, String info, final String name, String warMessage, final String id) {
		LinearLayout line = (LinearLayout)(inf.inflate(R.layout.logsmilitarywarreportcasualtydetails_onearmy,parent,false));
		WkTextView textView = (WkTextView)line.findViewById(R.id.textView1);
		if(info != null && !info.equals("")) {
			textView.setText(name + " ("+info+")");
		} else {
			textView.setText(name);
		}
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewKingdom(name,id);
			}
		});
		// The adapter serves only as a row factory: rows are added straight into a LinearLayout,
		// each made with a null convertView, so none are recycled.
		LogsMilitaryWarReportCasualtyDetailsAdapter adapter = new LogsMilitaryWarReportCasualtyDetailsAdapter(this, R.layout.logsmilitarywarreportcasualtydetails_row, casualties);
		LinearLayout l = (LinearLayout)line.findViewById(R.id.casualtiesLayout);
		// With no casualties, warMessage is shown only if it is non-empty and info is empty. A
		// non-empty info hides the message view instead.
		if(casualties == null || casualties.size() == 0) {
			if(warMessage != null && !warMessage.equals("")) {
				WkTextView warmessage = (WkTextView)line.findViewById(R.id.textView2);
				if(info != null && !info.equals("")) {
					warmessage.setVisibility(View.GONE);
				} else {
					warmessage.setText(warMessage);
					warmessage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			for(int i=0;i<casualties.size();i++) {
				l.addView(adapter.getView(i, null, l));
			}
		}
		parent.addView(line);
	}
	
	/**
	 * Only the presence of id is checked. The id itself is not passed on, and ViewKingdomActivity
	 * gets the name only through preferences.
	 */
	private void viewKingdom(String name, String id){
		if(id == null || id.length() == 0){
			return;
		}
		PreferenceUtil.setMapKingdomName(this, name);
		Intent intent = new Intent(this, ViewKingdomActivity.class);
		startActivity( intent );	
	}

	/**
	 * These overrides are empty: this screen handles its one response through the Volley listener.
	 */
	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object webservice_dto, WkService service) {
	}

	@Override
	protected void onResponseError() {
	}
}
