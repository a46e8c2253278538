/*
 * Shows the player's blocked users, fetched from the "block/block_list" endpoint, and a floating
 * submenu with the user's name, a visit button and a remove button, placed next to whichever row
 * is tapped. refreshPage hides the submenu and requests the list. The reply is handled either by
 * blockListListener or by onResponseOK when that URL matches; both fill the list and wire the row,
 * scroll and button handlers. An unblock request replies through unblockListener, which calls
 * refreshPage again. The handlers share last_row_position and isSubmenuVisible. setSubmenuMargin
 * relies on the layout params that the reply handlers create, so it only works after a non-empty
 * list has arrived.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.BlockedUsersAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BlockedUsersDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.json.JSONObject;

public class BlockedUsersActivity extends BaseActivity
{
	private ListView listView;
	private BlockedUsersAdapter adapter;
	private BlockedUsersDto dto;
	private LinearLayout submenu;
	private WkTextView submenuName;
	private ImageView submenu_pointer;
	private RelativeLayout.LayoutParams submenu_layoutParams, submenupointer_layoutParams;
	private Button submenu_unblock, submenu_visit;
	private Point screenSize;
	/**
	 * True while the submenu and its pointer are shown. A row tap sets it through setSubmenuMargin
	 * or clears it when the same row is tapped again; scrolling and refreshPage also clear it.
	 */
	private boolean isSubmenuVisible = false;
	/**
	 * last_row_position stays -1 until the first row tap, and the visit and remove buttons look up
	 * their user by it. rowHeight is 0 until it is measured from the first tapped row, then
	 * cached.
	 */
	private int last_row_position = -1, rowHeight = 0;

	/**
	 * unblockListener reloads the page after an unblock; blockListListener parses and displays the
	 * block list.
	 */
	public VolleyResponseListener unblockListener, blockListListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blockedusers);
		addHeader(LanguageUtil.getValue(database.db, "label.blocked_users", getString(R.string.blocked_users)));

		submenu              = (LinearLayout) findViewById(R.id.submenu);
		submenuName          = (WkTextView) findViewById(R.id.textView2);
		submenu_unblock      = (Button) findViewById(R.id.button2);
		submenu_visit        = (Button) findViewById(R.id.button1);
		submenu_pointer      = (ImageView) findViewById(R.id.actionBalloon_pointer);
		screenSize           = ScreenUtil.getScreenSize(this);

		// Reloads the whole list after the server answers an unblock, so the removed user drops
		// out and the submenu is hidden again.
		unblockListener = new VolleyResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                super.onResponse(response);
                refreshPage();
            }
        };

        blockListListener = new VolleyResponseListener()
        {
			   @Override
		public void onResponse(JSONObject response)
		{
			super.onResponse(response);
			// Turns the raw JSON reply into a BlockedUsersDto, replacing any list from an earlier
			// reload.
			dto = (BlockedUsersDto) JsonUtil.getObject(BlockedUsersDto.class, response.toString());

			// A null or empty blocks list both count as empty: the explanation text is shown and
			// the list view is hidden.
			if (dto.blocks == null || dto.blocks.size() == 0)
			{
				WkTextView text = (WkTextView) findViewById(R.id.textView1);
				text.setVisibility(View.VISIBLE);
				text.setText(LanguageUtil.getValue(database.db, "explanation.no_blocked_user", getString(R.string.no_blocked_users)));
				listView = (ListView) findViewById(R.id.listView1);
				listView.setVisibility(View.GONE);
			} else
			{
				listView = (ListView) findViewById(R.id.listView1);
				listView.setVisibility(View.VISIBLE);
				listView.setDivider(null);
				listView.setDividerHeight(0);
				// A new adapter is built on every reply, so the rows always match the latest
				// server list.
				adapter = new BlockedUsersAdapter(BlockedUsersActivity.this, R.layout.blockedusers_row, dto.blocks);
				listView.setAdapter(adapter);
				submenu_unblock.setText(LanguageUtil.getValue(database.db, "label.remove", getString(R.string.remove)));
				submenu_visit.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));

				submenu_layoutParams       = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				submenupointer_layoutParams= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    // The submenu starts at half the container's width, and the pointer sits 3.5% of
			    // the screen height further left. Example: a width of 1080 and a screen height of
			    // 1920 give a submenu margin of 540 and a pointer margin of 540 - 67 = 473.
			    submenu_layoutParams.leftMargin = ((RelativeLayout) findViewById(R.id.relativeLayout)).getWidth()/2;
			    submenupointer_layoutParams.leftMargin =   ((RelativeLayout) findViewById(R.id.relativeLayout)).getWidth()/2 - ((screenSize.y*35)/1000);

				submenu_visit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// The user is found by the last tapped row rather than by the button, so
						// the submenu acts on whichever row opened it. If no item comes back, the
						// activity finishes.
						BlockedUsersDto.User item = (BlockedUsersDto.User) listView.getItemAtPosition(last_row_position);
						if (item != null)
						{
							PreferenceUtil.setMapKingdomName(BlockedUsersActivity.this, item.username);
							Intent i = new Intent(BlockedUsersActivity.this, ViewKingdomActivity.class);
							startActivity(i);
						}
						else
							finish();
					}
				});

				submenu_unblock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						BlockedUsersDto.User item = (BlockedUsersDto.User) listView.getItemAtPosition(last_row_position);
						// The unblock path carries both the user's id and username, and the reply
						// goes to unblockListener, which reloads the list.
						if (item != null)
							startVolleyRequest(Request.Method.GET, null, "block/unblock/" + item.id + "/" + item.username, unblockListener);
						else
							finish();
					}
				});

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
					{
						// Tapping the row whose submenu is already open closes it. Tapping any
						// other row, or the same row while the submenu is closed, records the
						// position and moves the submenu there.
						if (last_row_position == position && isSubmenuVisible)
						{
							submenu.setVisibility(View.GONE);
							submenu_pointer.setVisibility(View.GONE);
							isSubmenuVisible = false;
						}
						else
						{
							last_row_position = position;
							BlockedUsersDto.User item = (BlockedUsersDto.User) listView.getItemAtPosition(last_row_position);
							setSubmenuMargin(position, view, item.username, item.id+"");
						}
					}
				});

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						// Any change of scroll state hides the submenu, because its position was
						// computed from the row's top and would no longer line up once the rows
						// move.
						submenu.setVisibility(View.GONE);
						submenu_pointer.setVisibility(View.GONE);
						isSubmenuVisible = false;
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
										 int totalItemCount)
					{

					}
				});
			}
		}
		};

        // First load of the list; later loads come from unblockListener or onResponseOK.
        refreshPage();
	}

	private void refreshPage()
	{
		// The submenu is hidden before reloading, since the row it pointed at may vanish or shift
		// in the new list.
		submenu.setVisibility(View.GONE);
		submenu_pointer.setVisibility(View.GONE);
		isSubmenuVisible = false;
		startVolleyRequest(Request.Method.GET, null, "block/block_list", blockListListener);
	}

	@Override
	protected void onResponseOK(Object dto, WkService service)
	{
		// Only the block-list reply is rendered here; a reply for any other URL, such as an
		// unblock, triggers a fresh load of the list instead.
		if (service.url.equals("block/block_list"))
		{
			// Here the reply arrives already parsed, unlike in blockListListener, which parses the
			// JSON itself.
			this.dto = (BlockedUsersDto) dto;

			if (this.dto.blocks == null || this.dto.blocks.size() == 0)
			{
				WkTextView text = (WkTextView) findViewById(R.id.textView1);
				text.setVisibility(View.VISIBLE);
				text.setText(LanguageUtil.getValue(database.db, "explanation.no_blocked_user", getString(R.string.no_blocked_users)));
				listView = (ListView) findViewById(R.id.listView1);
				listView.setVisibility(View.GONE);
			} else
			{
				listView = (ListView) findViewById(R.id.listView1);
				listView.setVisibility(View.VISIBLE);
				listView.setDivider(null);
				listView.setDividerHeight(0);
				adapter = new BlockedUsersAdapter(BlockedUsersActivity.this, R.layout.blockedusers_row, this.dto.blocks);
				listView.setAdapter(adapter);
				submenu_unblock.setText(LanguageUtil.getValue(database.db, "label.remove", getString(R.string.remove)));
				submenu_visit.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));

				submenu_layoutParams       = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				submenupointer_layoutParams= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				submenu_layoutParams.leftMargin = ((RelativeLayout) findViewById(R.id.relativeLayout)).getWidth()/2;
				submenupointer_layoutParams.leftMargin =   ((RelativeLayout) findViewById(R.id.relativeLayout)).getWidth()/2 - ((screenSize.y*35)/1000);

				submenu_visit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						BlockedUsersDto.User item = (BlockedUsersDto.User) listView.getItemAtPosition(last_row_position);
						if (item != null)
						{
							PreferenceUtil.setMapKingdomName(BlockedUsersActivity.this, item.username);
							Intent i = new Intent(BlockedUsersActivity.this, ViewKingdomActivity.class);
							startActivity(i);
						}
						else
							finish();
					}
				});

				submenu_unblock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						BlockedUsersDto.User item = (BlockedUsersDto.User) listView.getItemAtPosition(last_row_position);
						if (item != null)
							startVolleyRequest(Request.Method.GET, null, "block/unblock/" + item.id + "/" + item.username, unblockListener);
						else
							finish();
					}
				});

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
					{
						if (last_row_position == position && isSubmenuVisible)
						{
							submenu.setVisibility(View.GONE);
							submenu_pointer.setVisibility(View.GONE);
							isSubmenuVisible = false;
						}
						else
						{
							last_row_position = position;
							BlockedUsersDto.User item = (BlockedUsersDto.User) listView.getItemAtPosition(last_row_position);
							setSubmenuMargin(position, view, item.username, item.id+"");
						}
					}
				});

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						submenu.setVisibility(View.GONE);
						submenu_pointer.setVisibility(View.GONE);
						isSubmenuVisible = false;
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount)
					{

					}
				});
			}
		}
		else
		{
			refreshPage();
		}
	}

	public void setSubmenuMargin(int position, View view, String username, String id)
	{
		// Shows the submenu only if it is hidden, so tapping between rows just moves it.
		if (!isSubmenuVisible)
		{
			submenu.setVisibility(View.VISIBLE);
			submenu_pointer.setVisibility(View.VISIBLE);
			isSubmenuVisible = true;
		}

		// The height is taken once from the first tapped row and reused for all rows, so this
		// assumes rows of equal height.
		if (rowHeight == 0)
			rowHeight                  = view.getHeight();

		// The submenu aims 10% of the screen height above the row's top, clamped between 0 and 55%
		// of the screen height. Example with a screen height of 1920: a row top of 900 gives 708;
		// a row top of 100 gives -92, clamped to 0; a row top of 1400 gives 1208, clamped to 1056.
		int wantedPosition             = view.getTop() - ((screenSize.y*10)/100);
		// The pointer lines up with the row's vertical middle. Example: a row top of 900 and a row
		// height of 120 give 960.
		int pointerPosition            = view.getTop() + (rowHeight/2);
		int firstPosition              = 0;
		int barHeight                  = screenSize.y * 55 / 100;
		firstPosition                  = (wantedPosition > barHeight) ? barHeight : (wantedPosition < 0) ? 0 : wantedPosition;

		submenupointer_layoutParams.topMargin = pointerPosition;
		submenu_layoutParams.topMargin = firstPosition;
		// The same params objects are changed in place, and calling setLayoutParams again makes
		// the new margins take effect.
		submenu.setLayoutParams(submenu_layoutParams);
		submenu_pointer.setLayoutParams(submenupointer_layoutParams);
		submenuName.setText(username);
	}

	/**
	 * No periodic work on this screen, so the timer tick does nothing.
	 */
	@Override
	protected void timerClick()
	{

	}

	/**
	 * Failed requests change nothing here; the screen keeps whatever it last showed.
	 */
	@Override
	protected void onResponseError()
	{

	}
}
