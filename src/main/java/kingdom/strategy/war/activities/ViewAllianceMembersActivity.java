/*
 * Shows the members of one alliance, fetched by the alliance id passed in the starting intent, and
 * lets a leader act on them through a floating submenu. refreshPage hides the submenu and requests
 * the member list. Its response listener parses the list into dto, ranks members by age points,
 * binds the list and wires the row clicks. A row click either opens that member's kingdom or
 * toggles the submenu, which setSubmenuMargin places beside the row. Charge, discharge and dismiss
 * answer through allianceRefreshPageListener, which calls refreshPage, so each of these actions
 * reloads the whole list.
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

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.ViewMembersAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.AllianceMembersDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ViewAllianceMembersActivity extends BaseActivity {

	/**
	 * Read once from the intent extra "viewing_alliance_id" and put into every request URL this
	 * screen builds.
	 */
	private String alliance_id;

	private LinearLayout submenu;
	private WkTextView submenuName;
	private Button submenu_visit;
	private Button submenu_charge;
	private Button submenu_discharge;
	private Button submenu_dismiss;
	private ImageView submenu_pointer;
	private RelativeLayout.LayoutParams submenupointer_layoutParams;
	/**
	 * Kept in step with the submenu's visibility: set true only in setSubmenuMargin, and false by
	 * refreshPage, by scrolling and by tapping the open row again.
	 */
	private boolean isSubmenuVisible = false;
	/**
	 * Position of the row the submenu was last opened for, -1 before any; the submenu buttons look
	 * their member up by this position.
	 */
	private int last_row_position = -1;
	private RelativeLayout.LayoutParams submenu_layoutParams;
	/**
	 * Measured from the first row the submenu is opened for and reused afterwards; 0 means not
	 * measured yet.
	 */
	private int rowHeight = 0;
	private AllianceMembersDto dto;
	
	private VolleyResponseListener allianceViewAllMembersListener;
	private VolleyResponseListener allianceRefreshPageListener;

	private Point screenSize;

	/**
	 * Pairs a member's age points with its index in dto.members, so sorting reorders these pairs
	 * and never the member list itself.
	 */
	private class MemberRank {
		public int index;
		public int agePoint;
	}

	@Override
	protected void timerClick() {

	}
	
	@Override
	protected void onResponseError() {}
	
	@Override
	protected void onResponseOK(Object _dto, WkService service) {}

	/* ---------------------------------------------------------------- 
	 * 							Method onCreate
	 * ---------------------------------------------------------------- */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewalliancemembers);
		// Empty header until the member response arrives and replaces it with the label and count.
		addHeader("");
		
		// get value from previous activity
		Intent intent = getIntent();
		alliance_id = intent.getStringExtra("viewing_alliance_id");
		
		submenu = (LinearLayout) findViewById(R.id.submenu);
		submenuName  = (WkTextView) findViewById(R.id.textView2);
		submenu_charge = (Button) findViewById(R.id.button1);
		submenu_discharge = (Button) findViewById(R.id.button2);
		submenu_dismiss = (Button) findViewById(R.id.button3);
		submenu_visit = (Button) findViewById(R.id.button4);
		submenu_pointer = (ImageView) findViewById(R.id.actionBalloon_pointer);
		screenSize = ScreenUtil.getScreenSize(this);
		
		allianceViewAllMembersListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (AllianceMembersDto) JsonUtil.getObject(AllianceMembersDto.class, response.toString());
				
				try {
					// With members_count 12, the default text passed here is the members string
					// followed by " (12)".
					addHeader(LanguageUtil.getValue(database.db, "label.members", getString(R.string.members) + " (" + dto.members_count + ")" ));
					
					// Only the alliance_member == 1 branch labels the submenu buttons, sets their
					// handlers and creates the layout params that setSubmenuMargin fills; other
					// viewers get the foreign row layout and none of this.
					if (dto.alliance_member == 1) {
						adapter = new ViewMembersAdapter(ViewAllianceMembersActivity.this, R.layout.viewalliancemembers_row,dto.members, dto);
						
						submenu_charge.setText(LanguageUtil.getValue(database.db, "label.charge", getString(R.string.charge)));
						submenu_discharge.setText(LanguageUtil.getValue(database.db, "label.discharge", getString(R.string.discharge)));
						submenu_dismiss.setText(LanguageUtil.getValue(database.db, "label.dismiss", getString(R.string.dismiss)));
						submenu_visit.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));
						
						submenu_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						submenupointer_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

						// The submenu starts at half the container width; the pointer sits 3.5% of
						// the screen height to its left, e.g. width 720 and height 1280 give 360
						// and 360 - 44 = 316.
						submenu_layoutParams.leftMargin = ((RelativeLayout)findViewById(R.id.relativeLayout)).getWidth()/2;
						submenupointer_layoutParams.leftMargin = ((RelativeLayout)findViewById(R.id.relativeLayout)).getWidth()/2 - screenSize.y * 35 / 1000;
						
						submenu_charge.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// get selected member in the list
								AllianceMembersDto.Member member = (AllianceMembersDto.Member)list.getItemAtPosition(last_row_position);
								// If no member is found at the stored position the screen closes
								// instead of sending a request.
								if (member != null) {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("confirm_box", "1"));
									// Sends confirm_box=1 to
									// alliance/charge_moderator/<alliance>/<user>; the reply
									// triggers refreshPage, which hides the submenu and reloads
									// the list.
									startVolleyRequest(Method.GET, params, "alliance/charge_moderator/" + alliance_id+"/"+member.user_id, allianceRefreshPageListener);
								}
								else finish();
							}
						});
						
						submenu_discharge.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// get selected member in the list
								AllianceMembersDto.Member member = (AllianceMembersDto.Member)list.getItemAtPosition(last_row_position);						
								if (member != null) {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("confirm_box", "1"));
									startVolleyRequest(Method.GET, params, "alliance/discharge_moderator/" + alliance_id+"/"+member.user_id, allianceRefreshPageListener);
								}
								else finish();
							}
						});
						
						submenu_dismiss.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// get selected member in the list
								AllianceMembersDto.Member member = (AllianceMembersDto.Member)list.getItemAtPosition(last_row_position);
								if (member != null) {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("confirm_box", "1"));
									startVolleyRequest(Method.GET, params, "alliance/dismiss_member/" + alliance_id+"/"+member.user_id, allianceRefreshPageListener);
								}
								else finish();
							}
						});

						submenu_visit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// get selected member in the list
								AllianceMembersDto.Member member = (AllianceMembersDto.Member)list.getItemAtPosition(last_row_position);
								if (member != null) {
									// The kingdom to show is handed over through preferences, not
									// as an intent extra.
									PreferenceUtil.setMapKingdomName(ViewAllianceMembersActivity.this, member.username);
									Intent intent = new Intent(ViewAllianceMembersActivity.this, ViewKingdomActivity.class);
									startActivity(intent);
								}
								else finish();
							}
						});

					}
					else {
						adapter = new ViewMembersAdapter(ViewAllianceMembersActivity.this, R.layout.viewforeignalliancemembers_row,dto.members, dto);
					}
					// Writes rankInAlliance into the member objects the adapter already holds,
					// before the list is bound and drawn.
					sortMembers();
					// The list is assigned here, before any row or submenu click can use it.
					list = ((ListView) findViewById(R.id.listView1));
					list.setAdapter(adapter);
					list.setDivider(null);
					list.setDividerHeight(0);

					// On Item Click Listener
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
						@Override
						public void onItemClick(AdapterView<?> a, final View row, final int position, long id) {
							final AllianceMembersDto.Member member = (AllianceMembersDto.Member)list.getItemAtPosition(position);
							// The first row, and every row when the viewer is not the leader,
							// opens the member's kingdom; only a leader tapping a later row gets
							// the submenu.
							if (position == 0 || dto.alliance_leader != 1) {
								// view kingdom
								PreferenceUtil.setMapKingdomName(ViewAllianceMembersActivity.this, member.username );
								Intent intent = new Intent(ViewAllianceMembersActivity.this, ViewKingdomActivity.class);
								startActivity(intent);							
							} else {
								// open the submenu
								if ((last_row_position == position) && (isSubmenuVisible)) {
									submenu.setVisibility(View.GONE);
									submenu_pointer.setVisibility(View.GONE);
									isSubmenuVisible = false;
								} else {
									last_row_position = position;
									boolean memberIsAssistantLeader = ((ViewMembersAdapter)adapter).memberIsAssistantLeader(member.moderator);
									setSubmenuMargin(position, row, member.username, member.user_id, memberIsAssistantLeader);
								}
							}
						}
					});
					
					
					// Any scroll state change closes the submenu, because its margins came from
					// the row's top at click time and no longer match once rows move.
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// close the submenu when scrolling
							submenu.setVisibility(View.GONE);
							submenu_pointer.setVisibility(View.GONE);
							isSubmenuVisible = false;
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
					});
				}
				catch (java.lang.NullPointerException e) {
				}
			}
		};
		
		// Shared by charge, discharge and dismiss: whatever the reply contains, the page is
		// reloaded.
		allianceRefreshPageListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				refreshPage();				
			}
		};
		
		refreshPage();
	}

	
	public void refreshPage() {
		submenu.setVisibility(View.GONE);
		submenu_pointer.setVisibility(View.GONE);
		isSubmenuVisible = false;	// close the submenu
		
		startVolleyRequest(Method.GET, null, "alliance/view_all_members/" + alliance_id, allianceViewAllMembersListener);
	}

	
	
	/**
	 * Sorts ascending by age points and then counts down, so the highest gets rank 1; e.g. points
	 * [50, 200, 120] sort to indices [0, 2, 1], giving members 0, 2 and 1 the ranks 3, 2 and 1.
	 * Equal points get distinct ranks in no fixed order.
	 */
	public void sortMembers() {
		// age point
		MemberRank array[] = new MemberRank[dto.members.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = new MemberRank();
			array[i].agePoint = dto.members.get(i).age_point;
			array[i].index = i;
		}
		quicksort(array, 0, array.length - 1);
		int lastrank = array.length;
		for (int i = 0; i < array.length; i++) {
			dto.members.get(array[i].index).rankInAlliance = lastrank;
			lastrank--;
		}
	}

	/**
	 * Partitions around the middle element: i skips entries below the pivot and j skips entries
	 * above it, mismatched pairs are swapped, and the two sides are then sorted recursively.
	 */
	private void quicksort(MemberRank A[], int sinistra, int destra) {
		MemberRank pivot = A[sinistra + (destra - sinistra) / 2];

		int i = sinistra;
		int j = destra;

		while (i <= j) {
			while (A[i].agePoint < pivot.agePoint) {
				i++;
			}
			while (A[j].agePoint > pivot.agePoint) {
				j--;
			}
			if (i <= j) {
				exchange(i, j, A);
				i++;
				j--;
			}
		}
		if (sinistra < j) {
			quicksort(A, sinistra, j);
		}
		if (i < destra) {
			quicksort(A, i, destra);
		}
	}

	private void exchange(int i, int j, MemberRank A[]) {
		MemberRank index = A[i];
		A[i] = A[j];
		A[j] = index;
	}

	
	public void setSubmenuMargin(int positionIndex, View view, String name, String id, boolean isAssistantLeader) {
		// adapt submenu to width
		if (!isSubmenuVisible) {
			submenu.setVisibility(View.VISIBLE);
			submenu_pointer.setVisibility(View.VISIBLE);
			isSubmenuVisible = true;
		}
		
		// adapt button's visibility
		int numberOfButtons = 3;
		if (dto.can_charge == 1) {
			if (isAssistantLeader) {
				submenu_charge.setVisibility(View.GONE);
				submenu_discharge.setVisibility(View.VISIBLE);
			} else {
				submenu_charge.setVisibility(View.VISIBLE);
				submenu_discharge.setVisibility(View.GONE);				
			}
		} else {
			submenu_charge.setVisibility(View.GONE);
			if (!isAssistantLeader) {
				submenu_discharge.setVisibility(View.GONE);
				numberOfButtons = 2;
			}
			else submenu_discharge.setVisibility(View.VISIBLE);
		}
		
		// prepare length and margin of the submenu
		last_row_position = positionIndex;
		// Rows are assumed to share one height, so only the first measured row is used.
		if (rowHeight == 0) {	// get row's height
			rowHeight = view.getHeight();
		}
		submenuName.setText(name);
		// Name area is 6% of the screen height and each button adds 7%; with height 1280 and 3
		// buttons, 76 + 268 = 344 pixels.
		double height = 6 * screenSize.y / 100; // height of submenu_name
		height += numberOfButtons * screenSize.y * 7 / 100; // height of every button of the submenu
		// Centres the submenu on the row, e.g. top 400 and row height 120 give 400 - 172 + 60 =
		// 288.
		int defaultMargin = view.getTop() - (int)height / 2 + rowHeight / 2; // half of the submenu is ON the row, the other half is BELOW the row

		// Pointer sits a third of the row height below the row's top, e.g. 400 + 40 = 440.
		int pointerMargin = view.getTop() + rowHeight / 3;
		int realMargin = 0;
		// With height 1280 the limit is 1088; a row at top 900 gives 788 + 344 = 1132, so the
		// submenu is raised to 1088 - 344 = 744. A negative default margin leaves realMargin at 0,
		// pinning the submenu to the top.
		if (defaultMargin + height > 85 * screenSize.y / 100) { // the submenu is too long: it must stay within 85% of the screen height
			realMargin =  85 * screenSize.y / 100 - (int)height;
		}
		else if (defaultMargin >= 0) { // the submenu is ok
			realMargin = defaultMargin;
		}
		
		// set margins
		submenupointer_layoutParams.topMargin = pointerMargin;
		submenu_layoutParams.topMargin = realMargin;
		submenu.setLayoutParams(submenu_layoutParams);
		submenu_pointer.setLayoutParams(submenupointer_layoutParams);

	}

}
