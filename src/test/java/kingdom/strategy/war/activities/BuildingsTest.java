/*
 * Drives each building screen under Robolectric against GameServer. A test taps a building's area
 * on the panel, starts the screen that opens, and waits for its view request and list adapter. It
 * then reads the screen's texts, taps row buttons and checks the requests GameServer recorded and
 * the toast shown. After an action, the helpers wait for both the action's request and the view
 * request that reloads the page, so later steps see the rebuilt rows. Busy states come from adding
 * an ongoing entry and a time_left to a building's answer file and registering the result as the
 * server's answer before the screen opens.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.enums.Buildings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BuildingsTest extends AppTest {

	/** Taps the building's area on the panel, starts the screen it opens and waits for its answer. */
	private static <T extends BaseActivity> T open(PanelActivity panel, Buildings area, Class<T> screen, String view) {
		tapBuilding(panel, area);
		T building = startNext(panel, screen);
		waitForCall(view);
		// Waiting for the request is not enough on its own, so this also waits until the screen
		// has set its adapter. Only then do the tests read rows taken from the answer.
		waitFor("the rows of " + view, () -> building.adapter != null);
		return building;
	}

	/** The row at this place in the building's list. */
	private static View row(BaseActivity building, int index) {
		// Children of areaDynamic follow list order, so index 0 is the building's first row.
		return building.areaDynamic.getChildAt(index);
	}

	/**
	 * The cast fails if the id names a view that is not an EditText.
	 */
	private static void type(View row, int field, String text) {
		((EditText) row.findViewById(field)).setText(text);
	}

	/** Waits for the request that an action sent and for the building's page that its answer reloads. */
	private static GameServer.Call sentAndReloaded(String action, String view) {
		GameServer.Call call = waitForCall(action);
		waitFor("the reload of " + view, () -> {
			List<GameServer.Call> calls = GameServer.calls();
			// The reload counts only if some request came after the action's call and the newest
			// one is the view. For example, with calls [view, produce] the index 1 is not below
			// size-1 = 1, so the wait goes on; with [view, produce, view], 1 < 2 and the last path
			// is the view, so it ends.
			return calls.indexOf(call) < calls.size() - 1 && calls.get(calls.size() - 1).path.equals(view);
		});
		return call;
	}

	/** Types the amount in the row, taps its button and returns what the request for it sent. */
	private static String produce(BaseActivity building, int index, String amount, String name) {
		type(row(building, index), R.id.editText1, amount);
		tap(building, row(building, index).findViewById(R.id.button1));
		// Checks that the action's request was sent and the page reloaded, and reads only count
		// and unittype from it, e.g. "count=5 unittype=rfarmer".
		String sent = sent(sentAndReloaded("building/produce/" + name, "building/view/" + name), "count", "unittype");
		// Checked after the reload, so the toast is the one the action's answer raised.
		assertEquals("Production has begun.", toast());
		return sent;
	}

	private static String answerOf(String building) throws Exception {
		// The path is relative to the working directory, e.g. "village" reads
		// stubs/gameserver/answers/building/view/village.json, and the bytes are decoded with the
		// platform's default charset.
		return new String(Files.readAllBytes(Paths.get("stubs/gameserver/answers/building/view/" + building + ".json")));
	}

	/** These parameters of the request, as the app sent them. */
	private static String sent(GameServer.Call call, String... names) {
		StringBuilder out = new StringBuilder();
		for (String name : names) {
			// A space goes only between entries. A parameter that get returns as null is written
			// as "name=null", because StringBuilder appends null as that text.
			out.append(out.length() > 0 ? " " : "").append(name).append('=').append(call.params.get(name));
		}
		return out.toString();
	}

	/** The countdown that the screen shows where the pattern has %s. */
	private static String timer(Activity screen, String pattern) {
		// Example: "3 days\n%s\nExtend" splits into "3 days\n" and "\nExtend". The pattern needs
		// text after %s, because split drops a trailing empty piece and around[1] would then not
		// exist; a leading %s is fine, since it leaves an empty first piece.
		String[] around = pattern.split("%s");
		// Both pieces are quoted so their dots and brackets match literally, and only the hh:mm:ss
		// between them is captured.
		Matcher timer = Pattern.compile(Pattern.quote(around[0]) + "(\\d\\d:\\d\\d:\\d\\d)" + Pattern.quote(around[1])).matcher(texts(screen));
		// The screen's whole text is the failure message, and only the first match is used.
		assertTrue(texts(screen), timer.find());
		return timer.group(1);
	}

	/** The stand-in's answer for the building, with this work under way for so many seconds. */
	private static String busy(String building, String ongoing, int seconds) throws Exception {
		// put replaces any ongoing entry and time_left in the file's answer. The ongoing strings
		// use single quotes and unquoted keys, which org.json's parser accepts.
		return new JSONObject(answerOf(building)).put("ongoing", new JSONObject(ongoing)).put("time_left", seconds).toString();
	}

	@Test
	public void theVillageShowsWorkersAndShopsAndProducesTheTypedAmount() {
		VillageActivity village = open(enterPanel(), Buildings.VILLAGE, VillageActivity.class, "building/view/village");
		String shown = texts(village);
		assertTrue(shown, shown.contains("Villagers gather food, wood and gold.\n\nVillagers: 20/50"));
		assertTrue(shown, shown.contains("x12\n30\nLevel 2\nFarmer\nLevel : 1/3\nx8\n30\nWoodcutter\nLevel : 3/3"));
		assertTrue(shown, shown.contains("+20% food\n10 diamonds\n3 days\n \nActivate\n+20% wood\n10 diamonds\n3 days\n0"));
		// Row 0 is the farmer row, so the request names rfarmer.
		assertEquals("count=5 unittype=rfarmer", produce(village, 0, "5", "village"));
	}

	@Test
	public void eachBuildingUpgradesAUnitUntilItsTopLevel() {
		PanelActivity panel = enterPanel();
		VillageActivity village = open(panel, Buildings.VILLAGE, VillageActivity.class, "building/view/village");
		// The woodcutter is at level 3/3, so its upgrade button in row 1 is hidden.
		assertEquals(View.GONE, row(village, 1).findViewById(R.id.button2).getVisibility());
		// Each entry holds a screen, the row to tap and the part of the upgrade path after
		// building/upgrade/.
		Object[][] upgrades = { { village, 0, "village/rfarmer" },
				{ open(panel, Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks"), 0, "barracks/rhastati" },
				{ open(panel, Buildings.CASTLE, CastleActivity.class, "building/view/castle"), 0, "castle/rcastle" },
				{ open(panel, Buildings.CITY_WALL, CityWallActivity.class, "building/view/citywall"), 0, "citywall/rcitywall" },
				{ open(panel, Buildings.SIEGEWORKSHOP, WorkshopActivity.class, "building/view/siegeworkshop"), 0, "siegeworkshop/rcatapult" } };
		for (Object[] upgrade : upgrades) {
			BaseActivity building = (BaseActivity) upgrade[0];
			tap(building, row(building, (Integer) upgrade[1]).findViewById(R.id.button2));
			// Keeps the text before the first slash, e.g. "castle/rcastle" gives
			// building/view/castle.
			String view = "building/view/" + ((String) upgrade[2]).replaceAll("/.*", "");
			assertEquals("building/upgrade/" + upgrade[2], sentAndReloaded("building/upgrade/" + upgrade[2], view).path);
			assertEquals("The upgrade has begun.", toast());
		}
	}

	@Test
	public void theVillageRetiresTheCheckedWorkers() {
		VillageActivity village = open(enterPanel(), Buildings.VILLAGE, VillageActivity.class, "building/view/village");
		assertTrue(texts(village).contains("Farmer\nWoodcutter\nGold miner\nDismiss the villagers?\nDismiss"));
		// The third radio button picks the gold miner, the third worker listed.
		tap(village, village.findViewById(R.id.radioButton3));
		((EditText) village.findViewById(R.id.et_dismiss_units)).setText("4");
		tap(village, village.findViewById(R.id.btn_dismiss));
		GameServer.Call call = sentAndReloaded("building/retire/village", "building/view/village");
		assertEquals("count=4 unittype=rgoldminer", sent(call, "count", "unittype"));
		assertEquals("The villagers have left.", toast());
		// The amount field is emptied once the retire has gone through.
		assertEquals("", ((EditText) village.findViewById(R.id.et_dismiss_units)).getText().toString());
	}

	@Test
	public void aProductionBonusIsBoughtAndTheActiveOneCountsDown() {
		VillageActivity village = open(enterPanel(), Buildings.VILLAGE, VillageActivity.class, "building/view/village");
		// Rows 2 and 3 are the food and wood bonus rows. The views are kept so a rebuilt page can
		// be told apart by identity.
		View food = row(village, 2), wood = row(village, 3);
		// The food bonus shows Activate and hides button2, while the active wood bonus counts down
		// and shows its second button.
		assertEquals(View.GONE, food.findViewById(R.id.button2).getVisibility());
		assertEquals(View.VISIBLE, wood.findViewById(R.id.button2).getVisibility());
		String first = timer(village, "3 days\n%s\nExtend");
		// The fixed-width hh:mm:ss strings sort the same way by text as by time, e.g. "00:59:59" <
		// "01:00:00", so a smaller string means the clock has ticked.
		waitFor("the bonus countdown", () -> timer(village, "3 days\n%s\nExtend").compareTo(first) < 0);

		tap(village, food.findViewById(R.id.button1));
		GameServer.Call call = sentAndReloaded("shop/perform/productionbonus/food", "building/view/village");
		assertEquals("confirm_box=1", sent(call, "confirm_box"));
		assertEquals("The bonus is active.", toast());
		// Wood still points to the old row, so a new child at index 3 shows the page was rebuilt
		// after buying.
		waitFor("the page made anew", () -> row(village, 3) != wood);
		// The new row's button is tapped, since the old view is no longer on screen.
		tap(village, row(village, 3).findViewById(R.id.button2));
		waitForCall("shop/perform/productionbonus/wood");
	}

	@Test
	public void aBarracksUnitWithoutAnUpgradeCostIsShown() throws Exception {
		GameServer.answer("building/view/barracks", answer("building/view/barracks.json", ",\"upgrade_cost\":{\"gold\":500}", ""));
		BarrackActivity barracks = open(enterPanel(), Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks");
		assertTrue(texts(barracks), texts(barracks).contains("Level 2\nHastati\nLevel : 1/5"));
	}

	@Test
	public void aBarracksWithoutUnitsOrMaximaOpens() {
		PanelActivity panel = enterPanel();
		// Each answer leaves out one of the two keys, so the screen must open without units in one
		// case and without maxima in the other.
		for (String part : new String[] { "\"max_prods\": {}", "\"unit_details\": {}" }) {
			// Registered before opening, so the next view request gets this answer.
			GameServer.answer("building/view/barracks", "{\"description\": \"No one trains yet.\", " + part + "}");
			BarrackActivity barracks = open(panel, Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks");
			assertTrue(part + texts(barracks), texts(barracks).contains("No one trains yet."));
		}
	}

	@Test
	public void theBarracksAndTheSiegeWorkshopShowTheirUnitsAndTrainAnAmount() {
		PanelActivity panel = enterPanel();
		BarrackActivity barracks = open(panel, Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks");
		String shown = texts(barracks);
		assertTrue(shown, shown.contains("Train your infantry here.\nx5\n25\nLevel 2\nHastati\nLevel : 1/5\nAge: Iron Age (3)\nPraetorian"));
		assertEquals("count=10 unittype=rhastati", produce(barracks, 0, "10", "barracks"));

		WorkshopActivity workshop = open(panel, Buildings.SIEGEWORKSHOP, WorkshopActivity.class, "building/view/siegeworkshop");
		shown = texts(workshop);
		assertTrue(shown, shown.contains("Engineers build siege engines.\nx1\n6\nLevel 2\nCatapult\nLevel : 1/3\nAge: Iron Age (3)\nBallista"));
		assertEquals("count=3 unittype=rcatapult", produce(workshop, 0, "3", "siegeworkshop"));
	}

	@Test
	public void theCastleAndTheCityWallShowTheirDefenceBonusAndProduce() {
		PanelActivity panel = enterPanel();
		CastleActivity castle = open(panel, Buildings.CASTLE, CastleActivity.class, "building/view/castle");
		String shown = texts(castle);
		assertTrue(shown, shown.contains("The castle guards your kingdom.\nOverall defence bonus: 15%"));
		assertTrue(shown, shown.contains("Level 3\nCastle\nLevel : 2/10\nx2\n4\nLevel 2\nSpy\nLevel : 1/3"));
		// Row 0 is the castle itself and row 1 the spy, so production uses row 1; the city wall's
		// watchtower below is likewise row 1.
		assertEquals("count=2 unittype=rspy", produce(castle, 1, "2", "castle"));

		CityWallActivity wall = open(panel, Buildings.CITY_WALL, CityWallActivity.class, "building/view/citywall");
		shown = texts(wall);
		assertTrue(shown, shown.contains("The wall stands around your city.\n\nTowers: 1/4\nOverall defence bonus: 20%"));
		assertTrue(shown, shown.contains("Level 2\nCity wall\nLevel : 1/5\nx1\n3\nLevel 2\nWatchtower\nLevel : 1/3"));
		assertEquals("count=1 unittype=rwatchtower", produce(wall, 1, "1", "citywall"));
	}

	@Test
	public void theAcademyShowsItsUpgradesAndTheirLevels() {
		AcademyActivity academy = open(enterPanel(), Buildings.ACADEMY, AcademyActivity.class, "building/view/academy");
		String shown = texts(academy);
		assertTrue(shown, shown.contains("Scholars find better ways of working."));
		assertTrue(shown, shown.contains("600\n00:30:00\n6\nAgriculture\nLevel:2/10"));
		assertTrue(shown, shown.contains("Masonry\nAge: Iron Age (3)"));
		assertEquals(View.GONE, row(academy, 1).findViewById(R.id.ll_normal_part).getVisibility());

		tap(academy, row(academy, 0).findViewById(R.id.btn_improve));
		sentAndReloaded("building/upgrade/academy/agriculture", "building/view/academy");
		assertEquals("The upgrade has begun.", toast());
	}

	@Test
	public void aWorkerRowOpensItsDetails() {
		VillageActivity village = open(enterPanel(), Buildings.VILLAGE, VillageActivity.class, "building/view/village");
		tap(village, row(village, 0).findViewById(R.id.imageView1));
		String shown = texts(startNext(village, VillageUnitDetailActivity.class));
		assertTrue(shown, shown.contains("farmer\n"));
		assertTrue(shown, shown.contains("Dark Age (1)\nVillager\nfarmer\n20\n0\n10\n0\n00:01:00\n300\n+2\n00:10:00\nGathers food.\nLevel 1\nLevel 2\n5\n6"));
	}

	@Test
	public void aUnitRowOpensItsDetails() {
		PanelActivity panel = enterPanel();
		BarrackActivity barracks = open(panel, Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks");
		tap(barracks, row(barracks, 0).findViewById(R.id.imageView1));
		String shown = texts(startNext(barracks, UnitDetailActivity.class));
		assertTrue(shown, shown.contains("Hastati\n"));
		assertTrue(shown, shown.contains("Dark Age (1)\nInfantry\nSwordsman\n40\n10\n20\n0\n00:00:30\n500\n+6\n00:15:00\nStrong against cavalry.\nLevel 1\nLevel 2\nUpgrade (Level 2)\n10\n4\n2\n12\n5\n3"));

		WorkshopActivity workshop = open(panel, Buildings.SIEGEWORKSHOP, WorkshopActivity.class, "building/view/siegeworkshop");
		tap(workshop, row(workshop, 0).findViewById(R.id.imageView1));
		// Only the workshop detail's stat numbers are checked here, not the full page.
		assertTrue(texts(startNext(workshop, UnitDetailActivity.class)).contains("5\n5\n40\n6\n6\n48"));

		CastleActivity castle = open(panel, Buildings.CASTLE, CastleActivity.class, "building/view/castle");
		tap(castle, row(castle, 1).findViewById(R.id.imageView1));
		assertTrue(texts(startNext(castle, UnitDetailActivity.class)).contains("Watches the enemy."));
	}

	@Test
	public void theCastleAndTheWallOpenTheirBuildingDetails() {
		PanelActivity panel = enterPanel();
		CastleActivity castle = open(panel, Buildings.CASTLE, CastleActivity.class, "building/view/castle");
		tap(castle, row(castle, 0).findViewById(R.id.imageView1));
		CastleUnitDetailActivity detail = startNext(castle, CastleUnitDetailActivity.class);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("Dark Age (1)\nDefensive building\n-\n2000\n+30\n01:00:00\nShelters your people.\nLevel 2\nLevel 3\n100\n150"));
		// The castle row's detail shows ll_production_non_exist, matching the "-" in its texts.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_production_non_exist).getVisibility());

		CityWallActivity wall = open(panel, Buildings.CITY_WALL, CityWallActivity.class, "building/view/citywall");
		tap(wall, row(wall, 1).findViewById(R.id.imageView1));
		detail = startNext(wall, CastleUnitDetailActivity.class);
		shown = texts(detail);
		assertTrue(shown, shown.contains("Tower\n0\n200\n100\n0\n00:05:00\n800\n+8\n00:25:00\nShoots at attackers.\nLevel 1\nLevel 2\n30\n40"));
	}

	@Test
	public void theWorkUnderWayCountsDownAndFinishesWithDiamonds() throws Exception {
		// Columns: panel area, screen class, building name, ongoing entry, shop action after
		// shop/perform/, and the text around the countdown.
		Object[][] buildings = {
				{ Buildings.VILLAGE, VillageActivity.class, "village", "{id:'11',type:'rfarmer',upgrade:'1'}", "instantfinish/rfarmer", "Upgrading\n%s\n5" },
				{ Buildings.BARRACKS, BarrackActivity.class, "barracks", "{id:'12',type:'rhastati',upgrade:'0',count:5}", "productionfinish/12", "Producing...(5)\n%s\n8" },
				{ Buildings.CASTLE, CastleActivity.class, "castle", "{id:'13',type:'rcastle',upgrade:'1'}", "instantfinish/rcastle", "Upgrading...\n%s\n12" },
				{ Buildings.CITY_WALL, CityWallActivity.class, "citywall", "{id:'14',type:'rcitywall',upgrade:'1'}", "instantfinish/rcitywall", "Upgrading...\n%s\n9" },
				{ Buildings.ACADEMY, AcademyActivity.class, "academy", "{id:'15',type:'agriculture',upgrade:'1'}", "instantfinish/agriculture", "%s\n6\nComplete now\nCancel\nUpgrading..." },
				{ Buildings.SIEGEWORKSHOP, WorkshopActivity.class, "siegeworkshop", "{id:'16',type:'rcatapult',upgrade:'0',count:2}", "productionfinish/16", "Producing...(2)\n%s\n15" } };
		PanelActivity panel = enterPanel();
		for (Object[] building : buildings) {
			String view = "building/view/" + building[2];
			// 3600 seconds left, so the first reading should be one hour.
			GameServer.answer(view, busy((String) building[2], (String) building[3], 3600));
			@SuppressWarnings("unchecked")
			BaseActivity screen = open(panel, (Buildings) building[0], (Class<BaseActivity>) building[1], view);
			String first = timer(screen, (String) building[5]);
			// A second may pass before the first reading, so 00:59:xx is accepted as well as
			// 01:00:00.
			assertTrue(first, first.startsWith("00:59:") || first.equals("01:00:00"));
			waitFor(building[2] + " counting down", () -> timer(screen, (String) building[5]).compareTo(first) < 0);
			// While work is under way the adapter reports itself busy.
			assertTrue(screen.adapter.isAdapterBusy());

			View under = row(screen, 0);
			boolean academy = screen instanceof AcademyActivity;
			// The academy row has its own cancel button; every other building uses button1 of row
			// 0 to cancel.
			tap(screen, under.findViewById(academy ? R.id.btn_cancel : R.id.button1));
			// A cancel is sent as the view request with cancel=true, so the wait looks for that
			// parameter among all recorded calls.
			waitFor("the cancel", () -> GameServer.calls().stream().anyMatch(call -> call.path.equals(view) && "true".equals(call.params.get("cancel"))));
			// Waits for the row to be replaced, so the next tap hits the rebuilt page's button.
			waitFor("the page made anew", () -> row(screen, 0) != under);
			// Clears earlier toasts so the check below reads the one raised by finishing.
			ShadowToast.reset();
			tap(screen, row(screen, 0).findViewById(academy ? R.id.btn_complete_now : R.id.button2));
			assertEquals("confirm_box=1", sent(sentAndReloaded("shop/perform/" + building[4], view), "confirm_box"));
			// instantfinish ends an upgrade and productionfinish a production, and each has its
			// own message.
			assertEquals(building[4].toString().startsWith("instant") ? "Finished at once." : "The production is finished.", toast());
		}
	}

	@Test
	public void theCityWallShowsHowManyItProducesInTheServersWords() throws Exception {
		// A watchtower production of three on the city wall, with an hour left.
		GameServer.answer("building/view/citywall", busy("citywall", "{id:'14',type:'rwatchtower',upgrade:'0',count:3}", 3600));
		CityWallActivity wall = open(enterPanel(), Buildings.CITY_WALL, CityWallActivity.class, "building/view/citywall");
		// Unlike the barracks' "Producing...(5)", this text has a space before the count.
		assertTrue(texts(wall), texts(wall).contains("Producing... (3)"));
	}

	@Test
	public void aCountdownAtZeroReloadsTheBuilding() throws Exception {
		// One second left, so the countdown reaches zero almost at once.
		GameServer.answer("building/view/barracks", busy("barracks", "{id:'12',type:'rhastati',upgrade:'0',count:5}", 1));
		BarrackActivity barracks = open(enterPanel(), Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks");
		// The plain answer has no ongoing work, so the reload it triggers brings back the normal
		// rows.
		GameServer.answer("building/view/barracks", answerOf("barracks"));
		// "x5\n25\n" only appears once the plain barracks rows are shown again.
		waitFor("the reload", () -> texts(barracks).contains("x5\n25\n"));
	}

	@Test
	public void anEmptyOrZeroAmountIsRefused() {
		PanelActivity panel = enterPanel();
		VillageActivity village = open(panel, Buildings.VILLAGE, VillageActivity.class, "building/view/village");
		// The amount field of row 0 is still empty here.
		tap(village, row(village, 0).findViewById(R.id.button1));
		assertEquals("Enter positive numeric values", toast());
		((EditText) village.findViewById(R.id.et_dismiss_units)).setText("0");
		tap(village, village.findViewById(R.id.btn_dismiss));
		assertEquals("Enter positive numeric values", toast());
		// Each entry is a screen, its producing row and a bad amount: zero, empty or not a number.
		Object[][] buildings = {
				{ open(panel, Buildings.BARRACKS, BarrackActivity.class, "building/view/barracks"), 0, "0" },
				{ open(panel, Buildings.CASTLE, CastleActivity.class, "building/view/castle"), 1, "" },
				{ open(panel, Buildings.CITY_WALL, CityWallActivity.class, "building/view/citywall"), 1, "two" },
				{ open(panel, Buildings.SIEGEWORKSHOP, WorkshopActivity.class, "building/view/siegeworkshop"), 0, "0" } };
		for (Object[] building : buildings) {
			View row = row((BaseActivity) building[0], (Integer) building[1]);
			type(row, R.id.editText1, (String) building[2]);
			// Clears the previous toast so each check sees only this tap's message.
			ShadowToast.reset();
			tap((BaseActivity) building[0], row.findViewById(R.id.button1));
			assertEquals("Enter positive numeric values", toast());
		}
		waitForCall("building/view/siegeworkshop"); // lets a request that was sent reach the stand-in
		// Every bad amount was refused in the app, so no produce or retire request was sent.
		assertNull(GameServer.last("building/produce"));
		assertNull(GameServer.last("building/retire"));
	}
}
