/*
 * Checks the kingdom info screen reached from the panel's resource bar and the screen that shows
 * one kingdom, both loaded from a fake game server whose answers a test may replace before or
 * between steps. openKingdomInfo and openKingdom enter the panel first. openKingdom stores the
 * kingdom's name in the preferences before starting the screen, because the screen's request path
 * ends in that name, then waits for its place rows. Most replaced answers are the stored JSON with
 * one text swapped, and calls counts exact request paths to show that a screen loaded again.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that the kingdom's list shows all its places. */
@Config(qualifiers = "h1200dp")
public class KingdomsTest extends AppTest {

	private static KingdomInfoActivity openKingdomInfo() {
		PanelActivity panel = enterPanel();
		// Tapping the resource bar opens the info screen, and the helper waits for its
		// get_kingdom_info request.
		KingdomInfoActivity info = open(panel, R.id.resource_bar, KingdomInfoActivity.class, "kingdom/get_kingdom_info");
		return info;
	}

	/** Opens the kingdom as the lists do: its name kept in the preferences, then the screen. */
	private static ViewKingdomActivity openKingdom() {
		PanelActivity panel = enterPanel();
		PreferenceUtil.setMapKingdomName(panel, "Lancelot");
		ViewKingdomActivity kingdom = start(ViewKingdomActivity.class, new Intent(panel, ViewKingdomActivity.class));
		// The null check covers the time before the screen has set its layout; tests that click a
		// place row need all three rows to exist first.
		waitFor("the places", () -> kingdom.findViewById(R.id.listView1) != null && ((ListView) kingdom.findViewById(R.id.listView1)).getChildCount() == 3);
		return kingdom;
	}

	private static long calls(String path) {
		// Counts only calls whose path equals the argument exactly, so a path with a suffix must
		// be given in full, as with kingdom/view_kingdom/Lancelot.
		return GameServer.calls().stream().filter(call -> call.path.equals(path)).count();
	}

	@Test
	public void theResourceBarOpensTheKingdomInfo() {
		KingdomInfoActivity info = openKingdomInfo();
		// With the stored answer no new age is available, so the button stays hidden.
		assertEquals(View.GONE, info.findViewById(R.id.btn_next_age_button).getVisibility());
		// A single contains check covers every section in turn: age, economy, population, storage
		// limits and the marshall.
		assertTrue(texts(info), texts(info).contains("Kingdom info\nReach 500 age points\nAGE\nStone Age\n120 / 500\nECONOMY\nFood: +90\n150\n60\nWood: 80\nGold: 70\n"
				+ "Kingdom center: 50\nColonies: 20\nAlliance: 0\nDiamond\nCities: 1\nPOPULATION\n40\n15\n10\n15\n12\n9\n3\n0\n0\n2\n2\n0\n0\n"
				+ "STORAGE LIMITS\nAge 1\nAge 2\nFood\nWood\nGold\n10K\n10K\n10K\n25K\n25K\n25K\n"
				+ "Conqueror\nWorld 3\nMarshall: Marshall info\nKill count: 1,500\n"));
	}

	@Test
	public void aNewAgeIsEnteredWithTheButtonAndTheInfoLoadedAgain() throws IOException {
		// The first answer offers a new age, so the button shows and the description stays hidden.
		GameServer.answer("kingdom/get_kingdom_info", answer("kingdom/get_kingdom_info.json", "\"new_age_available\": false", "\"new_age_available\": true, \"move_to_next_age_text\": \"Enter the Bronze Age\""));
		KingdomInfoActivity info = openKingdomInfo();
		assertEquals(View.GONE, info.findViewById(R.id.tv_next_age_description).getVisibility());
		// The answer is replaced before the click, so the reload that follows age_status returns
		// Bronze Age, which the wait below looks for.
		GameServer.answer("kingdom/get_kingdom_info", answer("kingdom/get_kingdom_info.json", "\"age_name\": \"Stone Age\"", "\"age_name\": \"Bronze Age\""));
		info.findViewById(R.id.btn_next_age_button).performClick();
		assertEquals("kingdom/age_status/1", waitForCall("kingdom/age_status").path);
		waitFor("the new age", () -> texts(info).contains("AGE\nBronze Age\n"));
		// Two info requests are made: the one on opening and the reload after entering the new
		// age.
		assertEquals(2, calls("kingdom/get_kingdom_info"));
	}

