/*
 * Hosts the tabbed leaderboard of one archived world, named by the old_world_id extra. onCreate
 * reads that id and builds a header by filling the localized world label with it. It then adds
 * three tabs: kings, alliances, and a second kings tab for kill counts. The overridden addTab
 * forwards the world id to every tab and adds the kill count flag only for the tab whose id is
 * R.id.tll1, which is how one kings activity serves two tabs.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.neopixl.pixlui.components.textview.TextView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class LeaderboardOldWorldActivity extends BaseTabActivity
{
	// Constants
	public static final String OLD_WORLD_ID = "old_world_id";
	/**
	 * These key names match the extras read by LeaderboardKingsTabActivity and
	 * LeaderboardAlliancesTabActivity.
	 */
	public static final String OLD_WORLD_KILLCOUNT = "old_world_killcount";
	
	// ////////////////////////////////////////////////
	// PRIVATE RESOURCES
	private String oldWorldId;
		
	// ////////////////////////////////////////////////
	// ACTIVITY CYCLE
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard);

		Intent i = this.getIntent();
		oldWorldId = i.getStringExtra(OLD_WORLD_ID);
		
		// replaceWithParam puts oldWorldId into the localized world label, and the result follows
		// the leaderboard label and ": ".
		addHeader(LanguageUtil.getValue(database.db, "label.leaderboard", getString(R.string.leaderboard)) + ": " + TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db, "world_somecount", getString(R.string.world)), oldWorldId));
		
		String kings = TextConvertUtil.capitizeFirstLetter(this, LanguageUtil.getValue(database.db, "label.kings", getString(R.string.kings)));
		String alliances = TextConvertUtil.capitizeFirstLetter(this, LanguageUtil.getValue(database.db, "label.alliances", getString(R.string.alliances)));
		String kill_count = TextConvertUtil.capitizeFirstLetter(this, LanguageUtil.getValue(database.db, "label.kill_count", getString(R.string.kill_count)));
		
		this.addTab(LeaderboardKingsTabActivity.class, "Kings", kings, R.id.guide1);
		this.addTab(LeaderboardAlliancesTabActivity.class, "Alliances", alliances, R.id.guide2);
		this.addTab(LeaderboardKingsTabActivity.class, "Kill Count", kill_count, R.id.tll1);
	}

	@Override
	protected void addTab(Class<?> activity, String tag, String label, int id)
	{
		tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, activity);
		intent.putExtra(OLD_WORLD_ID, oldWorldId);
		// The id doubles as the switch between the two kings tabs. If the id passed in onCreate
		// changes without this check changing too, the kill count flag is lost.
		if (id == R.id.tll1)
			intent.putExtra(OLD_WORLD_KILLCOUNT, true);
		RelativeLayout tabIndicator = new RelativeLayout(this);
		tabIndicator.setId(id);

		// ///////////////////////////
		TextView temp = new TextView(this);
		temp.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		temp.setTextAppearance(this, R.style.ContentTextStyle);
		temp.setGravity(Gravity.CENTER);
		temp.setText(label);
		temp.setTextColor(getResources().getColor(R.color.default_text_color));
		temp.setBackgroundResource(R.drawable.tabs);
		// The custom font is skipped on small screens.
		if (ScreenUtil.getScreenSizeName(this) != ScreenUtil.SMALL)
			temp.setCustomFont(this, "ccyoublockhead.ttf");

		tabIndicator.addView(temp);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
									.setContent(intent)
									.setIndicator(tabIndicator);

		// setup runs before each addTab call.
		tabHost.setup();
		tabHost.addTab(tabSpec);
		// One null entry per tab keeps badges the same length as the number of tabs added here.
		badges.add(null);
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
