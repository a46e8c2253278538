/*
 * Binds military log reports to rows that take one of two shapes. A spy report shows only how many
 * spies were sent and lost. A battle report shows casualty percentages, age points, booty, war
 * cost and the net total. The constructor caches the screen size and a custom font from assets so
 * every row reuses them. getView inflates a row only when none is recycled, fills the shared
 * header (index, title colored by win or loss, image, date), then shows, hides and fills the part
 * that matches rec.is_spy_report.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.LogsMilitaryDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class LogsMilitaryAdapter extends BaseAdapter {
	private BaseActivity baseActivity;
	private List<LogsMilitaryDto.Report> recs;
	private ImageView logImage;
	private TextView logTitle;
	private WkTextView logDate;
	private TextView spiesSentLost;
	private WkTextView armyCasualties;
	private WkTextView villagerCasualties;
	private WkTextView spyCasualties;
	private WkTextView booty;
	private WkTextView warCost;
	private WkTextView agePoint;
	private WkTextView total;
	/**
	 * Screen size whose x is used to cap title and label widths as fractions of the screen width.
	 */
	private Point screenSize;
	private Typeface face;

	public LogsMilitaryAdapter(BaseActivity baseActivity, int rowResId,
			List<LogsMilitaryDto.Report> recs) {
		super(baseActivity, rowResId, recs);
		this.baseActivity = baseActivity;
		this.recs = recs;
		screenSize = ScreenUtil.getScreenSize(this.baseActivity);
		// Loaded once here, since creating a Typeface from an asset reads the font file.
		face = Typeface.createFromAsset(this.baseActivity.getAssets(),
				"fonts/ccyoublockhead.ttf");

	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		if (this.recs == null) {
			return 0;
		}

		return this.recs.size();
	}

	@Override
	public LogsMilitaryDto.Report getItem(int position) {
		return this.recs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogsMilitaryDto.Report rec = this.getItem(position);

		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) this.baseActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.logs_military_new_row3, parent,
					false);
		}
		logTitle = (TextView) convertView.findViewById(R.id.textView1);
		// The custom font is applied only when ScreenUtil does not rate the screen SMALL; the same
		// rule holds for every label below.
		if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
			logTitle.setTypeface(face);

		WkTextView logM = (WkTextView) convertView.findViewById(R.id.textView19);
		// Shows the report's own index field, not the adapter position.
		logM.setText(rec.index + ".");
		
		logImage = (ImageView) convertView.findViewById(R.id.imageView1);
		logDate = (WkTextView) convertView.findViewById(R.id.textView17);
		logTitle.setText(rec.info_nolink);
		if (rec.hasWon)
			logTitle.setTextColor(baseActivity.getResources().getColor(
					R.color.green_4));
		else
			logTitle.setTextColor(baseActivity.getResources().getColor(
					R.color.red_2));

		// The image is resolved by name from rec.photo at run time; getIdentifier gives 0 when no
		// drawable has that name.
		logImage.setImageResource(baseActivity.getResources().getIdentifier(
				"drawable/" + rec.photo, null,
				baseActivity.getPackageName()));
		logDate.setText(rec.date);

		// Spy reports hide both battle sections and widen the title to 80% of the screen width,
		// e.g. 864 on a screen 1080 wide.
		if (rec.is_spy_report) {
			convertView.findViewById(R.id.warPart).setVisibility(View.GONE);
			convertView.findViewById(R.id.tll1).setVisibility(View.GONE);

			logTitle.setMaxWidth(screenSize.x * 8 / 10);

			spiesSentLost = (TextView) convertView
					.findViewById(R.id.textView2);
			spiesSentLost.setVisibility(View.VISIBLE);

			spiesSentLost
					.setText(LanguageUtil.getValue(
							baseActivity.database.db,
							"label.spies_sent",
							baseActivity.getString(R.string.spies_sent))
							+ ": "
							+ rec.spiesSent
							+ "   "
							+ LanguageUtil.getValue(
									baseActivity.database.db,
									"label.spies_lost",
									baseActivity.getString(R.string.spies_lost))
							+ ": " + rec.spiesDead);
		} else {
			// Both branches set the visibility of every switchable section, because a recycled row
			// may come from the other kind of report.
			convertView.findViewById(R.id.warPart).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tll1).setVisibility(View.VISIBLE);
			// With the battle columns shown, the title is capped at half the width, 540 on a
			// screen 1080 wide.
			logTitle.setMaxWidth(screenSize.x * 5 / 10);

			spiesSentLost = (TextView) convertView
					.findViewById(R.id.textView2);
			spiesSentLost.setVisibility(View.GONE);

			WkTextView casia = (WkTextView) convertView
					.findViewById(R.id.textView18);

			casia.setText(LanguageUtil.getValue(baseActivity.database.db,
					"label.casualties",
					baseActivity.getString(R.string.casualties)) + ":");

			agePoint = (WkTextView) convertView.findViewById(R.id.textView3);

			armyCasualties = (WkTextView) convertView
					.findViewById(R.id.textView4);

			TextView armyTxt = (TextView) convertView
					.findViewById(R.id.textView5);
			// Each label view is null-checked, so a row layout without it is still bound. Where it
			// is present, it is capped at a quarter of the screen width (270 of 1080).
			if (armyTxt != null) {
				armyTxt.setMaxWidth(screenSize.x / 4);
				armyTxt.setText(LanguageUtil.getValue(baseActivity.database.db,
						"label.army", baseActivity.getString(R.string.army)));
				if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
					armyTxt.setTypeface(face);
			}
			villagerCasualties = (WkTextView) convertView
					.findViewById(R.id.textView6);

			TextView villagerTxt = (TextView) convertView
					.findViewById(R.id.textView7);
			if (villagerTxt != null) {
				villagerTxt.setMaxWidth(screenSize.x / 4);
				villagerTxt.setText(LanguageUtil.getValue(
						baseActivity.database.db, "label.villager",
						baseActivity.getString(R.string.villager)));
				if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
					villagerTxt.setTypeface(face);
			}
			spyCasualties = (WkTextView) convertView
					.findViewById(R.id.textView8);

			TextView spyTxt = (TextView) convertView
					.findViewById(R.id.textView9);
			if (spyTxt != null) {
				spyTxt.setMaxWidth(screenSize.x / 4);
				// This label is looked up with the key "spy", not a "label." key.
				spyTxt.setText(LanguageUtil.getValue(baseActivity.database.db,
						"spy", baseActivity.getString(R.string.spy)));
				if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
					spyTxt.setTypeface(face);
			}

			WkTextView boo = (WkTextView) convertView
					.findViewById(R.id.textView10);
			if (boo != null) {
				boo.setText(LanguageUtil.getValue(baseActivity.database.db,
						"label.income",
						baseActivity.getString(R.string.income)) + ":");

			}

			booty = (WkTextView) convertView.findViewById(R.id.textView11);

			TextView bootyTxt = (TextView) convertView
					.findViewById(R.id.textView12);
			if (bootyTxt != null) {
				bootyTxt.setMaxWidth(screenSize.x / 4);
				bootyTxt.setText(LanguageUtil.getValue(baseActivity.database.db,
						"label.booty", baseActivity.getString(R.string.booty)));
				if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
					bootyTxt.setTypeface(face);
			}
			warCost = (WkTextView) convertView.findViewById(R.id.textView13);

			TextView warCostTxt = (TextView) convertView
					.findViewById(R.id.textView14);
			if (warCostTxt != null) {
				warCostTxt.setMaxWidth(screenSize.x / 4);
				warCostTxt.setText(LanguageUtil.getValue(baseActivity.database.db,
						"label.war_cost",
						baseActivity.getString(R.string.war_cost)));
				if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
					warCostTxt.setTypeface(face);
			}
			total = (WkTextView) convertView.findViewById(R.id.textView15);

			TextView tot = (TextView) convertView.findViewById(R.id.textView16);
			if (tot != null) {
				tot.setMaxWidth(screenSize.x / 4);
				tot.setText(LanguageUtil.getValue(baseActivity.database.db,
						"label.total", baseActivity.getString(R.string.total)));
				if (ScreenUtil.getScreenSizeName(baseActivity) != ScreenUtil.SMALL)
					tot.setTypeface(face);
			}

			// The plus sign is always prepended; the text turns green only when the value is
			// positive.
			agePoint.setText("+" + rec.agePoint);
			if(rec.agePoint>0)
				agePoint.setTextColor(baseActivity.getResources().getColor(
						R.color.green_4));
			
			
			// Casualty ratios are shown with a percent sign and turn red when above zero.
			if(rec.armyRatio>0)
				armyCasualties.setTextColor(baseActivity.getResources().getColor(
					R.color.red_2));
			
			armyCasualties.setText(rec.armyRatio + "%");
			
			villagerCasualties.setText(rec.villagerRatio + "%");
			
			if (rec.villagerRatio>0)
				villagerCasualties.setTextColor(baseActivity
					.getResources().getColor(R.color.red_2));

			spyCasualties.setText(rec.spyRatio + "%");
			if (rec.spyRatio>0)
				spyCasualties.setTextColor(baseActivity
					.getResources().getColor(R.color.red_2));

			// Booty and war cost are passed as strings built from the ints, and the leading + or -
			// is added here.
			booty.setText("+"
					+ TextConvertUtil.getThreeDecimalNumber("" + rec.incomePlus));
			warCost.setText("-" + TextConvertUtil.getThreeDecimalNumber(
					"" + rec.incomeMinus));

			// The net income decides the total's color. For example, 1500 booty and 2000 cost give
			// -500 in red; a positive total is green and exactly zero is brown.
			int totalT = rec.incomePlus - rec.incomeMinus;
			
			if (totalT < 0)
				total.setTextColor(baseActivity.getResources().getColor(
						R.color.red_2));
			else if (totalT > 0)
				total.setTextColor(baseActivity.getResources().getColor(
						R.color.green_4));
			else
				total.setTextColor(baseActivity.getResources().getColor(
						R.color.brown_2));
			total.setText(TextConvertUtil.getThreeDecimalNumber("" + totalT));
		}

		return convertView;
	}
}
