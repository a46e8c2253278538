/*
 * Hosts a tab screen with a food tab and a wood tab, each backed by its own activity, with the
 * header and tab labels read from the language table and falling back to string resources.
 */
package kingdom.strategy.war.activities;

import android.os.Bundle;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class BuyResourceActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyresource);
		addHeader(LanguageUtil.getValue(database.db, "label.buy_resource", getString(R.string.buy_resource)));
		String foodText = LanguageUtil.getValue(database.db, "label.food", getString(R.string.food));
		String woodText = LanguageUtil.getValue(database.db, "label.wood", getString(R.string.wood));
		// Tab labels get their first letter capitalized; the second argument is each tab's tag.
		addTab(BuyResourceFoodActivity.class, "food" ,TextConvertUtil.capitizeFirstLetter(this, foodText) , R.id.guide1);
		addTab(BuyResourceWoodActivity.class, "wood" ,TextConvertUtil.capitizeFirstLetter(this, woodText), R.id.guide2);
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResponseOK(Object result, WkService service) {

	}
}
