/*
 * Shows the units that can be sent from the selected base to a map place, shows the war cost, and
 * posts the chosen amounts back to the server. Every request goes to
 * "war/select_units/<type>/<base id>/<place id>" and is answered by warSelectUnitsListener. That
 * covers the first load, the reload after SelectArmyActivity returns, the refetch after protection
 * mode is removed, and the reply to sendArmy. Each response runs the defender and attacker
 * protection checks, rebuilds the rows, and finishes with RESULT_OK when the server reports
 * success 1. calculateCost and sendArmy depend on adapter, dto and cost, which only a loaded
 * response sets.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.MapAttackAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapAttackDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MapAttackActivity extends BaseActivity {

	/**
	 * Both flags guard the one-time inflation of the header and footer layouts, because
	 * warSelectUnitsListener runs again on every reload and every POST reply.
	 */
	private boolean isFooterAdded = false;
	private boolean isHeaderAdded = false;

	/**
	 * Action read from the launch intent and also used as a path segment of every request. The
	 * header text and the image choose in different orders: for the header, any value other than
	 * ATTACK or SPY counts as reinforcement; for the image, any value other than REINFORCE or SPY
	 * gets the attack image.
	 */
	private String type;
	private Context mContext;

	/** Dialog on confirm removal of protection mode. */
	private AlertDialog dialog;

	/** Dialog on confirm removal of protection mode. */
	private AlertDialog.Builder builder;

	/**
	 * Should be confirmed or declined removal of protection mode before sending
	 * army.
	 * <ul>
	 * <li>Clicking Yes - removes protection mode, then let continue send army.</li>
	 * <li>Clicking No - does not remove protection mode, finishes activity</li>
	 * </ul>
	 * */
	private DialogInterface.OnClickListener dialogClickListenerRemoveProtection = null;

	/** Server response after removal of protection mode. */
	private VolleyResponseListener homeRemoveProtectionModeListener;

	public static final String TYPE = "type";
	public static final String REINFORCE = "reinforcement";
	public static final String ATTACK = "attack";
	public static final String SPY = "special";

	private MapAttackDto dto;

	/**
	 * Static, so it is shared by every instance. When it is above 0, every request sends place id
	 * "-1" and the attacker protection dialog is skipped.
	 */
	public static int isCampaign = 0;

	/**
	 * The header string is also reused as the send button label. The two translations are fetched
	 * once here so calculateCost does not look them up on each call.
	 */
	private String header, WAR_COST_TRANSLATION, GOLD_TRANSLATION;

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object data, WkService service) {
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the value is already set during that call.
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapattack);

		mContext = this;

		type = getIntent().getExtras().getString(TYPE);
		// The chosen action is also stored in preferences, outside this activity.
		PreferenceUtil.setMapType(this, type);

		header = "";
		WAR_COST_TRANSLATION = LanguageUtil.getValue(database.db, "label.war_cost", getString(R.string.war_cost));
		GOLD_TRANSLATION = LanguageUtil.getValue(database.db, "label.gold", getString(R.string.gold));

		if (type.equals(ATTACK))
			header = LanguageUtil.getValue(database.db, "label.start_war", getString(R.string.send_army));
		else if (type.equals(SPY))
			header = LanguageUtil.getValue(database.db, "label.send_spies", getString(R.string.send_spies));
		else
			header = LanguageUtil.getValue(database.db, "label.send_reinforcement", getString(R.string.send_reinforcement));

		addHeader(header);

		areaHeader = (LinearLayout) findViewById(R.id.header);
		areaDynamic = (LinearLayout) findViewById(R.id.dynamic);
		areaFooter = (LinearLayout) findViewById(R.id.footer);

		// After the server confirms that protection mode was removed, the unit list is fetched
		// again. Its reply goes through warSelectUnitsListener, which then finds the attacker
		// unprotected and shows no dialog.
		homeRemoveProtectionModeListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				String placeId = PreferenceUtil.getMapPid(MapAttackActivity.this);
				// For example, with isCampaign 1 and base id 7, an attack request goes to
				// "war/select_units/attack/7/-1", whatever place is stored.
				if (isCampaign > 0) {
					placeId = "-1";
				}
				final String servicePath = "war/select_units/" + type + "/"
						+ PreferenceUtil.getMapBaseID(MapAttackActivity.this) + "/" + placeId;
				startVolleyRequest(Request.Method.GET, null, servicePath, warSelectUnitsListener);
			}
		};

		warSelectUnitsListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);

				String jsonString = response.toString();
				dto = (MapAttackDto) JsonUtil.getObject(MapAttackDto.class, jsonString);

				// If the response cannot be mapped to MapAttackDto, the screen closes without
				// setting a result.
				if (dto == null) {
					finish();
					return;
				}

				// This check may call finish() or open a dialog, but the rest of this method still
				// runs and builds the rows.
				checkDefendersProtectionMode();

				adapter = new MapAttackAdapter(MapAttackActivity.this, R.layout.mapattackrow, dto.units);
				// Rows are made through the adapter's getView and added straight into a
				// LinearLayout. Clearing it first makes a reload replace the old rows instead of
				// appending to them.
				areaDynamic.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					View v = adapter.getView(i, null, areaDynamic);
					areaDynamic.addView(v);
				}

				if (!isHeaderAdded) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View header = inflater.inflate(R.layout.header_mapattack, null, false);

					Button button1 = (Button) header.findViewById(R.id.button1);
					button1.setText(LanguageUtil.getValue(database.db, "label.select_another_army",
							getString(R.string.select_another_army)));
					button1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(MapAttackActivity.this, SelectArmyActivity.class);
							// The reply comes back to onActivityResult under SELECT_ARMY.
							startActivityForResult(it, SELECT_ARMY);
						}
					});

					areaHeader.addView(header);
					isHeaderAdded = true;
				}

				WkTextView title, detail;

				title = ((WkTextView) findViewById(R.id.textView1));
				title.setText(dto.header_text);

				detail = ((WkTextView) findViewById(R.id.textView2));
				detail.setText(dto.header_detail_text);

				ImageView imageView = (ImageView) findViewById(R.id.imageView1);

				if (type.equals(REINFORCE))
					imageView.setImageResource(R.drawable.reinforce);
				else if (type.equals(SPY))
					imageView.setImageResource(R.drawable.spy);
				else
					imageView.setImageResource(R.drawable.attack);

				// With no units, a message is shown and the footer, including the send button, is
				// hidden.
				if (dto.units == null || dto.units.size() == 0) {
					WkTextView textview = (WkTextView) findViewById(R.id.no_units);
					textview.setText(LanguageUtil.getValue(database.db, "no units are found in this place",
							getString(R.string.no_units_are_found_in_this_place)));
					textview.setVisibility(View.VISIBLE);

					areaFooter.setVisibility(View.GONE);

				} else {

					if (!isFooterAdded) {
						LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View footer = inflater2.inflate(R.layout.footer_mapattack, null, false);

						areaFooter.addView(footer);
						isFooterAdded = true;
					}

					areaFooter.setVisibility(View.VISIBLE);
					((WkTextView) findViewById(R.id.textView3))
							.setText(LanguageUtil.getValue(database.db, "label.distance", getString(R.string.distance))
									+ ": " + TextConvertUtil.convertSecondsToString(dto.distance.longValue()));

					// low_gain is a nullable Boolean, so it is checked for null before it is
					// unboxed.
					if (dto.low_gain != null && dto.low_gain) {
						WkTextView tvgain = (WkTextView) findViewById(R.id.textView5);
						tvgain.setText(LanguageUtil.getValue(database.db,
								"warning.you_may_not_gain_much_booty_from_this_place",
								getString(R.string.you_may_not_gain_much_booty_from_this_place)));
						tvgain.setVisibility(View.VISIBLE);
					}

					cost = (WkTextView) findViewById(R.id.textView4);
					// The cost resets to 0 on every response, and calculateCost overwrites it
					// later.
					cost.setText(WAR_COST_TRANSLATION + ": 0");

					Button button2 = (Button) findViewById(R.id.btn_send_army);
					button2.setText(header);
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendArmy();
						}
					});

					WkTextView noUnitsTextView = (WkTextView) findViewById(R.id.no_units);
					noUnitsTextView.setVisibility(View.GONE);
				}

				// A missing or non-numeric success value stays 0. This check runs on every
				// response, GET replies included.
				int success = 0;
				try {
					success = Integer.parseInt(dto.success);
				} catch (Exception ex) {
					// not a number, treated as not successful
				}
				if (success == 1) {
					setResult(RESULT_OK);
					finish();
				}
			}
		};

		/**
		 * Should be removed or not removed protection mode before sending army.
		 * <ul>
		 * <li>Clicking Yes - removes protection mode, then let continue send army.</li>
		 * <li>Clicking No - does not remove protection mode, finishes activity</li>
		 * </ul>
		 * */
		dialogClickListenerRemoveProtection = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both dialog buttons share this listener. Any other button value does nothing.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					startVolleyRequest(Request.Method.GET, null, "home/remove_protection_mode/1", homeRemoveProtectionModeListener);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
			}
		};

		// First load of the units. It uses the same path as the reload and the POST, so all
		// replies arrive in the same listener.
		String placeId = PreferenceUtil.getMapPid(this);
		if (isCampaign > 0) {
			placeId = "-1";
		}

		// now get the units
		final String servicePath = "war/select_units/" + type + "/" + PreferenceUtil.getMapBaseID(MapAttackActivity.this) + "/" + placeId;
		startVolleyRequest(Request.Method.GET, null, servicePath, warSelectUnitsListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and a cancelled selection, leave the shown units as they are.
		if (requestCode == SELECT_ARMY) {
			if (resultCode == RESULT_OK) {

				String placeId = PreferenceUtil.getMapPid(this);
				if (isCampaign > 0) {
					placeId = "-1";
				}
				// reload the units after another army was selected
				final String servicePath = "war/select_units/" + type + "/" + PreferenceUtil.getMapBaseID(MapAttackActivity.this) + "/" + placeId;
				startVolleyRequest(Request.Method.GET, null, servicePath, warSelectUnitsListener);
			}
		}
	}

	/**
	 * Checks if attacker is in protection mode and, outside campaigns, asks
	 * whether to remove it.
	 * */
	private void checkAttackerProtectionMode() {
		int isProtection = 0;
		try {
			isProtection = Integer.parseInt(dto.you_are_in_protection);
		} catch (Exception ex) {
			// not a number, treated as not protected
		}

		// The dialog appears only when the server reports exactly 1 and the screen is not part of
		// a campaign.
		if (isProtection == 1 && isCampaign == 0) {

			String message = LanguageUtil.getValue(database.db, "explanation.protection_mode_removal",
					getString(R.string.remove_protection_text));

			// The dialog is only shown while the activity is not finishing.
			if (!((Activity) mContext).isFinishing()) {
				builder = new AlertDialog.Builder(this);

				// The dialog is kept in a field so that onDestroy can dismiss it.
				dialog = builder.setMessage(message)
						.setPositiveButton(LanguageUtil.getValue(database.db, "label.attack", getString(R.string.yes)), dialogClickListenerRemoveProtection)
						.setNegativeButton(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.no)), dialogClickListenerRemoveProtection)
						.setTitle(LanguageUtil.getValue(database.db, "", getString(R.string.remove_protection)))
						.show();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if one was shown, so it is not left on screen after the activity is
		// gone.
		if (this.dialog != null)
			this.dialog.dismiss();
	}

	/**
	 * Checks if the defender is in protection mode.
	 * <ul>
	 * <li>If so, shows a notice and finishes the activity; otherwise performs
	 * the check for the attacker's protection mode
	 * {@link #checkAttackerProtectionMode()}.</li>
	 * </ul>
	 * */
	private void checkDefendersProtectionMode() {
		int isDefenderProtected = 0;

		try {
			isDefenderProtected = Integer.parseInt(dto.user_in_protection);
		} catch (Exception ex) {
			// not a number, treated as not protected
		}

		// A protected defender ends the screen with RESULT_CANCELED, and the attacker check is not
		// reached.
		if (isDefenderProtected == 1) {
			Toast.makeText(this, R.string.defender_in_protection, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		} else
			checkAttackerProtectionMode();
	}

	/**
	 * Request code that marks the SelectArmyActivity result in onActivityResult.
	 */
	private static final int SELECT_ARMY = 50;

	private WkTextView cost;

	/**
	 * Builds one form pair per adapter row, with unit.type as the name and the adapter's curs
	 * value for that row as the text. It posts them to the same select_units path. The reply
	 * either finishes the screen on success 1 or redraws the rows.
	 */
	public void sendArmy() {
		List<NameValuePair> formitems = new ArrayList<NameValuePair>();

		for (int i = 0; i < adapter.getCount(); i++) {
			MapAttackDto.Unit unit = ((MapAttackAdapter) adapter).getItem(i);

			NameValuePair formitem = new BasicNameValuePair(unit.type, "" + ((MapAttackAdapter) adapter).curs.get(i));
			formitems.add(formitem);
		}

		String placeId = PreferenceUtil.getMapPid(this);
		if (isCampaign > 0) {
			placeId = "-1";
		}
		final String servicePath = "war/select_units/" + type + "/" + PreferenceUtil.getMapBaseID(MapAttackActivity.this) + "/" + placeId;
		startVolleyRequest(Request.Method.POST, formitems, servicePath, warSelectUnitsListener);

	}

	/**
	 * Sums importance × curs over all rows, scales the sum by distance_factor, and raises it to
	 * minimum_war_cost for attacks only. Example: importance 2 with curs 3 plus importance 5 with
	 * curs 1 gives 11, and a factor of 1.5 gives 16.5. An attack with a minimum of 20 shows 20; a
	 * spy mission shows 16.
	 */
	public void calculateCost() {
		double c = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			MapAttackDto.Unit unit = ((MapAttackAdapter) adapter).getItem(i);

			double cost = unit.importance * ((MapAttackAdapter) adapter).curs.get(i);
			c += cost;
		}

		c *= dto.distance_factor;

		if (c < dto.minimum_war_cost && type.equals(ATTACK))
			c = dto.minimum_war_cost;

		// The cast to int drops the fraction, for example 16.5 becomes 16.
		cost.setText(WAR_COST_TRANSLATION + ": " + (int) c + " " + GOLD_TRANSLATION);
	}

	private BaseActivity.VolleyResponseListener warSelectUnitsListener;

}
