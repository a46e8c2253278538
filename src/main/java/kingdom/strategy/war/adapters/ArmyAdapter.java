/*
 * Binds each military place record to a militaryarmies_row item and turns taps on it into
 * navigation. Tapping the place name opens the map at the place's coordinates, or closes the
 * hosting activity when they are missing. Tapping the unit count or the spies count opens the unit
 * viewer for that place; the two differ only in the type extra they send. The listeners capture
 * the record read at bind time, not the shared view fields.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.MapActivity2;
import kingdom.strategy.war.activities.ViewArmyUnitsActivity;
import kingdom.strategy.war.activities.WkApplication;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.MilitaryDto;
import kingdom.strategy.war.utils.PreferenceUtil;

public class ArmyAdapter extends BaseAdapter {

	/**
	 * The Constant MILITARY_TYPE.
	 */
	public static final String MILITARY_TYPE = "military";

	/**
	 * The Constant SPECIAL_TYPE.
	 */
	public static final String SPECIAL_TYPE = "special";

	/**
	 * The Constant TYPE.
	 */
	public static final String TYPE = "type";

	/**
	 * The Constant PLACE_ID.
	 */
	public static final String PLACE_ID = "place_id";

	private BaseActivity baseActivity;

	private List<MilitaryDto.PlaceUnitsDto> recs;

	/**
	 * Shared by all rows and reassigned on every getView call, so they only point at the views of
	 * the row bound last.
	 */
	private WkTextView name, place_units, spies;

	public ArmyAdapter(BaseActivity baseActivity, int textViewResourceId,
			List<MilitaryDto.PlaceUnitsDto> recs) {
		// ArrayAdapter is given the same list reference, so its item storage and recs start out as
		// one list.
		super(baseActivity, textViewResourceId, recs);
		this.baseActivity = baseActivity;
		this.recs = recs;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing, so the list simply shows nothing.
		if (recs == null) {
			return 0;
		} else {
			return recs.size();
		}
	}

	@Override
	public MilitaryDto.PlaceUnitsDto getItem(int position) {
		return recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflate only when no recycled row is offered; a recycled row is rebound below with its
		// texts and listeners replaced.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) baseActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.militaryarmies_row, parent, false);
		}

		final MilitaryDto.PlaceUnitsDto rec = getItem(position);

		name = (WkTextView) row.findViewById(R.id.wktv_place_name);
		name.setText(rec.name);
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both coordinates are needed to build the map target; for x 10 and y 20 the
				// static key and the coordinate extra become 10_20. Without them the tap just
				// closes the current activity.
				if (rec.coordinate_x != null && rec.coordinate_y != null) {
					WkApplication.map_coord = rec.coordinate_x + "_" + rec.coordinate_y;
					Intent ii = new Intent(baseActivity, MapActivity2.class);
					// CLEAR_TOP closes any activities above an existing map instance in the task
					// instead of stacking another copy. The static startAnotherPlace flag is set
					// before the start, so it is already in place when the map activity runs.
					ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ii.putExtra("coordinate", WkApplication.map_coord);
					MapActivity2.startAnotherPlace = true;
					baseActivity.startActivity(ii);
				} else {
					baseActivity.finish();
				}
			}
		});

		place_units = (WkTextView) row.findViewById(R.id.wktv_place_units);
		place_units.setText(rec.owned);
		// Copied to a final local so both click listeners below can capture the id.
		final String place_id = rec.id;
		((LinearLayout) row.findViewById(R.id.ll_place_units)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ii = new Intent(baseActivity, ViewArmyUnitsActivity.class);
				// The map type and base id are written through PreferenceUtil as well as sent as
				// intent extras.
				PreferenceUtil.setMapType(baseActivity, MILITARY_TYPE);
				PreferenceUtil.setMapBaseID(baseActivity, place_id + "");
				ii.putExtra(TYPE, MILITARY_TYPE);
				ii.putExtra(PLACE_ID, place_id);
				baseActivity.startActivity(ii);
			}
		});

		spies = (WkTextView) row.findViewById(R.id.wktv_spies);
		// Visibility is set in both branches because a recycled row may still carry a previous
		// record's state; a null spies value hides the whole spies block.
		if(rec.spies == null){
			((LinearLayout)row.findViewById(R.id.ll_spies)).setVisibility(View.GONE);
		} else {
			((LinearLayout)row.findViewById(R.id.ll_spies)).setVisibility(View.VISIBLE);
			spies.setText(rec.spies);
			spies.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent ii = new Intent(baseActivity, ViewArmyUnitsActivity.class);
					PreferenceUtil.setMapType(baseActivity, MILITARY_TYPE);
					PreferenceUtil.setMapBaseID(baseActivity, place_id + "");
					// Same target and preferences as the units tap, but the type extra is special
					// instead of military.
					ii.putExtra(TYPE, SPECIAL_TYPE);
					ii.putExtra(PLACE_ID, place_id);
					baseActivity.startActivity(ii);
				}
			});
		}
		return row;
	}
}
