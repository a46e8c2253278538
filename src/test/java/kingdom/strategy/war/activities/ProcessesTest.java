/*
 * Tests the processes screen, which lists ongoing military and trade mobilizations in two tabs
 * with countdowns, and the detail page of one mobilization. The countdown checks read the first
 * row's time twice and wait until the second reading sorts lower. A finished countdown reloads the
 * list, and a detail page offers cancelling only for an outgoing army.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkTextView;

import org.junit.Test;

public class ProcessesTest extends AppTest {

	private static ProcessesActivity openProcesses() {
		PanelActivity panel = enterPanel();
		ProcessesActivity processes = open(panel, R.id.process, ProcessesActivity.class, "mobilizing/view_all");
		return processes;
	}

	private static String timeLeft(ListView list) {
		// Gives the first row's remaining time. Fixed-width HH:MM:SS strings compare as text in
		// the same order as the times, so 01:01:08 sorts before 01:01:09.
		return ((WkTextView) list.getChildAt(0).findViewById(R.id.wktv_process_time_left)).getText().toString();
	}

	@Test
	public void theProcessesShowTheMobilizationsWithTheirCountdownsTicking() {
		ProcessesActivity processes = openProcesses();
		ListView military = MilitaryTest.tabList(processes, "military");
		// The seconds are matched by any two digits, since ticks may pass before the check.
		assertTrue(texts(processes), texts(processes).matches("(?s)Processes\nMilitary\nTrade\nYour army marches on Avalon\n01:01:[0-9]{2}\n"
				+ "The army of Mordred approaches\nLess than a minute left\n.*"));
		// Badge 0 counts the 2 military processes and badge 1 the 1 trade process.
		assertEquals("2", processes.badges.get(0).getText().toString());
		assertEquals("1", processes.badges.get(1).getText().toString());
		String before = timeLeft(military);
		waitFor("a tick", () -> timeLeft(military).compareTo(before) < 0);

		processes.getTabHost().setCurrentTab(1);
		ListView trade = MilitaryTest.tabList(processes, "trade");
		// Seconds from 00 to 05 allow a few ticks after the list appears.
		assertTrue(texts(processes), texts(processes).matches("(?s).*\nTrade carts go to Avalon\n00:01:0[0-5]\n.*"));
		String tradeBefore = timeLeft(trade);
		waitFor("a tick", () -> timeLeft(trade).compareTo(tradeBefore) < 0);
	}

	@Test
	public void aMobilizationShowsItsUnitsAndIsCancelled() {
		ProcessesActivity processes = openProcesses();
		ListView list = MilitaryTest.tabList(processes, "military");
		list.performItemClick(list.getChildAt(0), 0, 0);
		ProcessesMilitaryDetailsActivity details = startNext(processes, ProcessesMilitaryDetailsActivity.class);
		// Row 0, the army marching on Avalon, has id 31, which the details request carries.
		assertEquals("mobilizing/view_mobilizing/31", waitForCall("mobilizing/view_mobilizing").path);
		assertTrue(texts(details), texts(details).contains("Cancel\nYour army marches on Avalon\nIt arrives in an hour.\nUnits (100)\nHastati\nx100"));

		GameServer.reset();
		// button1 cancels mobilization 31, and the details are loaded again afterwards.
		details.findViewById(R.id.button1).performClick();
		assertEquals("mobilizing/cancel_mobilization/31", waitForCall("mobilizing/cancel_mobilization").path);
		waitForCall("mobilizing/view_mobilizing");
		assertEquals("The mobilization was cancelled.", toast());
	}

	@Test
	public void aForeignArmyOpensItsKingdomAndAReturningOneCannotBeCancelled() {
		// A transfer with purpose return is a returning army, whose cancel button must stay
		// disabled.
		GameServer.answer("mobilizing/view_mobilizing", "{\"army\":{\"info_nolink\":\"Your army returns\"},\"transfer\":{\"purpose\":\"return\"},\"unit_count\":0,\"units\":[]}");
		ProcessesActivity processes = openProcesses();
		ListView list = MilitaryTest.tabList(processes, "military");
		// Row 1 is Mordred's foreign army; clicking it starts ViewKingdomActivity with kingdomName
		// instead of the details.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent kingdom = nextStarted(processes);
		assertEquals(ViewKingdomActivity.class.getName(), kingdom.getComponent().getClassName());
		assertEquals("Mordred", kingdom.getStringExtra("kingdomName"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ProcessesMilitaryDetailsActivity details = startNext(processes, ProcessesMilitaryDetailsActivity.class);
		waitForCall("mobilizing/view_mobilizing");
		assertFalse(details.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void aFinishedCountdownLoadsTheProcessesAgainAndNoneLeftIsSaid() {
		// A single mobilization with time_left 0 ends its countdown at once, which triggers a new
		// view_all request.
		GameServer.answer("mobilizing/view_all", "{\"counts\":[0,1,0],\"military_mobilizations\":[{\"id\":\"31\",\"info\":{\"photo\":\"war\",\"info_nolink\":\"Your army arrives\",\"time_left\":0,\"type_foreign\":0}}],\"trade_mobilizations\":[]}");
		ProcessesActivity processes = openProcesses();
		MilitaryTest.tabList(processes, "military");
		// Reset and the empty answer must be in place before that reload, which is awaited next.
		GameServer.reset();
		GameServer.answer("mobilizing/view_all", "{\"counts\":[0,0,0],\"military_mobilizations\":[],\"trade_mobilizations\":[]}");
		waitForCall("mobilizing/view_all");
		assertFalse(texts(processes), texts(processes).contains("Your army arrives"));

		processes.getTabHost().setCurrentTab(1);
		// The empty answer also left the trade tab with no process to list.
		waitFor("the empty trade tab", () -> texts(processes).contains("There is no ongoing process"));
	}
}
