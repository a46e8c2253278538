/*
 * Shows the stats of one unit whose type arrives in the TYPE extra, reading it from the shared DTO
 * in WkApplication, which must hold a BarrackDto at that moment. onCreate finishes early when the
 * intent, extras, type, unit or unit detail is missing. Otherwise it fills localized labels and
 * unit values: age, class, cost, production and upgrade times, current and next level, and
 * capacity. It makes no requests, so the response and timer callbacks stay empty.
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

public class VillageUnitDetailActivity extends BaseActivity {

	private BarrackDto.Unit unit;
	private BarrackDto.UnitDetail unitDetail;
	private String type;
	/**
	 * Extras key under which callers put the unit type string.
	 */
	public static final String TYPE = "TYPE";

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketunitdetail);

		Intent intent = getIntent();
		if (intent == null) {
			VillageUnitDetailActivity.this.finish();
			return;
		}
		Bundle extras = intent.getExtras();

		if (extras == null) {
			VillageUnitDetailActivity.this.finish();
			return;
		}

		type = extras.getString(TYPE);

		if (type == null) {
			VillageUnitDetailActivity.this.finish();
			return;
		}

		// Both casts throw ClassCastException if WkApplication.dto does not hold a BarrackDto at
		// this point.
		unit = ((BarrackDto) WkApplication.dtoClass.cast(WkApplication.dto)).getUnit(type);
		unitDetail = ((BarrackDto) WkApplication.dtoClass.cast(WkApplication.dto)).getUnitDeatil(type);
		// The subclass serves as both the translation key and its fallback text.
		if (unit != null)
			addHeader(LanguageUtil.getValue(database.db, unit.subclass, unit.subclass));

		if (unit == null || unitDetail == null) {
			VillageUnitDetailActivity.this.finish();
			return;
		} else {

			WkTextView textView = (WkTextView) findViewById(R.id.textView1);
			textView.setText(LanguageUtil.getValue(database.db, "label.info",
					getString(R.string.info)));
			textView = (WkTextView) findViewById(R.id.textView2);
			textView.setText(LanguageUtil.getValue(database.db, "label.age",
					getString(R.string.age)));
			textView = (WkTextView) findViewById(R.id.textView3);
			textView.setText(LanguageUtil.getValue(database.db, "label.type",
					getString(R.string.type)));
			textView = (WkTextView) findViewById(R.id.textView4);
			textView.setText(LanguageUtil.getValue(database.db, "label.class",
					getString(R.string._class)));
			textView = (WkTextView) findViewById(R.id.textView5);
			textView.setText(LanguageUtil.getValue(database.db, "label.cost",
					getString(R.string.cost)));
			textView = (WkTextView) findViewById(R.id.textView6);
			textView.setText(LanguageUtil.getValue(database.db,
					"label.production", getString(R.string.production)));
			textView = (WkTextView) findViewById(R.id.textView7);
			textView.setText(LanguageUtil.getValue(database.db, "label.upgrade",
					getString(R.string.upgrade)));
			textView = (WkTextView) findViewById(R.id.textView8);
			textView.setText(LanguageUtil.getValue(database.db, "label.skills",
					getString(R.string.skills)));

			textView = (WkTextView) findViewById(R.id.textView11);
			textView.setText(LanguageUtil.getValue(database.db,
					"label.production", getString(R.string.capacity)));

			textView = (WkTextView) findViewById(R.id.age);
			// The localized age name is followed by the age number in parentheses.
			textView.setText(LanguageUtil.getValue(database.db,
					unitDetail.age_name, unitDetail.age_name)
					+ " (" + unitDetail.age_no + ")");

			textView = (WkTextView) findViewById(R.id.type);
			textView.setText(TextConvertUtil.capitizeFirstLetter(this, LanguageUtil
					.getValue(database.db, "label." + unit._class, unit._class)));

			textView = (WkTextView) findViewById(R.id._class);
			if (unit.subclass != null)
				textView.setText(LanguageUtil.getValue(database.db, unit.subclass, unit.subclass));
			else
				textView.setText("-");
			WkTextView txt;
			txt = (WkTextView) findViewById(R.id.food);
			// String.valueOf turns a missing cost key into the text "null".
			txt.setText("" + String.valueOf(unit.cost.get("food")));
			txt = (WkTextView) findViewById(R.id.wood);
			txt.setText("" + String.valueOf(unit.cost.get("wood")));
			txt = (WkTextView) findViewById(R.id.gold);
			txt.setText("" + String.valueOf(unit.cost.get("gold")));
			txt = (WkTextView) findViewById(R.id.diamond);
			txt.setText("" + String.valueOf(unit.cost.get("diamond")));

			txt = (WkTextView) findViewById(R.id.time);
			txt.setText(TextConvertUtil.convertSecondsToString(unitDetail.production_time));

			txt = (WkTextView) findViewById(R.id.gold_upgrade);
			txt.setText("" + String.valueOf(unitDetail.upgrade_cost.get("gold")));

			txt = (WkTextView) findViewById(R.id.star_upgrade);
			// Upgrade points are importance multiplied by age_point_multiplier, shown with a
			// leading plus; for example, 3 and 2 give "+6".
			String s = "+" + unit.importance * unit.age_point_multiplier;
			txt.setText(s);

			txt = (WkTextView) findViewById(R.id.time_upgrade);
			txt.setText(TextConvertUtil.convertSecondsToString(unitDetail.upgrade_time));

			txt = (WkTextView) findViewById(R.id.skillText);
			txt.setText(unit.information);

			txt = (WkTextView) findViewById(R.id.textView9);
			txt.setText(LanguageUtil.getValue(database.db, "label.lvl",
					getString(R.string.level))
					+ " " + unit.level);

			// At maximum level the next-level label and next capacity are left blank, since there
			// is no higher level.
			boolean isMaxLevel = unit.level == unit.maxlevel;

			txt = (WkTextView) findViewById(R.id.textView10);
			if (isMaxLevel) {
				txt.setText("");
			} else {
				txt.setText(LanguageUtil
						.getValue(database.db, "label.lvl", getString(R.string.level))
						+ " " + (unit.level + 1));
			}

			Map<String, String> skills_0 = unitDetail.skills_0;
			Map<String, String> skills_1 = unitDetail.skills_1;

			// Capacity needs both skill maps; values are read under key "1", and "-" is shown when
			// either map is missing.
			boolean hasSkills = skills_0 != null && skills_1 != null;

			WkTextView capacity0TextView = (WkTextView) findViewById(R.id.capacity_0);
			WkTextView capacity1TextView = (WkTextView) findViewById(R.id.capacity_1);

			if (hasSkills) {
				capacity0TextView.setText("" + skills_0.get("1"));
				if (isMaxLevel) {
					capacity1TextView.setText("");
				} else {
					capacity1TextView.setText("" + skills_1.get("1"));
				}
			} else {
				capacity0TextView.setText("-");
				capacity1TextView.setText("-");
			}
			ImageView iv = (ImageView) findViewById(R.id.imageView1);
			// The unit image is looked up by its type string.
			iv.setImageResource(ResMapUtil.getImage(type));
		}
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onResponseOK(final Object resp, final WkService task) {
	}

	@Override
	protected void timerClick() {
	}
}
