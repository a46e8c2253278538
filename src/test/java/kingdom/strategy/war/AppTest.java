package kingdom.strategy.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;

import gameserver.GameServer;
import kingdom.strategy.war.activities.MainActivity;
import kingdom.strategy.war.activities.PanelActivity;
import kingdom.strategy.war.utils.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		GameServer.start();
	}

	@Before
	public void resetServer() {
		GameServer.reset();
		// a device has an id of its own, as the app expects of it
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
	}

	/** The app's process ends with the test: its request queue goes with it, unanswered requests and all. */
	@After
	public void endProcess() {
		Object volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "instance");
		if (volley != null) {
			((RequestQueue) ReflectionHelpers.getField(volley, "requestQueue")).stop();
			ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
		}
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
		PanelActivity panel = start(PanelActivity.class, nextStarted(main));
		waitForCall("panel/index");
		return panel;
	}

	/** Starts the screen that the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent intent = nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive on it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app has sent a request to this path and its answer has been handled. */
	protected static GameServer.Call waitForCall(String pathPrefix) {
		waitFor(pathPrefix, () -> GameServer.last(pathPrefix) != null);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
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
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
