/*
 * Builds a feedback screen where a spinner picks one of five categories, and the choice decides
 * which sections are shown: a free-text message box for payment and error reports, two username
 * fields for reporting a player, or a list of help topics for "Other". The help topics are
 * requested from "complaints/topics" once, at the end of onCreate, and rendered as selectable rows
 * followed by a final "Other" row that opens the message box. The send button posts either the two
 * usernames to "complaints/report_subaccounts" or an English subject plus the body to
 * "msg/send/1". The listener fields are assigned in onCreate and are read only when a click or a
 * response arrives.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.FeedbackDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Form keys under which the two typed usernames are posted to complaints/report_subaccounts.
	 */
	public static final String USERNAME1 = "username1";
	public static final String USERNAME2 = "username2";
	
	private Spinner spinner;
	private FeedbackDto feedbackDto;
	/**
	 * noSuggestions1 and noSuggestions2 show a not-found message under the matching username
	 * field; spinnerInfo shows the help text for the chosen category.
	 */
	private WkTextView noSuggestions1, noSuggestions2, spinnerInfo;
	private AutoCompleteTextView username1, username2;
	private Button sendButton;
	private LinearLayout messagePart, otherLayout;
	private RelativeLayout subaccountPart;
	private EditText messageBody;
	private View.OnClickListener topicTitleClickListener;
	private ScrollView scroll;
	/**
	 * Localized spinner labels, filled in onCreate; index i matches titlesEng[i] and
	 * titleImages[i], so all three arrays must keep five entries in the same order.
	 */
	private String[] titles = new String[5]; 
	// English subjects sent to the server, in the same order as the spinner entries
	private String[] titlesEng = new String[] { "Select a category", "Payment Issue", "Report a Player", "Report an Error", "Other"} ;  
	private int[] titleImages = new int[] { R.drawable.feedback_select_category, R.drawable.feedback_visa, R.drawable.feedback_complaint, R.drawable.feedback_error, R.drawable.feedback_other };
	private VolleyResponseListener subaccountMessageListener, complaintsTopicsListener, messageSendListener;
	/**
	 * selectedTopic is the help-topic row whose description is expanded, or null;
	 * othersOtherOption is the trailing Other row, created when the topics response arrives.
	 */
	private View selectedTopic, othersOtherOption;
    private final String SUBJECT = "subject", BODY = "body";
	
	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		// The localized king label is capitalized and reused for both username captions, so a
		// label "king" gives "King 1" and "King 2".
		String kingStr = getString(R.string.king);
		kingStr = LanguageUtil.getValue(database.db, "label.king", kingStr);
		kingStr = TextConvertUtil.capitizeFirstLetter(this, kingStr);

		String str = getString(R.string.send_feedback);
		str = LanguageUtil.getValue(database.db, "label.feedback", str);
		addHeader(str);
		
		// Each localized label falls back to the English title at the same index when the language
		// table has no entry.
		titles[0] = LanguageUtil.getValue(database.db, "label.select_category", "" + titlesEng[0]);
		titles[1] = LanguageUtil.getValue(database.db, "label.payment_issue", "" + titlesEng[1]);
		titles[2] = LanguageUtil.getValue(database.db, "label.report_a_player", "" + titlesEng[2]);
		titles[3] = LanguageUtil.getValue(database.db, "label.report_error", "" + titlesEng[3]);
		titles[4] = LanguageUtil.getValue(database.db, "label.other", "" + titlesEng[4]);
		
		str = getString(R.string.subject);
		str = LanguageUtil.getValue(database.db, "label.subject", str);
		((WkTextView) findViewById(R.id.textView2)).setText(str);
		
		str = getString(R.string.irrelevant_report_title);
		str = LanguageUtil.getValue(database.db, "label.irrelevant_report_title", str);
		((WkTextView) findViewById(R.id.textView9)).setText(str);
		
		((WkTextView) findViewById(R.id.textView5)).setText(kingStr + " 1");
		((WkTextView) findViewById(R.id.textView6)).setText(kingStr + " 2");
		spinnerInfo = (WkTextView) findViewById(R.id.textView4);
		messagePart = (LinearLayout) findViewById(R.id.messagePart);
		subaccountPart = (RelativeLayout) findViewById(R.id.subaccountPart);
		spinner = (Spinner) findViewById(R.id.messageTitleSpinner);
		scroll = (ScrollView) findViewById(R.id.scrollView1);
		messageBody = (EditText) findViewById(R.id.editText2);
		username1 = (AutoCompleteTextView) findViewById(R.id.editText3);
		username2 = (AutoCompleteTextView) findViewById(R.id.editText4);
		sendButton = (Button) findViewById(R.id.button1);
		str = getString(R.string.send);
		str = LanguageUtil.getValue(database.db, "label.send", str);
		sendButton.setText(str);
		
		// The category-dependent sections start hidden until a category other than the placeholder
		// at position 0 is picked.
		subaccountPart.setVisibility(View.GONE);
		messagePart.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		
		noSuggestions1 = (WkTextView) findViewById(R.id.textView7);
		noSuggestions2 = (WkTextView) findViewById(R.id.textView8);
		otherLayout = (LinearLayout) findViewById(R.id.tll3);

		// One adapter supplies both the collapsed spinner view and the dropdown rows, each with
		// its icon.
		MyAdapter adapter = new MyAdapter(this, R.layout.feedback_row, titles);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
				
				String infoString = null;
				// Position 0 is the placeholder and hides everything. Positions 1 and 3 show the
				// message box, 2 shows the two username fields, and 4 shows the help topics, where
				// the send button stays hidden until the Other row is tapped.
				switch (position) {
				case 0:
					messagePart.setVisibility(View.GONE);
					subaccountPart.setVisibility(View.GONE);
					spinnerInfo.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					otherLayout.setVisibility(View.GONE);
					break;
				case 1:
					infoString = LanguageUtil.getValue(database.db, "label.payment_info", "Please give us information about your purchase information.");
					messagePart.setVisibility(View.VISIBLE);
					subaccountPart.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					otherLayout.setVisibility(View.GONE);
					break;
				case 2:
					infoString = LanguageUtil.getValue(database.db, "label.report_player_info", "You can report a player for playing against rules.");
					subaccountPart.setVisibility(View.VISIBLE);
					messagePart.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					otherLayout.setVisibility(View.GONE);
					break;
				case 3:
					infoString = LanguageUtil.getValue(database.db, "label.report_error_info", "You can report an error from the application with details.");
					subaccountPart.setVisibility(View.GONE);
					messagePart.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.VISIBLE);
					otherLayout.setVisibility(View.GONE);
					break;
				case 4:
					infoString = LanguageUtil.getValue(database.db, "label.other_info", "You can ask any other questions from here.");
					subaccountPart.setVisibility(View.GONE);
					messagePart.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					otherLayout.setVisibility(View.VISIBLE);
					break;
				}
				
				
				// Only real categories set infoString; position 0 hides the info view but leaves
				// its old text in place.
				if (infoString != null) {
					spinnerInfo.setVisibility(View.VISIBLE);
					spinnerInfo.setText(infoString);
				}
				
			}
		});
		
		
		subaccountMessageListener = new VolleyResponseListener() {
			
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				// Checked after super.onResponse; when the flag is set the screen closes without
				// reading the body.
				if (isSessionExpired) {
					finish();
					return;
				}
				
				hideKeyboard();
				feedbackDto = (FeedbackDto) JsonUtil.getObject(FeedbackDto.class, response.toString());
				
				if (feedbackDto != null) {
					// A success value of "1" means the report was accepted and the screen closes.
					// Any other reply marks each username field as matched or unmatched and offers
					// the server's suggestions.
					if (feedbackDto.success != null && feedbackDto.success.equals("1")) {
						finish();
					} else {
						showSubaccountUserSuggestions(feedbackDto.username1, feedbackDto.suggestions1, username1, noSuggestions1);
						showSubaccountUserSuggestions(feedbackDto.username2, feedbackDto.suggestions2, username2, noSuggestions2);
					}
				}
			}
		};
		
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (spinner.getSelectedItem() != null) {
					// An ArrayAdapter's item id equals its position, so id 2 is the Report a
					// Player entry.
					if (spinner.getSelectedItemId() == 2) {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						String username11 = username1.getText().toString();
						String username22 = username2.getText().toString();
						// Both names must be longer than two characters; otherwise the click does
						// nothing and no message is shown.
						if (username11 == null || username11.length() <= 2)
							return;
						if (username22 == null || username22.length() <= 2)
							return;
						nameValuePairs.add(new BasicNameValuePair(USERNAME1, username11));
						nameValuePairs.add(new BasicNameValuePair(USERNAME2, username22));
						startVolleyRequest(Request.Method.POST, nameValuePairs, "complaints/report_subaccounts", subaccountMessageListener);
					} else if (spinner.getSelectedItemId() > 0) {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(SUBJECT, titlesEng[(int) spinner.getSelectedItemPosition()]));
						nameValuePairs.add(new BasicNameValuePair(BODY, messageBody.getText().toString()));
						startVolleyRequest(Request.Method.POST, nameValuePairs, "msg/send/1", messageSendListener);
					}
				}
			}
		});
		
		
		// Assigned after the send button's listener is installed; that listener reads this field
		// only at click time, after onCreate has finished.
		messageSendListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				// The screen closes on any reply, without checking its content.
				finish();
			}
		};

		
		// Builds the help-topic rows inside otherLayout: one numbered row per topic, so the second
		// topic reads "2. " followed by its title, with a tab-indented description, then a final
		// Other row.
		complaintsTopicsListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				if (isSessionExpired) {
					finish();
					return;
				}
				
				WkTextView title, description;
				feedbackDto = (FeedbackDto) JsonUtil.getObject(FeedbackDto.class, response.toString());
				
				if (feedbackDto != null && feedbackDto.topics != null) {
					LayoutInflater layoutInflater = getLayoutInflater();
					
					for ( int i = 0; i < feedbackDto.topics.size(); i++) {
						View v = layoutInflater.inflate(R.layout.feedback_topic, otherLayout, false);
						
						title = (WkTextView) v.findViewById(R.id.textView1);
						title.setText((i + 1) + ". " + feedbackDto.topics.get(i).title);
						description = (WkTextView) v.findViewById(R.id.textView2);
						description.setText("\t" + feedbackDto.topics.get(i).description);
						v.setOnClickListener(topicTitleClickListener);

						otherLayout.addView(v);
					}

					// The Other row is added after all topics, so it is always last; its
					// description view is hidden because it has none.
					othersOtherOption = layoutInflater.inflate(R.layout.feedback_topic, otherLayout, false);
					title = (WkTextView) othersOtherOption.findViewById(R.id.textView1);
					title.setText(LanguageUtil.getValue(database.db, "label.other", "Other") );
					othersOtherOption.findViewById(R.id.textView2).setVisibility(View.GONE);
					othersOtherOption.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Tapping Other toggles the message box and send button together, and
							// highlights the row only while they are shown.
							if (messagePart.getVisibility() == View.VISIBLE) {
								messagePart.setVisibility(View.GONE);
								sendButton.setVisibility(View.GONE);
								othersOtherOption.setBackgroundResource(R.drawable.feedback_topic_background_default);
							} else {
								messagePart.setVisibility(View.VISIBLE);
								sendButton.setVisibility(View.VISIBLE);
								othersOtherOption.setBackgroundResource(R.drawable.feedback_topic_background_selected);
								// The scroll is posted so it runs after the newly shown message
								// box has been laid out, which brings the box into view.
								scroll.post(new Runnable() {
									public void run() {
										scroll.fullScroll(ScrollView.FOCUS_DOWN);
									}
								});
							}

							// Opening or closing Other also collapses any expanded topic, so at
							// most one row is highlighted.
							if (selectedTopic != null) {
								selectedTopic.findViewById(R.id.textView2).setVisibility(View.GONE);
								selectedTopic.setBackgroundResource(R.drawable.feedback_topic_background_default);
								selectedTopic = null;
							}
						}
					});
					otherLayout.addView(othersOtherOption);
				}
			}
		};
		
		// Keeps at most one topic expanded. A tap with nothing selected expands the tapped row, a
		// tap on the selected row collapses it, and a tap on another row moves the selection. Any
		// tap on a topic also closes the message box and clears the Other highlight.
		topicTitleClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				messagePart.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				// othersOtherOption is assigned in the same response handler that creates the
				// topic rows, before any of them can be clicked.
				othersOtherOption.setBackgroundResource(R.drawable.feedback_topic_background_default);
				
				if (selectedTopic == null) {
					selectedTopic = v;
					selectedTopic.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
					selectedTopic.setBackgroundResource(R.drawable.feedback_topic_background_selected);
				} else if (selectedTopic == v) {
					selectedTopic.findViewById(R.id.textView2).setVisibility(View.GONE);
					selectedTopic.setBackgroundResource(R.drawable.feedback_topic_background_default);
					selectedTopic = null;
				} else {
					selectedTopic.findViewById(R.id.textView2).setVisibility(View.GONE);
					selectedTopic.setBackgroundResource(R.drawable.feedback_topic_background_default);
					selectedTopic = v;
					v.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.feedback_topic_background_selected);					
				}
			}
		};
		
		// Fetches the help topics once; every listener above is already assigned when the request
		// starts.
		refreshPage();
	}
	
	/**
	 * Marks one username field by the server's verdict. A non-empty matched username replaces the
	 * typed text in green. Otherwise the text turns red, and either the suggestion list drops down
	 * (reopening on each tap of the field) or a not-found message appears when there are no
	 * suggestions.
	 */
	private void showSubaccountUserSuggestions(String username, List<String> suggestions, AutoCompleteTextView editText, WkTextView noSuggestions) {

		if (username != null && username.length() > 0) {
			editText.setText(username);
			editText.setTextColor(getResources().getColor(R.color.green_1));
			noSuggestions.setVisibility(View.GONE);
		} else {
			editText.setTextColor(getResources().getColor(R.color.red_1));
			if (suggestions != null && suggestions.size() > 0) {
				noSuggestions.setVisibility(View.GONE);
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.test_list_item, suggestions);
				editText.setAdapter(adapter1);
				editText.showDropDown();
				editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.showDropDown();
					}
				});
			} else {
				noSuggestions.setVisibility(View.VISIBLE);
				String error = getString(R.string.user_not_found);
				error = LanguageUtil.getValue(database.db, "error.user_not_found", error);
				noSuggestions.setText(error);
			}
		}
	}
	
	public void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "complaints/topics", complaintsTopicsListener);
	}
	
	@Override
	protected void timerClick() {}

	@Override
	public void hideKeyboard() {
		// Does nothing when no view holds focus, since there is then no window token to pass.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.getCurrentFocus();
		if (focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onResponseError() {}

	@Override
	protected void onResponseOK(Object obj, WkService service) {}
	
	/**
	 * Spinner adapter that draws every row, collapsed or in the dropdown, from feedback_row with
	 * the title and icon at that position.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			
			// Recycled views are reused as they are; only their title and image are replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.feedback_row, parent, false);
				}
				
			WkTextView title = (WkTextView) convertView.findViewById(R.id.title);
			title.setText(titles[position]);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			image.setImageResource(titleImages[position]);
				
			return convertView;
		}
	}
}
