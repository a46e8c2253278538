/*
 * Shows a read-only detail screen for one market unit, selected by the string passed under the
 * TYPE extra. onCreate checks the intent, its extras and that key in turn, and finishes the screen
 * if any of them is missing. It then fills the labels through LanguageUtil, using bundled strings
 * as fallbacks. The unit and its detail both come from the shared WkApplication.dto cast to
 * MarketDto, and the screen closes if either lookup returns null. Current-level values are placed
 * beside next-level upgrade values, and the timer and response callbacks do nothing.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.Map;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MarketDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ResMapUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class MarketUnitDetailActivity extends BaseActivity {
    /**
     * Extras key under which the caller passes the unit type; the same string selects the unit,
     * its detail and its image.
     */
    public static final String TYPE = "TYPE";
    /**
     * Set once in onCreate from the shared MarketDto, together with unit below; both stay null if
     * the screen finishes early.
     */
    private MarketDto.UnitDetail unitDetail;
    private MarketDto.Unit unit;
    private String type;

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs on every resume after the base class's own post-resume work.
        hidePd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // sets itself up.
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketunitdetail);

        Intent intent = getIntent();
        // Each of these guards finishes and returns, so nothing below runs without a type string.
        if (intent == null) {
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        type = bundle.getString(TYPE);
        if (type == null) {
            finish();
            return;
        }

        ((WkTextView) this.findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.info", getString(R.string.info)));
        ((WkTextView) this.findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.age", getString(R.string.age)));
        ((WkTextView) this.findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.type", getString(R.string.type)));
        ((WkTextView) this.findViewById(R.id.textView4)).setText(LanguageUtil.getValue(database.db, "label.class", getString(R.string._class)));
        ((WkTextView) this.findViewById(R.id.textView5)).setText(LanguageUtil.getValue(database.db, "label.cost", getString(R.string.cost)));
        ((WkTextView) this.findViewById(R.id.textView6)).setText(LanguageUtil.getValue(database.db, "label.production", getString(R.string.production)));
        ((WkTextView) this.findViewById(R.id.textView7)).setText(LanguageUtil.getValue(database.db, "label.upgrade", getString(R.string.upgrade)));
        ((WkTextView) this.findViewById(R.id.textView8)).setText(LanguageUtil.getValue(database.db, "label.skills", getString(R.string.skills)));
        ((WkTextView) this.findViewById(R.id.textView11)).setText(LanguageUtil.getValue(database.db, "capacity", getString(R.string.capacity)));

        // Class.cast throws ClassCastException if the shared object is not null and not a
        // MarketDto, so this screen relies on the market data being the current shared dto.
        unit = ((MarketDto) WkApplication.dtoClass.cast(WkApplication.dto)).getUnit(type);
        unitDetail = ((MarketDto) WkApplication.dtoClass.cast(WkApplication.dto)).getUnitDeatil(type);
        // If either lookup misses, the screen closes before any of their fields are read.
        if (unit == null || unitDetail == null) {
            finish();
            return;
        }
        addHeader(unit.screenname);

        ((WkTextView) this.findViewById(R.id.age)).setText(LanguageUtil.getValue(database.db, unitDetail.age_name, unitDetail.age_name) + " (" + unitDetail.age_no + ")");
        ((WkTextView) this.findViewById(R.id.type)).setText(TextConvertUtil.capitizeFirstLetter(this, LanguageUtil.getValue(database.db, "label." + unit._class, unit._class)));
        WkTextView subclass = (WkTextView) this.findViewById(R.id._class);
        // A null or empty subclass is shown as "-".
        if (unit.subclass != null && !unit.subclass.equals(""))
            subclass.setText(TextConvertUtil.capitizeFirstLetter(this, unit.subclass));
        else
            subclass.setText("-");
        ((WkTextView) this.findViewById(R.id.food)).setText("" + String.valueOf(unit.cost.get("food")));
        ((WkTextView) this.findViewById(R.id.wood)).setText("" + String.valueOf(unit.cost.get("wood")));
        ((WkTextView) this.findViewById(R.id.gold)).setText("" + String.valueOf(unit.cost.get("gold")));
        ((WkTextView) this.findViewById(R.id.diamond)).setText("" + String.valueOf(unit.cost.get("diamond")));
        ((WkTextView) this.findViewById(R.id.time)).setText(TextConvertUtil.convertSecondsToString(unitDetail.production_time));
        ((WkTextView) this.findViewById(R.id.gold_upgrade)).setText("" + String.valueOf(unitDetail.upgrade_cost.get("gold")));
        ((WkTextView) this.findViewById(R.id.star_upgrade)).setText("+" + (unit.importance * unit.age_point_multiplier));
        ((WkTextView) this.findViewById(R.id.time_upgrade)).setText(TextConvertUtil.convertSecondsToString(unitDetail.upgrade_time));
        ((WkTextView) this.findViewById(R.id.skillText)).setText(unit.information);

        WkTextView from = (WkTextView) this.findViewById(R.id.textView9);
        from.setText(LanguageUtil.getValue(database.db, "label.lvl", getString(R.string.level)) + " " + unit.level);

        // At max level, the next-level heading and the next capacity are left blank.
        boolean maxLevel = unit.level == unit.maxlevel;

        WkTextView to = (WkTextView) this.findViewById(R.id.textView10);
        if (maxLevel) to.setText("");
        else
            to.setText(LanguageUtil.getValue(database.db, "label.lvl", getString(R.string.level)) + " " + (unit.level + 1));

        Map<String, String> skills_0 = unitDetail.skills_0;
        Map<String, String> skills_1 = unitDetail.skills_1;

        // Capacities are shown only when both skill maps exist; each is read from key "1", and
        // skills_1 is used only below max level.
        boolean hasSkilll = skills_0 != null && skills_1 != null;

        WkTextView capacity_0 = (WkTextView) findViewById(R.id.capacity_0);
        WkTextView capacity_1 = (WkTextView) findViewById(R.id.capacity_1);
        if (hasSkilll) {
            capacity_0.setText("" + skills_0.get("1"));

            if (maxLevel) {
                capacity_1.setText("");
            } else {
                capacity_1.setText("" + skills_1.get("1"));
            }
        } else {
            // Without skill data, both capacity cells show "-" whatever the level.
            capacity_0.setText("-");
            capacity_1.setText("-");
        }

        ((ImageView) findViewById(R.id.imageView1)).setImageResource(ResMapUtil.getImage(type));
    }

    /**
     * This screen uses no timer ticks or service responses, so these overrides are empty.
     */
    @Override
    protected void timerClick() {
    }

    @Override
    protected void onResponseOK(Object result, WkService service) {
    }

    @Override
    protected void onResponseError() {
    }

}
