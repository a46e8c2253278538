/*
 * Shows the stats of one unit type, whose key arrives in the TYPE extra. No request is made: the
 * unit and its detail are read from the shared WkApplication.dto, which must hold a BarrackDto.
 * onCreate localizes the labels and then fills in the unit's age, class, costs, production and
 * upgrade figures, and its skill values for the current and next level. It finishes early when the
 * intent, extras, type, unit or detail is missing.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.Map;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BarrackDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class UnitDetailActivity extends BaseActivity {
	/**
	 * Extra key carrying the unit type string used for both lookups and the icon.
	 */
	public static final String TYPE = "TYPE";
	private BarrackDto.Unit unit;
	private BarrackDto.UnitDetail unitDetail;
	private String type;
	private String label_lvl;

	@Override
	public void onPostResume() {
		super.onPostResume();
		// hidePd runs on every resume, not only the first.
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unitdetail);

		Intent i = getIntent();

		if (i == null) {
			finish();
			return;
		}

		Bundle b = i.getExtras();

		if (b == null) {
			finish();
			return;
		}

		type = b.getString(TYPE);

		if (type == null) {
			finish();
			return;
		}

		WkTextView info = (WkTextView) findViewById(R.id.textView1);
		info.setText(LanguageUtil.getValue(database.db, "label.info", getString(R.string.info)));
		info = (WkTextView) findViewById(R.id.textView2);
		info.setText(LanguageUtil.getValue(database.db, "label.age", getString(R.string.age)));
		info = (WkTextView) findViewById(R.id.textView3);
		info.setText(LanguageUtil.getValue(database.db, "label.type", getString(R.string.type)));
		info = (WkTextView) findViewById(R.id.textView4);
		info.setText(LanguageUtil.getValue(database.db, "label.class", getString(R.string._class)));
		info = (WkTextView) findViewById(R.id.textView5);
		info.setText(LanguageUtil.getValue(database.db, "label.cost", getString(R.string.cost)));
		info = (WkTextView) findViewById(R.id.textView6);
		info.setText(LanguageUtil.getValue(database.db, "label.production", getString(R.string.production)));
		info = (WkTextView) findViewById(R.id.textView8);
		info.setText(LanguageUtil.getValue(database.db, "label.skills", getString(R.string.skills)));
		info = (WkTextView) findViewById(R.id.textView11);
		info.setText(LanguageUtil.getValue(database.db, "label.infantry_attack", getString(R.string.infantry_attack)));
		info = (WkTextView) findViewById(R.id.textView12);
		info.setText(LanguageUtil.getValue(database.db, "label.cavalry_attack", getString(R.string.cavalry_attack)));
		info = (WkTextView) findViewById(R.id.textView13);
		info.setText(LanguageUtil.getValue(database.db, "label.ranged_attack", getString(R.string.ranged_attack)));

		// Reused for both the current-level label and the next-level label.
		label_lvl = LanguageUtil.getValue(database.db, "label.lvl", getString(R.string.level));

		// Either cast throws if the shared dto is not a BarrackDto. The catch leaves unit or
		// unitDetail null, and the check below then finishes the activity.
		try {
			unit = ((BarrackDto) WkApplication.dtoClass.cast(WkApplication.dto)).getUnit(type);
			unitDetail = ((BarrackDto) WkApplication.dtoClass.cast(WkApplication.dto)).getUnitDeatil(type);
		} catch (Exception e) {
		}

		// The header is set before the detail check, so a unit without detail still gets a header
		// just before finishing.
		if (unit != null)
			addHeader(unit.screenname);

		if (unit == null || unitDetail == null) {
			finish();
			return;
		}

		WkTextView tv = (WkTextView) findViewById(R.id.age);
		// age_name serves as both the lookup key and its fallback, so an untranslated age shows
		// the raw key, followed by the age number in brackets.
		tv.setText(LanguageUtil.getValue(database.db, unitDetail.age_name, unitDetail.age_name) + " ("
				+ unitDetail.age_no + ")");

		tv = (WkTextView) findViewById(R.id.type);
		// For _class, the localized text is capitalized. For subclass, only the fallback is
		// capitalized and the localized text is used as returned.
		if (unit._class != null) {
			tv.setText(TextConvertUtil.capitizeFirstLetter(this,
					LanguageUtil.getValue(database.db, "label." + unit._class, unit._class)));
		} else {
			tv.setText("-");
		}

		tv = (WkTextView) findViewById(R.id._class);
		if (unit.subclass != null) {
			tv.setText(LanguageUtil.getValue(database.db, "label." + unit.subclass,
					TextConvertUtil.capitizeFirstLetter(this, unit.subclass)));
		} else {
			tv.setText("-");
		}

		// The null checks on each view let layouts that lack some of these fields still be used. A
		// cost key missing from the map is shown as "null".
		tv = (WkTextView) findViewById(R.id.food);
		if (tv != null)
			tv.setText(String.valueOf(unit.cost.get("food")) + "");

		tv = (WkTextView) findViewById(R.id.wood);
		if (tv != null)
			tv.setText(String.valueOf(unit.cost.get("wood")) + "");

		tv = (WkTextView) findViewById(R.id.gold);
		if (tv != null)
			tv.setText(String.valueOf(unit.cost.get("gold")) + "");

		tv = (WkTextView) findViewById(R.id.diamond);
		if (tv != null)
			tv.setText(String.valueOf(unit.cost.get("diamond")) + "");

		tv = (WkTextView) findViewById(R.id.time);
		if (tv != null)
			tv.setText(TextConvertUtil.convertSecondsToString(unitDetail.production_time));

		tv = (WkTextView) findViewById(R.id.gold_upgrade);
		if (tv != null)
			tv.setText(String.valueOf(unitDetail.upgrade_cost.get("gold")) + "");

		tv = (WkTextView) findViewById(R.id.star_upgrade);
		// Upgrade star gain is importance times age_point_multiplier, e.g. 3 * 2 shows "+6".
		if (tv != null)
			tv.setText("+" + unit.importance * unit.age_point_multiplier);

		tv = (WkTextView) findViewById(R.id.time_upgrade);
		if (tv != null)
			tv.setText(TextConvertUtil.convertSecondsToString(unitDetail.upgrade_time));

		WkTextView skillText = (WkTextView) findViewById(R.id.skillText);

		if (skillText != null)
			skillText.setText(unit.information);

		WkTextView text_lvl = (WkTextView) findViewById(R.id.textView9);
		if (text_lvl != null)
			text_lvl.setText(label_lvl + " " + unit.level);

		// Decided by equality only; when true, every next-level field is blanked or set to "-".
		boolean isMaxLevel = unit.level == unit.maxlevel;

		WkTextView upgradeText = (WkTextView) findViewById(R.id.textView10);
		WkTextView upgrade = (WkTextView) findViewById(R.id.textView7);
		if (isMaxLevel) {
			if (upgradeText != null)
				upgradeText.setText("");

			if (upgrade != null)
				upgrade.setText("-");
		} else {
			if (upgradeText != null)
				upgradeText.setText(label_lvl + " " + (unit.level + 1));

			String uptext = TextConvertUtil.capitizeFirstLetter(this,
					LanguageUtil.getValue(database.db, "label.upgrade", getString(R.string.upgrade)))
					+ " ("
					+ TextConvertUtil.capitizeFirstLetter(this,
							LanguageUtil.getValue(database.db, "label.level", getString(R.string.level)))
					+ " " + (unit.level + 1) + ")";

			if (upgrade != null)
				upgrade.setText(uptext);
		}

		Map<String, String> skills_0 = unitDetail.skills_0;
		Map<String, String> skills_1 = unitDetail.skills_1;

		// Both level maps are required; if either is null, all six skill cells show "-".
		boolean hasSkill = skills_0 != null && skills_1 != null;

		WkTextView skill_0_0 = (WkTextView) findViewById(R.id.infantry_attack_0);
		WkTextView skill_0_1 = (WkTextView) findViewById(R.id.cavalry_attack_0);
		WkTextView skill_0_2 = (WkTextView) findViewById(R.id.ranged_attack_0);

		WkTextView skill_1_0 = (WkTextView) findViewById(R.id.infantry_attack_1);
		WkTextView skill_1_1 = (WkTextView) findViewById(R.id.cavalry_attack_1);
		WkTextView skill_1_2 = (WkTextView) findViewById(R.id.ranged_attack_1);

		if (hasSkill) {
			// Keys "1", "2" and "3" fill the infantry, cavalry and ranged cells. A missing key
			// shows "null" because of the string concatenation.
			String val = skills_0.get("1");

			if (skill_0_0 != null)
				skill_0_0.setText(val + "");

			val = skills_0.get("2");

			if (skill_0_1 != null)
				skill_0_1.setText(val + "");

			val = skills_0.get("3");

			if (skill_0_2 != null)
				skill_0_2.setText(val + "");

			// At max level there is no next level, so the second skill column is emptied, not
			// filled with "-".
			if (isMaxLevel) {
				if (skill_1_0 != null)
					skill_1_0.setText("");

				if (skill_1_1 != null)
					skill_1_1.setText("");

				if (skill_1_2 != null)
					skill_1_2.setText("");
			} else {
				val = skills_1.get("1");

				if (skill_1_0 != null)
					skill_1_0.setText(val + "");

				val = skills_1.get("2");

				if (skill_1_1 != null)
					skill_1_1.setText(val + "");

				val = skills_1.get("3");

				if (skill_1_2 != null)
					skill_1_2.setText(val + "");
			}
		} else {
			if (skill_0_0 != null)
				skill_0_0.setText("-");

			if (skill_0_1 != null)
				skill_0_1.setText("-");

			if (skill_0_2 != null)
				skill_0_2.setText("-");

			if (skill_1_0 != null)
				skill_1_0.setText("-");

			if (skill_1_1 != null)
				skill_1_1.setText("-");

			if (skill_1_2 != null)
				skill_1_2.setText("-");
		}

		ImageView unitIcon = (ImageView) findViewById(R.id.imageView1);
		// The icon comes from ResMapUtil.getImage using the same type key as the lookups.
		if (unitIcon != null)
			unitIcon.setImageResource(ResMapUtil.getImage(type));
	}

	@Override
	protected void onResponseOK(Object data, WkService ds) {

	}

	@Override
	protected void timerClick() {

	}

	@Override
	protected void onResponseError() {

	}
}
