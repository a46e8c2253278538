/*
 * Lists the player's armies per owned place and offers a colonize action when the server allows
 * one. onCreate builds two Volley listeners and requests military/view_all. The first listener
 * parses the reply into militaryDto, shows or hides the colony panel, and binds place_units to a
 * fresh ArmyAdapter whose count also goes into the title. Tapping the panel requests
 * place/create_colony with the dto's coordinate id, and the second listener then reloads the page.
 * onResponseOK repeats the same rendering for results delivered as WkService responses, routed by
 * url prefix.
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

public class MilitaryArmiesTabActivity extends BaseActivity {
    /**
     * Renders the military/view_all reply.
     */
    private VolleyResponseListener listener;
    /**
     * Reloads the page after a colonize request and renders nothing itself.
     */
    private VolleyResponseListener refreshPageListener;
    /**
     * Replaced by each view_all reply; colonize reads its create_col_coordinate_id, so the latest
     * reply decides which coordinate is sent.
     */
    private MilitaryDto militaryDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks this activity as hosted inside a tab container; it is set before super.onCreate so
        // the base class sees it during setup.
        isTabChild = true;
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.militaryarmiestab);

        listener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

                // Parses from the raw JSON text rather than using the JSONObject fields directly.
                militaryDto = (MilitaryDto) JsonUtil.getObject(MilitaryDto.class, response.toString());

                View colonize = findViewById(R.id.create_colony);
                // The panel is shown only when colonization is exactly the string "1"; null or any
                // other value hides it.
                if (militaryDto.colonization != null && militaryDto.colonization.equals("1")) {
                    colonize.setVisibility(View.VISIBLE);
                    WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
                    WkTextView textView2 = (WkTextView) findViewById(R.id.textView2);

                    textView1.setText(LanguageUtil.getValue(database.db, "label.establish_a_colony", getString(R.string.establish_a_colony)));
                    textView2.setText(LanguageUtil.getValue(database.db, "label.establish_your_colony_and_gain_more_golds", getString(R.string.establish_your_colony_and_gain_more_golds)));

                    colonize.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without data, the tap closes the screen instead of sending a
                            // request.
                            if (militaryDto != null) colonize();
                            else finish();
                        }
                    });
                } else {
                    colonize.setVisibility(View.GONE);
                }

                List<MilitaryDto.PlaceUnitsDto> placeUnits = militaryDto.place_units;

                // A new adapter replaces the previous one on every reply.
                adapter = new ArmyAdapter(MilitaryArmiesTabActivity.this, R.layout.militaryarmies_row, placeUnits);

                WkTextView title = (WkTextView) findViewById(R.id.textView4);
                if (title != null) {
                    // The heading shows the adapter's row count; for example, three places give
                    // the owned-places label followed by " (3)".
                    title.setText(LanguageUtil.getValue(database.db, "label.owned_places", getString(R.string.owned_places)) + " (" + adapter.getCount() + ")");
                }

                list = (ListView) findViewById(R.id.lv_armies);
                // Both calls are needed to remove the dividers between rows.
                list.setDivider(null);
                list.setDividerHeight(0);
                list.setAdapter(adapter);
            }
        };

        refreshPageListener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Reloading view_all after a colony is created lets the panel and the list reflect
                // the new place.
                refreshPage();
            }
        };

        // The first load happens only here, not on resume.
        refreshPage();
    }

    private void refreshPage() {
        startVolleyRequest(Request.Method.GET, null, "military/view_all", listener);
    }

    private void colonize() {
        // The coordinate id is appended as the last path segment of the url.
        startVolleyRequest(Request.Method.GET, null, "place/create_colony/" + militaryDto.create_col_coordinate_id, refreshPageListener);
    }

    @Override
    protected void timerClick() {
    }

    @Override
    protected void onResponseOK(Object result, WkService service) {
        // Results are routed by url prefix; the view_all branch renders the same way as listener
        // above.
        if (service.url.startsWith("military/view_all")) {
            militaryDto = (MilitaryDto) result;

            View colonize = findViewById(R.id.create_colony);
            if (militaryDto.colonization != null && militaryDto.colonization.equals("1")) {
                colonize.setVisibility(View.VISIBLE);
                WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
                WkTextView textView2 = (WkTextView) findViewById(R.id.textView2);

                textView1.setText(LanguageUtil.getValue(database.db, "label.establish_a_colony", getString(R.string.establish_a_colony)));
                textView2.setText(LanguageUtil.getValue(database.db, "label.establish_your_colony_and_gain_more_golds", getString(R.string.establish_your_colony_and_gain_more_golds)));

                colonize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (militaryDto != null) colonize();
                        else finish();
                    }
                });
            } else {
                colonize.setVisibility(View.GONE);
            }

            List<MilitaryDto.PlaceUnitsDto> placeUnits = militaryDto.place_units;

            adapter = new ArmyAdapter(this, R.layout.militaryarmies_row, placeUnits);

            WkTextView title = (WkTextView) findViewById(R.id.textView4);
            if (title != null) {
                title.setText(LanguageUtil.getValue(database.db, "label.owned_places", getString(R.string.owned_places)) + " (" + adapter.getCount() + ")");
            }

            list = (ListView) findViewById(R.id.lv_armies);
            list.setDivider(null);
            list.setDividerHeight(0);
            list.setAdapter(adapter);
        } else if (service.url.startsWith("place/create_colony/")) {
            // A finished colony request triggers a full reload.
            refreshPage();
        }
    }

    @Override
    protected void onResponseError() {
    }
}
