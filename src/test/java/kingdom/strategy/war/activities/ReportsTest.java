/*
 * Tests the logs screen: its military and trade tabs of reports, the war, spy and trade report
 * pages, and deleting reports. A report page that deletes finishes with RESULT_OK, and that
 * result, passed to the military tab, reloads the list. The last test starts each report page
 * straight from an intent with partial answers, to check which parts are shown, hidden or make the
 * page close.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ReportsTest extends AppTest {

	private static LogsActivity openLogs() {
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.logs).performClick();
		return startNext(panel, LogsActivity.class);
	}

	/** Deletes the report with its Delete button, confirmed, and sees it close with RESULT_OK for its list to load again. */
	private static void delete(Activity report, String path) {
		report.findViewById(R.id.button1).performClick();
		// Waits on the path without its last segment, so war/delete_warreport/62 waits on
		// war/delete_warreport, and then compares the full path.
		GameServer.Call call = waitForCall(path.substring(0, path.lastIndexOf('/')));
		assertEquals(path, call.path);
		assertEquals("1", call.params.get("confirm_box"));
		assertTrue(report.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
	}

	@Test
	public void theMilitaryTabListsTheReportsWithTheirBadges() {
		LogsActivity logs = openLogs();
		ListView list = MilitaryTest.tabList(logs, "military");
		assertTrue(texts(logs), texts(logs).contains("Logs\nMilitary\nTrade\nYou conquered Avalon\n1.\n2 hours ago\nCasualties:\n+5\n10%\nArmy\n0%\nVillager\n0%\nSpy\n"
				+ "Income:\n+1,500\nBooty\n-300\nWar cost\n1,200\nTotal\n"));
		assertEquals("2", logs.badges.get(0).getText().toString());
		assertEquals("1", logs.badges.get(1).getText().toString());
		// Row 1 may lie below the visible area, so the list is scrolled to it before its text is
		// checked.
		list.setSelection(1);
		waitFor("the spy report", () -> texts(logs).contains("You spied on Avalon\n2.\n3 hours ago\nSpies sent: 5   Spies lost: 1\n"));
		// The child index is offset by the first visible position to reach row 1, whose textView18
		// stays hidden for a spy report.
		assertFalse(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.textView18).isShown());

		// The view is row 0's, but position 1 decides the target, as the delete of spy report 62
		// shows.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 1, 1);
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals("Delete", ((Button) options.findViewById(R.id.button1)).getText().toString());
		options.findViewById(R.id.button1).performClick();
		GameServer.Call call = waitForCall("war/delete_warreport");
		assertEquals("war/delete_warreport/62", call.path);
		assertEquals("1", call.params.get("confirm_box"));
		// One second lets the removal run out before the list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the report gone", () -> list.getAdapter().getCount() == 1 && !texts(logs).contains("You spied on Avalon"));
	}

	@Test
	public void aWarReportShowsTheCasualties() {
		LogsActivity logs = openLogs();
		ListView list = MilitaryTest.tabList(logs, "military");
		list.performItemClick(list.getChildAt(0), 0, 0);
		LogsMilitaryNewWarReportCasualtyDetailsActivity report = startNext(logs, LogsMilitaryNewWarReportCasualtyDetailsActivity.class);
		assertEquals("war/view_warreport/61", waitForCall("war/view_warreport").path);
		assertTrue(texts(report), texts(report).contains("Casualty details\nAttacker\nDefenders\nKing Arthur\nHastati\n10/100\nMordred\nAvalon had no army.\nVisit"));

		report.findViewById(R.id.button1).performClick();
		startNext(report, MapActivity2.class);
		assertEquals("map/view/20/30", waitForCall("map/view").path);
	}

	@Test
	public void aSpyReportShowsTheSpiedUnitsAndIsDeleted() {
		LogsActivity logs = openLogs();
		ListView list = MilitaryTest.tabList(logs, "military");
		// The click carries no view, so the position alone selects spy report 62.
		list.performItemClick(null, 1, 1);
		LogsMilitarySpyReportActivity report = startNext(logs, LogsMilitarySpyReportActivity.class);
		assertEquals("war/view_spyreport_new/62", waitForCall("war/view_spyreport_new").path);
		assertTrue(texts(report), texts(report).contains("Spy report\nYou spied on Avalon\nSpies sent: 5 Spies lost: 1\n3 hours ago\nTotal: 60\nVisit\nDelete\nVelites\nx60"));

		delete(report, "war/delete_warreport/62");

		GameServer.reset();
		GameServer.answer("war/list_reports_new", "{\"counts\":[0,0],\"reports\":[]}"); // it was the last one
		// Android hands a tab's result to the tab through its tab screen
		ReflectionHelpers.callInstanceMethod(Activity.class, logs, "dispatchActivityResult", ClassParameter.from(String.class, "military"),
				ClassParameter.from(int.class, LogsMilitaryTabActivity.LOGS_MILITARY_REFRESH_RESULT), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		// The reload comes from the tab that received the refresh result, and it brings the
		// emptied list.
		waitForCall("war/list_reports_new");
		assertTrue(texts(logs), texts(logs).contains("Military\nTrade\nNo reports yet\n") && !texts(logs).contains("You conquered Avalon"));
	}

	@Test
	public void theTradeTabOpensATradeReportThatIsDeleted() {
		LogsActivity logs = openLogs();
		logs.getTabHost().setCurrentTab(1);
		ListView list = MilitaryTest.tabList(logs, "trade");
		assertTrue(texts(logs), texts(logs).contains("You sold 100 food\nTo: Lancelot   Unit price: 3\n1 day ago"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		LogsTradeReportActivity report = startNext(logs, LogsTradeReportActivity.class);
		assertEquals("war/view_tradereport/71", waitForCall("war/view_tradereport").path);
		assertTrue(texts(report), texts(report).contains("Trade report\nYou sold 100 food\nTo: Lancelot\nUnit price: 3\n1 day ago\nDelete"));

		delete(report, "war/delete_tradereport/71");
	}

	@Test
	public void withoutReportsTheTabsSaySo() {
		// Empty answers for both tabs; the trade tab loads its list only when it is shown.
		GameServer.answer("war/list_reports_new", "{\"counts\":[0,0],\"reports\":[]}");
		GameServer.answer("war/trade_reports", "{\"reports\":[]}");
		LogsActivity logs = openLogs();
		waitFor("no war reports", () -> texts(logs).contains("Military\nTrade\nNo reports yet\n"));
		logs.getTabHost().setCurrentTab(1);
		waitForCall("war/trade_reports");
		assertTrue(texts(logs), texts(logs).contains("Military\nTrade\nNo reports yet\n"));
	}

	@Test
	public void aReportShowsOnlyThePartsItHas() {
		// Each report page is started directly with report_id 61, without going through the list.
		Intent intent = new Intent().putExtra("report_id", "61");
		// An empty answer makes the war report page close at once with RESULT_OK.
		GameServer.answer("war/view_warreport", "{}");
		Activity gone = start(LogsMilitaryNewWarReportCasualtyDetailsActivity.class, intent);
		waitFor("the empty report closed", gone::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());

		// An empty warPlace id leaves the Visit button invisible, and the attacker's info is shown
		// in parentheses after his name.
		GameServer.answer("war/view_warreport", "{\"report\":{\"attacker\":{\"name\":\"King Arthur\",\"info\":\"fled\"},\"defenders\":[],\"warMessage\":\"No fight\",\"warPlace\":{\"id\":\"\",\"x\":\"\"}}}");
		Activity war = start(LogsMilitaryNewWarReportCasualtyDetailsActivity.class, intent);
		waitFor("the war report", () -> texts(war).contains("Defenders\nKing Arthur (fled)\n"));
		assertEquals(View.INVISIBLE, war.findViewById(R.id.button1).getVisibility());

		// An empty spied_units list shows the no-units line.
		GameServer.answer("war/view_spyreport_new", "{\"report\":{\"photo\":\"spy\",\"info_nolink\":\"You spied on Avalon\",\"spiesSent\":\"5\",\"spiesDead\":0},\"spiedSuccess\":true,\"spied_units\":[]}");
		Activity spy = start(LogsMilitarySpyReportActivity.class, intent);
		waitFor("the spy report", () -> texts(spy).contains("No units are found in this place"));

		// With selling 0 the other party is labelled From, and a report date two hours before
		// date_time gives 2 hours ago.
		GameServer.answer("war/view_tradereport", "{\"date_time\":\"2024-05-01 14:00:00\",\"report\":{\"date\":\"2024-05-01 12:00:00\",\"info\":\"You bought 50 wood\",\"photo\":\"wood\",\"price\":\"2\",\"selling\":0,\"seller\":{\"username\":\"Lancelot\"}}}");
		Activity trade = start(LogsTradeReportActivity.class, intent);
		waitFor("the trade report", () -> texts(trade).contains("You bought 50 wood\nFrom: Lancelot\nUnit price: 2\n2 hours ago\n"));
	}
}
