package kingdom.strategy.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;

import gameserver.GameServer;
import kingdom.strategy.war.activities.MainActivity;
import kingdom.strategy.war.activities.PanelActivity;
import kingdom.strategy.war.enums.Buildings;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.VolleySingleton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		GameServer.start();
	}

	/** A test class with other Robolectric settings loads its own copy of the stand-in, which binds the port anew. */
	@AfterClass
	public static void stopServer() {
		GameServer.stop();
	}

	@Before
	public void resetServer() {
		GameServer.reset();
		// a device has an id of its own, as the app expects of it
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
	}

	/**
	 * Every screen a test starts, in start order. It is emptied after each test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	/**
	 * The app's process ends with the test: its screens stop (and with them their timers), the answers
	 * already on their way are handled, and its request queue goes.
	 */
	@After
	public void endProcess() {
		// Newest screens stop first. Each is paused before it is stopped.
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop();
			} catch (RuntimeException e) {
				// a screen that had already ended
			}
		}
		// These private field names of VolleySingleton and Volley's RequestQueue must match
		// theirs, or this reflection fails.
		Object volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "instance");
		if (volley != null) {
			RequestQueue queue = ReflectionHelpers.getField(volley, "requestQueue");
			Set<?> unanswered = ReflectionHelpers.getField(queue, "mCurrentRequests");
			long end = System.currentTimeMillis() + 10000;
			// The main looper is idled so that answers in flight are delivered, with at most 10 s
			// for all of them.
			while (!unanswered.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				sleep(20);
			}
			// The queue is stopped and the singleton cleared, so the next test builds a fresh
			// queue.
			queue.stop();
			ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
		}
		// Destroyed only after the queue is drained, so late answers still find their screens with
		// the database open.
		for (ActivityController<?> controller : started) {
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// a screen that had already ended
			}
		}
		started.clear();
	}

	/** The stand-in's answer file with one change. */
	protected static String answer(String file, String from, String to) throws IOException {
		// The path is relative to the working directory.
		String json = new String(Files.readAllBytes(Paths.get("stubs/gameserver/answers", file)), StandardCharsets.UTF_8);
		// Fails if the text is absent, so a changed answer file cannot slip through unchanged.
		// replace changes every occurrence.
		assertTrue(json.contains(from));
		return json.replace(from, to);
	}

	/** Starts the app from the launcher and waits for its worlds. */
	protected static MainActivity launch() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		waitForCall("home/get_active_servers");
		return main;
	}

	/** Enters the default world from the start and waits for the kingdom panel. */
	protected static PanelActivity enterPanel() {
		MainActivity main = launch();
		main.findViewById(R.id.btn_Enter).performClick();
		waitForCall("android/android_connect");
		// Robolectric only records the intent, so the panel is started from it here.
		PanelActivity panel = start(PanelActivity.class, nextStarted(main));
		waitForCall("panel/index");
		return panel;
	}

	/** Taps the view, starts the screen it opens, as Android would, and waits for that screen's answer. */
	protected static <T extends Activity> T open(Activity from, int view, Class<T> screen, String answer) {
		tap(from, from.findViewById(view));
		T opened = startNext(from, screen);
		waitForCall(answer);
		return opened;
	}

	/** Taps the middle of a building's area on the panel, as a player does. */
	protected static void tapBuilding(PanelActivity panel, Buildings area) {
		Point screen = ScreenUtil.getScreenSize(panel);
		// Building points are percents of the screen, and the sum over 200 gives the middle. For
		// example, x 20 and 40 give 60/200 = 0.3, which is 144 px on a 480 px wide screen.
		touch(panel, (float) (area.getStartPoint().getX() + area.getEndPoint().getX()) / 200 * screen.x,
				(float) (area.getStartPoint().getY() + area.getEndPoint().getY()) / 200 * screen.y);
	}

	/** Scrolls to the view and taps its middle where the screen shows it, as a player does: what lies over it takes the tap. */
	protected static void tap(Activity activity, View view) {
		// The touch goes to the topmost window, whose views cover the whole screen.
		while (activity.getParent() != null) {
			activity = activity.getParent(); // a tab's screen lies in its parent's window
		}
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to, as a player does
		Rect shown = new Rect();
		// A hidden view, or one scrolled out of sight, fails here instead of being clicked
		// directly.
		assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(shown));
		touch(activity, shown.exactCenterX(), shown.exactCenterY());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up land at the same point, 50 ms apart, so the touch reads as a tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Starts the screen that the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent intent = nextStarted(from);
		// Fails if the last screen started is not the one expected.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
		started.add(controller);
		// setup() runs create, start, postCreate, resume and visible, so onPostCreate's work is
		// done.
		return controller.setup().get();
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive on it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// 20 s at most. The 20 ms sleeps give Volley's network threads time to work between idles.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app has sent a request to this path and its answer has been handled. */
	protected static GameServer.Call waitForCall(String pathPrefix) {
		waitFor(pathPrefix, () -> GameServer.last(pathPrefix) != null);
		// The server may record the call before the app handles its answer. About 300 ms of idling
		// lets the answer arrive and be handled.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
		}
		return GameServer.last(pathPrefix);
	}

	/** The texts the screen shows, one a line. */
	protected static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// GONE and INVISIBLE views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected static Intent nextStarted(Activity activity) {
		// Takes the intent off Robolectric's list, so a second call gives the one started before
		// it, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
