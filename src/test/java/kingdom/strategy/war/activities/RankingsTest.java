/*
 * Tests the leaderboard: the kings and alliances tabs of the current world and the conquerors list
 * of past worlds, whose rankings come from that world's own server. The tab helper switches tabs
 * by tag and waits for an exact row count, so each call also checks how many rows the answer
 * yields. Old-world tests check the host of each request and that rows there open nothing.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that the lists show all their rows. */
@Config(qualifiers = "h900dp")
public class RankingsTest extends AppTest {

	private static LeaderboardActivity openLeaderboard() {
		PanelActivity panel = enterPanel();
		panel.findViewById(R.id.leaderboard).performClick();
		// Tapping the panel's leaderboard button opens the leaderboard screen, returned once it
		// has started.
		return startNext(panel, LeaderboardActivity.class);
	}

	/** The tab's activity once its list shows the rows of its answer. */
	private static <T extends BaseActivity> T tab(BaseTabActivity board, String tag, int rows) {
		board.getTabHost().setCurrentTabByTag(tag);
		@SuppressWarnings("unchecked")
		T tab = (T) board.getLocalActivityManager().getActivity(tag);
		waitFor(tag, () -> tab.list != null && tab.list.getChildCount() == rows);
		return tab;
	}

	private static void click(ListView list, int row) {
		// The row is passed as both the position and the id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void theKingsTabRanksTheKingsAndAKingOpensHisKingdom() {
		LeaderboardActivity board = openLeaderboard();
		LeaderboardKingsTabActivity kings = tab(board, "kings", 2);
		assertEquals("leaderboard/get_player_rankings/0/1", GameServer.last("leaderboard/get_player_rankings").path);
		// The player's own entry, ranked 2, shows again after the rows with -- in place of an
		// alliance.
		assertTrue(texts(board), texts(board).contains("Kings\nAlliances\n2.\nKing Arthur\n1,200\nLancelot\nRound Table\n9,800\n2.\nKing Arthur\n--\n1,200"));

		click(kings.list, 0);
		ViewKingdomActivity kingdom = startNext(kings, ViewKingdomActivity.class);
		// Clicking a king stores his name in the preferences that the kingdom page reads back
		// here.
		assertEquals("Lancelot", PreferenceUtil.getKingdomName(kingdom));
		assertEquals("kingdom/view_kingdom/Lancelot", waitForCall("kingdom/view_kingdom").path);
	}

	@Test
	public void theAlliancesTabRanksTheAlliancesAndAnAllianceOpensItsPage() {
		LeaderboardActivity board = openLeaderboard();
		LeaderboardAlliancesTabActivity alliances = tab(board, "alliances", 1);
		assertEquals("leaderboard/get_alliance_rankings/0/1", GameServer.last("leaderboard/get_alliance_rankings").path);
		assertTrue(texts(board), texts(board).contains("Not in an alliance!\n1.\nRound Table\nMembers: 12/30\n54,000"));

		click(alliances.list, 0);
		// Clicking an alliance passes its id, 4, in VIEWING_ALLIANCE_ID.
		assertEquals("4", nextStarted(alliances).getStringExtra(AllianceActivity.VIEWING_ALLIANCE_ID));
	}

	@Test
	public void theConquerorsListTheWonWorldsAndAnArchivedWorldShowsItsRankingsFromItsOwnServer() throws IOException {
		LeaderboardActivity board = openLeaderboard();
		ViewGroup header = (ViewGroup) board.findViewById(R.id.headerhome).getParent();
		// The header's last child opens the conquerors list.
		tap(board, header.getChildAt(header.getChildCount() - 1));
		LeaderboardConquerorsActivity conquerors = startNext(board, LeaderboardConquerorsActivity.class);
		waitForCall("home/game_archive");
		waitFor("the worlds", () -> conquerors.list != null && conquerors.list.getChildCount() == 2);
		assertTrue(texts(conquerors), texts(conquerors).contains("World 1 - Round Table\nLancelot\nGawain\nPercival\nWorld 2 - Orkney\nMordred\n"));

		click(conquerors.list, 1);
		// Row 1, World 2, opens nothing.
		assertNull(nextStarted(conquerors));
		// an old world's server knows no session: its answers carry no user, and its tabs stay
		GameServer.answer("leaderboard/get_player_rankings", answer("leaderboard/get_player_rankings.json", "\"my_index\"", "\"logged_user_id\": null, \"my_index\""));
		click(conquerors.list, 0);
		LeaderboardOldWorldActivity old = startNext(conquerors, LeaderboardOldWorldActivity.class);
		assertTrue(texts(old), texts(old).startsWith("Leaderboard: World 1\nKings\nAlliances\nKill count\n"));

		LeaderboardKingsTabActivity kings = tab(old, "Kings", 2);
		GameServer.Call call = GameServer.last("leaderboard/get_player_rankings");
		// Requests for World 1 go to its own host, and their path ends in /0, without the /1 that
		// the current world's request carries.
		assertEquals("world1.gameserver.example/leaderboard/get_player_rankings/0", call.host + "/" + call.path);
		assertTrue(texts(old), texts(old).contains("Kill count\nLancelot\nRound Table\n9,800\n"));
		click(kings.list, 0);
		// A king of an old world opens no kingdom page.
		assertNull(nextStarted(kings));

		tab(old, "Alliances", 1);
		call = GameServer.last("leaderboard/get_alliance_rankings");
		assertEquals("world1.gameserver.example/leaderboard/get_alliance_rankings/0", call.host + "/" + call.path);
		// Without a logged-in user, the own-alliance line is not shown.
		assertFalse(texts(old), texts(old).contains("Not in an alliance"));

		tab(old, "Kill Count", 1);
		assertEquals("world1.gameserver.example", GameServer.last("leaderboard/get_kill_count_rankings").host);
		assertTrue(texts(old), texts(old).contains("1.\nMordred\nOrkney\n730"));
	}
}
