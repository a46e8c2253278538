/*
 * Lists the armies stationed at one place, with their units, and lets the player send foreign
 * armies back or export their own. The unit type and place id come from the starting intent, and
 * every onResume calls refreshPage to request military/view_units for them. The reply is rendered
 * by near-identical code in two places: militaryViewUnitsListener, and onResponseOK when the
 * service url starts with military/view_units. Each rebuilds ll_content from scratch with one
 * inflated row per army, nested unit rows, a send-back button on armies not marked as owned, and
 * an export button enabled only when there is something to export. sendArmyBack issues a request
 * whose listener calls refreshPage, so the list is reloaded after each send-back.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ViewUnitsDto;
import kingdom.strategy.war.dtos.ViewUnitsDto.UnitDto;
import kingdom.strategy.war.dtos.ViewUnitsDto.UserUnitDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ViewArmyUnitsActivity extends BaseActivity {

	/**
	 * Replaced by each view_units reply; the click listeners built during rendering use captured
	 * row values rather than this field.
	 */
	public ViewUnitsDto dto;

	/**
	 * Taken from the intent extra "type"; used in the view_units path and passed to ExportActivity
	 * under the TYPE key.
	 */
	private String units_type;
	private LinearLayout content;
	/**
	 * Taken from the intent extra "place_id"; it is the place segment of both the view_units and
	 * send-back paths.
	 */
	public String place_id;
	/**
	 * Extra key under which units_type is handed to ExportActivity.
	 */
	public static final String TYPE = "TYPE";
	private VolleyResponseListener militaryViewUnitsListener, militarySendReinforcementsBackListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewarmyunits);
		addHeader(LanguageUtil.getValue(database.db, "label.view_units", getString(R.string.view_units)));
		

		// The starting intent must carry extras; with none, myBundle is null and the next line
		// throws.
		Bundle myBundle = getIntent().getExtras();
		units_type = myBundle.getString("type");
		place_id = myBundle.getString("place_id");
		
		// Only builds the listener; no request is sent from onCreate, the first load comes from
		// onResume, which runs after onCreate.
		militaryViewUnitsListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject json) {
				super.onResponse(json);

				// The parsed result replaces the field before any view is filled.
				dto = (ViewUnitsDto) JsonUtil.getObject(ViewUnitsDto.class, json.toString());
		
				// set header
				((WkTextView) findViewById(R.id.textView1))
						.setText(dto.header);
		
				// set gold gain
				WkTextView goldGainTextView = (WkTextView) findViewById(R.id.textView2);
				
				// Gold gain is shown only when non-empty; a null or empty value leaves the view as
				// it is.
				if (dto.gold_gain != null && !dto.gold_gain.equals("")) {
					// set label
					goldGainTextView.setText(dto.gold_gain);
					goldGainTextView.setVisibility(View.VISIBLE);
				}
		
				// Both happiness views are filled and shown together, and only when happiness is
				// non-empty; happinessDescription is not checked separately.
				if (dto.happiness != null && !dto.happiness.equals("")) {
					// get references
					WkTextView happinessTextView = (WkTextView) findViewById(R.id.textView3);
					WkTextView happinessDescriptionTextView = (WkTextView) findViewById(R.id.textView4);
		
					// set labels
					happinessTextView.setText(dto.happiness);
					happinessDescriptionTextView
							.setText(dto.happinessDescription);
		
					// show the label
					happinessTextView.setVisibility(View.VISIBLE);
					happinessDescriptionTextView.setVisibility(View.VISIBLE);
				}
				
				// removeAllViews runs before rows are added, so a refresh after a send-back or
				// onResume replaces the old rows instead of appending to them.
				if (dto.userunits != null) {
					// get reference to the content
					content = (LinearLayout) findViewById(R.id.ll_content);
		
					// remove existing units
					content.removeAllViews();
		
					// create layout inflater
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					// for every dto (army)
					for (int i = 0; i < dto.userunits.size(); i++) {
		
						// Held in final locals so the click listeners below can capture this
						// army's values; rows are inflated with attach set to false and attached
						// later through addView.
						final UserUnitDto userUnitDto = dto.userunits.get(i);
		
						final String armyOwnerUserId = userUnitDto.user_id;
						
						// inflate an army row
						final LinearLayout armyRow = (LinearLayout) inflater
								.inflate(R.layout.viewarmyunits_armyrow,
										content, false);
		
						// set army row description
						WkTextView descTextView = (WkTextView) armyRow.findViewById(R.id.textView1);
						// Shows the army's total beside its owner, e.g. a total_count of 12 shows
						// the username followed by " (x12)".
						descTextView.setText(userUnitDto.username + " (x"
								+ userUnitDto.total_count + ")");
						// Tapping the name stores it as the map kingdom name in preferences, then
						// opens ViewKingdomActivity, which receives no extras.
						descTextView.setOnClickListener(new OnClickListener() {
		
							@Override
							public void onClick(View v) {
		
								PreferenceUtil.setMapKingdomName(
										ViewArmyUnitsActivity.this,
										userUnitDto.username);
		
								Intent i = new Intent(
										ViewArmyUnitsActivity.this,
										ViewKingdomActivity.class);
		
								startActivity(i);
							}
						});
		
						// if not owner, send back button is enabled
						if(userUnitDto.owner == null || userUnitDto.owner.intValue() != 1){
							// Reached when owner is null or any value other than 1, e.g. 0; armies
							// with owner 1 get no send-back button.
							LinearLayout sendBackButton = (LinearLayout) armyRow.findViewById(R.id.button2);
							sendBackButton.setVisibility(View.VISIBLE);
		
							WkTextView sendBackTextTextView = (WkTextView)armyRow.findViewById(R.id.textView2);
							sendBackTextTextView.setText(LanguageUtil.getValue(database.db, 
									"label.send_army_back", 
									getString(R.string.send_army_back)));
							
							sendBackButton.setOnClickListener(new OnClickListener() {
		
								@Override
								public void onClick(View v) {
		
									// Uses the captured user id of this army's owner, not the
									// current value of any field.
									sendArmyBack(armyOwnerUserId);
		
								}
							});
						}
						
						// get reference to army content
						LinearLayout armyContent = (LinearLayout) armyRow
								.findViewById(R.id.army_content);
		
						// for every unit
						for (int j = 0; j < userUnitDto.units.size(); j++) {
		
							// inflate a row
							LinearLayout unitRow = (LinearLayout) inflater
									.inflate(R.layout.viewarmyunit_row,
											armyRow, false);
		
							// get unit dto
							UnitDto unitDto = userUnitDto.units.get(j);
		
							// set image
							ImageView imageView = (ImageView) unitRow.findViewById(R.id.imageView1);
							// ResMapUtil turns the unit type into the drawable resource for its
							// image.
							imageView.setImageResource(ResMapUtil.getImage(unitDto.type));
		
							// set text
							WkTextView textView1 = (WkTextView) unitRow.findViewById(R.id.textView1);
							textView1.setText(unitDto.screenname + ", "
									+ unitDto.level_text);
							WkTextView textView2 = (WkTextView) unitRow.findViewById(R.id.textView2);
							// e.g. a count of 40 shows as "x40".
							textView2.setText("x" + unitDto.count);
		
							// add unit to content
							armyContent.addView(unitRow);
		
						}
						
						// add army to content
						content.addView(armyRow);
					}
				}

				// set up the export button, enabled only if there is something to export
				Button exportArmyButton = (Button) findViewById(R.id.button1);
				exportArmyButton.setText(LanguageUtil.getValue(database.db, "label.export", getString(R.string.export)));

				// The null checks come first so the Integer comparisons never unbox null; e.g.
				// owner_army_count 2 with exportable_site_count 0 leaves the button disabled.
				if (dto.owner_army_count != null
						&& dto.owner_army_count > 0 && dto.exportable_site_count != null
						&& dto.exportable_site_count > 0) {
					
					exportArmyButton.setEnabled(true);
					exportArmyButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// ExportActivity receives the operation type "export" through
							// preferences and the unit type through the TYPE extra.
							PreferenceUtil.setOperationType(ViewArmyUnitsActivity.this, "export");
							Intent i = new Intent(ViewArmyUnitsActivity.this, ExportActivity.class);
							i.putExtra(TYPE, units_type);
							startActivity(i);
						}
					});
					
				} else {
					// This path always uses the normal-size inactive background, unlike
					// onResponseOK, which chooses one by screen size.
					exportArmyButton.setEnabled(false);
					exportArmyButton.setBackgroundResource(R.drawable.button_inactive_normal);
					exportArmyButton.setTextColor(getResources().getColor(R.color.inactive_button));
				}
				
			}
		};
		
		// The send-back reply is not inspected; it only triggers a reload of the unit list.
		militarySendReinforcementsBackListener = new VolleyResponseListener(){
			@Override
			public void onResponse(JSONObject json) {
				super.onResponse(json);
				refreshPage();
			}
		};
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on each return from ExportActivity or ViewKingdomActivity, so
		// the list is reloaded every time.
		refreshPage();
	}
	
	private void refreshPage(){
		

		// e.g. type "x" and place "7" request military/view_units/x/7.
		startVolleyRequest(Method.GET, null, "military/view_units/" + units_type + "/" + place_id, militaryViewUnitsListener);
		
	}

	private void sendArmyBack(String userId){
		
		// The confirm_box pair is passed to startVolleyRequest together with the GET method.
		List<NameValuePair> postParats = new ArrayList<NameValuePair>();
		postParats.add(new BasicNameValuePair("confirm_box", "1"));
		
		// The path carries the place first and the army owner's user id second.
		startVolleyRequest(Method.GET, postParats, "military/send_reinforcement_back/" + place_id + "/" + userId, militarySendReinforcementsBackListener);
		
	}


	@Override
	protected void onResponseOK(Object dto, WkService wkService) {
		
		// Dispatches on the service url prefix; the view_units branch repeats the listener's
		// rendering with the already-parsed dto.
		if(wkService.url.startsWith("military/view_units")){
			
			// Assigned through this. because the parameter shadows the field of the same name.
			this.dto = (ViewUnitsDto) dto;
			
			// set header
			((WkTextView) findViewById(R.id.textView1))
					.setText(this.dto.header);
	
			// set gold gain
			WkTextView goldGainTextView = (WkTextView) findViewById(R.id.textView2);
			
			if (this.dto.gold_gain != null && !this.dto.gold_gain.equals("")) {
				// set label
				goldGainTextView.setText(this.dto.gold_gain);
				goldGainTextView.setVisibility(View.VISIBLE);
			}
	
			if (this.dto.happiness != null && !this.dto.happiness.equals("")) {
				// get references
				WkTextView happinessTextView = (WkTextView) findViewById(R.id.textView3);
				WkTextView happinessDescriptionTextView = (WkTextView) findViewById(R.id.textView4);
	
				// set labels
				happinessTextView.setText(this.dto.happiness);
				happinessDescriptionTextView
						.setText(this.dto.happinessDescription);
	
				// show the label
				happinessTextView.setVisibility(View.VISIBLE);
				happinessDescriptionTextView.setVisibility(View.VISIBLE);
			}
			
			// Same rebuild as in the listener: old rows are cleared before the new ones are added.
			if (this.dto.userunits != null) {
				// get reference to the content
				content = (LinearLayout) findViewById(R.id.ll_content);
	
				// remove existing units
				content.removeAllViews();
	
				// create layout inflater
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// for every dto (army)
				for (int i = 0; i < this.dto.userunits.size(); i++) {
	
					final UserUnitDto userUnitDto = this.dto.userunits.get(i);
	
					final String armyOwnerUserId = userUnitDto.user_id;
					
					// inflate an army row
					final LinearLayout armyRow = (LinearLayout) inflater
							.inflate(R.layout.viewarmyunits_armyrow,
									content, false);
	
					// set army row description
					WkTextView descTextView = (WkTextView) armyRow.findViewById(R.id.textView1);
					descTextView.setText(userUnitDto.username + " (x"
							+ userUnitDto.total_count + ")");
					descTextView.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
	
							PreferenceUtil.setMapKingdomName(
									ViewArmyUnitsActivity.this,
									userUnitDto.username);
	
							Intent i = new Intent(
									ViewArmyUnitsActivity.this,
									ViewKingdomActivity.class);
	
							startActivity(i);
						}
					});
	
					// if not owner, send back button is enabled
					if(userUnitDto.owner == null || userUnitDto.owner.intValue() != 1){
						LinearLayout sendBackButton = (LinearLayout) armyRow.findViewById(R.id.button2);
						sendBackButton.setVisibility(View.VISIBLE);
	
						WkTextView sendBackTextTextView = (WkTextView)armyRow.findViewById(R.id.textView2);
						sendBackTextTextView.setText(LanguageUtil.getValue(database.db, 
								"label.send_army_back", 
								getString(R.string.send_army_back)));
						
						sendBackButton.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View v) {
	
								sendArmyBack(armyOwnerUserId);
	
							}
						});
					}
					
					// get reference to army content
					LinearLayout armyContent = (LinearLayout) armyRow
							.findViewById(R.id.army_content);
	
					// for every unit
					for (int j = 0; j < userUnitDto.units.size(); j++) {
	
						// inflate a row
						LinearLayout unitRow = (LinearLayout) inflater
								.inflate(R.layout.viewarmyunit_row,
										armyRow, false);
	
						// get unit dto
						UnitDto unitDto = userUnitDto.units.get(j);
	
						// set image
						ImageView imageView = (ImageView) unitRow.findViewById(R.id.imageView1);
						imageView.setImageResource(ResMapUtil.getImage(unitDto.type));
	
						// set text
						WkTextView textView1 = (WkTextView) unitRow.findViewById(R.id.textView1);
						textView1.setText(unitDto.screenname + ", "
								+ unitDto.level_text);
						WkTextView textView2 = (WkTextView) unitRow.findViewById(R.id.textView2);
						textView2.setText("x" + unitDto.count);
	
						// add unit to content
						armyContent.addView(unitRow);
	
					}
					
					// add army to content
					content.addView(armyRow);
				}
			}

			// set up the export button, enabled only if there is something to export
			Button exportArmyButton = (Button) findViewById(R.id.button1);
			exportArmyButton.setText(LanguageUtil.getValue(database.db, "label.export", getString(R.string.export)));

			if (this.dto.owner_army_count != null
					&& this.dto.owner_army_count > 0 && this.dto.exportable_site_count != null
					&& this.dto.exportable_site_count > 0) {
				
				exportArmyButton.setEnabled(true);
				// This path also sets blue_2 as the enabled text color, which the listener path
				// does not.
				exportArmyButton.setTextColor(getResources().getColor(R.color.blue_2));
				exportArmyButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PreferenceUtil.setOperationType(ViewArmyUnitsActivity.this, "export");
						Intent i = new Intent(ViewArmyUnitsActivity.this, ExportActivity.class);
						i.putExtra(TYPE, units_type);
						startActivity(i);
					}
				});
				
			} else {
				exportArmyButton.setEnabled(false);
				
				// The inactive background is chosen by screen size; if none of the four sizes
				// match, the background is left unchanged.
				if (ScreenUtil.getScreenSizeName(this) == ScreenUtil.SMALL) {
					exportArmyButton.setBackgroundResource(R.drawable.button_inactive_small);
				} else if (ScreenUtil.getScreenSizeName(this) == ScreenUtil.NORMAL) {
					exportArmyButton.setBackgroundResource(R.drawable.button_inactive_normal);
				} else if (ScreenUtil.getScreenSizeName(this) == ScreenUtil.LARGE) {
					exportArmyButton.setBackgroundResource(R.drawable.button_inactive_large);
				} else if (ScreenUtil.getScreenSizeName(this) == ScreenUtil.XLARGE) {
					exportArmyButton.setBackgroundResource(R.drawable.button_inactive_xlarge);
				}
				
				exportArmyButton.setTextColor(getResources().getColor(R.color.inactive_button));
			}
			
		} else if(wkService.url.startsWith("military/send_reinforcement_back/")){
			
			// refresh current page
			refreshPage();
			
		}

	}


	@Override
	protected void onResponseError() {
		
	}


	@Override
	protected void timerClick() {
		
	}

}
