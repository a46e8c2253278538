/*
 * Hosts the military screen as a tab container with two tabs, armies and reinforcements, each
 * backed by its own activity. onCreate sets the header and the tab titles from localized labels
 * with bundled-string fallbacks. It then registers each tab with a tag and a guide view id. The
 * timer and response callbacks are empty.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;

public class MilitaryActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place while the base tab container sets
        // itself up.
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.military);
        addHeader(LanguageUtil.getValue(database.db, "label.military", getString(R.string.military)));

        //tabs
        //armies, reinforcements
        String tab1_name = LanguageUtil.getValue(database.db, "label.armies", getString(R.string.armies));
        String tab2_name = LanguageUtil.getValue(database.db, "label.reinforcements", getString(R.string.reinforcements));

        addTab(MilitaryArmiesTabActivity.class, "armies", tab1_name, R.id.guide1);
        addTab(MilitaryReinforcementsTabActivity.class, "reinforcements", tab2_name, R.id.guide2);
    }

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
