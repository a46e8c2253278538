package kingdom.strategy.war.activities;

import android.os.Bundle;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;

/**
 * 
 * @purpose: This class displays the logs. It only acts as the parent class
 * 			to hold the tabs which display the actual relevant information
 */
public class LogsActivity extends BaseTabActivity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// className is set before super.onCreate, as in the other screens.
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logs);
		
		addHeader(LanguageUtil.getValue(database.db, "label.logs", getString(R.string.logs)));
		
		// Tab labels come from the language database and fall back to the string resources.
		addTab(LogsMilitaryTabActivity.class, "military", LanguageUtil.getValue(database.db, "label.military", getString(R.string.military)), R.id.guide1);
		addTab(LogsTradeTabActivity.class, "trade", LanguageUtil.getValue(database.db, "label.trade", getString(R.string.trade)), R.id.guide2);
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
