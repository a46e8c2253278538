/*
 * Shows the details of one castle unit, chosen by the string passed in the TYPE extra. It looks
 * the unit and its detail record up in the BarrackDto held in WkApplication's shared dto slot, and
 * it closes itself when the extra, the key or either record is missing. Each label is looked up
 * through LanguageUtil, falling back to a string resource. The values fill the age, class, cost,
 * upgrade, level, skill and image views. The server callbacks and the timer hook are empty, so
 * nothing here reloads after onCreate.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class CastleUnitDetailActivity extends BaseActivity {

	/**
	 * Key for both BarrackDto lookups and for the unit image from ResMapUtil.
	 */
	private String type;
	private BarrackDto.Unit unit;
	private BarrackDto.UnitDetail unitDetail;

	/**
	 * Extra key that callers must fill with the unit type, or the screen finishes at once.
	 */
	public static final String TYPE = "TYPE";

	@Override
	public void onPostResume() {
		// After the base resume, hidePd is called so no progress indicator stays over this static
		// page.
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onResponseOK(Object _o, WkService s) {
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.castleunitdetail);

		// Without extras there is no unit key, so the screen finishes and returns before any view
		// is filled.
		if (getIntent() == null || getIntent().getExtras() == null) {
			finish();
			return;
		}

		type = getIntent().getExtras().getString(TYPE);
		if(type == null) {
			finish();
			return;
		}

		// The shared dto is cast through its stored Class and then to BarrackDto. If it holds
		// another type, the cast throws ClassCastException instead of finishing.
		if(WkApplication.dtoClass!=null && WkApplication.dto!=null){
			BarrackDto temp = (BarrackDto) WkApplication.dtoClass.cast(WkApplication.dto);
			unit = temp.getUnit(type);
			unitDetail = temp.getUnitDeatil(type);
		}

		// Both records are dereferenced below, so a miss in either lookup, or an empty shared
		// slot, ends the screen.
		if(unit == null || unitDetail == null) {
			finish();
			return;
		}

		addHeader(unit.screenname);

		((WkTextView) findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.info", getString(R.string.info)));
		((WkTextView) findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.age", getString(R.string.age)));
		((WkTextView) findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.type", getString(R.string.type)));
		((WkTextView) findViewById(R.id.textView4)).setText(LanguageUtil.getValue(database.db, "label.class", getString(R.string._class)));
		((WkTextView) findViewById(R.id.textView5)).setText(LanguageUtil.getValue(database.db, "label.cost", getString(R.string.cost)));
		((WkTextView) findViewById(R.id.textView6)).setText(LanguageUtil.getValue(database.db, "label.production", getString(R.string.production)));
		String tempUpgrade = LanguageUtil.getValue(database.db, "label.upgrade", getString(R.string.upgrade));
		tempUpgrade = TextConvertUtil.capitizeFirstLetter(this, tempUpgrade);
		((WkTextView) findViewById(R.id.textView7)).setText(tempUpgrade);
		((WkTextView) findViewById(R.id.textView8)).setText(LanguageUtil.getValue(database.db, "label.skills", getString(R.string.skills)));
		((WkTextView) findViewById(R.id.textView11)).setText(LanguageUtil.getValue(database.db, "label.defense_power", getString(R.string.defense_power)));

		((WkTextView) findViewById(R.id.age)).setText(LanguageUtil.getValue(database.db, unitDetail.age_name, unitDetail.age_name) + " (" + unitDetail.age_no +")");
		((WkTextView) findViewById(R.id.type)).setText(LanguageUtil.getValue(database.db, "label."+unit._class, getString(R.string.defensive_building)));
		// A subclass is shown with its first letter capitalized through TextConvertUtil; null or
		// empty shows "-".
		WkTextView myClass = (WkTextView) findViewById(R.id._class);
		if(unit.subclass != null && !unit.subclass.equals("")) {
			myClass.setText(TextConvertUtil.capitizeFirstLetter(this, unit.subclass));
		} else {
			myClass.setText("-");
		}

		// A null cost map means the unit has no production data, so only the alternate layout is
		// shown. A present map with a missing resource key shows the text null, because of the
		// string concatenation.
		if(unit.cost != null) {
			(findViewById(R.id.ll_production_exist)).setVisibility(View.VISIBLE);
			((WkTextView) findViewById(R.id.food)).setText("" + unit.cost.get("food"));
			((WkTextView) findViewById(R.id.wood)).setText("" + unit.cost.get("wood"));
			((WkTextView) findViewById(R.id.gold)).setText("" + unit.cost.get("gold"));
			((WkTextView) findViewById(R.id.diamond)).setText("" + unit.cost.get("diamond"));
			((WkTextView) findViewById(R.id.time)).setText(TextConvertUtil.convertSecondsToString(unitDetail.production_time));
		} else {
			(findViewById(R.id.ll_production_non_exist)).setVisibility(View.VISIBLE);
		}

		((WkTextView) findViewById(R.id.gold_upgrade)).setText("" + unitDetail.upgrade_cost.get("gold"));
		((WkTextView) findViewById(R.id.star_upgrade)).setText("+" + (unit.importance * unit.age_point_multiplier));
		((WkTextView) findViewById(R.id.time_upgrade)).setText(TextConvertUtil.convertSecondsToString(unitDetail.upgrade_time));
		((WkTextView) findViewById(R.id.skillText)).setText(unit.information);
		((WkTextView) findViewById(R.id.textView9)).setText(LanguageUtil.getValue(database.db, "label.lvl", getString(R.string.level)) + " " + unit.level);

		// Only exact equality counts as max level, so a level above maxlevel is still treated as
		// upgradable.
		boolean isMaxLevel = false;
		if(unit.level == unit.maxlevel) {
			isMaxLevel = true;
		}

		// The next-level label adds one to the current level, so level 3 shows the level label
		// followed by 4. At max level it is blank.
		WkTextView levelUp = (WkTextView) findViewById(R.id.textView10);
		if(isMaxLevel) {
			levelUp.setText("");
		} else {
			levelUp.setText(LanguageUtil.getValue(database.db, "label.lvl", getString(R.string.level)) + " " + (unit.level + 1));
		}		

		// Skill values are shown only when both maps exist, reading key "1" from each.
		boolean skillsAvailable = false;
		Map<String, String> skills_0 = unitDetail.skills_0;
		Map<String, String> skills_1 = unitDetail.skills_1;

		if(skills_0 != null && skills_1 != null) {
			skillsAvailable = true;
		}

		WkTextView temp1 = (WkTextView) findViewById(R.id.capacity_0);
		WkTextView temp2 = (WkTextView) findViewById(R.id.capacity_1);
		// At max level the next-level capacity is blanked, matching the empty next-level label.
		if(skillsAvailable) {
			temp1.setText("" + skills_0.get("1"));
			if(isMaxLevel) {
				temp2.setText("");
			} else {
				temp2.setText("" + skills_1.get("1"));
			}
		} else {
			temp1.setText("-");
			temp2.setText("-");
		}

		((ImageView) findViewById(R.id.imageView1)).setImageResource(ResMapUtil.getImage(type));
	}
}
