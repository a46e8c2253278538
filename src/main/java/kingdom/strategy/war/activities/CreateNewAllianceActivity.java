/*
 * Creates an alliance in two requests. The first posts the chosen name to "alliance/new_alliance".
 * Its response then triggers a GET of "panel/index", and the returned PanelDto supplies the new
 * alliance id, which is saved to preferences before the screen finishes with RESULT_OK. The Volley
 * listener and the onResponseOK service callback both run this sequence, and they share
 * isCreateDone to tell the first response from the second.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.PanelDto;
import kingdom.strategy.war.enums.HTTPRequestType;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateNewAllianceActivity extends BaseActivity
{
	private Button create;
	private VolleyResponseListener newAllianceListener;
	// set after the alliance is created; the next response is the refreshed panel
	private boolean isCreateDone = false;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createnewalliance);

        addHeader(LanguageUtil.getValue(database.db, "label.create_new_alliance", getString(R.string.create_alliance)));
        ((WkTextView)findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.give_a_name_to_your_alliance", getString(R.string.give_name_to_alliance)));
        ((WkTextView)findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.alliance_name_min_max", getString(R.string.alliance_name_min_max)));

		newAllianceListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);

				// Sets the flag before starting the panel request, so that the panel response,
				// which comes back through this same listener, takes the else branch.
				if (!isCreateDone) {
					isCreateDone = true;
					startVolleyRequest(Method.GET, null, "panel/index", newAllianceListener);
				} else {
					// Parses the panel JSON to read alliance_id, which now reflects the alliance
					// just created.
					PanelDto panel = (PanelDto) JsonUtil.getObject(PanelDto.class, response.toString());
					PreferenceUtil.setAllianceId(CreateNewAllianceActivity.this, panel.alliance_id);
					// RESULT_OK tells the launching activity that the alliance exists and its id
					// is stored.
					setResult(RESULT_OK);
					finish();
				}
			}
		};

        create = (Button) findViewById(R.id.button1);
        create.setText(LanguageUtil.getValue(database.db, "label.create", getString(R.string.create)));
        create.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The name is posted exactly as typed.
                String name = ((EditText) findViewById(R.id.editText1)).getText().toString();
                List<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new BasicNameValuePair("alliance_name", name));
				startVolleyRequest(Method.POST, postData, "alliance/new_alliance", newAllianceListener);
            }
        });
	}

	@Override
	protected void onResponseOK(Object object, WkService request) 
	{
		// Same two-step sequence for the service path: clearServices leaves only the panel request
		// queued, and its PanelDto arrives here as object once the flag is set.
		if (!isCreateDone) {
			isCreateDone = true;
			clearServices();
			addService(HTTPRequestType.GET, null, PanelDto.class, "panel/index");
			startServiceRequest();
		} else {
			PreferenceUtil.setAllianceId(this, ((PanelDto) object).alliance_id);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResponseError() 
	{

	}

	@Override
	protected void timerClick() {

	}
	
}
