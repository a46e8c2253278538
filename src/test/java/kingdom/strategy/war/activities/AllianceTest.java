/*
 * Runs the alliance, forum and embassy screens end to end against the game server stub. Each test
 * sets any special answers on GameServer first, enters the panel and opens screens through the
 * app's own views. It then waits for the requests on given paths and checks their parameters, the
 * texts shown, the stored preferences and the screen results. The helpers build on one another:
 * panel feeds enterPanelInAlliance, which feeds openAlliance, then openPart, then tapInList. The
 * alliance id in the panel answer decides whether the alliance page or the intro is shown.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AllianceTest extends AppTest {

	/** The default kingdom panel with the king in this alliance (none for null), and these fields added. */
	private static String panel(String id, String fields) throws Exception {
		// Replaces the "alliance_id": "7" of the default answer, and answer asserts that this text
		// is present. The fields are appended right after it inside the same object, so they must
		// start with a comma. For example, panel(null, "") gives "alliance_id": null.
		return answer("panel/index.json", "\"alliance_id\": \"7\"", "\"alliance_id\": " + (id == null ? "null" : "\"" + id + "\"") + fields);
	}

	/** Enters the panel of a king in this alliance (none for null). */
	private static PanelActivity enterPanelInAlliance(String id) throws Exception {
		// The answer must be set before enterPanel, whose panel/index request reads it.
		GameServer.answer("panel/index", panel(id, ""));
		return enterPanel();
	}

	/** Opens the alliance page from the panel's menu. */
	private static AllianceActivity openAlliance(String id) throws Exception {
		PanelActivity panel = enterPanelInAlliance(id);
		panel.findViewById(R.id.alliance).performClick();
		AllianceActivity alliance = startNext(panel, AllianceActivity.class);
		// A king without an alliance is sent to the intro, one with an alliance to the page of
		// that alliance.
		waitForCall(id == null ? "alliance/intro" : "alliance/view_alliance");
		return alliance;
	}

	/** Opens a part of the king's alliance page (alliance 7) and waits for its answer. */
	private static <T extends Activity> T openPart(int view, Class<T> screen, String answer) throws Exception {
		AllianceActivity alliance = openAlliance("7");
		tap(alliance, alliance.findViewById(view));
		T part = startNext(alliance, screen);
		waitForCall(answer);
		return part;
	}

	/** Opens a list of the alliance page, finds the shown row in it, taps a button of its first row and waits for the action and the list again. */
	private static <T extends Activity> T tapInList(int view, Class<T> screen, String answer, String shown, int button, String action) throws Exception {
		T part = openPart(view, screen, answer);
		ListView list = part.findViewById(R.id.listView1);
		assertTrue(rows(part, list), texts(part).contains(shown));
		list.getChildAt(0).findViewById(button).performClick();
		waitForCall(action);
		// An action's answer reloads the list, so the list path must be called twice: once on
		// opening and once after the action.
		waitForCalls(answer, 2);
		return part;
	}

	/** Waits until the app has sent this many requests to the path (an action's answer refreshes the page). */
	private static GameServer.Call waitForCalls(String pathPrefix, int count) {
		// Counts every recorded call whose path starts with the prefix. The final waitForCall then
		// lets the latest answer be handled before the test goes on.
		waitFor(count + " x " + pathPrefix, () -> GameServer.calls().stream().filter(c -> c.path.startsWith(pathPrefix)).count() >= count);
		return waitForCall(pathPrefix);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the rows of the list, then gives the texts of its screen. */
	private static String rows(Activity activity, ListView list) {
		// Rows appear only after the answer has been handled on the main looper, so texts taken
		// earlier could miss them.
		waitFor("the rows", () -> list.getChildCount() > 0);
		return texts(activity);
	}

	@Test
	public void theAlliancePageShowsTheKingsAlliance() throws Exception {
		AllianceActivity alliance = openAlliance("7");
		// The page's request carries the alliance id at the end of its path.
		assertEquals("alliance/view_alliance/7", GameServer.last("alliance/view_alliance").path);
		String shown = texts(alliance);
		assertTrue(shown, shown.contains("Round Table"));
		assertTrue(shown, shown.contains("12,500\n3\nMembers:\n4/20\nKnights of the realm"));
		assertTrue(shown, shown.contains("Forum (2)\nRequests (1)\nInvitations (1)\nSuggested members (2)\nNewbies (1)"));
	}

	@Test
	public void quittingAsksThenLeavesTheAllianceAndShowsTheIntro() throws Exception {
		AllianceActivity alliance = openAlliance("7");
		// Quitting first asks for confirmation; the request is sent only after the positive
		// button.
		alliance.findViewById(R.id.wkb_quit_alliance).performClick();
		confirm();
		assertEquals("1", waitForCall("alliance/quit_alliance/7").params.get("confirm_box"));
		waitForCall("alliance/intro");
		// After quitting, the stored alliance id is cleared and the same screen reloads as the
		// intro.
		assertNull(PreferenceUtil.getAllianceId(alliance));
		assertTrue(texts(alliance).contains("Create alliance"));
	}

	@Test
	public void anInvitationOnTheIntroOpensTheAllianceWhereItIsAccepted() throws Exception {
		AllianceActivity intro = openAlliance(null);
		ListView invitations = intro.findViewById(R.id.lv_invitations);
		assertTrue(rows(intro, invitations).contains("Knights of Avalon"));
		// Tapping the first invitation opens alliance 9 in a new AllianceActivity.
		invitations.performItemClick(invitations.getChildAt(0), 0, 0);
		AllianceActivity foreign = startNext(intro, AllianceActivity.class);
		waitForCall("alliance/view_alliance/9");
		String shown = texts(foreign);
		assertTrue(shown, shown.contains("Knights of Avalon"));
		assertTrue(shown, shown.contains("Reject\nAccept"));
		assertTrue(shown, shown.contains("- Iron road\nIronforge, Stonehold"));

		// button3 accepts: invitation 5 is sent with 1. On success the king joins alliance 9 and
		// the screen closes with RESULT_OK.
		foreign.findViewById(R.id.button3).performClick();
		waitForCall("alliance/evaluate_invitation/5/1");
		assertEquals("9", PreferenceUtil.getAllianceId(foreign));
		assertTrue(foreign.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(foreign).getResultCode());
	}

	@Test
	public void aRejectedOrFailedInvitationLeavesTheKingWithoutAlliance() throws Exception {
		AllianceActivity intro = openAlliance(null);
		ListView invitations = intro.findViewById(R.id.lv_invitations);
		rows(intro, invitations);
		invitations.performItemClick(invitations.getChildAt(0), 0, 0);
		AllianceActivity foreign = startNext(intro, AllianceActivity.class);
		waitForCall("alliance/view_alliance/9");

		// A success of "0" leaves the king without an alliance: the page reloads and stays open.
		GameServer.answer("alliance/evaluate_invitation", "{\"success\":\"0\"}");
		foreign.findViewById(R.id.button3).performClick();
		waitForCall("alliance/evaluate_invitation/5/1");
		waitForCalls("alliance/view_alliance/9", 2);
		assertNull(PreferenceUtil.getAllianceId(foreign));
		assertFalse(foreign.isFinishing());

		// button2 rejects with 0, which closes the screen and stores no alliance.
		foreign.findViewById(R.id.button2).performClick();
		waitForCall("alliance/evaluate_invitation/5/0");
		assertNull(PreferenceUtil.getAllianceId(foreign));
		assertTrue(foreign.isFinishing());
	}

	@Test
	public void aRequestToJoinAnotherAllianceIsSentThenCancelled() throws Exception {
		enterPanelInAlliance(null);
		// as the alliance ranking opens an alliance
		AllianceActivity foreign = start(AllianceActivity.class, new Intent().putExtra(AllianceActivity.VIEWING_ALLIANCE_ID, "9"));
		waitForCall("alliance/view_alliance/9");
		assertTrue(texts(foreign).contains("Send join request"));
		// The reload after sending returns request_already_sent 1, so the page switches to its
		// cancel button; cancelling triggers a third load.
		GameServer.answer("alliance/view_alliance/9", answer("alliance/view_alliance/9.json", "\"request_already_sent\":0", "\"request_already_sent\":1"));
		foreign.findViewById(R.id.button1).performClick();
		waitForCall("alliance/send_request/9");
		waitForCalls("alliance/view_alliance/9", 2);
		assertTrue(texts(foreign).contains("Cancel request"));
		foreign.findViewById(R.id.button4).performClick();
		waitForCall("alliance/cancel_request/9");
		waitForCalls("alliance/view_alliance/9", 3);
	}

	@Test
	public void aNewAllianceIsCreatedAndBecomesTheKings() throws Exception {
		AllianceActivity intro = openAlliance(null);
		intro.findViewById(R.id.button1).performClick();
		CreateNewAllianceActivity create = startNext(intro, CreateNewAllianceActivity.class);
		((EditText) create.findViewById(R.id.editText1)).setText("Round Table");
		// Any panel/index sent after the creation reports alliance 7, the id the test then expects
		// to be stored.
		GameServer.answer("panel/index", panel("7", ""));
		create.findViewById(R.id.button1).performClick();
		assertEquals("Round Table", waitForCall("alliance/new_alliance").params.get("alliance_name"));
		waitFor("the panel", () -> create.isFinishing());
		assertEquals("7", PreferenceUtil.getAllianceId(create));
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
	}

	@Test
	public void anEmptyAllianceNameIsSentAndTheServersRefusalShown() throws Exception {
		AllianceActivity intro = openAlliance(null);
		intro.findViewById(R.id.button1).performClick();
		CreateNewAllianceActivity create = startNext(intro, CreateNewAllianceActivity.class);
		// An empty name is still sent, as "". The refusal's flash message is shown as a toast, the
		// screen still closes and no alliance is stored.
		GameServer.answer("alliance/new_alliance", "{\"success\":\"0\",\"flash\":\"The name must have 3 to 20 letters\"}");
		create.findViewById(R.id.button1).performClick();
		assertEquals("", waitForCall("alliance/new_alliance").params.get("alliance_name"));
		waitFor("the panel", () -> create.isFinishing());
		assertEquals("The name must have 3 to 20 letters", toast());
		assertNull(PreferenceUtil.getAllianceId(create));
	}

	@Test
	public void theDescriptionIsEdited() throws Exception {
		AllianceActivity alliance = openAlliance("7");
		alliance.findViewById(R.id.wkb_edit_description).performClick();
		AllianceDescriptionEditActivity edit = startNext(alliance, AllianceDescriptionEditActivity.class);
		EditText text = edit.findViewById(R.id.editText1);
		// The edit screen starts filled with the current description from the alliance answer.
		assertEquals("Knights of the realm", text.getText().toString());
		text.setText("We seek the grail");
		edit.findViewById(R.id.button1).performClick();
		assertEquals("We seek the grail", waitForCall("alliance/edit_description").params.get("description"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void theWorldIsChallenged() throws Exception {
		AllianceActivity alliance = openAlliance("7");
		alliance.findViewById(R.id.challenge_the_world_layout).performClick();
		ChallengeWorldActivity challenge = startNext(alliance, ChallengeWorldActivity.class);
		String shown = texts(challenge);
		assertTrue(shown, shown.contains("50,000"));
		assertTrue(shown, shown.contains("- Gold road\nAvalon, Camelot"));
		// After confirming, the challenge is sent with both confirm_box and now set to 1, and the
		// screen closes.
		challenge.findViewById(R.id.button3).performClick();
		confirm();
		GameServer.Call call = waitForCall("alliance/challenge");
		assertEquals("1", call.params.get("confirm_box"));
		assertEquals("1", call.params.get("now"));
		assertTrue(challenge.isFinishing());
	}

	@Test
	public void theLeaderChargesDischargesAndDismissesMembers() throws Exception {
		ViewAllianceMembersActivity members = openPart(R.id.ll_members, ViewAllianceMembersActivity.class, "alliance/view_all_members/7");
		ListView list = members.findViewById(R.id.listView1);
		String shown = rows(members, list);
		assertTrue(shown, shown.contains("King Arthur\nAlliance leader\n120\n1."));
		assertTrue(shown, shown.contains("Lancelot\nAssistant leader\n90\n2."));
		// For the third row only the charge button is shown; for Lancelot, an assistant leader,
		// only the discharge button is. Each action reloads the member list.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(View.GONE, members.findViewById(R.id.button2).getVisibility());
		members.findViewById(R.id.button1).performClick();
		assertEquals("1", waitForCall("alliance/charge_moderator/7/3").params.get("confirm_box"));
		waitForCalls("alliance/view_all_members/7", 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(View.GONE, members.findViewById(R.id.button1).getVisibility());
		members.findViewById(R.id.button2).performClick();
		waitForCall("alliance/discharge_moderator/7/2");
		waitForCalls("alliance/view_all_members/7", 3);
		list.performItemClick(list.getChildAt(1), 1, 1);
		members.findViewById(R.id.button3).performClick();
		waitForCall("alliance/dismiss_member/7/2");
	}

	@Test
	public void requestsToJoinAreAcceptedOrRefused() throws Exception {
		// The first request is accepted with imageButton1 (ending in 1), then refused with
		// imageButton2 (ending in 0).
		ViewAllianceRequestsActivity requests = tapInList(R.id.request_layout, ViewAllianceRequestsActivity.class, "alliance/view_all_requests/7",
				"Percival\n40\n3 / 5", R.id.imageButton1, "alliance/evaluate_request/21/1");
		((ListView) requests.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.imageButton2).performClick();
		waitForCall("alliance/evaluate_request/21/0");
	}

	@Test
	public void anInvitationIsCancelled() throws Exception {
		tapInList(R.id.invitations_layout, ViewAllianceInvitationsActivity.class, "alliance/view_all_invitations/7", "Galahad", R.id.imageButton1,
				"alliance/cancel_invitation/31/1");
	}

	@Test
	public void aSuggestedKingIsInvited() throws Exception {
		ViewAllianceSuggestedMembersActivity suggested = tapInList(R.id.suggestedMembers_layout, ViewAllianceSuggestedMembersActivity.class,
				"alliance/suggested_members/7", "Tristan\nNet gain: 100", R.id.imageButton1, "alliance/invite_someone/41");
		// Besides the row, the screen shows the alliance's current gain.
		assertTrue(texts(suggested), texts(suggested).contains("- Current gain: 200  gold/hour"));
	}

	@Test
	public void theNewbiesAreListedWithTheirGain() throws Exception {
		ViewNewbiesActivity newbies = openPart(R.id.newbies_layout, ViewNewbiesActivity.class, "alliance/newbie_members/7");
		String shown = rows(newbies, newbies.findViewById(R.id.listView1));
		assertTrue(shown, shown.contains("- A newbie gains at least 50 gold an hour\n- An alliance takes at most 10 newbies\n- A newbie adds %50 of its age points"));
		assertTrue(shown, shown.contains("Total: 150 gold/hour"));
		assertTrue(shown, shown.contains("Bedivere\n30\n50"));
	}

	@Test
	public void thePanelShowsAPendingInvitationThatIsAccepted() throws Exception {
		// A king with no alliance and a pending invitation in the panel answer: the panel opens
		// the invitation popup by itself.
		GameServer.answer("panel/index", panel(null, ", \"allianceInvitation\": {\"allianceId\": \"9\", \"allianceName\": \"Knights of Avalon\", \"invitationId\": \"5\", \"reward\": \"500\"}"));
		PanelActivity panel = enterPanel();
		ViewAllianceInvitationsPopupActivity popup = startNext(panel, ViewAllianceInvitationsPopupActivity.class);
		String shown = texts(popup);
		assertTrue(shown, shown.contains("You are invited to Knights of Avalon"));
		assertTrue(shown, shown.contains("Reward: 500"));

		// The popup's link opens alliance 9; accepting there opens the alliance page again and
		// closes that screen.
		AllianceActivity foreign = open(popup, R.id.textView3, AllianceActivity.class, "alliance/view_alliance/9");
		foreign.findViewById(R.id.button3).performClick();
		waitForCall("alliance/evaluate_invitation/5/1");
		assertEquals(AllianceActivity.class.getName(), nextStarted(foreign).getComponent().getClassName());
		assertTrue(foreign.isFinishing());

		// The stored id is cleared so the popup's own accept button can be seen storing it again
		// with a second identical request.
		PreferenceUtil.setAllianceId(popup, null);
		popup.findViewById(R.id.button1).performClick();
		waitForCalls("alliance/evaluate_invitation/5/1", 2);
		assertEquals("9", PreferenceUtil.getAllianceId(popup));
		assertEquals(AllianceActivity.class.getName(), nextStarted(popup).getComponent().getClassName());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void theForumListsTitlesAndDeletesOne() throws Exception {
		ForumActivity forum = openPart(R.id.forum_layout, ForumActivity.class, "forum");
		ListView list = forum.findViewById(R.id.listView1);
		assertTrue(rows(forum, list), texts(forum).contains("War plans\n2 hours ago\nLancelot"));
		// Deleting a title asks for confirmation and leaves the forum open.
		tap(forum, list.getChildAt(0).findViewById(R.id.imageView2));
		confirm();
		assertEquals("1", waitForCall("forum/delete_title/3").params.get("confirm_box"));
		assertFalse(forum.isFinishing());

		forum.findViewById(R.id.button1).performClick();
		ForumNewTitleActivity newTitle = startNext(forum, ForumNewTitleActivity.class);
		((EditText) newTitle.findViewById(R.id.editText1)).setText("Supplies");
		((EditText) newTitle.findViewById(R.id.editText2)).setText("We need wood.");
		// The new title's subject and message are sent as separate parameters, and the screen
		// closes with RESULT_OK.
		newTitle.findViewById(R.id.button1).performClick();
		GameServer.Call call = waitForCall("forum/add_title");
		assertEquals("Supplies", call.params.get("subject"));
		assertEquals("We need wood.", call.params.get("message"));
		assertTrue(newTitle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(newTitle).getResultCode());
	}

	@Test
	public void aTitleShowsItsEntriesWhichAreAddedAndDeleted() throws Exception {
		ForumActivity forum = openPart(R.id.forum_layout, ForumActivity.class, "forum");
		ListView titles = forum.findViewById(R.id.listView1);
		rows(forum, titles);
		titles.getChildAt(0).performClick();
		ForumTitleShowActivity title = startNext(forum, ForumTitleShowActivity.class);
		// Tapping the first title opens its entries for title 3.
		waitForCall("forum/show_title_entries/3/1");
		ListView list = title.findViewById(R.id.listView1);
		String shown = rows(title, list);
		assertTrue(shown, shown.contains("War plans"));
		assertTrue(shown, shown.contains("Lancelot\nWe march at dawn.\n2 hours ago"));
		assertTrue(shown, shown.contains("Agreed.\n1 hour ago"));

		((EditText) title.findViewById(R.id.editText1)).setText("For the king!");
		title.findViewById(R.id.button1).performClick();
		assertEquals("For the king!", waitForCall("forum/add_entry/3").params.get("body"));
		waitForCalls("forum/show_title_entries/3/1", 2);
		// Skips the header views, so child 0 is Lancelot's entry and tap finds its delete icon on
		// the screen.
		list.setSelection(list.getHeaderViewsCount()); // scrolled to Lancelot's entry, as a player does
		shadowOf(Looper.getMainLooper()).idle();
		tap(title, list.getChildAt(0).findViewById(R.id.imageView1));
		assertEquals("1", waitForCall("forum/delete_entry/61").params.get("confirm_box"));
		waitForCalls("forum/show_title_entries/3/1", 3);
	}

	private static ListView followedKingdoms(EmbassyNewsActivity embassy) {
		// Switching to the second tab makes the tab host start its activity, so the "embassies"
		// list can then be found through the LocalActivityManager.
		embassy.getTabHost().setCurrentTab(1);
		return ((Activity) embassy.getLocalActivityManager().getActivity("embassies")).findViewById(R.id.listView1);
	}

	@Test
	public void aStarIsKeptForTheWholeIdOfAKingdom() throws Exception {
		// The ids 7 and 72 share a first digit. Starring one must not count as starring the other.
		GameServer.answer("action/view_all", "{\"date_time\":\"2024-05-01 12:00:00\",\"actions\":[],\"followings\":[{\"user_id\":\"7\",\"username\":\"Arthur\"},{\"user_id\":\"72\",\"username\":\"Mordred\"}]}");
		PanelActivity panel = enterPanel();
		EmbassyNewsActivity embassy = open(panel, R.id.embassy_news, EmbassyNewsActivity.class, "action/view_all");
		ListView list = followedKingdoms(embassy);
		assertTrue(rows(embassy, list), texts(embassy).contains("1. Arthur\nFavorite\n2. Mordred"));
		// Each star moves the kingdom to the top. Starring Arthur after Mordred stores "72,7", in
		// the order the stars were given.
		list.getChildAt(1).findViewById(R.id.imageView1).performClick();
		waitFor("Mordred starred first", () -> texts(embassy).contains("1. Mordred\nFavorite\n2. Arthur"));
		list.getChildAt(1).findViewById(R.id.imageView1).performClick();
		String world = PreferenceUtil.getLastWorld(embassy, "test.");
		assertEquals("72,7", PreferenceUtil.getFavoriteEmbassies(embassy, world));
		waitFor("both starred", () -> texts(embassy).contains("1. Arthur\nFavorite\n2. Mordred"));
		// Unstarring Arthur removes only 7, leaving "72".
		list.getChildAt(0).findViewById(R.id.imageView1).performClick();
		assertEquals("72", PreferenceUtil.getFavoriteEmbassies(embassy, world));

		// A new embassy screen reads the stored stars and puts Mordred first.
		panel.findViewById(R.id.embassy_news).performClick();
		EmbassyNewsActivity again = startNext(panel, EmbassyNewsActivity.class);
		waitForCalls("action/view_all", 2);
		assertTrue(rows(again, followedKingdoms(again)), texts(again).contains("1. Mordred\nFavorite\n2. Arthur"));
	}

	@Test
	public void embassyNewsShowsTheNewsAndTheFollowedKingdomsStarredPerWorld() throws Exception {
		PanelActivity panel = enterPanel();
		EmbassyNewsActivity embassy = open(panel, R.id.embassy_news, EmbassyNewsActivity.class, "action/view_all");
		// The news tab is the current tab when the screen opens, so its activity already exists
		// under the tag "news".
		ListView news = ((Activity) embassy.getLocalActivityManager().getActivity("news")).findViewById(R.id.listView1);
		assertTrue(rows(embassy, news), texts(embassy).contains("Mordred conquered Avalon.\n1 hour ago"));

		ListView list = followedKingdoms(embassy);
		assertTrue(rows(embassy, list), texts(embassy).contains("1. Morgana\nFavorite\n2. Mordred"));
		list.getChildAt(1).findViewById(R.id.imageView1).performClick();
		waitFor("the starred first", () -> texts(embassy).contains("1. Mordred\nFavorite\n2. Morgana"));
		String world = PreferenceUtil.getLastWorld(embassy, "test.");
		assertEquals("72", PreferenceUtil.getFavoriteEmbassies(embassy, world));
		// Stars are kept per world; another world has none.
		assertNull(PreferenceUtil.getFavoriteEmbassies(embassy, "another world"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		UserNewsActivity user = startNext(embassy, UserNewsActivity.class);
		waitForCall("action/view_user_actions/72");
		assertTrue(texts(user), texts(user).contains("Mordred\n"));
		assertTrue(texts(user), texts(user).contains("Mordred trained 10 knights."));
		user.findViewById(R.id.button1).performClick();
		assertEquals("1", waitForCall("follow/remove_from_follow/72").params.get("confirm_box"));
		assertNull(PreferenceUtil.getFavoriteEmbassies(user, world));
		assertTrue(user.isFinishing());
		// The test hands the user screen's result back to the embassy screen. The embassy then
		// reloads, and with the star gone Morgana is first again.
		shadowOf((Activity) embassy).receiveResult(shadowOf((Activity) embassy).getNextStartedActivityForResult().intent, shadowOf(user).getResultCode(), null);
		waitForCalls("action/view_all", 2);
		waitFor("the list again", () -> texts(embassy).contains("1. Morgana\nFavorite\n2. Mordred"));
	}
}
