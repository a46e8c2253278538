/*
 * Tests the diamond store and the gift screens against the billing helper and the test server. A
 * Purchase is built from order JSON and a signature, and IabHelper.ownForTest registers it before
 * the item is bought. The tests then check whether the purchase reached the payment path, and
 * IABUtil.isAnyConsumedPurchaseExist shows whether one is still kept for sending again.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.utils.IABUtil;

import org.junit.Test;

public class StoreTest extends AppTest {
	private static final String PAYMENT = "payment/googleplay_payment.php";

	private static Purchase purchase(String sku) throws Exception {
		// The JSON holds only an order id and the product id; "signed" is the signature later
		// expected among the server parameters.
		return new Purchase("{\"orderId\":\"GPA.1234-5678\",\"productId\":\"" + sku + "\"}", "signed");
	}

	private static DiamondActivity diamonds(PanelActivity panel) {
		DiamondActivity diamonds = open(panel, R.id.diamond, DiamondActivity.class, "shop/packages");
		return diamonds;
	}

	private static void buy(DiamondActivity diamonds, int row) {
		ListView list = diamonds.findViewById(R.id.listView1);
		// Builds the row's view from the adapter rather than taking a laid-out child, so a row can
		// be clicked before the list lays it out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void theStoreAnswersUnpaidSoNothingIsSentOrGranted() {
		DiamondActivity diamonds = diamonds(enterPanel());
		assertTrue(texts(diamonds), texts(diamonds).contains("20% more diamonds this week"));
		assertTrue(texts(diamonds), texts(diamonds).contains("3.99 $"));
		assertTrue(texts(diamonds), texts(diamonds).contains("79.99 $"));
		// Without an owned purchase, after the main looper has run its pending work, nothing goes
		// to the payment path, nothing is kept and the store stays open.
		buy(diamonds, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GameServer.last(PAYMENT));
		assertFalse(IABUtil.isAnyConsumedPurchaseExist(diamonds));
		assertFalse(diamonds.isFinishing());
	}

	@Test
	public void aPaidPurchaseIsSentToTheServerAndDroppedOnceConfirmed() throws Exception {
		DiamondActivity diamonds = diamonds(enterPanel());
		IabHelper.ownForTest(purchase("diamondpackage.b"));
		buy(diamonds, 1);
		GameServer.Call call = waitForCall(PAYMENT);
		// The server receives the signature, data naming the package and the user id; with its
		// confirmation nothing is kept and the store closes.
		assertEquals("signed", call.params.get("signature"));
		assertTrue(call.params.get("data").contains("diamondpackage.b"));
		assertEquals(GameServer.USER_ID, call.params.get("user_id"));
		assertFalse(IABUtil.isAnyConsumedPurchaseExist(diamonds));
		assertTrue(diamonds.isFinishing());
	}

	@Test
	public void anUnconfirmedPurchaseIsSentAgainFromThePanelUntilConfirmed() throws Exception {
		// The payment answer carries success 0, so the purchase stays kept; after the reset,
		// entering the panel sends it again, and with the server's other answer it is dropped.
		GameServer.answer(PAYMENT, "{\"success\": 0}");
		DiamondActivity diamonds = diamonds(enterPanel());
		IabHelper.ownForTest(purchase("diamondpackage.a"));
		buy(diamonds, 0);
		waitForCall(PAYMENT);
		assertTrue(IABUtil.isAnyConsumedPurchaseExist(diamonds));

		GameServer.reset();
		PanelActivity panel = enterPanel();
		assertTrue(GameServer.last(PAYMENT).params.get("data").contains("diamondpackage.a"));
		assertFalse(IABUtil.isAnyConsumedPurchaseExist(panel));
	}

	@Test
	public void thePanelSendsAPurchaseTheStoreStillHolds() throws Exception {
		// A purchase owned before the panel opens is sent by the panel on its own.
		IabHelper.ownForTest(purchase("diamondpackage.e"));
		PanelActivity panel = enterPanel();
		assertTrue(waitForCall(PAYMENT).params.get("data").contains("diamondpackage.e"));
		assertFalse(IABUtil.isAnyConsumedPurchaseExist(panel));
	}

	@Test
	public void theGiftButtonOpensTheChestsAndAPickedChestCollectsTheGift() {
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.imageButton3).performClick();
		BonusActivity bonus = startNext(panel, BonusActivity.class);
		tap(bonus, bonus.findViewById(R.id.imageView5));
		waitForCall("gift/collect_gift");
		// Advances the clock by one second, after which the picked chest, imageView5's gift, reads
		// "500 gold" and another shows "900 gold".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(texts(bonus), texts(bonus).contains("500 gold"));
		assertTrue(texts(bonus), texts(bonus).contains("900 gold"));
		assertEquals("the tapped chest holds the gift", "500 gold", ((WkTextView) bonus.findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void theGiftScreenShowsTheCollectedGift() {
		BonusItemActivity item = start(BonusItemActivity.class, new Intent());
		waitForCall("gift/collect_gift");
		assertTrue(texts(item), texts(item).contains("500 gold"));
	}

	@Test
	public void theStoreListsTheBonusesTicksTheirTimeAndActivatesOne() {
		StoreActivity store = start(StoreActivity.class, new Intent());
		waitForCall("panel/index");
		// The first bonus's time has to count down from one hour to "00:59:5"; only "panel/index"
		// has been called so far.
		waitFor("the bonus time to tick", () -> texts(store).contains("00:59:5"));
		assertTrue(texts(store), texts(store).contains("Gold production +20%\n10 diamonds\n24 hours"));
		assertEquals(1, GameServer.calls().size());
		ListView list = store.findViewById(R.id.listView1);
		// The button in row 1 activates the food production bonus with confirm_box 1, and the
		// store's reload makes the third call.
		list.getChildAt(1).findViewById(R.id.button1).performClick();
		assertEquals("1", waitForCall("shop/perform/productionbonus/food").params.get("confirm_box"));
		waitFor("the store to reload", () -> GameServer.calls().size() == 3);
	}
}
