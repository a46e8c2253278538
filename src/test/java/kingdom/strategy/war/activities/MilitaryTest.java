/*
 * Tests the military screen's armies and reinforcements tabs and a place's units page, together
 * with the requests each action sends. openArmies and openUnits chain from the panel, so each test
 * starts where it needs to. tabList waits for a tab's list to have rows and is also used by the
 * processes and reports tests.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;

public class MilitaryTest extends AppTest {

	/** The list that a tab of a tab screen shows, once its rows are laid out. */
	static ListView tabList(ActivityGroup screen, String tab) {
		// getActivity returns null for a tag with no activity, so the tab must already exist or
		// this line throws.
		ListView list = screen.getLocalActivityManager().getActivity(tab).findViewById(R.id.listView1);
		waitFor("the list of " + tab, () -> list.getChildCount() > 0);
		return list;
	}

	private static MilitaryArmiesTabActivity openArmies() {
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.military).performClick();
		MilitaryActivity military = startNext(panel, MilitaryActivity.class);
		MilitaryArmiesTabActivity armies = (MilitaryArmiesTabActivity) military.getLocalActivityManager().getActivity("armies");
		// Waits for the list field to be set and to show its one place row, Camelot.
		waitFor("the places", () -> armies.list != null && armies.list.getChildCount() == 1);
		return armies;
	}

	private static ViewArmyUnitsActivity openUnits(int row) {
		MilitaryArmiesTabActivity armies = openArmies();
		// row is the view id of the cell to tap inside the first place's row; ll_place_units opens
		// its military units.
		tap(armies, armies.list.getChildAt(0).findViewById(row));
		ViewArmyUnitsActivity units = startNext(armies, ViewArmyUnitsActivity.class);
		waitForCall("military/view_units");
		return units;
	}

	@Test
	public void theArmiesTabShowsThePlacesAndFoundsAColony() {
		MilitaryArmiesTabActivity armies = openArmies();
		String shown = texts(armies.getParent());
		assertTrue(shown, shown.contains("Military\nArmies\nReinforcements\nEstablish a colony\nEstablish your colony and gain more gold\nOwned places (1)\nCamelot\n120\n3"));

		GameServer.reset();
		armies.findViewById(R.id.create_colony).performClick();
		// Founding a colony sends place 77 and then reloads the armies overview.
		assertEquals("place/create_colony/77", waitForCall("place/create_colony").path);
		waitForCall("military/view_all");
		assertEquals("A colony was founded.", toast());
	}

	@Test
	public void theReinforcementsTabShowsTheArmiesOfOthers() {
		MilitaryActivity military = (MilitaryActivity) openArmies().getParent();
		military.getTabHost().setCurrentTab(1);
		// Tab index 1 is the reinforcements tab, registered under the tag reinforcements.
		MilitaryReinforcementsTabActivity reinforcements = (MilitaryReinforcementsTabActivity) military.getLocalActivityManager().getActivity("reinforcements");
		waitFor("the reinforcements", () -> reinforcements.list != null && reinforcements.list.getChildCount() == 1);
		assertTrue(texts(military), texts(military).contains("Avalon\n40"));
	}

	@Test
	public void anArmyShowsItsUnitsAndSendsReinforcementsBack() {
		ViewArmyUnitsActivity units = openUnits(R.id.ll_place_units);
		// Place 5, Camelot, opened through its units cell asks for the military units.
		assertEquals("military/view_units/military/5", GameServer.last("military/view_units").path);
		String shown = texts(units);
		assertTrue(shown, shown.contains("Camelot\nGold gain: 12\nHappiness: 80\nYour people are content.\nExport\n"
				+ "King Arthur (x100)\nHastati, Level 1\nx100\nLancelot (x40)\nSend army back\nVelites, Level 2\nx40"));

		GameServer.reset();
		// Child 1 of ll_content is Lancelot's reinforcing army; its button2 sends the army back.
		View sendBack = ((ViewGroup) units.findViewById(R.id.ll_content)).getChildAt(1).findViewById(R.id.button2);
		sendBack.performClick();
		GameServer.Call call = waitForCall("military/send_reinforcement_back");
		// The path carries place 5 followed by 2, and the request is confirmed with confirm_box 1.
		assertEquals("military/send_reinforcement_back/5/2", call.path);
		assertEquals("1", call.params.get("confirm_box"));
		waitForCall("military/view_units");
		assertEquals("The army was sent back.", toast());
	}

	@Test
	public void theExportButtonTransfersTheArmy() {
		ViewArmyUnitsActivity units = openUnits(R.id.ll_place_units);
		units.findViewById(R.id.button1).performClick();
		Intent export = nextStarted(units);
		assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
		assertEquals("military", export.getStringExtra(ViewArmyUnitsActivity.TYPE));
		assertEquals("export", PreferenceUtil.getOperationType(units));
		// Starts the recorded intent by hand; with its military type extra, the export screen asks
		// for the export sites of place 5.
		start(ExportActivity.class, export);
		assertEquals("place/export_sites/military/5", waitForCall("place/export_sites").path);
	}

	@Test
	public void whatThereIsNoneOfStaysHiddenAndTheSpiesOpenTheSpecialUnits() {
		// These answers give colonization 0, no reinforcements and an owner without units, to
		// check what stays hidden.
		GameServer.answer("military/view_all", "{\"colonization\":\"0\",\"place_units\":[{\"id\":\"5\",\"name\":\"Camelot\",\"owned\":\"120\",\"spies\":\"3\"}]}");
		GameServer.answer("military/view_reinforcements", "{\"place_units\":[]}");
		GameServer.answer("military/view_units", "{\"header\":\"Camelot\",\"owner_army_count\":1,\"exportable_site_count\":0,"
				+ "\"userunits\":[{\"owner\":1,\"username\":\"King Arthur\",\"user_id\":\"1\",\"total_count\":3,\"units\":[]}]}");
		MilitaryArmiesTabActivity armies = openArmies();
		// With colonization 0, the create colony block stays hidden.
		assertEquals(View.GONE, armies.findViewById(R.id.create_colony).getVisibility());
		MilitaryActivity military = (MilitaryActivity) armies.getParent();
		military.getTabHost().setCurrentTab(1);
		waitFor("no reinforcements", () -> texts(military).contains("There is no reinforcements"));

		military.getTabHost().setCurrentTab(0);
		// Tapping the spies cell instead of the units cell opens the special units of the same
		// place.
		tap(armies, armies.list.getChildAt(0).findViewById(R.id.wktv_spies));
		ViewArmyUnitsActivity units = startNext(armies, ViewArmyUnitsActivity.class);
		assertEquals("military/view_units/special/5", waitForCall("military/view_units").path);
		View owner = ((ViewGroup) units.findViewById(R.id.ll_content)).getChildAt(0);
		assertFalse(owner.findViewById(R.id.button2).hasOnClickListeners());
		// The owner's row offers no send back, and export is disabled when there is no exportable
		// site.
		assertFalse(units.findViewById(R.id.button1).isEnabled());
	}
}
