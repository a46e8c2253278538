/*
 * Shows the units stationed as reinforcements, reloading them from military/view_reinforcements
 * each time the tab resumes. The Volley listener parses the reply into militaryDto. If place_units
 * is null or empty, it shows a localized message and clears the list; otherwise it hides the
 * message and binds an ArmyAdapter. onResponseOK renders results delivered as WkService responses
 * in a similar way.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ArmyAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.MilitaryDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.json.JSONObject;

public class MilitaryReinforcementsTabActivity extends BaseActivity {
    private VolleyResponseListener listener;
    private MilitaryDto militaryDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks this activity as a tab child before the base class runs onCreate.
        isTabChild = true;
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.militaryreinforcementstab);

        // Only the listener is built here; no request is sent until onResume.
        listener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

                militaryDto = (MilitaryDto) JsonUtil.getObject(MilitaryDto.class, response.toString());

                List<MilitaryDto.PlaceUnitsDto> placeUnits = militaryDto.place_units;

                // A null or empty list shows the message and sets the adapter to null, so rows
                // from an earlier load are removed.
                if (placeUnits == null || placeUnits.size() == 0) {
                    WkTextView textView = (WkTextView) findViewById(R.id.textView4);
                    textView.setText(LanguageUtil.getValue(database.db, "label.no_reinforcements", getString(R.string.there_is_no_reinforcements)));
                    textView.setVisibility(View.VISIBLE);
                    ((ListView) findViewById(R.id.lv_armies)).setAdapter(null);
                } else {
                    // Hiding the message lets the list take its place when there are rows.
                    findViewById(R.id.textView4).setVisibility(View.GONE);
                    adapter = new ArmyAdapter(MilitaryReinforcementsTabActivity.this, R.layout.militaryarmies_row, placeUnits);
                    list = (ListView) findViewById(R.id.lv_armies);
                    list.setDivider(null);
                    list.setDividerHeight(0);
                    list.setAdapter(adapter);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also covers the first load, and picks up any changes when the
        // tab is revisited.
        refreshPage();
    }

    private void refreshPage() {
        startVolleyRequest(Request.Method.GET, null, "military/view_reinforcements", listener);
    }

    @Override
    protected void timerClick() {
    }

    @Override
    protected void onResponseOK(Object result, WkService service) {
        // militaryDto is replaced only for this url; for any other url, the previously stored dto
        // is rendered again.
        if (service.url.startsWith("military/view_reinforcements")) {
            militaryDto = (MilitaryDto) result;
        }

        List<MilitaryDto.PlaceUnitsDto> placeUnits = militaryDto.place_units;

        // Only the empty case touches the message view here, and the adapter is bound whether or
        // not the list is empty.
        if (placeUnits.size() == 0) {
            WkTextView textView = (WkTextView) findViewById(R.id.textView4);
            textView.setText(LanguageUtil.getValue(database.db, "label.no_reinforcements", getString(R.string.there_is_no_reinforcements)));
            textView.setVisibility(View.VISIBLE);
        }
        adapter = new ArmyAdapter(this, R.layout.militaryarmies_row, placeUnits);
        list = (ListView) findViewById(R.id.lv_armies);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResponseError() {
    }
}
