/*
 * Drives the inbox screens through Robolectric against a scripted game server, checking both the
 * text on screen and the server calls that each action sends. The private helpers chain from the
 * panel to the inbox, then to its messages tab and then to a conversation, so a test starts from
 * the step it needs. Tests that need other data register it with GameServer.answer before the
 * action that fetches it. Names and counts such as Merlin, conversation 7 and the three rows come
 * from the server's answers for these paths.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MessagesTest extends AppTest {

	private static InboxActivity openInbox() {
		// Passes msg/page, the request that the inbox page is loaded with, so opening includes
		// waiting for its data.
		PanelActivity panel = enterPanel();
		InboxActivity inbox = open(panel, R.id.inbox, InboxActivity.class, "msg/page");
		return inbox;
	}

	private static InboxMessagesTabActivity openMessages(InboxActivity inbox) {
		// Tab index 1 is the messages tab. The wait polls the local activity manager because the
		// tab's activity may not exist right after the switch, and the cast would fail on null.
		inbox.getTabHost().setCurrentTab(1);
		waitFor("the messages tab", () -> inbox.getLocalActivityManager().getActivity("messages") != null);
		return (InboxMessagesTabActivity) inbox.getLocalActivityManager().getActivity("messages");
	}

	/** Long-presses a conversation and taps a button of the options dialog (none for 0). */
	private static void longPressAndTap(InboxMessagesTabActivity messages, int position, int button) {
		ListView list = messages.findViewById(R.id.listView1);
		// The row at position must be laid out before its view can be passed on. More than
		// position children means it exists, so position 2 needs at least three rows.
		waitFor("the conversations", () -> list.getChildCount() > position);
		// Calls the long-click listener directly with the row's view, using the position as the id
		// too.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		if (button != 0) {
			// button is a view id looked up in the most recent dialog, so it only works right
			// after the long press has shown that dialog.
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
		}
	}

	private static PrivateMessageActivity openConversation() {
		InboxMessagesTabActivity messages = openMessages(openInbox());
		ListView list = messages.findViewById(R.id.listView1);
		// Waiting for all three rows ensures row 0 exists before it is clicked.
		waitFor("the conversations", () -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PrivateMessageActivity conversation = startNext(messages, PrivateMessageActivity.class);
		// Opening ends only after the conversation's read request, which the reply and report
		// tests rely on.
		waitForCall("msg/msg_read");
		return conversation;
	}

	@Test
	public void theInboxShowsItsNotificationsAndConversationsWithTheirCounts() {
		InboxActivity inbox = openInbox();
		// The expected text lists the strings in screen order, one per line; the conversations are
		// not in it until the messages tab is shown.
		assertTrue(texts(inbox), texts(inbox).contains("Notifications\nMessages\nYour spies returned.\n1 hour ago"));
		// Badge 0 belongs to the notifications tab and badge 1 to the messages tab.
		assertEquals("1", inbox.badges.get(0).getText().toString());
		assertEquals("2", inbox.badges.get(1).getText().toString());
		openMessages(inbox);
		assertTrue(texts(inbox), texts(inbox).contains("Peace\nMerlin, 1 day ago\nWelcome\nWar Kingdoms, 2 days ago"));
	}

	@Test
	public void deletingAConversationSendsItAndTheRefreshedInboxBeforeTheFadeEndsKeepsTheOthers() {
		InboxActivity inbox = openInbox();
		InboxMessagesTabActivity messages = openMessages(inbox);
		// Resetting and then registering the new page answer, both before the tap, makes the
		// reload after the delete return conversations 8 and 9 only, without 7. Its reply dates,
		// two and three days before its date_time, drive the relative times checked at the end.
		GameServer.reset();
		GameServer.answer("msg/page", "{\"date_time\":\"2024-05-02 12:00:00\",\"counts\":[0,0,0],\"conversations\":["
				+ "{\"id\":\"8\",\"read\":1,\"reply_date\":\"2024-04-30 12:00:00\",\"with_user_id\":\"0\",\"with_user_name\":\"War Kingdoms\",\"subject\":\"Welcome\",\"type\":\"system\"},"
				+ "{\"id\":\"9\",\"read\":1,\"reply_date\":\"2024-04-29 12:00:00\",\"with_user_id\":\"2\",\"with_user_name\":\"Admin\",\"subject\":\"Rules\",\"type\":\"admin\"}]}");
		// Row 0 is conversation 7, as the delete path shows, and button1 is the dialog's delete
		// action.
		longPressAndTap(messages, 0, R.id.button1);
		assertEquals("1", waitForCall("msg/delete/7").params.get("confirm_box"));
		waitForCall("msg/page");
		assertEquals("Conversation deleted.", toast());
		// Advances the main looper by 600 ms so that the deleted row's fade runs out. The list
		// must then hold the two refreshed rows rather than losing one of them to the fade.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(2, ((ListView) messages.findViewById(R.id.listView1)).getCount());
		assertTrue(texts(inbox), texts(inbox).contains("Welcome\nWar Kingdoms, 2 days ago\nRules"));
	}

	@Test
	public void blockingTheSenderSendsItsIdAndName() {
		InboxMessagesTabActivity messages = openMessages(openInbox());
		// button2 blocks; the path carries the other player's id 4 and name Merlin from the first
		// conversation.
		longPressAndTap(messages, 0, R.id.button2);
		assertEquals("block/block/4/Merlin", waitForCall("block/block").path);
		assertEquals("Merlin is blocked.", toast());
	}

	@Test
	public void onlyAPlayersConversationCanBeBlockedAndASystemOneNotDeleted() {
		InboxMessagesTabActivity messages = openMessages(openInbox());
		// Row 0, Merlin's conversation, allows both actions; row 1, the War Kingdoms welcome,
		// allows neither; row 2 allows delete but not block.
		boolean[][] deleteAndBlock = { { true, true }, { false, false }, { true, false } };
		for (int position = 0; position < 3; position++) {
			// Button 0 only opens the options dialog, leaving it as the latest dialog to inspect.
			longPressAndTap(messages, position, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A button that has no click listener counts as an unavailable action, so only the
			// listeners are compared.
			assertEquals(deleteAndBlock[position][0], dialog.findViewById(R.id.button1).hasOnClickListeners());
			assertEquals(deleteAndBlock[position][1], dialog.findViewById(R.id.button2).hasOnClickListeners());
		}
	}

	@Test
	public void aConversationShowsItsMessagesAndSendsAReply() {
		PrivateMessageActivity conversation = openConversation();
		GameServer.Call read = GameServer.last("msg/msg_read");
		// The read request names conversation 7 followed by 1, and sends type normal.
		assertEquals("msg/msg_read/7/1", read.path);
		assertEquals("normal", read.params.get("type"));
		assertTrue(texts(conversation), texts(conversation).contains("Peace\nYou\nMerlin\nShall we make peace?\n2024-05-01 11:00:00\nGladly.\n"));

		((EditText) conversation.findViewById(R.id.editText1)).setText("Then come to Camelot.");
		// Clearing the recorded calls before sending means the msg/msg_read waited on at the end
		// is the reload after the send, not the one from opening.
		GameServer.reset();
		conversation.findViewById(R.id.button3).performClick();
		GameServer.Call sent = waitForCall("msg/send");
		// The reply goes to Merlin's id 4 and reuses the conversation's subject and its id 7 as
		// con_id.
		assertEquals("msg/send/4", sent.path);
		assertEquals("Peace", sent.params.get("subject"));
		assertEquals("Then come to Camelot.", sent.params.get("body"));
		assertEquals("7", sent.params.get("con_id"));
		assertEquals("Message sent.", toast());
		waitForCall("msg/msg_read/7/1");
	}

	@Test
	public void reportingAMessageSendsItsIdOnlyForTheOthersMessages() {
		PrivateMessageActivity conversation = openConversation();
		ListView list = conversation.findViewById(R.id.listView1);
		waitFor("the messages", () -> list.getChildCount() == 3);
		// Keeps the latest alert dialog, so that a report of one's own message, which must open no
		// dialog, shows as the same reference afterwards.
		Object before = ShadowAlertDialog.getLatestAlertDialog();
		list.performItemClick(list.getChildAt(2), 2, 0);
		conversation.findViewById(R.id.button6).performClick();
		assertSame("no report of one's own message", before, ShadowAlertDialog.getLatestAlertDialog());

		// Picking Merlin's message, row 1, shows the submenu that holds the report button,
		// button6.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.submenu).getVisibility());
		conversation.findViewById(R.id.button6).performClick();
		// Confirming the alert sends the report for message 31 and hides the submenu again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("complaints/report_message/31", waitForCall("complaints/report_message").path);
		assertEquals("Message reported.", toast());
		assertEquals(View.GONE, conversation.findViewById(R.id.submenu).getVisibility());
	}

	@Test
	public void aKingdomPageWritesAMessageToItsKing() {
		PrivateMessageActivity conversation = openConversation();
		// The kingdom answer is registered before the tap so that the kingdom page finds it; its
		// kingdom_id 4 is the id that the message is later sent to.
		GameServer.answer("kingdom/view_kingdom", "{\"kingdom_id\":\"4\",\"kingdom_name\":\"Merlin\",\"kingdom_rank\":2,\"owner\":0,"
				+ "\"followed\":0,\"kill_count\":0,\"places_count\":0,\"places\":[],\"kingdom_data\":{\"age\":\"1\",\"age_point\":\"10\",\"win\":\"1\",\"loss\":\"0\"}}");
		// textView2 shows the other player's name; tapping it opens his kingdom page by name, as
		// the view_kingdom path shows.
		conversation.findViewById(R.id.textView2).performClick();
		ViewKingdomActivity kingdom = startNext(conversation, ViewKingdomActivity.class);
		assertEquals("kingdom/view_kingdom/Merlin", waitForCall("kingdom/view_kingdom").path);
		kingdom.findViewById(R.id.button2).performClick();
		ComposeMessageActivity compose = startNext(kingdom, ComposeMessageActivity.class);
		assertTrue(texts(compose), texts(compose).contains("To: Merlin"));
		((EditText) compose.findViewById(R.id.editText1)).setText("Peace");
		((EditText) compose.findViewById(R.id.editText2)).setText("At last.");
		compose.findViewById(R.id.button1).performClick();
		GameServer.Call sent = waitForCall("msg/send");
		assertEquals("msg/send/4", sent.path);
		assertEquals("Peace", sent.params.get("subject"));
		assertEquals("At last.", sent.params.get("body"));
		// A successful send closes the compose screen.
		assertTrue(compose.isFinishing());
	}

	@Test
	public void feedbackFromTheSettingsIsSentOnlyWithACategory() {
		PanelActivity panel = enterPanel();
		// The settings screen needs this answer before it opens.
		GameServer.answer("profile/settings", "{\"canChangeUsername\":0,\"newFeedback\":0,\"lang\":\"en\",\"world\":\"World 1\"}");
		SettingsActivity settings = open(panel, R.id.settings, SettingsActivity.class, "profile/settings");
		settings.findViewById(R.id.button2).performClick();
		ComposeMessageActivity compose = startNext(settings, ComposeMessageActivity.class);
		assertTrue(texts(compose), texts(compose).contains("To: SUPPORT CREW"));
		((EditText) compose.findViewById(R.id.editText2)).setText("My gold vanished.");
		// Without a category the click only shows the prompt; the count at the end confirms that
		// no request went out for it.
		compose.findViewById(R.id.button1).performClick();
		assertTrue(texts(compose), texts(compose).contains("Select a category"));

		Spinner spinner = compose.findViewById(R.id.messageTitleSpinner);
		// Position 2 is the Payment Issue category, as the sent subject shows. The wait gives the
		// selection callback time to show that category's hint text.
		spinner.setSelection(2);
		waitFor("the category", () -> texts(compose).contains("Please give us information about your purchase"));
		compose.findViewById(R.id.button1).performClick();
		GameServer.Call sent = waitForCall("msg/send");
		// The support recipient, shown as SUPPORT CREW, has id 1 in the send path.
		assertEquals("msg/send/1", sent.path);
		assertEquals("Payment Issue", sent.params.get("subject"));
		assertEquals("My gold vanished.", sent.params.get("body"));
		assertEquals("no message without a category", 1, GameServer.calls().stream().filter(call -> call.path.startsWith("msg/send")).count());
	}

	@Test
	public void theBlockedUsersAreListedAndUnblocked() {
		InboxActivity inbox = openInbox();
		// The navigation bar is a private field, so it is read by reflection; its last child opens
		// the blocked users list.
		ViewGroup header = ReflectionHelpers.getField(inbox, "navigationBar");
		tap(inbox, header.getChildAt(header.getChildCount() - 1));
		BlockedUsersActivity blocked = startNext(inbox, BlockedUsersActivity.class);
		waitForCall("block/block_list");
		ListView list = blocked.findViewById(R.id.listView1);
		waitFor("the blocked", () -> list.getChildCount() == 1);
		assertTrue(texts(blocked), texts(blocked).contains("Merlin"));
		View remove = blocked.findViewById(R.id.button2), visit = blocked.findViewById(R.id.button1);
		// The row's remove and visit buttons stay hidden until a row is picked.
		assertFalse(remove.isShown() || visit.isShown());

		GameServer.reset();
		// The empty list is registered before the unblock, so the reload that follows finds no
		// blocked users.
		GameServer.answer("block/block_list", "{\"blocks\":[]}");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(remove.isShown() && visit.isShown());
		remove.performClick();
		assertEquals("block/unblock/4/Merlin", waitForCall("block/unblock").path);
		waitForCall("block/block_list");
		assertEquals("Merlin is unblocked.", toast());
		// With no blocks left, the list is gone, the buttons and textView2 are hidden, and the
		// no_blocked_users text is shown.
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(remove.isShown() || visit.isShown() || blocked.findViewById(R.id.textView2).isShown());
		assertTrue(texts(blocked), texts(blocked).contains(blocked.getString(R.string.no_blocked_users)));
	}
}
