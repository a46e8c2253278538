package kingdom.strategy.war;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tab screens as Android runs them (robolectric.properties names these shadows): Robolectric's own
 * shadows of TabActivity and TabHost keep the tab host apart from the layout and never start the tabs'
 * activities; these let Android's code do both, through its LocalActivityManager.
 */
public class TabShadows {
	/** A tab's activity reaches its tab screen with getParent(), which Android sets and ShadowActivity hides. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads Activity's private mParent by name.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/**
	 * An empty shadow, so TabActivity gets RealParent's getParent and Android's own code for
	 * everything else.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParent {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Launching an activity asks this with the system context, which Robolectric does not set up. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No launched intent is ever taken as a sandbox activity.
			return false;
		}
	}
}
