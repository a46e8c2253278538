/*
 * Lists the world challenges, one row per alliance close to victory. Each row shows a warning
 * title with the alliance name, the time left, what to conquer to stop it, and the cities on the
 * named road. Texts come from the language database by key, with the app's string resource passed
 * as the default.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.PanelDto.ChallengeDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class ChallengeWorldAdapter extends BaseAdapter
{
	
	private BaseActivity			activity;
	
	private WkTextView				title;
	private WkTextView				timeLeft;
	private WkTextView				desc;
	private WkTextView				roadCities;
	
	private List<ChallengeDto>	recs;
	
	public ChallengeWorldAdapter(BaseActivity activity, int rowId, List<ChallengeDto> recs)
	{
		super(activity, rowId, recs);
		this.activity = activity;
		this.recs = recs;
	}
	
	@Override
	public int getCount()
	{
		// recs is used without a null check here, unlike the other adapters.
		return recs.size();
	}
	
	@Override
	public ChallengeDto getItem(int position)
	{
		return recs.get(position);
	}
	
	@Override
	public View getView(final int position, View row, ViewGroup parent)
	{
		if (row == null)
		{
			LayoutInflater sLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = sLayoutInflater.inflate(R.layout.viewchallengeworld_row, parent, false);
			
		}
		
		final ChallengeDto dto = getItem(position);
		
		title = (WkTextView) row.findViewById(R.id.textView2);
		timeLeft = (WkTextView) row.findViewById(R.id.textView3);
		desc = (WkTextView) row.findViewById(R.id.textView4);
		roadCities = (WkTextView) row.findViewById(R.id.textView5);
		// The localized template is handed to replaceWithParam together with the alliance name to
		// build the title.
		String del = LanguageUtil.getValue(activity.database.db, "%s challenged the world",
				activity.getString(R.string.someone_challenged_the_world));
		if (title != null)
			title.setText(TextConvertUtil.replaceWithParam(del, dto.allianceName) + "! "
					+ LanguageUtil.getValue(activity.database.db, "game will finish if you dont stop them", activity.getString(R.string.this_world_will_finish))
					+ "!");
		if (timeLeft != null)
			timeLeft.setText(TextConvertUtil.convertSecondsToString(dto.timeLeft.longValue()));
		String r = LanguageUtil.getValue(activity.database.db, "conquer a city from %s to prevent their victory",
				activity.getString(R.string.conquer_a_city_from_someroad_to_prevent_victory));
		if (desc != null)
			desc.setText(TextConvertUtil.replaceWithParam(r, dto.roadName));
		
		if (roadCities != null)
		{
			// Joins the cities after the road name: all but the last are followed by ", ", then a
			// space and the last one are added. For example, cities A, B and C on road R give
			// "R:", a newline and then "A, B,  C".
			String cities = dto.roadName + ":" + '\n';
			int i = 0;
			while (i < dto.cities.size() - 1)
				cities += dto.cities.get(i++) + ", ";
			roadCities.setText(cities + " " + dto.cities.get(i));
		}
		
		return row;
	}
}
