/*
 * Tests the settings screen and the screens reached from it: renaming, the notification and sound
 * switches, logout, language choice, the old-diamond transfer, and feedback or support messages.
 * Most tests start on the panel and open settings through its button, which loads
 * "profile/settings". The assertions then read the test server's log of calls, and count() turns a
 * reload after an action into a second call to the same path.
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
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	private static SettingsActivity openSettings() {
		PanelActivity panel = enterPanel();
		SettingsActivity settings = open(panel, R.id.settings, SettingsActivity.class, "profile/settings");
		return settings;
	}

	/**
	 * Matches by prefix, so "profile/settings" also counts longer paths under it; the count covers
	 * every call logged since the server was last reset.
	 */
	private static long count(String pathPrefix) {
		return GameServer.calls().stream().filter(call -> call.path.startsWith(pathPrefix)).count();
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Waits until the spinner reports the requested position, so the taps that follow act on
		// the chosen item.
		waitFor("the selection", () -> spinner.getSelectedItemPosition() == position);
	}

	@Test
	public void theSettingsShowTheKingAndRenameHim() {
		SettingsActivity settings = openSettings();
		// Language and world come from the settings answer: English and World 1.
		assertTrue(texts(settings), texts(settings).contains("English\nWorld 1"));
		EditText name = settings.findViewById(R.id.editText1);
		assertEquals("King Arthur", name.getText().toString());

		name.setText("Lancelot");
		// button3 sends the new name; a successful rename fetches the settings again, so the count
		// goes from 1 (on opening) to 2.
		settings.findViewById(R.id.button3).performClick();
		assertEquals("Lancelot", waitForCall("profile/change_username").params.get("username"));
		assertEquals("Your king is renamed.", toast());
		waitFor("the settings again", () -> count("profile/settings") == 2);
	}

	@Test
	public void withoutALanguageTheSettingsShowTheAppsOwn() throws Exception {
		// The stored settings answer is served with its "lang" entry cut out; the screen must stay
		// open and still show English.
		GameServer.answer("profile/settings", answer("profile/settings.json", "\"lang\": \"en-us\", ", ""));
		SettingsActivity settings = openSettings();
		assertFalse(settings.isFinishing());
		assertTrue(texts(settings), texts(settings).contains("English\nWorld 1"));
	}

	@Test
	public void theNotificationSwitchIsKeptPerWorldTheSoundSwitchForAll() {
		SettingsActivity settings = openSettings();
		CheckBox notifications = settings.findViewById(R.id.checkBox1);
		CheckBox sounds = settings.findViewById(R.id.checkBox2);
		assertTrue(notifications.isChecked() && sounds.isChecked());
		// checkBox3 is shown but disabled.
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox3)).isEnabled());
		notifications.performClick();
		sounds.performClick();

		// Switching the last world to "s2." and reopening shows notifications still on, because
		// they are stored per world, but sounds off, because that switch is shared. Back on "s1."
		// the notification switch is off as it was left.
		PreferenceUtil.setLastWorld(settings, "s2.");
		SettingsActivity world2 = start(SettingsActivity.class, new Intent());
		assertTrue(((CheckBox) world2.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) world2.findViewById(R.id.checkBox2)).isChecked());
		PreferenceUtil.setLastWorld(settings, "s1.");
		SettingsActivity world1 = start(SettingsActivity.class, new Intent());
		assertFalse(((CheckBox) world1.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void logoutGoesBackToTheStart() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.button1).performClick();
		waitForCall("login/logout");
		Intent main = nextStarted(settings);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aChosenLanguageReplacesTheWords() {
		SettingsActivity settings = openSettings();
		tap(settings, settings.findViewById(R.id.language_layout));
		// The request is kept so that its result can be handed back to the settings screen with
		// receiveResult later.
		Intent request = shadowOf(settings).peekNextStartedActivity();
		LanguageSelectorActivity selector = startNext(settings, LanguageSelectorActivity.class);
		ListView languages = selector.findViewById(R.id.listView1);
		// Waits for all eight languages and for at least three laid-out rows, since row 2 is
		// clicked next.
		waitFor("the languages", () -> languages.getCount() == 8 && languages.getChildCount() > 2);
		assertTrue(texts(selector), texts(selector).contains("Deutsch"));

		// Row 2 is Deutsch; picking it fetches the words for "de-de", and the screen then shows
		// "Einstellungen" first.
		languages.performItemClick(languages.getChildAt(2), 2, 2);
		assertEquals("home/get_words/de-de", waitForCall("home/get_words").path);
		waitFor("the new words", () -> texts(selector).startsWith("Einstellungen"));
		// After the new words arrive, the local word table gives no value for "worlds".
		assertNull(LanguageUtil.getValue(selector.database.db, "worlds", null));
		assertEquals("de-de", PreferenceUtil.getLanguage(selector));
		assertTrue(selector.isFinishing());
		// A cancelled result still makes the settings screen load again, so "profile/settings" is
		// called a second time.
		shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
		waitFor("the settings again", () -> count("profile/settings") == 2);
	}

	@Test
	public void oldDiamondsAreTransferredAfterAQuestion() {
		SettingsActivity settings = openSettings();
		DiamondTransferActivity transfer = open(settings, R.id.button4, DiamondTransferActivity.class, "profile/list_old_diamonds");
		// Two old worlds are listed; the second row, World 3, is transferred after the positive
		// button of the question is pressed, and "s3" is sent as old_world.
		waitFor("the old worlds", () -> transfer.list.getChildCount() == 2);
		assertTrue(texts(transfer), texts(transfer).contains("World 3\nTransfer"));

		transfer.list.getChildAt(1).findViewById(R.id.button1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("s3", waitForCall("profile/transfer_old_diamonds").params.get("old_world"));
		assertEquals("Your diamonds were transferred.", toast());
	}

	@Test
	public void feedbackReportsPlayersAndSendsMessages() {
		SettingsActivity settings = openSettings();
		FeedbackActivity feedback = open(settings, R.id.button2, FeedbackActivity.class, "complaints/topics");
		Spinner spinner = feedback.findViewById(R.id.messageTitleSpinner);

		// Position 2 of the spinner is the report of two players, with a name field for each king.
		select(spinner, 2);
		AutoCompleteTextView king1 = feedback.findViewById(R.id.editText3);
		AutoCompleteTextView king2 = feedback.findViewById(R.id.editText4);
		king1.setText("mordred");
		king2.setText("mo");
		// Only the second, focused field's text matters here: a name of two letters blocks the
		// send, which the single report counted at the end confirms.
		feedback.findViewById(R.id.button1).performClick(); // names of two letters are not sent
		king2.setText("morg");
		// as on a device, the field typed in has the focus (Robolectric's activity reports it only when told)
		shadowOf(feedback).setCurrentFocus(king2);
		feedback.findViewById(R.id.button1).performClick();
		GameServer.Call report = waitForCall("complaints/report_subaccounts");
		assertEquals("mordred", report.params.get("username1"));
		assertEquals("morg", report.params.get("username2"));
		// After the report, the first field reads "Mordred" and the focused field shows its
		// suggestion list.
		assertEquals("Mordred", king1.getText().toString());
		assertTrue(king2.isPopupShowing());
		assertEquals(1, count("complaints/report_subaccounts"));

		// Position 4 lists numbered topics; the last topic row is picked, which is sent as the
		// subject "Other". Sending the message also closes the screen.
		select(spinner, 4);
		assertTrue(texts(feedback), texts(feedback).contains("1. Lost diamonds"));
		LinearLayout topics = feedback.findViewById(R.id.tll3);
		topics.getChildAt(topics.getChildCount() - 1).performClick();
		((EditText) feedback.findViewById(R.id.editText2)).setText("Where is my castle?");
		feedback.findViewById(R.id.button1).performClick();
		GameServer.Call message = waitForCall("msg/send/1");
		assertEquals("Other", message.params.get("subject"));
		assertEquals("Where is my castle?", message.params.get("body"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void withoutNewFeedbackTheSupportCrewGetsAMessageOnlyWithACategory() {
		// With this answer, button4 is gone and button2 opens a message addressed to the support
		// crew instead of the feedback screen.
		GameServer.answer("profile/settings", "{\"username\": \"King Arthur\", \"lang\": \"en-us\", \"canChangeUsername\": 0, \"newFeedback\": 0}");
		SettingsActivity settings = openSettings();
		assertEquals(View.GONE, settings.findViewById(R.id.button4).getVisibility());
		settings.findViewById(R.id.button2).performClick();
		ComposeMessageActivity compose = startNext(settings, ComposeMessageActivity.class);
		assertTrue(texts(compose), texts(compose).contains("To: SUPPORT CREW"));

		((EditText) compose.findViewById(R.id.editText2)).setText("The map is empty.");
		// A send without a category only shows "Select a category"; after position 3 is chosen,
		// the one message sent has the subject "Report an Error".
		compose.findViewById(R.id.button1).performClick();
		assertTrue(texts(compose), texts(compose).contains("Select a category"));
		Spinner spinner = compose.findViewById(R.id.messageTitleSpinner);
		select(spinner, 3);
		compose.findViewById(R.id.button1).performClick();
		GameServer.Call message = waitForCall("msg/send/1");
		assertEquals("Report an Error", message.params.get("subject"));
		assertEquals("The map is empty.", message.params.get("body"));
		assertEquals(1, count("msg/send"));
	}
}
