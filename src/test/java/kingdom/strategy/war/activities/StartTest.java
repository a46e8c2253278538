/*
 * Tests the app's start: the first screen fetching worlds and words, choosing and entering a
 * world, and the panel it opens with its figures, buildings and menu buttons. A last test covers
 * the error shown when the server is stopped. Building tap areas are given as percentages of the
 * screen, and assertNoTapTakenOverABuilding converts them to pixels to find clickable views lying
 * over them.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkBadgeView;
import kingdom.strategy.war.db.WkDatabase;
import kingdom.strategy.war.enums.Buildings;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.MCrypt;
import kingdom.strategy.war.utils.ScreenUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** With Android's own text measuring, so that views have the sizes a device gives them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void firstStartStoresWordsAndWorldsThenALaterStartShowsTheWords() {
		// The first launch asks world 1's host for the active servers with "/1" appended, stores
		// both servers, and stores the words, among them "Realms" under "worlds".
		MainActivity main = launch();
		GameServer.Call call = GameServer.last("home/get_active_servers");
		assertEquals("home/get_active_servers/1", call.path);
		assertEquals("s1.gameserver.example", call.host);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_Worlds).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_Enter).getVisibility());
		assertTrue(texts(main).contains("World 1"));
		waitFor("the words", () -> "Realms".equals(LanguageUtil.getValue(main.database.db, "worlds", null)));
		assertEquals(2, main.database.db.query("servers", null, null, null, null, null, null).getCount());

		// A second launch asks for the servers without the "/1" and shows the stored words at
		// once.
		GameServer.reset();
		MainActivity later = launch();
		assertEquals("home/get_active_servers", GameServer.last("home/get_active_servers").path);
		assertTrue(texts(later), texts(later).contains("Realms\nEnter the realm"));
	}

	@Test
	public void theChosenWorldIsTheOneEntered() {
		MainActivity main = launch();
		main.findViewById(R.id.btn_Worlds).performClick();
		Intent selector = shadowOf(main).peekNextStartedActivity();
		WorldSelectorActivity worlds = startNext(main, WorldSelectorActivity.class);
		waitFor("the world list", () -> worlds.list.getChildCount() == 2);
		assertTrue(texts(worlds).contains("World 1\nWorld 2"));
		// Row 1 is World 2; once RESULT_OK is handed back, the main screen shows World 2 and Enter
		// connects to its host.
		worlds.list.performItemClick(worlds.list.getChildAt(1), 1, 1);
		assertTrue(worlds.isFinishing());
		shadowOf(main).receiveResult(selector, Activity.RESULT_OK, null);
		assertTrue(texts(main).contains("World 2"));

		main.findViewById(R.id.btn_Enter).performClick();
		assertEquals("s2.gameserver.example", waitForCall("android/android_connect").host);
	}

	@Test
	public void enterSendsTheEncryptedMailAndVersionAndOpensThePanel() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.btn_Enter).performClick();
		GameServer.Call call = waitForCall("android/android_connect");
		// The device id "dev1" ends the path; version and mail are sent encrypted with MCrypt, and
		// the decrypted text is trimmed before it is compared.
		assertEquals("android/android_connect/dev1", call.path);
		assertEquals("15.3", new String(new MCrypt().decrypt(call.params.get("version"))).trim());
		assertTrue(new String(new MCrypt().decrypt(call.params.get("mail"))).trim().endsWith("@wk.com"));
		assertEquals(PanelActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void anOldSessionIsKeptAndConnectedAgain() {
		// A success of "2" carrying old_session_id makes the app connect again with "old7" in
		// place of "dev1" before it opens the panel.
		GameServer.answer("android/android_connect/dev1", "{\"success\": \"2\", \"old_session_id\": \"old7\"}");
		MainActivity main = launch();
		main.findViewById(R.id.btn_Enter).performClick();
		waitForCall("android/android_connect/old7");
		assertEquals(PanelActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void thePanelShowsTheKingdom() {
		PanelActivity panel = enterPanel();
		String shown = texts(panel);
		// The panel answer's figures appear in this order, with thousands separators, for example
		// 1,500.
		assertTrue(shown, shown.contains("25\n1,500\n2,300\n1,800\n120"));
		assertTrue(shown, shown.contains("Your barracks trained 5 swordsmen."));
		for (int value : new int[] { R.id.wktv_diamonds, R.id.wktv_age_point, R.id.textView10, R.id.barracksProgress_tv2 }) {
			assertTrue(panel.findViewById(value) + " is on the screen", panel.findViewById(value).getGlobalVisibleRect(new Rect()));
		}
		// The badges are private fields read by reflection: news shows 3, and the military badge
		// is hidden.
		assertEquals("3", ((WkBadgeView) ReflectionHelpers.getField(panel, "newsBadge")).getText().toString());
		assertEquals(View.GONE, ((WkBadgeView) ReflectionHelpers.getField(panel, "militaryBadge")).getVisibility());
	}

	/** Fails when the view, or one in it, takes taps over a building's area. */
	private static void assertNoTapTakenOverABuilding(View view, Point screen) {
		Rect shown = new Rect();
		// Views that are hidden or off the screen are skipped together with their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
			return;
		}
		for (Buildings area : Buildings.values()) {
			// Turns the percentages into pixels: on a 1080x1920 screen, a start point of 10 and 20
			// gives the corner (108, 384).
			Rect building = new Rect((int) (area.getStartPoint().getX() * screen.x / 100), (int) (area.getStartPoint().getY() * screen.y / 100),
					(int) (area.getEndPoint().getX() * screen.x / 100), (int) (area.getEndPoint().getY() * screen.y / 100));
			// Only clickable views fail; views that are not clickable may lie over a building.
			assertFalse(view + " covers " + area, view.isClickable() && Rect.intersects(shown, building));
		}
		// Visits every child of a ViewGroup; for a plain view the loop ends at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			assertNoTapTakenOverABuilding(((ViewGroup) view).getChildAt(i), screen);
		}
	}

	@Test
	public void aTapOnABuildingOpensIt() {
		PanelActivity panel = enterPanel();
		assertNoTapTakenOverABuilding(panel.getWindow().getDecorView(), ScreenUtil.getScreenSize(panel));
		Object[][] buildings = { { Buildings.VILLAGE, VillageActivity.class }, { Buildings.BARRACKS, BarrackActivity.class },
				{ Buildings.CASTLE, CastleActivity.class }, { Buildings.CITY_WALL, CityWallActivity.class },
				{ Buildings.ACADEMY, AcademyActivity.class }, { Buildings.SIEGEWORKSHOP, WorkshopActivity.class },
				{ Buildings.MARKET, MarketActivity.class } };
		for (Object[] building : buildings) {
			Buildings area = (Buildings) building[0];
			// Each building's area has to open its own screen.
			tapBuilding(panel, area);
			assertEquals(area.name(), ((Class<?>) building[1]).getName(), nextStarted(panel).getComponent().getClassName());
		}
	}

	@Test
	public void eachMenuButtonOpensItsScreen() throws Exception {
		// The stored panel answer gets a ready campaign and one challenge inserted before
		// "username", so that the campaign and challenge buttons lead to their screens.
		GameServer.answer("panel/index", answer("panel/index.json", "\"username\"", "\"campaign\": {\"isReady\": 1, \"remainingTime\": 0}, "
				+ "\"challenges\": [{\"id\": \"1\", \"allianceName\": \"Orkney\", \"roadName\": \"Silk road\", \"cities\": [], \"timeLeft\": 60}], \"username\""));
		PanelActivity panel = enterPanel();
		Object[][] buttons = { { R.id.military, MilitaryActivity.class }, { R.id.logs, LogsActivity.class },
				{ R.id.inbox, InboxActivity.class }, { R.id.map, MapActivity2.class }, { R.id.alliance, AllianceActivity.class },
				{ R.id.leaderboard, LeaderboardActivity.class }, { R.id.resource_bar, KingdomInfoActivity.class },
				{ R.id.embassy_news, EmbassyNewsActivity.class }, { R.id.imageButtonCampaign, CampaignActivity.class },
				{ R.id.imageButton2, TasksActivity.class }, { R.id.imageButton4, ViewChallengeWorldActivity.class },
				{ R.id.diamond, DiamondActivity.class }, { R.id.process, ProcessesActivity.class },
				{ R.id.settings, SettingsActivity.class } };
		for (Object[] button : buttons) {
			tap(panel, panel.findViewById((Integer) button[0]));
			assertEquals(((Class<?>) button[1]).getName(), nextStarted(panel).getComponent().getClassName());
		}
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheConnectionError() throws Exception {
		// With the server stopped, the first screen shows the connection error and closes; the
		// finally block starts the server again so later tests have one.
		GameServer.stop();
		try {
			MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			waitFor("the error", () -> main.isFinishing());
			assertEquals(main.getString(R.string.connection_error), toast());
		} finally {
			GameServer.start();
		}
	}
}
