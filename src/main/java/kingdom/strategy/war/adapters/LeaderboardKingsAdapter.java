/*
 * Fills leaderboard rows for a list of kings. The top three ranks get a trophy, later ranks get a
 * ribbon by rank band, and the conqueror, marshall and conqueror assistant each get their own name
 * color, badge and row background. The constructor resolves the inflater and the four text colors
 * once. getView then reuses a recycled row when one is passed in and rewrites every view it
 * touches from the record at that position. The view fields are shared across calls and only hold
 * the views of the row bound last.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkRelativeLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.LeaderboardKingsDto;
import kingdom.strategy.war.utils.TextConvertUtil;

public class LeaderboardKingsAdapter extends BaseAdapter {
	private BaseActivity context;
	private View image;
	private WkImageView badge;
	private List<LeaderboardKingsDto.Result> recs;
	private LayoutInflater inf;
	private WkTextView order;
	private WkTextView name;
	private WkTextView alliance;
	private WkTextView score;
	private WkRelativeLayout rowLayout;
	private int redColor;
	private int greenColor;
	private int goldColor;
	private int defaultTextColor;

	public LeaderboardKingsAdapter(BaseActivity context, int rowResId, List<LeaderboardKingsDto.Result> recs) {
		super(context, rowResId, recs);
		this.context = context;
		this.recs = recs;
		this.inf = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		redColor = this.context.getResources().getColor(R.color.red_1);
		greenColor = this.context.getResources().getColor(R.color.green_2);
		goldColor = this.context.getResources().getColor(R.color.gold_road);
		defaultTextColor = this.context.getResources().getColor(
				R.color.default_text_color);
	}

	/**
	 * A null list reports zero rows, so an adapter built before its data arrives shows an empty
	 * list.
	 */
	@Override
	public int getCount() {
		if (this.recs == null) {
			return 0;
		}
		return this.recs.size();
	}

	@Override
	public LeaderboardKingsDto.Result getItem(int position) {
		return this.recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaderboardKingsDto.Result rec = this.getItem(position);
		// Background for ordinary rows; each role branch below replaces it.
		int resource = R.drawable.wrapper_normal;

		if (convertView == null) {
			convertView = inf.inflate(R.layout.leaderboard_row, parent, false);
		}

		rowLayout = (WkRelativeLayout) convertView
				.findViewById(R.id.relativeLayout);

		order = (WkTextView) convertView.findViewById(R.id.textView1);
		// Rank is the 1-based position, so position 0 shows "1.".
		order.setText((position + 1) + ".");

		badge = (WkImageView) convertView.findViewById(R.id.imageView2);
		name = (WkTextView) convertView.findViewById(R.id.textView2);
		name.setText(rec.name);
		// Roles are checked in the order conqueror, marshall, assistant, so a record flagged for
		// more than one gets the first. The null check comes before == 1 because the flags are
		// boxed and are unboxed for the comparison.
		if (rec.conqueror != null && rec.conqueror == 1) {
			name.setTextColor(goldColor);
			// Badged rows hide the rank number and show the badge in its place.
			order.setVisibility(View.INVISIBLE);
			badge.setImageResource(R.drawable.badge_crown_gold64);
			badge.wkWidth = "12w";
			badge.wkHeight = "12w";
			badge.setVisibility(View.VISIBLE);
			resource = R.drawable.leaderboard_leader_bubble;

		} else if (rec.marshall != null && rec.marshall == 1) {
			name.setTextColor(redColor);
			order.setVisibility(View.INVISIBLE);
			badge.setImageResource(R.drawable.badge_star_red64);
			badge.wkWidth = "10.5w";
			badge.wkHeight = "10.5w";
			badge.setVisibility(View.VISIBLE);
			resource = R.drawable.leaderboard_marshall_bubble;

		} else if (rec.conquerorAssistant != null && rec.conquerorAssistant == 1) {
			name.setTextColor(greenColor);
			order.setVisibility(View.INVISIBLE);
			badge.setImageResource(R.drawable.badge_crown_green64);
			badge.wkWidth = "9w";
			badge.wkHeight = "9w";
			badge.setVisibility(View.VISIBLE);
			resource = R.drawable.leaderboard_assistant_bubble;

		} else {
			// Plain rows set color and visibility explicitly, because a recycled row may still
			// carry a badge and color from a role row.
			name.setTextColor(defaultTextColor);
			order.setVisibility(View.VISIBLE);
			badge.setVisibility(View.GONE);
			
		}
		
		rowLayout.setBackgroundResource(resource);		

		alliance = (WkTextView) convertView.findViewById(R.id.textView4);
		// A king without an alliance shows "--".
		if(rec.alliance!=null)
			alliance.setText(rec.alliance);
		else
			alliance.setText("--");
		score = (WkTextView) convertView.findViewById(R.id.textView3);
		score.setText(TextConvertUtil.getThreeDecimalNumber(rec.score));

		image = convertView.findViewById(R.id.imageView1);
		// Rank icon by 0-based position: 0 to 2 get gold, silver and bronze trophies, 3 to 9 get
		// ribbon1, 10 to 49 get ribbon2, and 50 onward get ribbon3. For example, position 9, shown
		// as "10.", still gets ribbon1, while position 10 gets ribbon2.
		if (position == 0) {
			image.setBackgroundResource(R.drawable.trophy_gold);
		} else if (position == 1) {
			image.setBackgroundResource(R.drawable.trophy_silver);
		} else if (position == 2) {
			image.setBackgroundResource(R.drawable.trophy_bronze);
		} else if (position <= 9) {
			image.setBackgroundResource(R.drawable.ribbon1);
		} else if (position <= 49) {
			image.setBackgroundResource(R.drawable.ribbon2);
		}else {
			image.setBackgroundResource(R.drawable.ribbon3);
		}

		return convertView;
	}
}
