/*
 * Lets the user edit the alliance description and save it to the server. The current text arrives
 * as the OLD_DESCRIPTION extra and prefills the field. The save button POSTs the field's text as
 * "description" to "alliance/edit_description". A successful response closes the screen through
 * allianceEditListener, and onResponseOK also closes it for that URL.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AllianceDescriptionEditActivity extends BaseActivity {
    public static final String OLD_DESCRIPTION = "old_description";
    private BaseActivity.VolleyResponseListener allianceEditListener;
    private EditText editText;
    private String oldDesc;

    /**
     * Hides the progress display whenever the screen comes back to the front.
     */
    public void onPostResume() {
        super.onPostResume();
        hidePd();
    }

    protected void onCreate(Bundle bundle) {
        this.className = getClass().getName();
        super.onCreate(bundle);
        setContentView(R.layout.alliancedescription);
        addHeader(LanguageUtil.getValue(this.database.db, "label.edit", getString(R.string.edit)));
        this.editText = (EditText) findViewById(R.id.editText1);
        this.oldDesc = getIntent().getStringExtra(OLD_DESCRIPTION);
        // The literal string "null" is skipped as well, so the field stays empty instead of
        // showing that word.
        if (this.oldDesc != null && !this.oldDesc.equals("") && !this.oldDesc.equals("null")) {
            this.editText.setText(this.oldDesc);
        }
        ((WkTextView) findViewById(R.id.textView1)).setText(LanguageUtil.getValue(this.database.db, "label.alliance_wall_rule", getString(R.string.alliance_wall_rule)));
        this.allianceEditListener = new BaseActivity.VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                AllianceDescriptionEditActivity.this.finish();
            }
        };
        Button button = (Button) findViewById(R.id.button1);
        button.setText(LanguageUtil.getValue(this.database.db, "label.save", getString(R.string.save)));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                List<NameValuePair> params = new ArrayList<>();
                // The text is sent as typed, with no trimming, and an empty field is sent as an
                // empty description.
                params.add(new BasicNameValuePair("description", AllianceDescriptionEditActivity.this.editText.getText().toString()));
                AllianceDescriptionEditActivity.this.startVolleyRequest(Request.Method.POST, params, "alliance/edit_description", AllianceDescriptionEditActivity.this.allianceEditListener);
            }
        });
    }

    protected void onResponseOK(Object result, WkService service) {
        if (service.url.startsWith("alliance/edit_description")) {
            finish();
        }
    }

    protected void onResponseError() {
    }

    /**
     * This screen runs no countdown, so each tick does nothing.
     */
    protected void timerClick() {
    }
}
