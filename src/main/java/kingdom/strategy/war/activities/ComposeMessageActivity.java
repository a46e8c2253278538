/*
 * Composes a private message and sends it as a POST to "msg/send/<recipient id>", closing the
 * screen once the server answers. The recipient id and name come from the intent extras read in
 * onCreate. When the id is "1", a category spinner replaces the free subject field, and the fixed
 * English title of the chosen category is sent as the subject. Otherwise the typed subject is
 * sent. Every visible label is looked up through LanguageUtil, with a built-in string as fallback.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ComposeMessageActivity extends BaseActivity 
{
	/**
	 * Intent extra keys the caller must set; the id is required, because onCreate and the click
	 * handler both call equals on it.
	 */
	public final static String WITH_USER_ID = "with_user_id", WITH_USER_NAME = "with_user_name";
	private EditText subject, body;
	private Button send;
	private String with_user_id, with_user_name;
	private final String SUBJECT="subject", BODY="body";
	private WkTextView spinnerInfo;
	private LinearLayout messagePart;

	/**
	 * Runs the base response handling and then finishes, so a successful send returns to the
	 * previous screen.
	 */
	VolleyResponseListener messageListener;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	/**
	 * Drawables for the five spinner rows, indexed by position in step with titles and titlesEng.
	 */
	int [] titleImages;
	Spinner spinner;
	/**
	 * Localized row labels shown to the user, filled in onCreate; index 0 is the "select a
	 * category" prompt, not a real category.
	 */
	String[] titles = new String[5];
	/**
	 * Fixed English labels, used only as the posted subject so the server gets the same text
	 * whatever the UI language.
	 */
	String[] titlesEng = {"Select a category", "Report a Player", "Payment Issue", "Report an Error", "Other"};

	/**
	 * Spinner adapter that draws the closed spinner and each drop-down row with the same
	 * icon-plus-title layout.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
						 String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Reuses convertView when one is given and inflates feedback_row only otherwise; position
		 * indexes titles and titleImages directly, so both arrays must have an entry for every
		 * adapter item.
		 */
		public View getCustomView(int position, View convertView,
								  ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = convertView;
			if (mySpinner == null) {
				mySpinner = inflater.inflate(R.layout.feedback_row, parent,
						false);
			}
			WkTextView main_text = (WkTextView) mySpinner.findViewById(R.id.title);
			main_text.setText(titles[position]);

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
			left_icon.setImageResource(titleImages[position]);

			return mySpinner;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composemessage);

		// Order must match titles and titlesEng: position 2 is the payment icon, label and
		// subject.
		titleImages = new int[] {R.drawable.feedback_select_category, R.drawable.feedback_complaint, R.drawable.feedback_visa, R.drawable.feedback_error, R.drawable.feedback_other};

		titles[0] = LanguageUtil.getValue(database.db, "label.select_category", "Select a category");
		titles[1] = LanguageUtil.getValue(database.db, "label.report_a_player", "Report a Player");
		titles[2] = LanguageUtil.getValue(database.db, "label.payment_issue", "Payment Issue");
		titles[3] = LanguageUtil.getValue(database.db, "label.report_error", "Report an Error");
		titles[4] = LanguageUtil.getValue(database.db, "label.other", "Other");

        Bundle extras = getIntent().getExtras();
        with_user_id = extras.getString(WITH_USER_ID);
        with_user_name = extras.getString(WITH_USER_NAME);
        addHeader(LanguageUtil.getValue(database.db, "label.send_pm", getString(R.string.send_pm)));
        subject = (EditText) findViewById(R.id.editText1);
        body = (EditText) findViewById(R.id.editText2);
		messagePart = (LinearLayout) findViewById(R.id.messagePart);

        spinner = (Spinner) findViewById(R.id.messageTitleSpinner);

		spinnerInfo = (WkTextView) findViewById(R.id.textView4);

		messageListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				finish();
			}
		};

        send = (Button) findViewById(R.id.button1);
        send.setText(LanguageUtil.getValue(database.db, "label.send", getString(R.string.send)));
        send.setOnClickListener(new View.OnClickListener() 
        {  
            @Override
            public void onClick(View v) 
            { 
                List<NameValuePair> postData = new ArrayList<NameValuePair>();

				// user "1" is the support account: the subject comes from the category spinner
				if(with_user_id.equals("1")) {

					// Position 0 is the prompt, so nothing is sent; the prompt text is shown under
					// the spinner instead.
					if(spinner.getSelectedItemPosition() == 0) {
						spinnerInfo.setVisibility(View.VISIBLE);
						spinnerInfo.setText(titles[0]);
					}
					else {
						// For example, position 3 posts "Report an Error" as the subject even when
						// the spinner shows a translated label.
						postData.add(new BasicNameValuePair(SUBJECT, titlesEng[spinner.getSelectedItemPosition()]));
						postData.add(new BasicNameValuePair(BODY, body.getText().toString()));
						startVolleyRequest(Method.POST, postData, "msg/send/" + with_user_id, messageListener);
					}
				}
				else {
					postData.add(new BasicNameValuePair(SUBJECT, subject.getText().toString()));
					postData.add(new BasicNameValuePair(BODY, body.getText().toString()));
					startVolleyRequest(Method.POST, postData, "msg/send/" + with_user_id, messageListener);

				}
			}
        });

		((WkTextView) findViewById(R.id.textView5)).setText(LanguageUtil.getValue(database.db, "label.message_rule", getString(R.string.message_rule)) + "");

		((WkTextView) findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.to", getString(R.string.to)) + ": " + with_user_name);
		((WkTextView) findViewById(R.id.textView2)).setText(LanguageUtil.getValue(database.db, "label.subject", getString(R.string.subject)));


		((WkTextView) findViewById(R.id.textView3)).setText(LanguageUtil.getValue(database.db, "label.your_message", getString(R.string.your_message)) + " (" + LanguageUtil.getValue(database.db, "label.character_max", getString(R.string.character_max)) + ")");

		// In category mode the message area starts hidden and only appears once a real category is
		// picked.
		if(with_user_id.equals("1")) {
			messagePart.setVisibility(View.GONE);
			subject.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);

			ArrayAdapter adapter = new MyAdapter(this, R.layout.feedback_row, titles);
			spinner.setAdapter(adapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

					if (selectedItemPosition != 0) {
						String info = null;

						// Positions 1 to 4 each get their own help text; the five-item adapter
						// offers no other non-zero position.
						switch (selectedItemPosition) {
							case 1:
								info = LanguageUtil.getValue(database.db, "label.report_player_info", "You can report a player for playing against rules.");
								break;
							case 2:
								info = LanguageUtil.getValue(database.db, "label.payment_info", "Please give us information about your purchase information.");
								break;
							case 3:
								info = LanguageUtil.getValue(database.db, "label.report_error_info", "You can report an error from the application with details.");
								break;
							case 4:
								info = LanguageUtil.getValue(database.db, "label.other_info", "You can ask any other questions from here.");
								break;
						}

						messagePart.setVisibility(View.VISIBLE);
						spinnerInfo.setVisibility(View.VISIBLE);
						spinnerInfo.setText(info);
					}
					else {
						// Choosing the prompt again hides the message area and the help text.
						messagePart.setVisibility(View.GONE);
						spinnerInfo.setVisibility(View.GONE);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		else {
			subject.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			spinnerInfo.setVisibility(View.GONE);
		}

	}

	/**
	 * Finishes for any service response whose URL starts with "msg/send"; the Volley path closes
	 * through messageListener instead.
	 */
	@Override
	protected void onResponseOK(Object object, WkService request) 
	{
		if(request.url.startsWith("msg/send"))
		{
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
