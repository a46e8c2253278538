/*
 * Renders the alliance leaderboard, where each row shows a 1-based rank, the name, the score, the
 * member count against the alliance limit, and a trophy or ribbon chosen by rank. The rank comes
 * only from the row's position, so recs must already be in leaderboard order.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.LeaderboardAlliancesDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class LeaderboardAlliancesAdapter extends BaseAdapter {
	private BaseActivity context;
	private List<LeaderboardAlliancesDto.Result> recs;
	private WkTextView order, name, memberCount, score;
	private ImageView image;
    /**
     * Shown as the denominator of the member count, e.g. member_count "12" with a limit of "40"
     * ends the text in ": 12/40".
     */
    private String alliance_limit;

	public LeaderboardAlliancesAdapter(BaseActivity context, int textViewResourceId, List<LeaderboardAlliancesDto.Result> objects, String alliance_limit) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.recs = objects;
        this.alliance_limit = alliance_limit;
	}

	@Override
	public int getCount() {
		if (recs == null)
			return 0;
		else
			return recs.size();
	}

	@Override
	public LeaderboardAlliancesDto.Result getItem(int index) {
		return recs.get(index);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.leaderboard_row, parent, false);
		}

		final LeaderboardAlliancesDto.Result currentRow = getItem(position);

		order = (WkTextView) v.findViewById(R.id.textView1);
		// Positions are 0-based, so position 0 is shown as "1.".
		order.setText((position + 1) + ".");
		name = (WkTextView) v.findViewById(R.id.textView2);
		name.setText(currentRow.name);
		memberCount = (WkTextView) v.findViewById(R.id.textView4);
		// A missing member count is shown as "0" rather than "null".
		String number = currentRow.member_count != null ? currentRow.member_count : "0";
		memberCount.setText(LanguageUtil.getValue(context.database.db, "label.members", context.getString(R.string.members)) + ": " + number + "/" + this.alliance_limit);

		score = (WkTextView) v.findViewById(R.id.textView3);
		score.setText(TextConvertUtil.getThreeDecimalNumber(currentRow.score));
		// The tiers use 0-based positions, e.g. position 9 is rank 10 and still gets ribbon1,
		// while position 10 is rank 11 and gets ribbon2; every branch sets a background, so
		// recycled rows never keep an old icon.
		image = (ImageView) v.findViewById(R.id.imageView1);

		// 1 - 3
		if (position == 0)
			image.setBackgroundResource(R.drawable.trophy_gold);
		else if (position == 1)
			image.setBackgroundResource(R.drawable.trophy_silver);
		else if (position == 2)
			image.setBackgroundResource(R.drawable.trophy_bronze);

		// 4-10
		else if (position <= 9)
			image.setBackgroundResource(R.drawable.ribbon1);

		// 11-50
		else if (position <= 49)
			image.setBackgroundResource(R.drawable.ribbon2);

		// 51-
		else
			image.setBackgroundResource(R.drawable.ribbon3);

		return v;
	}
}
