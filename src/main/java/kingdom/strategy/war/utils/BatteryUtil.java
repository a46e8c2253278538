/*
 * Each method reads the sticky battery intent fresh, and each returns a neutral value when there
 * is none.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

// The battery's state, from the system's last battery broadcast.
public class BatteryUtil {

    /**
     * Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent, or
     * null, and registers nothing.
     */
    private static Intent getBatteryStatus(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static boolean isChargerAC(Context context) {
        Intent status = getBatteryStatus(context);
        // True only when plugged into AC; USB or wireless charging give false.
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
    }

    public static boolean isBatteryPercentHoundred(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return false;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1, so the scale > 0 guard keeps it from counting as full;
        // level 100 of scale 100 is full.
        return scale > 0 && level == scale;
    }

    /**
     * Level, scale, plug, status, temperature and voltage joined by "_", each -1 if missing; for
     * example, level 85 of scale 100 starts "85_100_".
     */
    public static String getBatteryInfo(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return "";
        }
        return status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "_" + status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                + "_" + status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) + "_" + status.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                + "_" + status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) + "_" + status.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
    }
}
