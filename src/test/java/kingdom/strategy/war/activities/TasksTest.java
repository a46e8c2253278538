/*
 * Tests the tasks screen. TASK is a "panel/index" answer whose %s slot takes extra flags,
 * show_form or task_finish, so one task can be shown open, answered or finished. Tasks are loaded
 * through "panel/index", and panelLoads counts those calls: one when the panel is entered, another
 * when the tasks screen opens. The task's help lists guide steps, each naming a screen class, a
 * view id and a text.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.junit.Test;

public class TasksTest extends AppTest {

	/**
	 * The two help steps point first at the panel's military button, then at checkBox1 on the
	 * settings screen.
	 */
	private static final String TASK = "{\"task_no\": 3, \"total_task_count\": 20, %s\"task\": {\"title\": \"Train an army\","
			+ " \"text\": \"Train 10 swordsmen.\", \"reward\": {\"diamond\": \"2\", \"gold\": \"500\"},"
			+ " \"path\": [{\"text\": \"Barracks\", \"image\": \"barracks\"}],"
			+ " \"help\": [{\"no\": 1, \"classname\": \"PanelActivity\", \"id\": \"id/military\", \"dtext\": \"Open your military.\"},"
			+ " {\"no\": 2, \"classname\": \"SettingsActivity\", \"id\": \"id/checkBox1\", \"dtext\": \"Turn the sounds on.\"}]}}";

	private static long panelLoads() {
		return GameServer.calls().stream().filter(call -> call.path.equals("panel/index")).count();
	}

	private static TasksActivity openTasks(String panel) {
		GameServer.answer("panel/index", panel);
		PanelActivity home = enterPanel();
		home.findViewById(R.id.imageButton2).performClick();
		TasksActivity tasks = startNext(home, TasksActivity.class);
		// Both loads must have happened, the panel's and the tasks screen's, before the title is
		// awaited.
		waitFor("the task", () -> panelLoads() == 2);
		waitFor("the task", () -> texts(tasks).contains("Train an army"));
		return tasks;
	}

	@Test
	public void theTaskIsShownAnsweredAndRewarded() {
		TasksActivity tasks = openTasks(String.format(TASK, "\"show_form\": \"1\", "));
		// The reward shows +2 diamonds and +500 gold; with show_form the reward button, button1,
		// stays hidden.
		assertTrue(texts(tasks), texts(tasks).contains("Reward\n+2\n+500\n"));
		assertTrue(texts(tasks), texts(tasks).contains("Train an army\nTrain 10 swordsmen.\nFollow this path\nBarracks\nTask 3/20"));
		assertEquals(View.GONE, tasks.findViewById(R.id.button1).getVisibility());

		// The next answer carries task_finish, so the POST of the answer "Camelot" brings up the
		// reward button and its message.
		GameServer.answer("panel/index", String.format(TASK, "\"task_finish\": \"1\", "));
		((EditText) tasks.findViewById(R.id.editText1)).setText("Camelot");
		tasks.findViewById(R.id.button2).performClick();
		GameServer.Call answer = waitForCall("panel/index");
		assertEquals("POST", answer.method);
		assertEquals("Camelot", answer.params.get("task"));
		waitFor("the reward", () -> tasks.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
		assertTrue(texts(tasks), texts(tasks).contains("You completed the task. Get your reward"));

		// Collecting the reward calls "task/new_task", and the reload shows the next title, "Build
		// a wall".
		GameServer.answer("panel/index", String.format(TASK, "").replace("Train an army", "Build a wall"));
		tasks.findViewById(R.id.button1).performClick();
		waitForCall("task/new_task");
		waitFor("the next task", () -> texts(tasks).contains("Build a wall"));
	}

	@Test
	public void aTaskShownAgainListsItsPathOnce() {
		TasksActivity tasks = openTasks(String.format(TASK, "\"show_form\": \"1\", "));
		((EditText) tasks.findViewById(R.id.editText1)).setText("Avalon");
		tasks.findViewById(R.id.button2).performClick();
		// The answer is followed by a third load of the same task; the path still holds one step,
		// not two.
		waitFor("the task again", () -> panelLoads() == 3);
		waitForCall("panel/index");
		assertEquals(1, ((ViewGroup) tasks.findViewById(R.id.path_layout)).getChildCount());
	}

	@Test
	public void anAnswerThatFinishedATaskOpensTheTasks() {
		// The guide indicator starts at 2; a finished task with no new one opens the tasks screen
		// and sets the indicator to -1.
		PreferenceUtil.setGuideIndicator(org.robolectric.RuntimeEnvironment.getApplication(), 2);
		GameServer.answer("panel/index", "{\"ios_task_finished\": \"3\", \"notask\": true}");
		PanelActivity panel = enterPanel();
		assertEquals(TasksActivity.class.getName(), nextStarted(panel).getComponent().getClassName());
		assertEquals(-1, PreferenceUtil.getGuideIndicator(panel));
	}

	@Test
	public void withoutATaskTheTasksClose() {
		PanelActivity panel = enterPanel();
		GameServer.answer("panel/index", "{\"notask\": true}");
		panel.findViewById(R.id.imageButton2).performClick();
		TasksActivity tasks = startNext(panel, TasksActivity.class);
		waitFor("the answer", () -> tasks.isFinishing());
		// Without a task, the screen closes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(tasks).getResultCode());
	}

	@Test
	public void helpPointsHomeThenAtWhatTheGuideNamesThere() {
		TasksActivity tasks = openTasks(String.format(TASK, ""));
		tasks.findViewById(R.id.help_me).performClick();
		// After a help tap, a view with the id action_settings is on the screen.
		assertNotNull(tasks.findViewById(R.id.action_settings));

		PanelActivity panel = open(tasks, R.id.headerhome, PanelActivity.class, "panel/index");
		// The focus change is called directly, which shows step 1's text and sets the indicator to
		// 1.
		panel.onWindowFocusChanged(true);
		assertEquals("Open your military.", toast());
		assertNotNull(panel.findViewById(R.id.action_settings));
		assertEquals(1, PreferenceUtil.getGuideIndicator(panel));

		SettingsActivity settings = open(panel, R.id.settings, SettingsActivity.class, "profile/settings");
		// On settings, the focus change shows step 2's text.
		settings.onWindowFocusChanged(true);
		assertEquals("Turn the sounds on.", toast());
		assertNotNull(settings.findViewById(R.id.action_settings));
	}
}
