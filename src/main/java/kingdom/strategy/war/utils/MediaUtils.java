/*
 * Plays the notification sound, failing silently.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.util.Log;

public class MediaUtils {

    // the device's notification sound, played when a push message arrives
    public static void playNotificationSound(Context context) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // The ringtone is null when no sound can be found, and then nothing plays.
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Log.e("MediaUtils", "" + e.getMessage(), e);
        }
    }
}
