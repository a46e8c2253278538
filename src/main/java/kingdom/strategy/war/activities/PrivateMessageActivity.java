/*
 * Shows one private-message conversation, loads it page by page from the server, lets the user
 * reply, and offers a copy/report popup for a tapped message. onCreate finds the views and builds
 * the response listeners, then calls refreshPage, which requests "msg/msg_read/<con_id>/<page>".
 * The read listener replaces dto, rebuilds the adapter, the list handlers and the load-more
 * header, then scrolls. Sending posts to "msg/send/<with_user_id>", and that listener reloads page
 * 1. Tapping a row records lastClickedRow and places the submenu; its report button opens a
 * confirm dialog whose Yes sends the report for reportedMessageId. The flags isFromWk, canReply
 * and canReport from the latest response decide what is shown and enabled.
 */
package kingdom.strategy.war.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.PrivateMessageAdapter;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.PrivateMessageDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PrivateMessageActivity extends BaseActivity {
	public PrivateMessageAdapter adapter;
	private PrivateMessageDto dto;

	private View loadMoreLayout;

	private EditText body;
	private Button send;
	private WkTextView playerUsername, withUsername;
	/**
	 * Tracks whether the copy/report submenu is open, so a second tap on the same row closes it
	 * instead of reopening it.
	 */
	private boolean isSubmenuVisible = false;

	private LinearLayout submenu;
	private RelativeLayout submenu_relativeLayout;
	private RelativeLayout.LayoutParams submenu_layoutParams;
	private Button submenu_report;
	private Button submenu_copy;
	private String loggedUserId;
	/**
	 * Adapter index (list position minus the header row) of the last tapped message; -1 means
	 * none, and the copy and report handlers read it.
	 */
	private int lastClickedRow = -1;
	private String con_id;
	private static final int DEFAULT_PAGE_NUMBER = 1;
	private boolean isSystemMessage = false;
	private boolean isFromWk = false;
	/**
	 * Starts true and is only overwritten when a response carries cannot_reply, so a missing field
	 * keeps the previous value.
	 */
	private boolean canReply = true;
	private boolean canReport = false;
	private View writingMessageLayout;

	private Point screenSize;
	private DialogInterface.OnClickListener dialogClickListenerReport;
	private VolleyResponseListener messageSendListener;
	private VolleyResponseListener messageMessageReadListener;
	/**
	 * Written by showReportDialog and read back when the dialog's Yes button fires.
	 */
	private String reportedMessageId = "";
	private VolleyResponseListener reportMessageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatemessage);

		addHeader("..");

		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras with "id"; without a Bundle, getString would fail
		// here.
		con_id = b.getString("id");
		isSystemMessage = b.getBoolean("is_sys_message");

		body = (EditText) findViewById(R.id.editText1);
		send = (Button) findViewById(R.id.button3);
		playerUsername = (WkTextView) findViewById(R.id.textView4);
		withUsername = (WkTextView) findViewById(R.id.textView2);

		submenu = (LinearLayout) findViewById(R.id.submenu);
		submenu_relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		submenu_copy = (WkButton) findViewById(R.id.button5);
		submenu_report = (WkButton) findViewById(R.id.button6);

		submenu_copy.setText(LanguageUtil.getValue(database.db, "label.copy", getString(R.string.copy)));
		submenu_report.setText(LanguageUtil
				.getValue(database.db, "report user", getString(R.string.report)));

		submenu_layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Before the first layout pass the view width is normally 0, so this margin starts at 0
		// until setSubmenuMargin sets real values.
		submenu_layoutParams.leftMargin = (int) ((RelativeLayout) findViewById(R.id.relativeLayout))
				.getWidth() / 2;
		
		screenSize = ScreenUtil.getScreenSize(this);
		loggedUserId = PreferenceUtil.getUserId(this);
		
		writingMessageLayout = findViewById(R.id.writing_message_layout);
		// After a successful send, reloading page 1 shows the new message and also clears the
		// input, because refreshPage empties body.
		messageSendListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage(1);
			}
		};
		messageMessageReadListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				PrivateMessageDto ret = (PrivateMessageDto) JsonUtil.getObject(PrivateMessageDto.class, response.toString());
				// Fails when the parser returns null, so an unreadable response closes the screen
				// with RESULT_CANCELED.
				if (!(ret instanceof PrivateMessageDto)) {
					PrivateMessageActivity.this.setResult(Activity.RESULT_CANCELED);
					finish();
					return;
				}
				dto = ret;
				// A conversation and its partner id are required by the header, the name views and
				// the send handler, so the screen closes without them.
				if (dto == null || dto.con == null || dto.con.with_user_id == null) {
					finish();
					return;
				}
				
				// Each flag is changed only when the server sent it; a null field leaves the value
				// from the previous load.
				if (dto.is_from_wk != null) {
					isFromWk = dto.is_from_wk == 1;
				}
				
				if (dto.cannot_reply != null) {
					canReply = !(dto.cannot_reply == 1);
				}
				
				if (dto.can_report != null) {
					canReport = dto.can_report == 1;
				}
				
				// The subject arrives HTML-escaped; a null or empty result falls back to the
				// localized "no subject" label.
				String subject = StringEscapeUtils.unescapeHtml4(dto.con.subject);
				if (subject != null && subject.length() != 0) {
					addHeader(subject);
				} else {
					addHeader(LanguageUtil.getValue(database.db, "label.no_subject", getString(R.string.no_subject)));
				}
				
				withUsername.setText(""+dto.con.with_user_name);
				
				// System and wk messages get a purple partner name with no click handler; other
				// partners open their kingdom view.
				if (isSystemMessage || isFromWk) {
					withUsername.setTextColor(getResources().getColor(R.color.purple));
				}
				else {
					withUsername.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PreferenceUtil.setMapKingdomName(PrivateMessageActivity.this, dto.con.with_user_name);
							Intent i = new Intent(PrivateMessageActivity.this, ViewKingdomActivity.class);
							startActivity(i);
						}
					});
				}
				
				if (canReply) {
					playerUsername.setText("" + LanguageUtil.getValue(database.db, "label.you", getString(R.string.you)));
					playerUsername.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PreferenceUtil.setMapKingdomName(PrivateMessageActivity.this, PreferenceUtil.getUserName(PrivateMessageActivity.this));
							Intent i = new Intent(PrivateMessageActivity.this, ViewKingdomActivity.class);
							startActivity(i);
						}
					});
				}
				
				// The write area is hidden for system messages or when replies are not allowed.
				if (isSystemMessage || !canReply) {
					writingMessageLayout.setVisibility(View.GONE);
				}
				else {
					writingMessageLayout.setVisibility(View.VISIBLE);
				}					
				
				// A new adapter is built on every load with the full msgs list of this response,
				// replacing the previous one.
				adapter = new PrivateMessageAdapter(PrivateMessageActivity.this, R.layout.privatemessage_row_2, dto.msgs, isFromWk, canReport);
				list = (ListView) findViewById(R.id.listView1);
				// Adds the load-more header before setAdapter, which older Android versions
				// require for header views.
				initializeLoadMoreMessage();
				list.setDivider(null);
				list.setDividerHeight(10);
				list.setAdapter(adapter);
				
				list.post(new Runnable() {
					@Override
					public void run() {
						// First page: scroll to the newest message; later pages: keep the previously first visible message in place
						int firstSelectedPosition = dto.page_number == 1 ? list.getCount() : (list.getCount() - dto.page_size * (dto.page_number - 1)) - 1;
						// With page_size 20 on page 3, 60 messages and the header give count 61,
						// so the selection is 61 - 40 - 1 = 20; on page 1 the target is count
						// itself.
						list.setSelection(firstSelectedPosition);
					}
				});
				
				list.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView absListView, int scrollState) {
						// State 1 is the touch-scroll state, so the submenu closes as soon as the
						// user starts dragging the list.
						if (scrollState == 1) {
							lastClickedRow = -1 ;
							submenu.setVisibility(View.GONE);
							isSubmenuVisible = false;
						}
					}
					
					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int i, long id) {
						// Position 0 is the load-more header, so subtracting 1 turns the list
						// position into an adapter index.
						int selectedPosition = i-1;
						
						PrivateMessageDto.Message selectedMessage = adapter.getItem(selectedPosition);

						// Tapping the row whose submenu is already open closes it; any other tap
						// moves the submenu to the new row.
						if (lastClickedRow == selectedPosition && isSubmenuVisible) {
							submenu.setVisibility(View.GONE);
							isSubmenuVisible = false;
						} else {
							lastClickedRow = selectedPosition;
							
							String userID = selectedMessage.user_id;
							// Own messages cannot be reported and get the submenu on the right
							// side.
							boolean isOwnMessage = userID.equals(loggedUserId);
							
							setSubmenuItems(isOwnMessage);
							
							// The submenu is positioned relative to the row's image button.
							View view = v.findViewById(R.id.imageButton1);
							setSubmenuMargin(view, isOwnMessage);
						}
					}
				});
				
				adapter.notifyDataSetChanged();
			}
		};
		
		send.setText(LanguageUtil.getValue(database.db, "label.send", getString(R.string.send)));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a loaded conversation there is nothing to reply to, so the screen closes
				// as cancelled.
				if (dto == null || dto.con == null) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				} else {
					// The reply reuses the conversation subject and sends con_id so the server
					// files it in the same thread.
					List param = new ArrayList<BasicNameValuePair>();
	
					param.add(new BasicNameValuePair("subject", StringEscapeUtils.unescapeHtml4(dto.con.subject)));
					param.add(new BasicNameValuePair("body", body.getText().toString()));
					param.add(new BasicNameValuePair("con_id", dto.con.id + ""));
	
					// The input is cleared only later, when the send listener triggers
					// refreshPage.
					startVolleyRequest(Request.Method.POST, param, "msg/send/" + dto.con.with_user_id, messageSendListener);
	
					hideKeyboard();
				}
			}
		});

		// On start keyboard do not shown up
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialogClickListenerReport = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only Yes acts; No just lets the dialog close.
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String messageId = getReportedMessageID();
						// An empty id sends no report request.
						if (messageId != null && messageId.length() > 0) {
							startVolleyRequest(Request.Method.GET, null, "complaints/report_message/" + messageId, reportMessageListener);
						}
						break;
	
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};
		
		// Assigned after the dialog listener, but that listener reads the field only when clicked,
		// so the order is harmless.
		reportMessageListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				submenu.setVisibility(View.GONE);
				isSubmenuVisible = false;
			}
		};
		
		refreshPage(DEFAULT_PAGE_NUMBER);
	}

	/**
	 * Closes the submenu, clears the input and requests one page of the conversation; pageNumber 0
	 * leaves the page segment out of the URL, and "type" tells the server whether it is a system
	 * conversation.
	 */
	private void refreshPage(int pageNumber) {
		submenu.setVisibility(View.GONE);
		isSubmenuVisible = false;
		List param = new ArrayList<BasicNameValuePair>();

		body.setText("");
		
		String url = "msg/msg_read/" + con_id;
		String type = "";
		if (isSystemMessage) {
			type = "system";
		} else {
			type = "normal";
		}
		param.add(new BasicNameValuePair("type", type));
		if (pageNumber == 0) {
			startVolleyRequest(Request.Method.GET, param, url, messageMessageReadListener);
		} else {
			startVolleyRequest(Request.Method.GET, param, url + "/" + pageNumber, messageMessageReadListener);
		}
	}
		
	/**
	 * Adds the header once, then shows the load-more button only when the message count equals
	 * page_number * page_size: on page 2 with size 20, 40 messages show it and 35 hide it; on page
	 * 1 with fewer, its visibility is left unchanged.
	 */
	private void initializeLoadMoreMessage() {
		if (loadMoreLayout == null) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreLayout = vi.inflate(R.layout.forumentry_loadmore, list, false);
			list.addHeaderView(loadMoreLayout);
		}
		if (dto.msgs.size() == (dto.page_number * dto.page_size)) {
			WkButton loadMoreButton = (WkButton) loadMoreLayout.findViewById(R.id.button4);
			loadMoreButton.setText(LanguageUtil.getValue(database.db, "label.load_earlier_messages", getString(R.string.load_earlier_messages)).toUpperCase(getResources().getConfiguration().locale));
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests the next page number; its response replaces dto and rebuilds the
					// list.
					refreshPage(dto.page_number + 1);
				}
			});
			loadMoreLayout.findViewById(R.id.button4).setVisibility(View.VISIBLE);
		} else {
			if (dto.page_number > 1 && loadMoreLayout != null) {
				loadMoreLayout.findViewById(R.id.button4).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object dto, WkService service) {
	}

	@Override
	protected void onResponseError() {
	}
	
	private void setSubmenuItems(final boolean isOwnMessage) {
		// The report button is greyed for own messages, wk messages or when reporting is not
		// allowed, and red otherwise, matching the click guard below.
		final int background = (isOwnMessage || isFromWk) ? R.drawable.button_inactive_normal  : (!canReport ? R.drawable.button_inactive_normal : R.drawable.button_red_normal);
		final int textColor = (isOwnMessage || isFromWk) ? R.color.inactive_button : (!canReport ? R.color.inactive_button : R.color.red_button);
		
		submenu_report.setBackgroundResource(background);
		submenu_report.setTextColor(getResources().getColor(textColor));
		
		submenu_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Relies on lastClickedRow set by the item click that opened this submenu.
				PrivateMessageDto.Message selectedMessage = adapter.recs.get(lastClickedRow);
				copyMessageToClipboard(selectedMessage.body);
				submenu.setVisibility(View.GONE);
				isSubmenuVisible = false;
			}
		});
		
		submenu_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isOwnMessage || isFromWk || !canReport) {
					return;
				}
				// Get the reported message
				PrivateMessageDto.Message selectedMessage = adapter.recs.get(lastClickedRow);
				String messageId = selectedMessage.id;
				showReportDialog(messageId);
			}
		});
	}
	
	public void showReportDialog(String messageId) {
		reportedMessageId = messageId;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(LanguageUtil.getValue(database.db, "info.are_you_sure", getString(R.string.are_you_sure))).setPositiveButton(LanguageUtil.getValue(database.db, "label.yes", getString(R.string.yes)), dialogClickListenerReport)
				.setNegativeButton(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.no)), dialogClickListenerReport).setTitle(LanguageUtil.getValue(database.db, "report user", "Report"))
				.show();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void copyMessageToClipboard(String message) {
		// The content clipboard API exists from API 11; older devices use the text clipboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The body is passed through decodeUtf8 before copying.
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", TextConvertUtil.decodeUtf8(message));
            clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(TextConvertUtil.decodeUtf8(message));
		}
		Toast.makeText(this, LanguageUtil.getValue(database.db, "label.copied", getString(R.string.copied)), Toast.LENGTH_SHORT).show();
	}
	
	public void setSubmenuMargin(View selectedElementView, boolean isOwnMessage) {
		if (!isSubmenuVisible) {
			isSubmenuVisible = true;
		} 
		submenu.setVisibility(View.VISIBLE);
	
		// Position the submenu next to the clicked message, kept inside the parent layout
		int marginLeft = (isOwnMessage) ? (int)(screenSize.x * (double)0.53) : (int)(selectedElementView.getLeft() - (screenSize.x * (double)0.27)); 
		// With a width of 1000 px, own messages start at 530 and others at the icon's left minus
		// 270; the top is the icon's top within the parent plus 29.
		int marginTop = (int)(ScreenUtil.getRelativeTop(selectedElementView, submenu_relativeLayout.getId()) + (screenSize.x * (double)0.029));
		
		// Keeps a menu about 38% of screen width inside the parent: with a 1000 px parent and
		// width, a left of 700 becomes 1000 - 380 = 620.
		if (marginLeft < 0){
			marginLeft = 0;
		}
		else if ((marginLeft + (screenSize.x * (double)0.38)) > submenu_relativeLayout.getWidth()) {
			marginLeft = (int)(submenu_relativeLayout.getWidth() - (screenSize.x * (double)0.38));
		}
		
		// A negative top moves to 5% of screen height; a top that leaves less than 15% of screen
		// height below it is pulled up to parent height minus that amount.
		if (marginTop < 0){			
			marginTop = (int)(screenSize.y * (double)0.05);
		}
		else if (( marginTop + (screenSize.y * (double)0.15)) > submenu_relativeLayout.getHeight()) {
			marginTop = (int)(submenu_relativeLayout.getHeight() - (screenSize.y * (double)0.15));
		}
		
		submenu_layoutParams.leftMargin = marginLeft;
		submenu_layoutParams.topMargin = marginTop;
		
		submenu.setLayoutParams(submenu_layoutParams);
	}
	
	private String getReportedMessageID() {
		return reportedMessageId;
	}
}
