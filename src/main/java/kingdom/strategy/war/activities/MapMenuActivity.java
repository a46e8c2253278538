/*
 * Shows the action menu for the map tile that MapActivity2 keeps in its static clickedMapTileView.
 * The menu labels the tile by class prefix, owner and travel time from the player's selected base.
 * The attack, spy and reinforcement buttons all open MapAttackActivity with a different "type"
 * extra and request code, after writing the campaign flag into a static field of that activity.
 * When the tile belongs to the player, the attack row is removed; if the player owns more than one
 * place, import buttons leading to ExportActivity appear instead. Any child that returns RESULT_OK
 * makes this menu return RESULT_OK and close as well.
 */
package kingdom.strategy.war.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.MapTileView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MapDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class MapMenuActivity extends BaseActivity {

	public static final String COORDINATE = "coordinate";
	/**
	 * Request codes for the child screens; onActivityResult does not check which one came back and
	 * reacts only to the result code.
	 */
	private static final int ATTACK = 50;
	private static final int SPY = 51;
	private static final int REINFORCE = 52;
	private static final int VIEW_KINGDOM = 53;
	/**
	 * Tile read once in onCreate from MapActivity2's static field; every label and branch below is
	 * derived from it.
	 */
	private MapTileView data;
	/**
	 * Map pid and base id as stored in preferences when the menu opened; onResume writes them back
	 * because the import handlers overwrite the base id.
	 */
	private String pid;
	private String baseId;
	public static final String IS_CAMPAIGN = "isCampaign";
	/**
	 * 1 marks a campaign tile; copied from the tile and checked by the click handlers, the owner
	 * label and the visibility of the spy and reinforcement rows.
	 */
	private int isCampaign = 0;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.mapmenu);

		data = MapActivity2.clickedMapTileView;

		// Without a clicked tile there is nothing to show, so the menu closes with RESULT_CANCELED
		// before any view is touched.
		if (data == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		isCampaign = data.isCampaign;
		baseId = PreferenceUtil.getMapBaseID(this);
		pid = PreferenceUtil.getMapPid(this);

		ImageView image = (ImageView) findViewById(R.id.imageView1);
		WkTextView text1 = (WkTextView) findViewById(R.id.textView1);
		WkTextView text2 = (WkTextView) findViewById(R.id.textView2);

		String owner = MapDto.getOwnerName(data);
		// Campaign tiles always show the localized bandits label instead of the owner name taken
		// from the tile.
		if (isCampaign == 1) {
			owner = LanguageUtil.getValue(database.db, "label.bandits", "Bandits");
		}
		text2.setText(LanguageUtil.getValue(database.db, "label.owner", getString(R.string.owner)) + ": " + owner);

		findViewById(R.id.view_kingdom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A campaign tile has no kingdom to view, so the click is ignored.
				if (isCampaign == 1)
					return;
				Intent intent = new Intent(MapMenuActivity.this, ViewKingdomActivity.class);
				startActivityForResult(intent, VIEW_KINGDOM);
			}
		});
		WkTextView distance = (WkTextView) findViewById(R.id.textView3);
		View view_distances = findViewById(R.id.view_distances);
		if (view_distances != null) {
			view_distances.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCampaign == 1)
						return;
					Intent intent = new Intent(MapMenuActivity.this, MapDistancesActivity.class);
					startActivity(intent);
				}
			});
		}

		// The selected base coordinate is stored as "x_y"; when none is stored, the map's own base
		// coordinates are used as the starting point.
		String selCoor = PreferenceUtil.getMapBaseCoordinate(this);
		double x1 = 0, y1 = 0;
		if (selCoor != null && selCoor.length() > 0) {
			String[] coorSplited = selCoor.split("_");
			x1 = Double.parseDouble(coorSplited[0]);
			y1 = Double.parseDouble(coorSplited[1]);
		} else {
			x1 = MapActivity2.dto.base.coordinate_x;
			y1 = MapActivity2.dto.base.coordinate_y;
		}
		List<Integer> coord = MapDto.getCoordinates(data);
		int x2 = coord.get(0);
		int y2 = coord.get(1);
		// Travel time is the straight-line distance rounded to whole steps, times grid_time,
		// divided by cartography, then rounded to seconds. For example, base (0,0), tile (3,4),
		// grid_time 60 and cartography 2 give 5 steps, then 300, then 150 seconds.
		double ang2 = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow((y1 - y2), 2));
		ang2 = Math.round(ang2);
		double timeToWalkTo = ang2 * MapActivity2.dto.grid_time;
		double distanceInSecond = timeToWalkTo / MapActivity2.dto.cartography;
		int seconds = (int) Math.round(distanceInSecond);

		distance.setText(LanguageUtil.getValue(database.db, "label.distance", getString(R.string.distance)) + ": " + TextConvertUtil.convertSecondsToString(seconds));

		// The class prefix picks the icon and title: "cn" is the kingdom center, "cl" a colony
		// shown with its pid, "ct" a city shown with its name. Other campaign tiles get the
		// campaign panel, and any remaining tile keeps the layout's defaults.
		if (data.cls.startsWith("cn")) {
			image.setBackgroundResource(R.drawable.map_center);
			text1.setText(LanguageUtil.getValue(database.db, "label.kingdom_center", getString(R.string.kingdom_center)));
		} else if (data.cls.startsWith("cl")) {
			image.setBackgroundResource(R.drawable.map_colony);
			text1.setText(LanguageUtil.getValue(database.db, "label.colony", getString(R.string.colony)) + " " + data.pid);
		} else if (data.cls.startsWith("ct")) {
			image.setBackgroundResource(R.drawable.map_city);
			text1.setText(LanguageUtil.getValue(database.db, "label.city", getString(R.string.city)) + " - " + MapDto.getCityName(data));
		} else if (data.isCampaign == 1) {
			image.setBackgroundResource(R.drawable.panel_campaign);
			text1.setText(LanguageUtil.getValue(database.db, "label.campaign", "Campaign"));
		}

		ImageView image2 = (ImageView) findViewById(R.id.imageView2);
		image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button button1 = (Button) findViewById(R.id.button1);
		button1.setText(LanguageUtil.getValue(database.db, "label.attack_this_place", getString(R.string.attack_this_place)));
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapMenuActivity.this, MapAttackActivity.class);
				// MapAttackActivity takes the campaign flag from this static field rather than
				// from the intent, so it has to be set before the activity starts.
				MapAttackActivity.isCampaign = isCampaign;
				intent.putExtra("type", "attack");
				startActivityForResult(intent, ATTACK);
			}
		});
		Button button2 = (Button) findViewById(R.id.button2);
		button2.setText(LanguageUtil.getValue(database.db, "label.send_spies", getString(R.string.send_spies)));
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapMenuActivity.this, MapAttackActivity.class);
				MapAttackActivity.isCampaign = isCampaign;
				intent.putExtra("type", "special");
				startActivityForResult(intent, SPY);
			}
		});
		Button button3 = (Button) findViewById(R.id.button3);
		button3.setText(LanguageUtil.getValue(database.db, "label.send_reinforcement", getString(R.string.send_reinforcement)));
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapMenuActivity.this, MapAttackActivity.class);
				MapAttackActivity.isCampaign = isCampaign;
				intent.putExtra("type", "reinforcement");
				startActivityForResult(intent, REINFORCE);
			}
		});

		// INVISIBLE keeps the rows' space in the layout while hiding the spy and reinforcement
		// options for campaign tiles.
		if (isCampaign == 1) {
			findViewById(R.id.sendReinforcements).setVisibility(View.INVISIBLE);
			findViewById(R.id.spyPlaceLayout).setVisibility(View.INVISIBLE);
		} else {// not campaign
			findViewById(R.id.sendReinforcements).setVisibility(View.VISIBLE);
			findViewById(R.id.spyPlaceLayout).setVisibility(View.VISIBLE);
		}

		// A tile whose owner name equals the base name is the player's own: the
		// attack/spy/reinforce row is removed from its parent and the labels turn blue.
		if (MapDto.getOwnerName(data).equals(MapActivity2.dto.base.name)) {
			text1.setTextColor(getResources().getColor(R.color.blue_2));
			View bottomButtons = findViewById(R.id.bottomButtons);
			LinearLayout ll = (LinearLayout) bottomButtons.getParent();
			ll.removeView(bottomButtons);

			text2.setTextColor(getResources().getColor(R.color.blue_2));
			distance.setTextColor(getResources().getColor(R.color.blue_2));
			// Importing needs a second owned place to take units from, so the import buttons
			// appear only when the count exceeds one.
			if (MapActivity2.dto.users_places_count > 1) {
				findViewById(R.id.bottomButtons2).setVisibility(View.VISIBLE);

				WkButton import_military = (WkButton) findViewById(R.id.button4);
				import_military.setText(LanguageUtil.getValue(database.db, "label.import_army", getString(R.string.import_units)));
				import_military.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both import handlers point the map base id at the current pid and set
						// the "export_from" operation before opening ExportActivity; onResume
						// later restores the saved base id.
						PreferenceUtil.setMapBaseID(MapMenuActivity.this, "" + PreferenceUtil.getMapPid(MapMenuActivity.this));
						PreferenceUtil.setOperationType(MapMenuActivity.this, "export_from");
						Intent exportActivity = new Intent(MapMenuActivity.this, ExportActivity.class);
						exportActivity.putExtra("TYPE", "military");
						startActivity(exportActivity);
					}
				});

				WkButton import_spies = (WkButton) findViewById(R.id.button5);
				import_spies.setText(LanguageUtil.getValue(database.db, "label.import_spies", getString(R.string.import_spies)));
				import_spies.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PreferenceUtil.setMapBaseID(MapMenuActivity.this, "" + PreferenceUtil.getMapPid(MapMenuActivity.this));
						PreferenceUtil.setOperationType(MapMenuActivity.this, "export_from");
						Intent exportActivit = new Intent(MapMenuActivity.this, ExportActivity.class);
						exportActivit.putExtra("TYPE", "special");
						startActivity(exportActivit);
					}
				});
			}
		}
		// When the layout has a distances view, tapping the distance text also opens the distances
		// screen.
		if (findViewById(R.id.view_distances) != null) {
			distance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MapMenuActivity.this, MapDistancesActivity.class);
					startActivity(intent);
				}
			});
		}


	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the ids captured in onCreate, undoing the base id change made by an import
		// handler while ExportActivity was open. This is skipped when onCreate returned early and
		// left both ids null.
		if (baseId != null && pid != null) {
			PreferenceUtil.setMapBaseID(this, baseId);
			PreferenceUtil.setMapPid(this, pid);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A child that finishes with RESULT_OK, whatever its request code, is passed up to this
		// menu's caller and closes the menu; any other result leaves the menu open.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(Object obj, WkService service) {
	}
}
