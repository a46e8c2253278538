/*
 * Tests the campaign, the challenge of the world, the alliance pages and the armageddon screens
 * against canned server answers. Most setups splice extra keys into the stored panel answer ahead
 * of its "username" key, so each screen finds the panel data it reads. openWithPanel enters the
 * panel and then starts the screen directly, waiting for that screen's own panel request.
 * Countdowns are matched with a trailing "5." in the regexes because a few seconds pass between
 * the answer and the check.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tall screen, so that the lists show all their rows. */
@Config(qualifiers = "h900dp")
public class WorldEventsTest extends AppTest {

	/**
	 * The %d is the time left in seconds. The trailing comma lets the text go in front of
	 * "username". A value of 7200 shows as 01:59:5x once the clock has ticked.
	 */
	private static final String CHALLENGE = "\"challenges\": [{\"id\": \"1\", \"allianceName\": \"Orkney\", \"roadName\": \"Silk road\", \"cities\": [\"Tyre\", \"Sidon\"], \"timeLeft\": %d}],";

	/** The panel's answer with more data. */
	private static String panel(String more) throws IOException {
		// The more text must be empty or end with a comma, or the spliced JSON would not parse.
		return answer("panel/index.json", "\"username\"", more + "\"username\"");
	}

	private static CampaignActivity openCampaign() throws IOException {
		// isReady 1 with no remaining time lets the campaign button open the screen. The test at
		// 189 shows that isReady 0 starts nothing.
		GameServer.answer("panel/index", panel("\"campaign\": {\"isReady\": 1, \"remainingTime\": 0}, "));
		PanelActivity panel = enterPanel();
		CampaignActivity campaign = open(panel, R.id.imageButtonCampaign, CampaignActivity.class, "campaign/current_campaign");
		return campaign;
	}

	private static <T extends BaseActivity> T openWithPanel(String panelChange, Class<T> screen) throws IOException {
		GameServer.answer("panel/index", panel(panelChange));
		PanelActivity panel = enterPanel();
		// The reset drops the panel's recorded calls and its answer too, so the answer is set
		// again and waitForCall then matches the screen's own panel/index request, not the one
		// made when entering the panel.
		GameServer.reset();
		GameServer.answer("panel/index", panel(panelChange));
		T activity = start(screen, new Intent(panel, screen));
		waitForCall("panel/index");
		return activity;
	}

	@Test
	public void theCampaignShowsTheBanditsAndItsAttackOpensTheirPlaceOnTheMap() throws IOException {
		CampaignActivity campaign = openCampaign();
		assertEquals(View.GONE, campaign.findViewById(R.id.image3).getVisibility());
		// The units and the countdown come from the stored campaign/current_campaign answer, since
		// no override replaces it here.
		assertTrue(texts(campaign), texts(campaign).matches("(?s)Campaign\n.*\n20 swordsman\n10 archer\n00:59:5.\nBandits camp near your kingdom.\nAttack\n.*"));

		campaign.findViewById(R.id.campaignButton).performClick();
		// The attack leaves the bandits' coordinates in the static map_coord, and the map then
		// requests map/view/14/9.
		assertEquals("14_9", WkApplication.map_coord);
		startNext(campaign, MapActivity2.class);
		assertEquals("map/view/14/9", waitForCall("map/view").path);
	}

	@Test
	public void aCampaignNotReadyDoesNotOpenAndOneWithoutBanditsOrBackFromTheMapCloses() throws IOException {
		GameServer.answer("panel/index", panel("\"campaign\": {\"isReady\": 0, \"remainingTime\": 60}, "));
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.imageButtonCampaign).performClick();
		assertNull(nextStarted(panel));

		// An answer with no soldiers makes the campaign screen close itself.
		GameServer.answer("campaign/current_campaign", "{\"soldiers\": []}");
		CampaignActivity empty = start(CampaignActivity.class, new Intent(panel, CampaignActivity.class));
		waitFor("the empty campaign to close", empty::isFinishing);

