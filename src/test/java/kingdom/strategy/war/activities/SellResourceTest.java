/*
 * Drives the market's sell screen against the test game server and checks which requests reach it.
 * Each test opens the market, moves to the sell screen, fills in the price and amount fields and
 * then reads the server's log of calls. The log is cleared once the screen's offer rows are there,
 * so later assertions count only the calls the test itself causes.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a phone of today's size: the screen's form leaves its list no room on Robolectric's default 320x470. */
@Config(qualifiers = "w360dp-h800dp")
public class SellResourceTest extends AppTest {

	private static SellResourceActivity openSell() {
		MarketActivity market = MarketTest.openMarket();
		SellResourceActivity sell = open(market, R.id.button2, SellResourceActivity.class, "market/sell");
		// The rows are read before the reset, so the load done on opening is over when the log is
		// cleared and cannot satisfy a later waitForCall("market/sell").
		MarketTest.rows(sell);
		GameServer.reset();
		return sell;
	}

	/**
	 * Takes the price before the amount: the price goes into editText1, the amount into editText2,
	 * and button1 submits the offer.
	 */
	private static void offer(SellResourceActivity sell, String price, String amount) {
		((EditText) sell.findViewById(R.id.editText1)).setText(price);
		((EditText) sell.findViewById(R.id.editText2)).setText(amount);
		sell.findViewById(R.id.button1).performClick();
	}

	@Test
	public void resourcesArePutOnSaleWithKindAmountAndPrice() {
		SellResourceActivity sell = openSell();
		// The header of the offers table is followed by the first offer: Food, amount 300, price
		// 2.
		assertTrue(texts(sell), texts(sell).contains("Current offers\nResource\nAmount\nPrice\nSend\nFood\n300\n2"));

		// radioButton2 chooses wood, as the "resource" parameter asserted below shows.
		sell.findViewById(R.id.radioButton2).performClick();
		offer(sell, "3", "200");
		GameServer.Call call = waitForCall("market/sell");
		assertEquals("POST", call.method);
		assertEquals("wood", call.params.get("resource"));
		assertEquals("200", call.params.get("amount"));
		assertEquals("3", call.params.get("price"));
		// Once an offer is sent, the amount field is emptied.
		assertEquals("", ((EditText) sell.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void anOfferIsCancelled() {
		SellResourceActivity sell = openSell();
		// Tapping the image in the first row cancels offer 7 with confirm_box 1, and the following
		// "market/sell" call is the list loading again.
		tap(sell, MarketTest.rows(sell).getChildAt(0).findViewById(R.id.imageView1));
		GameServer.Call call = waitForCall("market/cancel");
		assertEquals("market/cancel/7", call.path);
		assertEquals("1", call.params.get("confirm_box"));
		assertEquals("The offer is cancelled.", toast());
		waitForCall("market/sell");
	}

	@Test
	public void anEmptyAmountOrPriceIsNotSent() {
		SellResourceActivity sell = openSell();
		// Neither half-filled offer is sent, so after the complete one the log holds exactly one
		// call, and its amount is 100 from that last offer.
		offer(sell, "3", "");
		offer(sell, "", "200");
		assertEquals("", ((EditText) sell.findViewById(R.id.editText1)).getText().toString());
		offer(sell, "4", "100");
		waitForCall("market/sell");
		assertEquals(1, GameServer.calls().size());
		assertEquals("100", GameServer.last("market/sell").params.get("amount"));
	}
}
