/*
 * Application class that installs MultiDex when its base context is attached and creates the
 * Volley singleton at startup. It also holds process-wide static state read by activities, such as
 * the current DTO with its class and a timestamp used by trackTime.
 */
package kingdom.strategy.war.activities;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import kingdom.strategy.war.utils.VolleySingleton;

public class WkApplication extends MultiDexApplication {
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static final boolean isGooglePlayStore = true;
    public static final boolean runOnEmulator = false;

    /**
     * Shared hand-off slot: callers set dto and dtoClass together, and VillageUnitDetailActivity
     * casts dto through dtoClass.
     */
    public static Object dto;
    public static Class<?> dtoClass;

    public static String map_coord;
    public static String lastWorld = "";

    public static String version = "15.3";

    public static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        VolleySingleton.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static long ts;

    /**
     * Logs the milliseconds since the previous call, then resets ts; ts starts at 0, so the first
     * call measures from the epoch.
     */
    public static void trackTime() {
        Log.d("time:", "diff:" + (System.currentTimeMillis() - ts));

        ts = System.currentTimeMillis();
    }
}
