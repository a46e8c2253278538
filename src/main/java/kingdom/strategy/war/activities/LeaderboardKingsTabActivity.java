/*
 * Shows the king ranking tab for the live world or, given an old_world_id extra, for an archived
 * world, where the old_world_killcount extra switches it to kill count rankings. onCreate builds
 * one response listener and then starts exactly one of three requests based on those extras. The
 * listener parses the reply into dto and binds the list. For the live world it also fills the
 * player's own rank, name and score and makes rows open ViewKingdomActivity; for an archived world
 * it hides the self-ranking layout.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LeaderboardKingsAdapter;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LeaderboardKingsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.json.JSONObject;

public class LeaderboardKingsTabActivity extends BaseActivity
{
	// ///////////////////////////
	// PRIVATE RESOURCES
	private String oldWorldId;
	/**
	 * Defaults to false when the extra is absent. It is only read when oldWorldId is non-empty.
	 */
	private boolean oldWorldKillcount;

	// ///////////////////////////
	// DTO RESOURCES
	private LeaderboardKingsDto dto;

	// ///////////////////////////
	// LISTENER RESOURCES
	private VolleyResponseListener listener;

	// //////////////////////////////////////////////////////////////////////////////////////
	// ACTIVITY LIFE CYCLE
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned ahead of super.onCreate, as in the alliance tab.
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboardkingstab);

		// //////////////////////////
		// HANDLE OLD WORLD
		Intent i = this.getIntent();
		this.oldWorldId = i.getStringExtra("old_world_id");
		this.oldWorldKillcount = i.getBooleanExtra("old_world_killcount", false);

		// //////////////////////////
		this.listener = new VolleyResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				super.onResponse(response);

				// The same parsing and list setup serve all three request types, so each
				// endpoint's reply has to map onto LeaderboardKingsDto.
				dto = (LeaderboardKingsDto) JsonUtil.getObject(LeaderboardKingsDto.class, response.toString());
				adapter = new LeaderboardKingsAdapter(LeaderboardKingsTabActivity.this, R.layout.leaderboard_row, dto.results);
				list = (ListView) (findViewById(R.id.listView1));
				list.setAdapter(adapter);
				list.setDivider(null);
				list.setDividerHeight(0);

				//////////////////////////
				// HIDE SELF SCORE FOR OLD WORLD
				if (oldWorldId != null && !oldWorldId.isEmpty())
				{
					// layout1 holds the player's own ranking, which is hidden for archived worlds.
					// Rows also get no click listener there.
					findViewById(R.id.layout1).setVisibility(View.GONE);
				}
				// ////////////////////////
				// ADD SELF RANKING
				else
				{
					WkTextView temp = (WkTextView) findViewById(R.id.textView10);
					// The rank is written with a trailing period, so an index of 7 shows "7.". The
					// score goes through getThreeDecimalNumber.
					temp.setText(dto.my_index + ".");
					temp = (WkTextView) findViewById(R.id.textView11);
					temp.setText("" + dto.my_name);
					temp = (WkTextView) findViewById(R.id.textView12);
					temp.setText("" + TextConvertUtil.getThreeDecimalNumber(dto.my_score));

					list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
						{
							// /////////////////////////////////
							// GET THE SELECTED KINGDOM
							LeaderboardKingsDto.Result temp = (LeaderboardKingsDto.Result) list.getItemAtPosition(position);
							String kingdomName = temp.name;
							// The chosen name is stored in preferences before ViewKingdomActivity
							// starts, and it is also passed as the kingdomName extra.
							PreferenceUtil.setMapKingdomName(LeaderboardKingsTabActivity.this, kingdomName);

							// /////////////////////////////////
							// MOVE TO THE NEXT PAGE
							Intent i = new Intent(LeaderboardKingsTabActivity.this, ViewKingdomActivity.class);
							i.putExtra("kingdomName", kingdomName);
							startActivity(i);
						}
					});
				}
			}
		};

		// /////////////////////////////////////////////
		// FOR LIVE WORLD
		if (oldWorldId == null || oldWorldId.isEmpty())
			this.startVolleyRequest(Request.Method.GET, null, "leaderboard/get_player_rankings/0/1", this.listener);

		// /////////////////////////////////////////////
		// FOR OLD WORLD
		else
		{
			// Kill count has its own endpoint; otherwise archived worlds use the player rankings
			// path with page 0. Both use an absolute address with the world id in the host, plus
			// the three extra flags.
			if (oldWorldKillcount)
				this.startVolleyRequest(Request.Method.GET, null, "https://world" + oldWorldId + ".gameserver.example/leaderboard/get_kill_count_rankings", this.listener, false, true, false);
			else
				this.startVolleyRequest(Request.Method.GET, null, "https://world" + oldWorldId + ".gameserver.example/leaderboard/get_player_rankings/0", this.listener, false, true, false);
		}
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
