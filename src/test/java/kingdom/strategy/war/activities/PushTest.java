/*
 * Feeds intents to MyFcmService through Robolectric's service controller and checks what follows:
 * the notification it posts and where a tap on it leads, or the push token sent with the next
 * connect.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import kingdom.strategy.war.AppTest;
import kingdom.strategy.war.services.MyFcmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

	private static void push(Intent intent) {
		// Creates the service and calls startCommand with flags 0 and start id 1, which hands the
		// intent to it.
		Robolectric.buildService(MyFcmService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aMessageIsNotifiedAndItsTapEntersTheWorldItNames() {
		Context app = RuntimeEnvironment.getApplication();
		// The NOTIFICATION_WORLD extra s2 names the world that a tap on the notification enters.
		push(new Intent(app, MyFcmService.class).putExtra("body", "Your city is under attack!").putExtra(MainActivity.NOTIFICATION_WORLD, "s2"));
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MyFcmService.NOTIFICATION_ID);
		assertEquals("Your city is under attack!", shadowOf(notification).getContentText());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		start(MainActivity.class, tap);
		// The connect that follows the tap goes to the s2 world's host.
		assertEquals("s2.gameserver.example", waitForCall("android/android_connect").host);
	}

	@Test
	public void aNewTokenIsSentWithTheNextConnectUntilTheAppIsUpdated() throws Exception {
		push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t0k3n"));
		enterPanel();
		// The new token is sent as pushToken with the next connect.
		assertEquals("t0k3n", waitForCall("android/android_connect").params.get("pushToken"));

		Context app = RuntimeEnvironment.getApplication();
		// Raising the installed versionCode by one makes the app count as updated, after which the
		// connect carries no pushToken.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
		enterPanel();
		assertFalse(waitForCall("android/android_connect").params.containsKey("pushToken"));
	}
}
