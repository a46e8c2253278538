/*
 * Shows a form for starting a new forum title, with subject and message fields and a submit button
 * that POSTs both to forum/add_title/. A successful response, through either the Volley listener
 * or the onResponseOK callback for that URL, sets RESULT_OK and closes the screen so the caller
 * can react to the new title.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForumNewTitleActivity extends BaseActivity {

	private Button submit;
	
	private EditText subject;
	private EditText body;
	private VolleyResponseListener listener;
	
	@Override
	public void onPostResume() {
		super.onPostResume();
		
		// Calls hidePd each time the screen returns to the foreground, so a progress indicator
		// left from an earlier request is dismissed.
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.forumnewtitle);
		addHeader(LanguageUtil.getValue(database.db, "label.new_title", getString(R.string.new_title)));
	
		((WkTextView)findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.subject", getString(R.string.subject)));
		((WkTextView)findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.your_message", getString(R.string.your_message)));
		
		subject = (EditText) findViewById(R.id.editText1);
		body = (EditText) findViewById(R.id.editText2);
		submit = (Button) findViewById(R.id.button1);
		// Built once here and reused for every submit; after the base response handling it reports
		// success to the caller and closes the screen.
		listener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				ForumNewTitleActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}
		};
		
		submit.setText(LanguageUtil.getValue(database.db, "label.submit", getString(R.string.submit)));
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the fields at click time, so the current text is sent; empty fields go out
				// as empty strings, with no check here.
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				
				postData.add(new BasicNameValuePair("subject", subject.getText().toString()));
				postData.add(new BasicNameValuePair("message", body.getText().toString()));
				
				startVolleyRequest(com.android.volley.Request.Method.POST, postData, "forum/add_title/", listener);
			}
		});
	}
	
	@Override
	protected void onResponseOK(Object response_data, WkService service) {
		// Matches by prefix because the requested URL ends with a trailing slash; responses from
		// other services are ignored.
		if(service.url.startsWith("forum/add_title")) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onResponseError() {
		
	}
	
	@Override
	protected void timerClick() {
	
	}
}
