/*
 * Drives the market screen under Robolectric against GameServer. openMarket enters the panel, taps
 * the market area and waits for the view request. Each test then reads the texts, taps a button in
 * the first row, and checks the recorded request, the toast and the reload. Ongoing work is set up
 * with inline answers built from UNIT and MAX, and stopTimer halts the countdown before buttons
 * are tapped.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.time.Duration;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.enums.Buildings;

import org.junit.Test;

public class MarketTest extends AppTest {

	/**
	 * %d takes the level. With 3 it equals maxlevel, which is the case where the upgrade button is
	 * hidden.
	 */
	private static final String UNIT = "{\"type\":\"rtradecart\",\"screenname\":\"Trade cart\",\"count\":3,\"level\":%d,\"maxlevel\":3}";
	/**
	 * The 12 in this maximum is what the row shows under the unit count.
	 */
	private static final String MAX = "\"max_prods\":{\"rtradecart\":\"12\"}";

	/** Enters the panel, taps its market area and waits for the market's units. */
	static MarketActivity openMarket() {
		PanelActivity panel = enterPanel();
		tapBuilding(panel, Buildings.MARKET);
		MarketActivity market = startNext(panel, MarketActivity.class);
		waitForCall("building/view/market");
		return market;
	}

	/** The rows of the screen's list, once laid out: the clock moves on for the frame that lays them out. */
	static ListView rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		waitFor("the rows", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// This holds once every adapter item has a child view; an empty list passes at once,
			// as 0 equals 0.
			return list.getChildCount() == list.getCount();
		});
		return list;
	}

	private static View row(MarketActivity market) {
		// Every test here uses only the first child of the dynamic layout, the trade cart row.
		return ((LinearLayout) market.findViewById(R.id.dynamic)).getChildAt(0);
	}

	/** Clicks a view of the market's row and waits for the request it sends and the market's reload. */
	private static GameServer.Call clickAndWait(MarketActivity market, int view, String path) {
		// Clears the recorded calls so the waits below find the new request and the reload after
		// it, not the view request from opening.
		GameServer.reset();
		tap(market, row(market).findViewById(view));
		GameServer.Call call = waitForCall(path);
		waitForCall("building/view/market");
		return call;
	}

	@Test
	public void theMarketShowsItsUnitsAndTheirDetail() {
		MarketActivity market = openMarket();
		String shown = texts(market);
		assertTrue(shown, shown.contains("Market\n"));
		assertTrue(shown, shown.contains("Carts carry your goods to other kingdoms.\n\nCapacity: 500"));
		assertTrue(shown, shown.contains("x3\n12\nLevel 2\nTrade cart\nLevel : 1/3"));

		tap(market, row(market).findViewById(R.id.imageView1));
		MarketUnitDetailActivity detail = startNext(market, MarketUnitDetailActivity.class);
		shown = texts(detail);
		assertTrue(shown, shown.startsWith("Trade cart\n"));
		assertTrue(shown, shown.contains("Stone Age (1)\nCivil\n-\n20\n30\n50\n0\n00:01:30\n400\n+10\n00:10:00\nCarries 100 goods.\nLevel 1\nLevel 2\n100\n150"));
	}

	@Test
	public void aUnitWithoutAnUpgradeCostIsShown() throws Exception {
		GameServer.answer("building/view/market", answer("building/view/market.json", ",\"upgrade_cost\":{\"gold\":400}", ""));
		MarketActivity market = openMarket();
		assertTrue(texts(market), texts(market).contains("Level 2\nTrade cart\nLevel : 1/3"));
	}

	@Test
	public void aMarketWithoutUnitsOrMaximaOpens() {
		for (String part : new String[] { "\"max_prods\": {}", "\"unit_details\": {}" }) {
			GameServer.answer("building/view/market", "{\"description\": \"No carts yet.\", " + part + "}");
			MarketActivity market = openMarket();
			assertTrue(part + texts(market), texts(market).contains("No carts yet."));
		}
	}

	@Test
	public void producingSendsTheCountAndTypeAndReloads() {
		MarketActivity market = openMarket();
		((EditText) row(market).findViewById(R.id.editText1)).setText("4");
		GameServer.Call call = clickAndWait(market, R.id.button1, "building/produce/market");
		// The produce request must go out as a POST, carrying the count and unit type read next.
		assertEquals("POST", call.method);
		assertEquals("4", call.params.get("count"));
		assertEquals("rtradecart", call.params.get("unittype"));
		assertEquals("Your trade carts are being built.", toast());
	}

	@Test
	public void onlyAPositiveCountIsProduced() {
		MarketActivity market = openMarket();
		// Empty, zero, negative and non-numeric amounts must all be refused.
		for (String count : new String[] { "", "0", "-2", "many" }) {
			((EditText) row(market).findViewById(R.id.editText1)).setText(count);
			tap(market, row(market).findViewById(R.id.button1));
			assertEquals(count, "Enter positive numeric values", toast());
		}
		// None of the four taps reached the server.
		assertNull(GameServer.last("building/produce"));
	}

	@Test
	public void upgradingSendsTheUnitTypeAndTheLastLevelHasNoUpgrade() {
		MarketActivity market = openMarket();
		GameServer.reset();
		// Registered before the tap so the reload after the upgrade shows the cart at level 3/3.
		GameServer.answer("building/view/market", "{\"units\":[" + String.format(UNIT, 3) + "]," + MAX + "}");
		tap(market, row(market).findViewById(R.id.button2));
		assertEquals("building/upgrade/market/rtradecart", waitForCall("building/upgrade/market").path);
		waitForCall("building/view/market");
		assertEquals("Your trade carts are being upgraded.", toast());
		// The level line is gone from the row at the top level.
		assertTrue(texts(market), texts(market).contains("x3\n12\nTrade cart\nLevel : 3/3"));
		assertEquals(View.GONE, row(market).findViewById(R.id.button2).getVisibility());
	}

	@Test
	public void anOngoingUpgradeCanBeCompletedNow() {
		// time_left 3600 gives a one-hour countdown, and complete_now_cost 5 is shown beside
		// Complete now.
		GameServer.answer("building/view/market", "{\"time_left\":3600,\"complete_now_cost\":\"5\",\"units\":[" + String.format(UNIT, 1)
				+ "]," + MAX + ",\"ongoing\":{\"id\":\"9\",\"type\":\"rtradecart\",\"count\":1,\"upgrade\":\"1\"}}");
		MarketActivity market = openMarket();
		// The wait runs until the countdown has ticked down to 00:59:58.
		waitFor("the countdown", () -> texts(market).contains("x3\nUpgrading...\n00:59:58\n5\nCancel\nComplete now\nTrade cart"));
		// Stops the countdown so the texts stay fixed while the button is tapped.
		market.stopTimer();

		// During work, button2 is Complete now, and its request path ends with the ongoing type.
		GameServer.Call call = clickAndWait(market, R.id.button2, "shop/perform/instantfinish");
		assertEquals("shop/perform/instantfinish/rtradecart", call.path);
		assertEquals("1", call.params.get("confirm_box"));
		assertEquals("The work is finished.", toast());
	}

	@Test
	public void anOngoingProductionCanBeCancelled() {
		// time_left 90 starts at 00:01:30, and upgrade "0" makes this a production of five.
		GameServer.answer("building/view/market", "{\"time_left\":90,\"units\":[" + String.format(UNIT, 1)
				+ "]," + MAX + ",\"ongoing\":{\"id\":\"9\",\"type\":\"rtradecart\",\"count\":5,\"upgrade\":\"0\"}}");
		MarketActivity market = openMarket();
		market.stopTimer();
		String shown = texts(market);
		// Accepts 00:01:2x or 00:01:3x, since seconds may pass before the timer is stopped.
		assertTrue(shown, shown.matches("(?s).*x3\nProducing\\.\\.\\. \\(5\\)\n00:01:[23]\\d\nCancel\nTrade cart.*"));

		GameServer.reset();
		tap(market, row(market).findViewById(R.id.button1));
		// Exactly two calls are expected: the cancel and the reload it causes.
		waitFor("the cancel and the reload", () -> GameServer.calls().size() == 2);
		waitForCall("building/view/market");
		assertEquals("true", GameServer.calls().get(0).params.get("cancel"));
		// Only the first call carries cancel; the reload is a plain view request.
		assertNull(GameServer.calls().get(1).params.get("cancel"));
	}
}
