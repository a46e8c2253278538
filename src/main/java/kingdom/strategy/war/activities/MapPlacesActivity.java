/*
 * Hosts two tabs, cities and colonies, under a localized places header, and can close itself by
 * handing a chosen coordinate back to its caller.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class MapPlacesActivity extends BaseTabActivity {

    /**
     * Extra key under which a chosen "x_y" coordinate is returned; MapSearchActivity uses the same
     * key for its result.
     */
    public static final String COOR = "coor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = this.getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embassynews);

        addHeader(LanguageUtil.getValue(database.db, "label.places", getString(R.string.places)));
        addTab(MapCitiesActivity.class, "cities", LanguageUtil.getValue(database.db, "label.cities", getString(R.string.cities)), R.id.guide1);
        addTab(MapColoniesActivity.class, "coloines", TextConvertUtil.capitizeFirstLetter(this, LanguageUtil.getValue(database.db, "label.colonies", getString(R.string.colonies))), R.id.guide2);
    }

    @Override
    protected void timerClick() {
    }

    /**
     * Puts the coordinate string under COOR in a fresh result intent, sets RESULT_OK and finishes,
     * so the coordinate goes back to whoever started this screen.
     */
    public void prepareParentToFinish(String coor) {
        Intent result = new Intent();
        result.putExtra(COOR, coor);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onResponseError() {

    }

    @Override
    protected void onResponseOK(Object obj, WkService service) {

    }
}
