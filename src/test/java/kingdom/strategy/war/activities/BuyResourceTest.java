/*
 * Drives the market's buy screen against a fake game server: it opens the screen from the market,
 * switches between its food and wood tabs, and checks the offers, the trade a row's button sends,
 * the seller link, the sort each heading asks for and the empty state. openBuy goes through
 * MarketTest's market. tab switches the tab host and waits for that tab's request. MarketTest.rows
 * waits until every row is laid out, so a test can reach into a row's children.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;

import org.junit.Test;

public class BuyResourceTest extends AppTest {

	/** Opens the market's buying screen from the market and waits for its first tab's offers. */
	private static BuyResourceActivity openBuy() {
		MarketActivity market = MarketTest.openMarket();
		// The first tab's request is awaited here, so a test starts only after the food offers
		// have been asked for.
		BuyResourceActivity buy = open(market, R.id.button12, BuyResourceActivity.class, "market/buy/food");
		return buy;
	}

	/** Shows the tab of this tag and waits for its offers. */
	private static Activity tab(BuyResourceActivity buy, String tag) {
		buy.getTabHost().setCurrentTabByTag(tag);
		// Each tab asks the server on its own path ending in its tag, so this wait makes sure that
		// tab has its data before its activity is returned.
		waitForCall("market/buy/" + tag);
		// A tab's content is its own activity, held by the local activity manager under the same
		// tag.
		return buy.getLocalActivityManager().getActivity(tag);
	}

	@Test
	public void theFoodTabListsTheOffersAndBuyingOneSendsTheTrade() {
		BuyResourceActivity buy = openBuy();
		ListView list = MarketTest.rows(tab(buy, "food"));
		String shown = texts(buy);
		assertTrue(shown, shown.contains("Buy resource\nFood\nWood\nAmount\nPrice\nDistance\nSeller\nMerlin\n500\n2\n00:05:00"));

		// Clearing the recorded calls makes the wait below match the trade sent by the click, not
		// an earlier request.
		GameServer.reset();
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		GameServer.Call call = waitForCall("market/send_trade");
		assertEquals("market/send_trade/41", call.path);
		assertEquals("1", call.params.get("confirm_box"));
		assertEquals("Your trade carts are on their way.", toast());
		// The food offers are asked for again after the trade, since the calls were cleared before
		// the click.
		waitForCall("market/buy/food");
	}

	@Test
	public void theWoodTabListsItsOffersAndASellerOpensHisKingdom() {
		BuyResourceActivity buy = openBuy();
		Activity wood = tab(buy, "wood");
		ListView list = MarketTest.rows(wood);
		assertTrue(texts(buy), texts(buy).contains("Morgana\n800\n3\n00:10:00"));

		list.getChildAt(0).findViewById(R.id.textView5).performClick();
		startNext(wood, ViewKingdomActivity.class);
		assertEquals("kingdom/view_kingdom/Morgana", waitForCall("kingdom/view_kingdom").path);
	}

	@Test
	public void eachHeadingSortsTheOffersByItself() {
		Activity wood = tab(openBuy(), "wood");
		int[] headings = { R.id.textView2, R.id.textView3, R.id.textView4 };
		String[] sorts = { "amount", "price", "distance" };
		// Headings and sort names pair by index, and the calls are cleared before each click so
		// the wait returns that heading's request, not the previous one's.
		for (int i = 0; i < headings.length; i++) {
			GameServer.reset();
			wood.findViewById(headings[i]).performClick();
			assertEquals(sorts[i], waitForCall("market/buy/wood").params.get("sort"));
		}
	}

	@Test
	public void noOffersShowNoResource() {
		// Both tabs get an empty list before the screen opens, so each one shows the empty text
		// and no rows.
		GameServer.answer("market/buy/food", "{\"sells\":[]}");
		GameServer.answer("market/buy/wood", "{\"sells\":[]}");
		BuyResourceActivity buy = openBuy();
		for (String tag : new String[] { "food", "wood" }) {
			Activity tab = tab(buy, tag);
			assertTrue(tag, texts(tab).contains("No resource"));
			assertEquals(0, ((ListView) tab.findViewById(R.id.listView1)).getCount());
		}
	}
}
