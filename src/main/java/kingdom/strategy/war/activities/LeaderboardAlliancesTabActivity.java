/*
 * Shows the alliance ranking tab, either for the live world or for an archived world whose id
 * arrives as the old_world_id extra. onCreate builds a single response listener, then picks the
 * request: a relative leaderboard path for the live world, or an absolute address built from the
 * world id for an archived one. When the reply arrives, the listener parses it into dto and binds
 * the list. For the live world it also wires row clicks to AllianceActivity and fills one of two
 * self-ranking panels; for an archived world it hides both panels.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LeaderboardAlliancesAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LeaderboardAlliancesDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class LeaderboardAlliancesTabActivity extends BaseActivity
{
	// ///////////////////////////
	// PRIVATE RESOURCES
	private String oldWorldId;

	// ///////////////////////////
	// DTO RESOURCES
	private LeaderboardAlliancesDto dto;

	// ///////////////////////////
	// LISTENER RESOURCES
	private VolleyResponseListener listener;

	// //////////////////////////////////////////////////////////////////////////////////////
	// ACTIVITY LIFE CYCLE
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both fields are assigned before super.onCreate, so they already hold these values when
		// the base class's onCreate runs.
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboardalliancedtab);

		// //////////////////////////
		// HANDLE OLD WORLD
		Intent i = this.getIntent();
		// A null or empty value means the live world. The same value is checked twice: once when
		// choosing the request and again inside the listener.
		this.oldWorldId = i.getStringExtra("old_world_id");

		// //////////////////////////
		this.listener = new VolleyResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				super.onResponse(response);

				// On each response the listener refills dto and rebuilds the adapter and list.
				// alliance_limit is handed to the adapter alongside the rows.
				dto = (LeaderboardAlliancesDto) JsonUtil.getObject(LeaderboardAlliancesDto.class, response.toString());
				adapter = new LeaderboardAlliancesAdapter(LeaderboardAlliancesTabActivity.this, R.layout.leaderboard_row, dto.results, dto.alliance_limit);
				list = (ListView) (findViewById(R.id.listView1));
				list.setAdapter(adapter);				
				// A null divider with zero height removes the separators between rows.
				list.setDivider(null);
				list.setDividerHeight(0);

				// Row clicks and the self-ranking panels exist only for the live world.
				if (oldWorldId == null || oldWorldId.isEmpty())
				{
					list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
						{
							// /////////////////////////////////
							// GET THE SELECTED ALLIANCE
							LeaderboardAlliancesDto.Result temp = (LeaderboardAlliancesDto.Result) list.getItemAtPosition(position);

							// /////////////////////////////////
							// MOVE TO THE NEXT PAGE
							Intent i = new Intent(LeaderboardAlliancesTabActivity.this, AllianceActivity.class);
							// The id goes out as a string, so an id of 42 becomes "42".
							i.putExtra("viewing_alliance_id", "" + temp.id);
							startActivity(i);
						}
					});

					// ////////////////////////
					// ADD SELF RANKING
					if (dto.my_index == null || dto.my_name == null)
					{
						// If either my_index or my_name is null, the player counts as not being in
						// an alliance. The localized label falls back to the bundled string and
						// gets a trailing exclamation mark.
						WkTextView temp = (WkTextView) findViewById(R.id.textView4);
						temp.setText(LanguageUtil.getValue(database.db, "label.not_an_alliance_member", getString(R.string.not_in_an_alliance)) + "!");
						LinearLayout temp2 = (LinearLayout) findViewById(R.id.wklo_without_alliance);
						temp2.setVisibility(View.VISIBLE);
					}
					else
					{
						// The rank is shown with a trailing period, so a my_index of 3 shows "3.".
						// The score is formatted by TextConvertUtil.getThreeDecimalNumber.
						WkTextView temp = (WkTextView) findViewById(R.id.textView1);
						temp.setText(dto.my_index + ".");
						temp = (WkTextView) findViewById(R.id.textView2);
						temp.setText("" + dto.my_name);
						temp = (WkTextView) findViewById(R.id.textView3);
						temp.setText("" + TextConvertUtil.getThreeDecimalNumber(dto.my_score));
						LinearLayout temp2 = (LinearLayout) findViewById(R.id.wklo_with_alliance);
						temp2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// For an archived world neither panel is shown and the rows stay unclickable.
					findViewById(R.id.wklo_without_alliance).setVisibility(View.GONE);
					findViewById(R.id.wklo_with_alliance).setVisibility(View.GONE);
				}
			}
		};

		// The archived request uses an absolute address with the world id inside the host name,
		// plus three extra flags; the live request uses a relative path. The listener must already
		// be assigned here, since it is passed into both calls.
		if (oldWorldId != null && !oldWorldId.isEmpty())
			this.startVolleyRequest(Request.Method.GET, null, "https://world" + oldWorldId + ".gameserver.example/leaderboard/get_alliance_rankings/0", this.listener, false, true, false);
		else
			this.startVolleyRequest(Request.Method.GET, null, "leaderboard/get_alliance_rankings/0/1", this.listener);
	}

	@Override
	protected void timerClick()
	{

	}

	@Override
	protected void onResponseError()
	{

	}

	@Override
	protected void onResponseOK(Object _obj, WkService _context)
	{

	}
}
