/*
 * Tests the tutorial overlay by driving its screens against canned server answers and checking
 * what is shown and which screen starts next. STEPS is a two-step script, a plain text step and
 * then a building step, and String.format fills in the lowercase building name as the second
 * step's id. A test reaches the tutorial in one of two ways: a panel answer that carries a
 * "tutorial" array and a focus change on the panel, or a direct start of GameTutorialActivity with
 * the TUTORIAL_ACTIVITY, TUTORIAL_JSON and TUTORIAL_PARAMS extras. tapTheCircle turns a building's
 * percent box into screen pixels so the tap lands inside the drawn circle.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import gameserver.GameServer;
import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.R;
import kingdom.strategy.war.enums.Buildings;
import kingdom.strategy.war.utils.ScreenUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TutorialsTest extends AppTest {

	/**
	 * Step 1 has an empty type and shows its text with a Continue button. Step 2 takes the %s id,
	 * which must be the enum name in lower case, for example "siegeworkshop" or "city_wall".
	 */
	private static final String STEPS = "[{\"step\": 1, \"type\": \"\", \"text\": \"Welcome, my king.\"},"
			+ " {\"step\": 2, \"id\": \"%s\", \"type\": \"building\", \"clickable\": 1, \"text\": \"Build here.\"}]";

	private static GameTutorialActivity openFromThePanel(PanelActivity panel) {
		// Android gives the panel the focus once the wait dialog closes over the loaded panel
		panel.onWindowFocusChanged(true);
		// The focus change is made by hand before the tutorial that the panel launched is fetched,
		// so the tutorial must be started from that callback.
		return startNext(panel, GameTutorialActivity.class);
	}

	/** Taps the middle of the circle that the step shows around the building. */
	private static void tapTheCircle(GameTutorialActivity tutorial, Buildings building) {
		Point screen = ScreenUtil.getScreenSize(tutorial);
		// A building's start and end points are percents of the screen, so w and h are percent
		// spans and the division by 100 in the next lines scales them to pixels.
		double w = building.getEndPoint().getX() - building.getStartPoint().getX();
		double h = building.getEndPoint().getY() - building.getStartPoint().getY();
		// The tap goes 60% across the box and halfway down it. For example, on a 480 px wide
		// screen with start x 10 and end x 30, w is 20 and x is 480 * (10 + 12) / 100 = 105.6.
		float x = (float) (screen.x * (building.getStartPoint().getX() + w * 0.6) / 100);
		float y = (float) (screen.y * (building.getStartPoint().getY() + h / 2) / 100);
		// The circle of the current step is the first child of circleViewLayout.
		View circle = ((ViewGroup) tutorial.findViewById(R.id.circleViewLayout)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and the assertions after each tap show that it alone starts
		// the building's screen.
		circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void thePanelTutorialStepsToTheBuildingAndOpensIt() {
		GameServer.answer("panel/index", "{\"tutorial\": " + String.format(STEPS, "siegeworkshop") + "}");
		GameTutorialActivity tutorial = openFromThePanel(enterPanel());
		// The Continue label is read right after the step's text, on its own line.
		assertTrue(texts(tutorial), texts(tutorial).contains("Welcome, my king.\nContinue"));

		tutorial.findViewById(R.id.button1).performClick();
		assertTrue(texts(tutorial), texts(tutorial).contains("Build here."));
		// At a building step the Continue button hides and imageView2 shows, so the only way on is
		// the circle.
		assertEquals(View.GONE, tutorial.findViewById(R.id.button1).getVisibility());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.imageView2).getVisibility());
		tapTheCircle(tutorial, Buildings.SIEGEWORKSHOP);
		// The tap both starts the building's screen and finishes the tutorial.
		assertEquals(WorkshopActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void eachCircledBuildingOpensItsScreen() {
		// Each row pairs a building with the activity class that its circle should start.
		Object[][] buildings = { { Buildings.VILLAGE, VillageActivity.class }, { Buildings.BARRACKS, BarrackActivity.class },
				{ Buildings.CASTLE, CastleActivity.class }, { Buildings.CITY_WALL, CityWallActivity.class },
				{ Buildings.ACADEMY, AcademyActivity.class }, { Buildings.MARKET, MarketActivity.class } };
		for (Object[] building : buildings) {
			Buildings area = (Buildings) building[0];
			// "PanelActivity" names the screen the tutorial runs over. With no server round trip,
			// the test starts at step 1 and clicks Continue before tapping.
			Intent intent = new Intent().putExtra(GameTutorialActivity.TUTORIAL_ACTIVITY, "PanelActivity")
					.putExtra(GameTutorialActivity.TUTORIAL_JSON, String.format(STEPS, area.name().toLowerCase()));
			GameTutorialActivity tutorial = start(GameTutorialActivity.class, intent);
			tutorial.findViewById(R.id.button1).performClick();
			tapTheCircle(tutorial, area);
			// The building's name is the assertion message, so a failure names the row that broke.
			assertEquals(area.name(), ((Class<?>) building[1]).getName(), nextStarted(tutorial).getComponent().getClassName());
		}
	}

	@Test
	public void aUnitStepPastTheNinthIsCircled() {
		// The step number has two digits, and the TUTORIAL_PARAMS entry for step 11 comes ahead of
		// the one for 12. One child in circleViewLayout shows that step 12 was still drawn with
		// its circle.
		Intent intent = new Intent().putExtra(GameTutorialActivity.TUTORIAL_ACTIVITY, "BarrackActivity")
				.putExtra(GameTutorialActivity.TUTORIAL_JSON, "[{\"step\": 12, \"id\": \"button1\", \"type\": \"unit\", \"text\": \"Train them here.\"}]")
				.putExtra(GameTutorialActivity.TUTORIAL_PARAMS, "11=1_2_3_4 12=10_20_30_40");
		GameTutorialActivity tutorial = start(GameTutorialActivity.class, intent);
		assertEquals(1, ((ViewGroup) tutorial.findViewById(R.id.circleViewLayout)).getChildCount());
	}

	@Test
	public void theTutorialGoesOnInTheBuildingAndAClosedOneIsEnded() {
		GameServer.answer("panel/index", "{\"tutorial\": " + String.format(STEPS, "barracks") + "}");
		// The barracks answer carries its own tutorial, a unit step aimed at button1, so a second
		// tutorial opens once the barracks is shown.
		GameServer.answer("building/view/barracks", "{\"units\": [{\"type\": \"rhastati\", \"screenname\": \"Hastati\","
				+ " \"count\": 5, \"level\": 1, \"maxlevel\": 5}], \"max_prods\": {\"rhastati\": \"25\"},"
				+ " \"unit_details\": {\"rhastati\": {\"age_no\": 1, \"upgrade_cost\": {\"gold\": 500}}},"
				+ " \"tutorial\": [{\"step\": 1, \"id\": \"button1\", \"type\": \"unit\", \"text\": \"Train them here.\"}]}");
		GameTutorialActivity tutorial = openFromThePanel(enterPanel());
		tutorial.findViewById(R.id.button1).performClick();
		tapTheCircle(tutorial, Buildings.BARRACKS);
		BarrackActivity barracks = startNext(tutorial, BarrackActivity.class);
		waitForCall("building/view/barracks");

		// The barracks launches its tutorial from the same focus change as the panel does.
		barracks.onWindowFocusChanged(true);
		GameTutorialActivity inside = startNext(barracks, GameTutorialActivity.class);
		assertTrue(texts(inside), texts(inside).contains("Train them here."));
		assertEquals(1, ((ViewGroup) inside.findViewById(R.id.circleViewLayout)).getChildCount());
		// imageView1 closes the tutorial early.
		inside.findViewById(R.id.imageView1).performClick();
		assertTrue(inside.isFinishing());
		// Clearing the recorded calls and answers here means the next waitForCall can match only
		// the request made on resume.
		GameServer.reset();
		// onResume is protected, so reflection calls it to stand for coming back to the barracks.
		ReflectionHelpers.callInstanceMethod(barracks, "onResume"); // back in the barracks
		// After a closed tutorial, the building reload sends end_tutorial=1.
		assertEquals("1", waitForCall("building/view/barracks").params.get("end_tutorial"));
	}

	@Test
	public void aFirstShownPanelWelcomesTheKing() throws Exception {
		// Adds "firstShow": 1 ahead of the username key of the stored panel answer.
		GameServer.answer("panel/index", answer("panel/index.json", "\"username\"", "\"firstShow\": 1, \"username\""));
		PanelActivity panel = enterPanel();
		// A first show starts PanelTutorialActivity on its own, with no focus change and no
		// tutorial array in the answer.
		PanelTutorialActivity welcome = startNext(panel, PanelTutorialActivity.class);
		assertTrue(texts(welcome), texts(welcome).contains("Welcome to War Kingdoms\nFollow the tasks to build up your kingdom\nOK"));
		welcome.findViewById(R.id.button1).performClick();
		assertTrue(welcome.isFinishing());
	}
}
