/*
 * Lists the winners of finished worlds fetched from home/game_archive and lets the player open an
 * archived world's leaderboard. The response listener parses the archive into dto, drops entries
 * with no alliance name, copies up to three assistant names into per-row fields, then binds the
 * list. Tapping a row starts LeaderboardOldWorldActivity with that world as the old_world_id
 * extra, unless its archive is marked unavailable.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.LeaderboardConquerorsAdapter;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.LeaderboardConquerorsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;

import org.json.JSONObject;

/**
 * 
 * @purpose: This class displays the leaderboard for previous games
 */
public class LeaderboardConquerorsActivity extends BaseActivity
{
	// Resources
	private VolleyResponseListener listener;
	/**
	 * Replaced on each response. The adapter is built over the same conquerors list that the loop
	 * filters, so the rows show the filtered entries.
	 */
	private LeaderboardConquerorsDto dto;

	// //////////////////////////////////////////////////////////////////////////////////////
	// ACTIVITY LIFE CYCLE
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboardconquerers);
		// The localized title is upper-cased using the device configuration locale.
		addHeader(LanguageUtil.getValue(database.db, "label.conquerors", getString(R.string.conquerors)).toUpperCase(this.getResources().getConfiguration().locale));

		this.listener = new VolleyResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				super.onResponse(response);

				dto = (LeaderboardConquerorsDto) JsonUtil.getObject(LeaderboardConquerorsDto.class, response.toString());	
				
				// process assistants
				for (int i = 0; i < dto.conquerors.size(); i++) 
				{
					LeaderboardConquerorsDto.World w = dto.conquerors.get(i);
					
					// remove invalid conquerors
					if (w.allianceName == null || w.allianceName.isEmpty())
					{
						// Decrementing i after a removal makes the next pass look at the element
						// that shifted into this index. For example, removing index 2 of 5 moves
						// the old index 3 down to index 2, and the i-- followed by i++ revisits
						// it.
						dto.conquerors.remove(i);
						i--;
					}
					else
					{					
						// setup alliance values
						if (w.assistants != null && w.assistants.size() > 0)
						{
							// The "-" defaults remain for missing slots, so with two assistants
							// assistant3Name stays "-". When assistants is null or empty, none of
							// the three fields are touched.
							w.assistant1Name = "-";
							w.assistant2Name = "-";
							w.assistant3Name = "-";
							
							w.assistant1Name = w.assistants.get(0);
							
							if (w.assistants.size() > 1)
								w.assistant2Name = w.assistants.get(1);
							
							if (w.assistants.size() > 2)
								w.assistant3Name = w.assistants.get(2);						
						}
					}
				}

				adapter = new LeaderboardConquerorsAdapter(LeaderboardConquerorsActivity.this, R.layout.leaderboardconquerors_row2, dto.conquerors);
				list = (ListView) (findViewById(R.id.listView1));
				list.setAdapter(adapter);
				list.setDivider(null);
				list.setDividerHeight(0);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
					{
						// /////////////////////////////////
						// GET THE SELECTED WORLD
						LeaderboardConquerorsDto.World temp = (LeaderboardConquerorsDto.World) adapter.getItem(position);
						
						// A null archiveAvailable is treated as available; only an explicit 0
						// blocks the click.
						if (temp.archiveAvailable != null && temp.archiveAvailable == 0)
							return;
						
						Intent i = new Intent(LeaderboardConquerorsActivity.this, LeaderboardOldWorldActivity.class);
						// The world value becomes the old_world_id extra, which
						// LeaderboardOldWorldActivity reads and passes on to its tabs.
						i.putExtra("old_world_id", temp.world);
						startActivity(i);
					}
				});
			}
		};

		// //////////////////////////
		// START NETWORK REQUEST
		this.startVolleyRequest(Request.Method.GET, null, "home/game_archive", this.listener);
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

	public class WorldSet
	{
		public String leaderName;
		public String allianceName;
		public String assistant1Name;
		public String assistant2Name;
		public String assistant3Name;
	}
}
