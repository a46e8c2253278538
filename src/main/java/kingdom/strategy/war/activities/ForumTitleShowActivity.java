/*
 * Displays one forum title's entries page by page and lets the user post a reply, reload, load
 * earlier messages and copy an entry's text. Requests go through startVolleyRequest with one of
 * three listeners. Posting or deleting an entry ends by reloading page 1, while each page load
 * parses a ForumTitleShowDto, rebuilds the adapter and header, and restores the scroll position.
 * The dto field holds the last loaded page and is read later by the load-more button. A null
 * response or a parse failure closes the screen with RESULT_CANCELED.
 */
package kingdom.strategy.war.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ForumEntryAdapter;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.ForumTitleShowDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForumTitleShowActivity extends BaseActivity {

	/**
	 * Page requested on open, on refresh and after posting or deleting; a value of 0 would instead
	 * hit the unpaged URL in refreshPage.
	 */
	private static final int DEFAULT_PAGE_NUMBER = 1;
	private EditText editText;
	private Button send;
	private ForumTitleShowDto dto;
	private View loadMoreLayout;
	private WkImageView refreshButton;
	private String title_id;
	/**
	 * Public, unlike the other two listeners; on success it reloads page 1 so a removed entry
	 * disappears from the list.
	 */
	public VolleyResponseListener deleteEntryListener;
	private VolleyResponseListener addEntryListener;
	private VolleyResponseListener refreshPageListener;
	
	/**
	 * Palette for author names. getNameColor indexes it by hash modulo its length, so adding or
	 * removing a color reassigns nearly every author's color.
	 */
	public static final String[] nameColors = {
		"#992626", 
		"#b39e86", 
		"#1b3300", 
		"#00ccff", 
		"#6c6cd9", 
		"#bf8fb6", 
		"#d97b6c",
		"#f2a200",
		"#20a200", 
		"#006680", 
		"#2000a2", 
		"#330022",
		"#e6b4ac", 
		"#402b00", 
		"#899279", 
		"#203940", 
		"#090040", 
		"#cc006d", 
		"#4d3e39", 
		"#8c7000", 
		"#86b38c", 
		"#a3c7d9", 
		"#3d0099", 
		"#8c466c", 
		"#7f3300",
		"#3fa680", 
		"#006629", 
		"#00294d", 
		"#d580ff", 
		"#ff80a2", 
		"#331400", 
		"#af9e00",
		"#1a3324", 
		"#3d9df2", 
		"#4a2d59", 
		"#bf0022",
		"#ffb380", 
		"#666333", 
		"#80ffd4", 
		"#002e73",
		"#a300cc", 
		"#4c131b", 
		"#735039", 
		"#99bf00",
		"#1d736d", 
		"#4d6b99", 
		"#66005f", 
		"#cc6d00", 
		"#aaafbf", 
		"#40f2ff", 
		"#bfc8ff", 
		"#ff00cc"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forumtitleshow);
		
		refreshButton = new WkImageView(this);
		refreshButton.setImageResource(R.drawable.return_32px);
		refreshButton.setContentDescription(getString(R.string.refresh));
		refreshButton.wkWidth = "5h";
		refreshButton.wkHeight = "5h";
		refreshButton.wkMarginRight = "1h";
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshPage(DEFAULT_PAGE_NUMBER);
			}
		});
		
		addHeader("..", refreshButton);
		
		// Identifies the title in every request URL and is also mixed into the name-color hash.
		title_id = getIntent().getStringExtra("title_id");
		
		editText = (EditText) findViewById(R.id.editText1);
		send = (Button) findViewById(R.id.button1);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addEntry();
			}
		});
		send.setText(LanguageUtil.getValue(database.db, "label.send", getString(R.string.send)));
		
		deleteEntryListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				// A null response closes the screen as cancelled instead of refreshing.
				if(response == null) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				
				super.onResponse(response);
				
				refreshPage(DEFAULT_PAGE_NUMBER);
			}
		};

		addEntryListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(response == null) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				
				super.onResponse(response);
				// Hides the keyboard only after the server accepted the post, then reloads page 1
				// so the new entry appears.
				hideKeyboard();
				refreshPage(DEFAULT_PAGE_NUMBER);
			}
		};
		
		refreshPageListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(response == null) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				
				super.onResponse(response);
				
				try {
					// Any parse exception closes the screen as cancelled; a null result or an
					// expired session just closes it.
					dto = (ForumTitleShowDto) JsonUtil.getObject(ForumTitleShowDto.class, response.toString());
				} catch (Exception e){
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				
				if(dto == null) {
					finish();
					return;
				}
				
				if(isSessionExpired) {
					finish();
					return;
				}
				
				// A fresh adapter is built on every load, so the list shows exactly the entries of
				// the page just fetched.
				adapter = new ForumEntryAdapter(ForumTitleShowActivity.this, R.layout.forumentry_row, dto.forum_entries, dto.date_time, dto.authorized, dto.logged_user_id, dto.leader_id, dto.moderators);
				
				list = (ListView) findViewById(R.id.listView1);
				
				// Must run before setAdapter: the header view is added here the first time, and
				// older ListView versions reject addHeaderView once an adapter is set.
				initializeLoadMoreMessage();
				
				list.setAdapter(adapter);
				
				list.setDivider(null); 
				list.setDividerHeight(0);
				
				if(refreshButton != null)
					addHeader(dto.title.name, refreshButton);
				else
					addHeader(dto.title.name);
				
				int position;
				
				// Keep the previously visible entry in place after loading an earlier page
				if(dto.page_number == 1) {
					// On page 1 the list scrolls to its last row.
					position = list.getCount();
				} else {
					// Example: with page_size 20 and page_number 2, 40 entries plus the header
					// give a count of 41, so the position is 41 - 20 - 1 = 20, the last of the 20
					// earlier entries, just above those already shown.
					position = list.getCount() - (dto.page_size * (dto.page_number - 1)) - 1;
				}
				
				list.setSelection(position);
				
				list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Minus one because the load-more header takes list position 0, while
						// adapter items start at 0.
						ForumTitleShowDto.ForumEntryDto entry = (ForumTitleShowDto.ForumEntryDto)adapter.getItem(position - 1);
						
						// A missing or empty body consumes the long click without showing a
						// dialog.
						if(entry == null || entry.body == null || entry.body.isEmpty()) {
							return true;
						}
						
						showCopyDialog(entry.body);
						
						return true;
					}
				});
			}
		};
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		refreshPage(DEFAULT_PAGE_NUMBER);
	}
	
	private void addEntry() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		postData.add(new BasicNameValuePair("body", editText.getText().toString()));
		
		// The text is already copied into postData, so clearing the field does not change what is
		// sent.
		editText.setText("");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startVolleyRequest(Method.POST, postData, "forum/add_entry/" + title_id, addEntryListener);
	}

	public void refreshPage(int pageNumber) {
		// A page number of 0 requests the title without a page segment; any other value is
		// appended to the URL.
		if(pageNumber == 0) {
			startVolleyRequest(Method.GET, null, "forum/show_title_entries/" + title_id, refreshPageListener);
		} else {
			startVolleyRequest(Method.GET, null, "forum/show_title_entries/" + title_id + "/" + pageNumber, refreshPageListener);
		}
	}
	
	private void initializeLoadMoreMessage() {
		// The header is inflated and added only once; later loads reuse it.
		if(loadMoreLayout == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			loadMoreLayout = inflater.inflate(R.layout.forumentry_loadmore, list, false);
			list.addHeaderView(loadMoreLayout);
		}
		
		// A full set of entries means earlier messages may exist: for page 2 with size 20, exactly
		// 40 entries shows the button and wires it to fetch page 3. On page 1 with fewer entries,
		// its visibility is left unchanged.
		if(dto.forum_entries.size() == dto.page_number * dto.page_size) {
			WkButton loadMoreButton = (WkButton) loadMoreLayout.findViewById(R.id.button4);
			loadMoreButton.setText(LanguageUtil.getValue(database.db, "label.load_earlier_messages", getString(R.string.load_earlier_messages)).toUpperCase(getResources().getConfiguration().locale));
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshPage(dto.page_number + 1);
				}
			});
			loadMoreLayout.findViewById(R.id.button4).setVisibility(View.VISIBLE);
		} else if(dto.page_number > 1) {
			if(loadMoreLayout != null)
				loadMoreLayout.findViewById(R.id.button4).setVisibility(View.GONE);
		}
	}

	private void showCopyDialog(final String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(LanguageUtil.getValue(database.db, "label.copy", getString(R.string.copy)), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				copyMessageToClipboard(message);
			}
		}).show();
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copyMessageToClipboard(String message) {
		// ClipData and the content ClipboardManager exist from Honeycomb on, and older devices use
		// the text ClipboardManager; both paths copy the decodeUtf8 form of the message.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", TextConvertUtil.decodeUtf8(message));
			clipboard.setPrimaryClip(clip);
			
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(TextConvertUtil.decodeUtf8(message));
		}
			
		Toast.makeText(this, LanguageUtil.getValue(database.db, "label.copied", getString(R.string.copied)), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResponseOK(Object response_data, WkService service) {
	}
	
	@Override
	protected void onResponseError() {
		
	}
	
	@Override
	protected void timerClick() {
	
	}
	
	// Picks a color for an author that stays the same within this title
	public String getNameColor(String author_name, String id) {
		// Null or empty names get no color.
		if(author_name == null || author_name.isEmpty())
			return null;
		
		// Combining title_id, the name and id gives an author one stable color within this title,
		// which can differ in other titles.
		int hash = Math.abs((title_id + author_name + id).hashCode());
		return nameColors[hash % nameColors.length];
	}
}