	@Test
	public void theLastAgeHasNoNextAgeAndAnAnswerWithoutGainsClosesTheInfo() throws IOException {
		// Setting the next age number equal to the age count and removing the next age's name
		// makes the screen show Last age, with a dash for the missing storage column.
		GameServer.answer("kingdom/get_kingdom_info", answer("kingdom/get_kingdom_info.json", "\"next_age_no\": \"2\", \"age_count\": 5", "\"next_age_no\": \"5\", \"age_count\": 5, \"age_name_next\": null").replace("\"age_name_next\": \"Bronze Age\",", ""));
		KingdomInfoActivity info = openKingdomInfo();
		assertTrue(texts(info), texts(info).contains("Kingdom info\nLast age\n"));
		assertTrue(texts(info), texts(info).contains("Age 1\n  -  \n"));

		// An answer holding only the age name lacks the data the screen needs, so a freshly
		// started info screen finishes itself with RESULT_CANCELED.
		GameServer.answer("kingdom/get_kingdom_info", "{\"age_name\": \"Stone Age\"}");
		KingdomInfoActivity empty = start(KingdomInfoActivity.class, new Intent(info, KingdomInfoActivity.class));
		waitFor("the screen to close", empty::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}

	@Test
	public void aKingdomShowsItsDataAndPlacesAndLeadsToItsAllianceItsPlacesAndAMessage() {
		ViewKingdomActivity kingdom = openKingdom();
		// The kingdom name kept in the preferences ends the request path.
		assertEquals("kingdom/view_kingdom/Lancelot", GameServer.last("kingdom/view_kingdom").path);
		assertTrue(texts(kingdom), texts(kingdom).contains("LANCELOT\nOwned places (2)\nBuild embassy\nSend PM\nKingdom info\nAge:\nAlliance:\nAge points:\nVictory/Total:\nKill count:\n"
				+ "Bronze Age\nRound Table\n1\n9,800\n14 / 17\n730\nConqueror\nWorld 3\nCamelot\nAvalon\n"));

		// A long press on the header copies the kingdom's name to the clipboard and shows a toast.
		kingdom.findViewById(R.id.headerText).performLongClick();
		assertEquals("Lancelot", ((ClipboardManager) kingdom.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("Copied", toast());
		tap(kingdom, kingdom.findViewById(R.id.ll_alliance));
		assertEquals("4", nextStarted(kingdom).getStringExtra(AllianceActivity.VIEWING_ALLIANCE_ID));
		ListView places = (ListView) kingdom.findViewById(R.id.listView1);
		// The third place row is clicked, and its coordinate goes to the started screen as an x_y
		// string extra.
		places.performItemClick(places.getChildAt(2), 2, 2);
		assertEquals("30_4", nextStarted(kingdom).getStringExtra("coordinate"));
		kingdom.findViewById(R.id.button2).performClick();
		Intent message = nextStarted(kingdom);
		assertEquals(ComposeMessageActivity.class.getName(), message.getComponent().getClassName());
		// The message screen gets the owner's id and name as two extras, joined here for one
		// check.
		assertEquals("7 Lancelot", message.getStringExtra("with_user_id") + " " + message.getStringExtra("with_user_name"));
	}

	@Test
	public void yourOwnKingdomHasNoEmbassyOrMessageAndAKingdomWithoutDataCloses() throws IOException {
		// With the owner flag set the kingdom is the player's own, so the embassy, message and
		// news buttons are all hidden.
		GameServer.answer("kingdom/view_kingdom", answer("kingdom/view_kingdom.json", "\"owner\": 0", "\"owner\": 1"));
		ViewKingdomActivity own = openKingdom();
		for (int button : new int[] { R.id.button1, R.id.button2, R.id.button3 }) {
			assertEquals(View.GONE, own.findViewById(button).getVisibility());
		}
		// An answer with only the name lacks the kingdom's data, so the newly started screen
		// finishes itself.
		GameServer.answer("kingdom/view_kingdom", "{\"kingdom_name\": \"Lancelot\"}");
		ViewKingdomActivity unknown = start(ViewKingdomActivity.class, new Intent(own, ViewKingdomActivity.class));
		waitFor("the kingdom without data to close", unknown::isFinishing);
	}

	@Test
	public void followingAKingdomBuildsAnEmbassyThatShowsItsNews() throws IOException {
		ViewKingdomActivity kingdom = openKingdom();
		// The answer is swapped after opening, so the reload after following reports the kingdom
		// as followed and shows the news button instead of the build button.
		GameServer.answer("kingdom/view_kingdom", answer("kingdom/view_kingdom.json", "\"followed\": 0", "\"followed\": 1"));
		kingdom.findViewById(R.id.button1).performClick();
		GameServer.Call call = waitForCall("follow/add_to_follow");
		// The path ends in the owner's id, 7, and the c parameter is 1.
		assertEquals("follow/add_to_follow/7 1", call.path + " " + call.params.get("c"));
		waitFor("the embassy", () -> kingdom.findViewById(R.id.button3).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, kingdom.findViewById(R.id.button1).getVisibility());
		assertTrue(texts(kingdom), texts(kingdom).contains("Embassy news\nSend PM\n"));
	}

	@Test
	public void removingTheEmbassyFromItsNewsStopsFollowingAndReloadsTheKingdom() throws IOException {
		// The kingdom is followed from the start, so its embassy news button is visible; the news
		// request is answered with an empty object.
		GameServer.answer("kingdom/view_kingdom", answer("kingdom/view_kingdom.json", "\"followed\": 0", "\"followed\": 1"));
		GameServer.answer("action/view_user_actions", "{}");
		ViewKingdomActivity kingdom = openKingdom();
		kingdom.findViewById(R.id.button3).performClick();
		// The started intent is kept before startNext so it can be handed back with the news
		// screen's result below.
		Intent newsIntent = shadowOf(kingdom).peekNextStartedActivityForResult().intent;
		UserNewsActivity news = startNext(kingdom, UserNewsActivity.class);
		// The news screen stores the followed owner's id as the embassy user and asks for that
		// owner's actions.
		assertEquals("7", PreferenceUtil.getEmbassyUserId(news));
		assertEquals("action/view_user_actions/7", waitForCall("action/view_user_actions").path);

		news.findViewById(R.id.button1).performClick();
		GameServer.Call call = waitForCall("follow/remove_from_follow");
		assertEquals("follow/remove_from_follow/7 1", call.path + " " + call.params.get("confirm_box"));
		assertTrue(news.isFinishing());
		// The news screen's result is handed to the kingdom by hand, which makes it load again;
		// the wait counts two requests for its exact path.
		shadowOf(kingdom).receiveResult(newsIntent, shadowOf(news).getResultCode(), null);
		waitFor("the kingdom again", () -> calls("kingdom/view_kingdom/Lancelot") == 2);
	}

	@Test
	public void anAllianceLeaderInvitesTheKingdomAndCancelsTheInvitation() throws IOException {
		// Making the visitor the leader of an alliance shows the invitation row on the kingdom.
		String leader = "\"visitor_leader\": \"true\", \"visitor_leader_alliance\": {\"name\": \"Orkney\"}";
		GameServer.answer("kingdom/view_kingdom", answer("kingdom/view_kingdom.json", "\"visitor_leader\": \"false\"", leader));
		GameServer.answer("alliance", "{\"success\": \"1\"}");
		ViewKingdomActivity kingdom = openKingdom();
		assertTrue(texts(kingdom), texts(kingdom).contains("Invitation\nInvite someone to your alliance\n"));

		// The swap adds an invited flag and invitation id 12, so after inviting, the reload offers
		// to cancel, and the cancel request carries that id.
		GameServer.answer("kingdom/view_kingdom", answer("kingdom/view_kingdom.json", "\"visitor_leader\": \"false\", \"invited\": \"0\"", leader + ", \"invited\": \"1\", \"invitation_id\": \"12\""));
		tap(kingdom, kingdom.findViewById(R.id.invitation_layout));
		assertEquals("alliance/invite_someone/7", waitForCall("alliance/invite_someone").path);
		waitFor("the invitation", () -> texts(kingdom).contains("Invitation\nCancel the invitation?\n"));
		tap(kingdom, kingdom.findViewById(R.id.invitation_layout));
		assertEquals("alliance/cancel_invitation/12", waitForCall("alliance/cancel_invitation").path);
	}
}
