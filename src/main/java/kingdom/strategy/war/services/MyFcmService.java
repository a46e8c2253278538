/*
 * Turns Firebase Cloud Messaging events into local effects. A new registration token is stored in
 * preferences. Each incoming data message becomes a notification that opens MainActivity, followed
 * by a sound. On Android O and later a high-importance channel is registered before each post, and
 * the notification names that channel by the same ID string. Every message is posted under one
 * notification ID, so a newer message replaces one still on screen.
 */
package kingdom.strategy.war.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.MainActivity;
import kingdom.strategy.war.utils.MediaUtils;
import kingdom.strategy.war.utils.PreferenceUtil;

public class MyFcmService extends FirebaseMessagingService {

	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onNewToken(String s) {
		sendRegistrationToServer(s);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		super.onMessageReceived(remoteMessage);

		// The text comes from the data payload key "body"; if that key is absent, msg is null and
		// the notification shows no body text.
		String msg = remoteMessage.getData().get("body");
		// Channels exist only from API 26. Creating a channel whose ID already exists is allowed
		// and keeps the channel, so repeating this for every message is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 String CHANNEL_ID = "my_channel_01";
	            CharSequence name = "WarKingdoms";
	            int importance = NotificationManager.IMPORTANCE_HIGH;
	            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
	            // This local manager shadows the field and is used only to register the channel.
	            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NotificationManager.class);
	            mNotificationManager.createNotificationChannel(mChannel);
		}

		mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Forwards the NOTIFICATION_WORLD value from the payload to MainActivity; a missing key
		// puts a null extra.
		intent.putExtra(MainActivity.NOTIFICATION_WORLD, remoteMessage.getData().get(MainActivity.NOTIFICATION_WORLD));

		// Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
		// overwriting its extras with the latest message's value.
		PendingIntent pendingIntent =
				PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification;

		notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("WarKingdoms")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg)
                .setChannelId("my_channel_01")
				.setContentIntent(pendingIntent).build();

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFICATION_ID, notification);

		// The sound is played here, separately from the notification itself.
		MediaUtils.playNotificationSound(getApplicationContext());
	}

	private void sendRegistrationToServer(String s) {
		PreferenceUtil.setRegistrationId(getApplicationContext(), s);
	}

}
