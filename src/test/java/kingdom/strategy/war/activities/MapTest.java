/*
 * Exercises the world map and the screens it leads to: menus for tapped places, attacks, unit
 * transfers, search, the player's places, the alliance map and the older map screen. openMap
 * enters the panel, opens the map and waits for its first map/view request, and it records each
 * map so that the method run after every test can stop its three timers. tapPlace turns map
 * coordinates into screen pixels from the map's centre unit and scale. finishInto hands a finished
 * child's result back to the screen that started it, so the parent reacts as it would in the app.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.MapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapTest extends AppTest {

	/**
	 * Filled by openMap and emptied of running timers by leaveTheMaps after each test.
	 */
	private final List<MapActivity2> opened = new ArrayList<MapActivity2>();

	/** The maps left behind stop their timers, as they do when Android pauses them. */
	@After
	public void leaveTheMaps() {
		for (MapActivity2 map : opened) {
			map.stopTimer();
			map.stopDragTimer();
			map.stopGuideTimer();
		}
	}

	/** Opens the world map from the panel's map button and waits for its area. */
	private MapActivity2 openMap() {
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.map).performClick();
		MapActivity2 map = startNext(panel, MapActivity2.class);
		opened.add(map);
		waitForCall("map/view");
		return map;
	}

	private static void touch(MapView view, int action, float x, float y) {
		// Each event gets the current uptime as both its down time and its event time.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the place at x_y on the map and opens its menu. */
	private MapMenuActivity tapPlace(MapActivity2 map, int x, int y) {
		// One map unit spans 2 times the scale in pixels, x growing rightward and y upward, so y
		// is subtracted: with the centre at 10_20, place 11_20 lies 2*scale pixels right of the
		// view's centre.
		float px = map.map.getWidth() / 2f + (x - map.cunitX) * 2 * map.getScale();
		float py = map.map.getHeight() / 2f - (y - map.cunitY) * 2 * map.getScale();
		touch(map.map, MotionEvent.ACTION_DOWN, px, py);
		// A down and an up at the same point make a tap rather than a drag.
		touch(map.map, MotionEvent.ACTION_UP, px, py);
		return startNext(map, MapMenuActivity.class);
	}

	/** Which of attack, spies, reinforcement and the two imports the menu shows, a 1 for each shown. */
	private static String actionsShown(MapMenuActivity menu) {
		StringBuilder shown = new StringBuilder();
		for (int button : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 }) {
			View view = menu.findViewById(button);
			// A missing button counts as hidden, and isShown is true only when the view and all
			// its ancestors are visible.
			shown.append(view != null && view.isShown() ? 1 : 0);
		}
		return shown.toString();
	}

	private MapAttackActivity openAttack() {
		// In the stored map answer, 11_20 is Avalon, Mordred's city, whose menu offers an attack.
		return attack(tapPlace(openMap(), 11, 20));
	}

	private static MapAttackActivity attack(MapMenuActivity menu) {
		MapAttackActivity attack = open(menu, R.id.button1, MapAttackActivity.class, "war/select_units");
		return attack;
	}

	/** Brings the result of the screen that the activity started last back to it. */
	private static void finishInto(Activity from, Activity child) {
		// The parent's last started intent is read without being removed; the child must already
		// be finishing, so the result code and intent are the ones it set when closing.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void clickRow(ListView list, int position) {
		// getChildAt returns null until the row at this position is laid out, so the click waits
		// for it.
		waitFor("the rows", () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void theMapShowsTheAreaAroundTheKingdomAndPanningLoadsTheNext() {
		MapActivity2 map = openMap();
		// The first map request also asks for the minimap.
		assertEquals("1", GameServer.last("map/view").params.get("miniMap"));
		// The map starts centred on the player's kingdom at 10_20.
		assertEquals(10, (int) map.cunitX);
		assertEquals(20, (int) map.cunitY);
		assertEquals("ct-Avalon Mordred 11_20", map.mapTiles.get("11_20").cls);
		assertEquals(1, map.mapTiles.get("10_21").isCampaign);

		Canvas screen = new Canvas(Bitmap.createBitmap(map.map.getWidth(), map.map.getHeight(), Bitmap.Config.ARGB_8888));
		float x = map.map.getWidth() / 2f, y = map.map.getHeight() / 2f, step = 2 * map.getScale();
		// Drags 20 units left: two moves to the same point, a draw onto an offscreen bitmap while
		// displaced, then the release, which requests the area 20 units east, 10 + 20 = 30, at
		// 30_20.
		touch(map.map, MotionEvent.ACTION_DOWN, x, y);
		touch(map.map, MotionEvent.ACTION_MOVE, x - 20 * step, y);
		touch(map.map, MotionEvent.ACTION_MOVE, x - 20 * step, y);
		map.map.draw(screen);
		touch(map.map, MotionEvent.ACTION_UP, x - 20 * step, y);
		GameServer.Call next = waitForCall("map/view/");
		assertEquals("map/view/30/20", next.path);
		assertEquals("21", next.params.get("mapWidth"));
		assertEquals("cn Lancelot 30_20", map.mapTiles.get("30_20").cls);
	}

	@Test
	public void aPlaceOpensItsMenuTheKingdomAndTheDistances() {
		MapActivity2 map = openMap();
		MapMenuActivity menu = tapPlace(map, 11, 20);
		assertTrue(texts(menu), texts(menu).contains("City - Avalon\nOwner: Mordred\nDistance: 00:00:30\nAttack this place\nSend spies"));
		// Attack, spies and reinforcement show for another player's city, and neither import does.
		assertEquals("11100", actionsShown(menu));

		menu.findViewById(R.id.view_kingdom).performClick();
		ViewKingdomActivity kingdom = startNext(menu, ViewKingdomActivity.class);
		assertEquals("kingdom/view_kingdom/Mordred", waitForCall("kingdom/view_kingdom").path);
		assertTrue(texts(kingdom).contains("MORDRED"));

		menu.findViewById(R.id.view_distances).performClick();
		MapDistancesActivity distances = startNext(menu, MapDistancesActivity.class);
		assertEquals("map/distances_array/8", waitForCall("map/distances").path);
		assertTrue(texts(distances), texts(distances).contains("Distances\nDistances between your places and Avalon\nFrom Camelot:\n30 sec\nFrom Tintagel:\n1 min"));

		menu.findViewById(R.id.button2).performClick();
		// The spies button opens the attack screen with the type special.
		assertEquals("special", nextStarted(menu).getStringExtra(MapAttackActivity.TYPE));

		MapMenuActivity bandits = tapPlace(map, 10, 21);
		assertTrue(texts(bandits), texts(bandits).contains("Campaign\nOwner: Bandits"));
		// A bandit campaign offers only an attack, and its owner has no kingdom to view, so
		// tapping that button starts nothing.
		assertEquals("10000", actionsShown(bandits));
		bandits.findViewById(R.id.view_kingdom).performClick();
		assertNull(nextStarted(bandits));
	}

	@Test
	public void anAttackSendsTheChosenUnitsAndEndsTheMenu() {
		MapMenuActivity menu = tapPlace(openMap(), 11, 20);
		MapAttackActivity attack = attack(menu);
		assertEquals("war/select_units/attack/7/8", GameServer.last("war/select_units").path);
		assertTrue(texts(attack), texts(attack).contains("Avalon\nOwner: Mordred"));
		assertTrue(texts(attack), texts(attack).contains("Hastati"));
		assertTrue(texts(attack), texts(attack).contains("Distance: 00:00:30\nWar cost: 0"));

		ViewGroup units = attack.findViewById(R.id.dynamic);
		// Each tap of the row's button2 adds one Hastati: one tap shows a war cost of 10 Gold, and
		// three taps, sent below as rhastati 3, show 18.
		tap(attack, units.getChildAt(0).findViewById(R.id.button2));
		assertTrue(texts(attack), texts(attack).contains("War cost: 10 Gold"));
		tap(attack, units.getChildAt(0).findViewById(R.id.button2));
		tap(attack, units.getChildAt(0).findViewById(R.id.button2));
		assertTrue(texts(attack), texts(attack).contains("War cost: 18 Gold"));

		// A success answer makes the attack screen finish, and handing its result to the menu
		// finishes the menu too.
		GameServer.answer("war/select_units", "{\"success\":\"1\"}");
		attack.findViewById(R.id.btn_send_army).performClick();
		GameServer.Call sent = waitForCall("war/select_units");
		assertEquals("POST", sent.method);
		// Each unit type is sent as a parameter named after it, with 0 for a type left unchosen.
		assertEquals("3", sent.params.get("rhastati"));
		assertEquals("0", sent.params.get("rvelites"));
		finishInto(menu, attack);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void anAttackWithNoUnitChosenIsLeftToTheServerToRefuse() {
		MapAttackActivity attack = openAttack();
		// The server's refusal carries a flash text, shown as a toast, and the units again, which
		// the screen lays out anew while it stays open.
		GameServer.answer("war/select_units", "{\"flash\":\"Choose some units.\",\"success\":\"0\",\"distance\":30,\"units\":[{\"type\":\"rhastati\",\"screenname\":\"Hastati\",\"count\":5}]}");
		attack.findViewById(R.id.btn_send_army).performClick();
		GameServer.Call sent = waitForCall("war/select_units");
		assertEquals("0", sent.params.get("rhastati"));
		assertEquals("Choose some units.", toast());
		assertFalse(attack.isFinishing());
		assertEquals(1, ((ViewGroup) attack.findViewById(R.id.dynamic)).getChildCount());
	}

	@Test
	public void anotherArmyCanBeChosenForTheAttack() {
		MapAttackActivity attack = openAttack();
		attack.findViewById(R.id.button1).performClick();
		SelectArmyActivity armies = startNext(attack, SelectArmyActivity.class);
		assertEquals("war/select_army/attack/8", waitForCall("war/select_army").path);
		// Choosing the first row closes the army list, and its result handed back makes the attack
		// screen load units for the chosen army.
		clickRow(armies.findViewById(R.id.listView1), 0);
		assertTrue(texts(armies), texts(armies).contains("Tintagel\n12 - 30 sec"));
		finishInto(attack, armies);
		// Only the first number of the path changes with the chosen army; the second stays 8, the
		// target's id as in the distances request.
		assertEquals("war/select_units/attack/9/8", waitForCall("war/select_units/attack/9").path);
	}

	@Test
	public void protectionIsRemovedOnlyWhenTheAttackerAgrees() {
		// When the attacker is in protection, the screen asks in a dialog before it goes on.
		GameServer.answer("war/select_units", "{\"you_are_in_protection\":\"1\",\"distance\":30,\"units\":[]}");
		MapMenuActivity menu = tapPlace(openMap(), 11, 20);
		MapAttackActivity attack = attack(menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GameServer.answer("war/select_units", "{\"distance\":30,\"units\":[{\"type\":\"rhastati\",\"screenname\":\"Hastati\",\"count\":5}]}");
		// Agreeing asks the server to remove protection and loads the units again, now answered
		// with one Hastati row.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("home/remove_protection_mode/1", waitForCall("home/remove_protection_mode").path);
		ViewGroup units = attack.findViewById(R.id.dynamic);
		waitFor("the units", () -> units.getChildCount() == 1);
		assertFalse(attack.isFinishing());

		// Clearing the calls lets the null check below show that refusing sends no removal
		// request.
		GameServer.reset();
		GameServer.answer("war/select_units", "{\"you_are_in_protection\":\"1\",\"distance\":30,\"units\":[]}");
		MapAttackActivity refused = attack(menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the attack to end", () -> refused.isFinishing());
		assertNull(GameServer.last("home/remove_protection_mode"));

		// When the defender is in protection, the screen closes at once with a toast instead of
		// asking.
		GameServer.answer("war/select_units", "{\"user_in_protection\":\"1\",\"distance\":30,\"units\":[]}");
		MapAttackActivity protectedDefender = attack(menu);
		assertTrue(protectedDefender.isFinishing());
		assertEquals(protectedDefender.getString(R.string.defender_in_protection), toast());
	}

	@Test
	public void unitsAreBroughtFromAnotherPlaceOfOurs() {
		MapMenuActivity menu = tapPlace(openMap(), 9, 20);
		// For a colony of the player's own, only the two import buttons show.
		assertEquals("00011", actionsShown(menu));
		assertTrue(texts(menu), texts(menu).contains("Colony 9"));
		menu.findViewById(R.id.button4).performClick();
		ExportActivity sites = startNext(menu, ExportActivity.class);
		assertEquals("place/export_sites/military/9", waitForCall("place/export_sites").path);
		clickRow(sites.findViewById(R.id.listView1), 0);
		assertTrue(texts(sites), texts(sites).contains("Camelot\n12 - 30 sec"));

		ExportSelectUnitActivity units = startNext(sites, ExportSelectUnitActivity.class);
		assertEquals("place/transfer_units/military/7/9/export", waitForCall("place/transfer_units").path);
		assertTrue(texts(units), texts(units).contains("Camelot to Tintagel\nUnits walk home."));
		ViewGroup rows = units.findViewById(R.id.dynamic);
		// Three taps of button2 and one of button1 leave 2 Hastati, sent below as rhastati, at a
		// cost of 5 Gold.
		tap(units, rows.getChildAt(0).findViewById(R.id.button2));
		tap(units, rows.getChildAt(0).findViewById(R.id.button2));
		tap(units, rows.getChildAt(0).findViewById(R.id.button2));
		tap(units, rows.getChildAt(0).findViewById(R.id.button1));
		assertTrue(texts(units), texts(units).contains("Cost: 5 Gold"));
		units.findViewById(R.id.button3).performClick();
		GameServer.Call sent = waitForCall("place/transfer_units");
		assertEquals("POST", sent.method);
		assertEquals("2", sent.params.get("rhastati"));
		// Unlike the attack, the transfer screen finishes right after sending.
		assertTrue(units.isFinishing());
	}

	@Test
	public void aSearchResultMovesTheMapThere() {
		MapActivity2 map = openMap();
		map.findViewById(R.id.search).performClick();
		MapSearchActivity search = startNext(map, MapSearchActivity.class);
		((EditText) search.findViewById(R.id.editText1)).setText("Ava");
		tap(search, search.findViewById(R.id.button1));
		assertEquals("Ava", waitForCall("place/search").params.get("place_name"));
		clickRow(search.findViewById(R.id.listView1), 0);
		assertTrue(texts(search), texts(search).contains("Avalon\ncity"));
		// The chosen result recentres the map on Avalon at 11_20, so that area is requested.
		finishInto(map, search);
		assertEquals("map/view/11/20", waitForCall("map/view/").path);
		assertEquals(11, (int) map.cunitX);
	}

	@Test
	public void myPlacesListCitiesAndColoniesAndMoveTheMap() {
		MapActivity2 map = openMap();
		// The places screen opens on the tab whose list is requested with place/view_all/2.
		MapPlacesActivity places = open(map, R.id.cities, MapPlacesActivity.class, "place/view_all/2");
		// The cities tab's activity is fetched by its tag, and its second row is clicked.
		clickRow(((MapCitiesActivity) places.getLocalActivityManager().getActivity("cities")).list, 1);
		assertTrue(texts(places), texts(places).contains("1. Avalon\nOwner: Arthur - Distance: 30 sec\nHappiness - 80"));
		finishInto(map, places);
		assertEquals("map/view/11/20", waitForCall("map/view/").path);

		map.findViewById(R.id.cities).performClick();
		MapPlacesActivity again = startNext(map, MapPlacesActivity.class);
		// The second tab asks for place/view_all/1 and shows its own list.
		again.getTabHost().setCurrentTab(1);
		waitForCall("place/view_all/1");
		assertTrue(texts(again), texts(again).contains("1. Tintagel\nOwner: Arthur - Distance: 30 sec"));
	}

	@Test
	public void theAllianceMapShowsTradeRoadsAndAlliances() {
		MapActivity2 map = openMap();
		AllianceMapActivity alliances = open(map, R.id.layout1, AllianceMapActivity.class, "map/minimap");
		// Each heading shows only its own list, checked by a name that appears in one list and not
		// in the other.
		tap(alliances, alliances.findViewById(R.id.textView2));
		assertTrue(texts(alliances), texts(alliances).contains("Lyonesse") && !texts(alliances).contains("Avalon"));
		tap(alliances, alliances.findViewById(R.id.textView1));
		assertTrue(texts(alliances), texts(alliances).contains("Avalon") && !texts(alliances).contains("Lyonesse"));
		assertTrue(texts(alliances), texts(alliances).contains("Round Table\n1 "));
	}

	@Test
	public void theOlderMapScreenShowsTheSameArea() {
		// The older screen starts from an empty intent and still loads and shows the same stored
		// area.
		MapActivity old = start(MapActivity.class, new Intent());
		waitForCall("map/view");
		assertTrue(texts(old), texts(old).contains("Mordred"));
		assertEquals("ct-Avalon Mordred 11_20", old.mapTiles.get("11_20").cls);
	}
}