		// After the reset, current_campaign is answered from the stored file again, so the screen
		// stays open until the attack.
		GameServer.reset();
		ActivityController<CampaignActivity> controller = Robolectric.buildActivity(CampaignActivity.class, new Intent(panel, CampaignActivity.class)).setup();
		CampaignActivity campaign = controller.get();
		waitForCall("campaign/current_campaign");
		campaign.findViewById(R.id.campaignButton).performClick();
		// The pause-to-resume cycle stands for coming back from the map after the attack, which
		// closes the campaign with RESULT_OK.
		controller.pause().stop().restart().start().resume();
		assertTrue(campaign.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(campaign).getResultCode());
	}

	@Test
	public void theChallengeButtonShowsWhoChallengedTheWorld() throws IOException {
		GameServer.answer("panel/index", panel(String.format(CHALLENGE, 7200)));
		PanelActivity panel = enterPanel();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.imageButton4).getVisibility());
		panel.findViewById(R.id.imageButton4).performClick();
		ViewChallengeWorldActivity challenge = startNext(panel, ViewChallengeWorldActivity.class);
		// list stays null until the challenge loads, so the wait checks it before counting its
		// single row.
		waitFor("the challenge", () -> challenge.list != null && challenge.list.getChildCount() == 1);
		// The cities are joined with a comma and two spaces.
		assertTrue(texts(challenge), texts(challenge).matches("(?s)Challenge the world!\nOrkney challenged the world! This world will finish in!\n01:59:5.\n"
				+ "Conquer a city from Silk road to prevent their victory\nSilk road:\nTyre,  Sidon\n.*"));
	}

	@Test
	public void aChallengeOrArmageddonWhoseTimeRanOutAndScreensWithoutTheirPanelDataClose() throws IOException {
		// A timeLeft of 0, a missing challenge key and an armageddon whose timeLeft is changed to
		// 0 each make their screen close.
		ViewChallengeWorldActivity over = openWithPanel(String.format(CHALLENGE, 0), ViewChallengeWorldActivity.class);
		waitFor("the finished challenge to close", over::isFinishing);
		ViewChallengeWorldActivity none = openWithPanel("", ViewChallengeWorldActivity.class);
		waitFor("the screen without a challenge to close", none::isFinishing);
		ArmageddonActivity armageddon = openWithPanel("", ArmageddonActivity.class);
		waitFor("the screen without an armageddon to close", armageddon::isFinishing);
		ArmageddonActivity ended = openWithPanel(ARMAGEDDON.replace("86400", "0"), ArmageddonActivity.class);
		waitFor("the ended armageddon to close", ended::isFinishing);
	}

	private static AllianceActivity openAlliance() throws IOException {
		// Moves the player into alliance 4, the id that the alliance answer and the path at 240
		// use.
		GameServer.answer("panel/index", answer("panel/index.json", "\"alliance_id\": \"7\"", "\"alliance_id\": \"4\""));
		GameServer.answer("alliance/view_alliance", "{\"alliance\": {\"id\": \"4\", \"name\": \"Round Table\", \"score\": \"54000\"}, \"alliance_rank\": 1, \"member_count\": 12, \"alliance_limit\": 30,"
				+ " \"alliance_member\": 1, \"alliance_leader\": 1, \"requests_count\": 0, \"invitations_count\": 0, \"challengeGold\": \"500000\", \"challengeWar\": \"Hold a trade road\","
				+ " \"owned_cities\": {\"silk road\": [\"Tyre\"]}, \"traderoad_cities\": {\"silk road\": [\"Tyre\", \"Sidon\"]}}");
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.alliance).performClick();
		AllianceActivity alliance = startNext(panel, AllianceActivity.class);
		assertEquals("alliance/view_alliance/4", waitForCall("alliance/view_alliance").path);
		return alliance;
	}

	@Test
	public void theAlliancePageLeadsToTheChallengeOfTheWorld() throws IOException {
		GameServer.answer("alliance/challenge", "{\"flash\": \"Round Table challenged the world\"}");
		AllianceActivity alliance = openAlliance();
		alliance.findViewById(R.id.challenge_the_world_layout).performClick();
		ChallengeWorldActivity challenge = startNext(alliance, ChallengeWorldActivity.class);
		// challengeGold "500000" shows with a thousands separator, and the cities are joined with
		// ", " on this screen.
		assertTrue(texts(challenge), texts(challenge).contains("500,000\nHold a trade road\nTap Challenge the world to start the countdown. You need to protect your trade road for 72 hours. If you keep your trade road for 72 hours after challenging the world, you win, the game ends and the server closes\nOnly alliance leaders can challenge world\nOwned places\n- Silk road\nTyre, Sidon\n"));
		challenge.findViewById(R.id.button3).performClick();
		// The challenge asks for confirmation in a dialog before any request is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameServer.Call call = waitForCall("alliance/challenge");
		// Path and both parameters are joined into one string, so a mismatch shows all three.
		assertEquals("alliance/challenge 1 1", call.path + " " + call.params.get("confirm_box") + " " + call.params.get("now"));
		assertTrue(challenge.isFinishing());
		// The flash text of the answer comes back as a toast.
		assertEquals("Round Table challenged the world", toast());
	}

	@Test
	public void theCitiesAndTradeRoadsOfTheLoadedAllianceShowThroughTheirManifestEntries() throws IOException {
		AllianceActivity alliance = openAlliance();
		// These screens are started without an answer of their own. They list what openAlliance's
		// answer held: owned_cities gives only Tyre, while traderoad_cities gives both cities.
		ViewOwnedCitiesActivity owned = start(ViewOwnedCitiesActivity.class, new Intent(alliance, ViewOwnedCitiesActivity.class));
		assertTrue(texts(owned), texts(owned).startsWith("Cities owned\nSilk road\nTyre\n"));
		ViewTradeRoadsActivity roads = start(ViewTradeRoadsActivity.class, new Intent(alliance, ViewTradeRoadsActivity.class));
		assertTrue(texts(roads), texts(roads).startsWith("Trade roads\nSilk road\nTyre\nSidon\n"));
	}

	/**
	 * timeLeft 86400 shows as 23:59:5x. The alliances keep their answer order in the ranking, and
	 * agePoint strings gain thousands separators. The trailing comma is for splicing before
	 * "username".
	 */
	private static final String ARMAGEDDON = "\"armageddon\": {\"timeLeft\": 86400, \"alliances\": [{\"allianceId\": \"4\", \"allianceName\": \"Round Table\", \"cityCount\": \"3\", \"agePoint\": \"54000\"},"
			+ " {\"allianceId\": \"5\", \"allianceName\": \"Orkney\", \"cityCount\": \"1\", \"agePoint\": \"21000\"}]}, ";

	@Test
	public void theArmageddonRanksTheAlliancesUntilTheWorldEnds() throws IOException {
		ArmageddonActivity armageddon = openWithPanel(ARMAGEDDON, ArmageddonActivity.class);
		ListView alliances = (ListView) armageddon.findViewById(R.id.listView1);
		waitFor("the alliances", () -> alliances.getChildCount() == 2);
		assertTrue(texts(armageddon), texts(armageddon).matches("(?s)Armageddon is coming!\nWhen the armageddon comes, the world ends and the kingdom with the most points wins\n23:59:5.\n"
				+ "1. Round Table\nCity: 3\nAge points: 54,000\n2. Orkney\nCity: 1\nAge points: 21,000\n.*"));
		// A click on the second row, position 1, opens Orkney's alliance with id "5".
		alliances.performItemClick(alliances.getChildAt(1), 1, 1);
		assertEquals("5", nextStarted(armageddon).getStringExtra(AllianceActivity.VIEWING_ALLIANCE_ID));
	}

	@Test
	public void beforeTheArmageddonItsSignsAreCountedAndTheBringerOpensHisKingdom() throws IOException {
		ArmageddonActivity armageddon = openWithPanel("\"armageddonSigns\": {\"dayOfWorld\": 40, \"dayOfWorldLimit\": 60, \"dailyDeads\": 1200, \"dailyDeadsLimit\": 1000, \"totalWars\": 300,"
				+ " \"totalWarsLimit\": 500, \"usersKillLimit\": 5000, \"usersKill\": [{\"userId\": \"9\", \"username\": \"Mordred\", \"killCount\": 730}]}, ", ArmageddonActivity.class);
		// The signs load after the screen starts, so the test waits for the bringer's name before
		// reading the texts.
		waitFor("the signs", () -> texts(armageddon).contains("Mordred"));
		// A count above its limit, such as 1,200 against 1,000 daily deads, is shown as is with no
		// cap.
		assertTrue(texts(armageddon), texts(armageddon).startsWith("Armageddon\nSigns of the armageddon\n1. Daily deads\n1,200 / 1,000\n2. Total wars\n300 / 500\n"
				+ "3. Bringer of armageddon\n730 / 5,000 - \nMordred\nThe alliance that brought the armageddon\n4. World life time\n40 / 60\n"));
		// A click on the bringer stores his name as the kingdom to view and then opens
		// ViewKingdomActivity.
		armageddon.findViewById(R.id.textView13).performClick();
		assertEquals(ViewKingdomActivity.class.getName(), nextStarted(armageddon).getComponent().getClassName());
		assertEquals("Mordred", PreferenceUtil.getKingdomName(armageddon));
	}
}
