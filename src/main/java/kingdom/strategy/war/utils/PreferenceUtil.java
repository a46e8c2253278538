/*
 * Stores the game client's settings and session values as key-value pairs in Android
 * SharedPreferences. Most data lives in one private file named by OPTIONS, opened through the
 * application context. The registration id lives in a second file named after MainActivity's
 * simple class name. Setters write one key, or a few keys, and commit synchronously. Most getters
 * wrap the read in try/catch and return a fixed fallback. Some keys carry a world prefix: favorite
 * embassies and the notifications flag take it from an argument or the stored world, while user id
 * and request time take it from the static WkApplication.lastWorld. Pending purchase records form
 * a first-in-first-out queue of numbered keys between a start counter and an end counter.
 */
package kingdom.strategy.war.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.MainActivity;
import kingdom.strategy.war.activities.WkApplication;

/**
 * Has only static members and keeps no state of its own; every value lives in the preferences
 * files, so changes made through one call are visible to every later call in the process.
 */
public class PreferenceUtil {
    /**
     * The string values, not the constant names, are the keys on disk; renaming a value makes data
     * saved under the old key unreachable.
     */
    private static final String LAST_TIME = "last_time";
    private static final String ALLIANCE_ID = "alliance_id";
    private static final String REQUEST_TIME = "reqTime";
    private static final String DEVICE_ID = "device_id";
    private static final String USER_NAME = "username";
    private static final String VERSION = "version";
    private static final String WORLD = "world";
    private static final String EMBASSY_USER_ID = "euid";
    private static final String USER_ID = "uid";
    private static final String MAP_PID = "mappid";
    private static final String AGE = "age";
    private static final String MAP_COORDINATE = "coordinate";
    private static final String MAP_BASE_ID = "baseid";
    private static final String MAP_SEARCH_COOR = "mapSearchCoor";
    private static final String IS_REFERER_SENT = "is_referer_sent";
    private static final String MAP_KINGDOM_NAME = "kingdom_name";

    /**
     * OPERATION_TYPE and TYPE are plain global keys; TYPE holds the map type used by setMapType
     * and getMapType.
     */
    private static final String OPERATION_TYPE = "op_type";
    private static final String TYPE = "type";
    /**
     * Read and written by setMail and getMail; the key text on disk is "sound3d", so search by
     * that value when tracing saved data.
     */
    private static final String MAIL = "sound3d";

    /**
     * WKID is a single global key with no world prefix.
     */
    private static final String WKID = "wkid";
    /**
     * Names the preferences file itself, not a key; nearly every method here opens this file.
     */
    private static final String OPTIONS = "options";
    private static final String REFERER = "referer";
    private static final String LANGUAGE = "language";
    private static final String WORLD_LANGUAGE = "worldLang";
    private static final String GUIDE_INDICATOR = "guideindicator";
    private static final String MAP_SCALE = "mapscale";
    private static final String TASK_NOTIFIER = "task_notifier";
    private static final String LANGUAGE_LOADED = "langvers";

    /**
     * The ad count is stored as an int, and the four availability flags below are stored as
     * strings where "1" is treated as on.
     */
    private static final String AD_DISPLAY_COUNT = "ad_display_count";
    private static final String NOTIFICATIONS_AVAILABLE = "notificationsAvailable";
    private static final String ANIMATIONS_AVAILABLE = "animationsAvailable";
    private static final String MUSIC_AVAILABLE = "musicAvailable";
    private static final String SOUNDS_AVAILABLE = "soundsAvailable";
    /**
     * Used by setTrackerIsFirst and getTrackerIsFirst; the value on disk is "villager_count",
     * whatever the constant is called.
     */
    private static final String TRACKER = "villager_count";

    /**
     * A suffix only: the full key is the world string followed by "fembassies", so each world
     * keeps its own list.
     */
    private static final String FAVORITE_EMBASSIES = "fembassies";

    /**
     * Keeps one comma-separated id list per world and appends embassyId only if it is not already
     * in the list, so the list holds no duplicates as long as every add goes through here.
     */
    public static void addFavoriteEmbassy(Context context, String world, String embassyId) {
        String tag = FAVORITE_EMBASSIES;
        // The world comes first, so for world "w1" the key is "w1fembassies".
        tag = world + tag;
        // Going through getApplicationContext means that every caller, whatever Context it passes,
        // opens the same app-wide file.
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String embassies = preferences.getString(tag, null);
        if (embassies == null) {
            // The first id is stored alone, without commas, which removeFavoriteEmbassy relies on
            // when it checks for a single entry.
            editor.putString(tag, embassyId);
        } else if (!("," + embassies + ",").contains("," + embassyId + ",")) {
            // The membership test above wraps both sides in commas so that whole ids are matched:
            // with "12,34" stored, adding "3" checks whether ",12,34," contains ",3,", finds no
            // match, and stores "12,34,3".
            embassies = embassies + "," + embassyId;
            editor.putString(tag, embassies);
        } else {
            // A duplicate id returns before commit, so nothing is written.
            return;
        }
        // commit writes to disk before returning, so a read right after this call sees the new
        // list.
        editor.commit();
    }

    /**
     * Returns the raw comma-separated string, or null when this world has no list or the read
     * throws; callers must split it themselves.
     */
    public static String getFavoriteEmbassies(Context context, String world) {
        String tag = FAVORITE_EMBASSIES;
        tag = world + tag;
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(tag, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes one id from the world's list by string replacement; a missing list returns early
     * without writing.
     */
    public static void removeFavoriteEmbassy(Context context, String world, String embassyId) {
        String tag = FAVORITE_EMBASSIES;
        tag = world + tag;
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String embassies = preferences.getString(tag, null);
        if (embassies == null) {
            return;
        } else if (embassies.contains(",")) {
            // Padding the list with commas lets the first and last ids be matched like the middle
            // ones: removing "34" from "12,34,56" turns ",12,34,56," into ",12,56,", and stripping
            // the outer commas leaves "12,56".
            String embId = "," + embassyId + ",";
            embassies = ("," + embassies + ",").replace(embId, ",");
            // When the id is absent, the padded string is unchanged, and the same list is written
            // back after its outer commas are stripped.
            editor.putString(tag, embassies.substring(1, embassies.length() - 1));
        } else if (embassies.equals(embassyId)) {
            // A single-entry list is cleared only on an exact match; a null value passed to
            // putString removes the key, so getFavoriteEmbassies returns null afterwards.
            editor.putString(tag, null);
        }
        // Also runs when the single entry did not match; the editor then holds no changes.
        editor.commit();
    }

    /**
     * Drops the whole list for one world; lists of other worlds keep their separate keys and are
     * untouched.
     */
    public static void deleteFavoriteEmbassies(Context context, String world) {
        String tag = FAVORITE_EMBASSIES;
        tag = world + tag;

        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(tag);
        editor.commit();
    }

    /**
     * The key comes from the caller and is looked up in the OPTIONS file; a missing key or a
     * failed read both give "".
     */
    public static String getPurchaseArray(Context context, String key) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes under a caller-chosen key into the same OPTIONS file as the fixed keys, so a key such
     * as "world" or "uid" would overwrite that setting.
     */
    public static void setPurchaseArray(Context context, String key, String value) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The queue counters: the start counter is the head slot, and the end counter is the next free
     * slot; both read as 0 while unset.
     */
    private static final String PURCHASE_END_INDEX = "purchase_end_index";
    private static final String PURCHASE_START_INDEX = "purchase_start_index";
    /**
     * Each queued entry is stored under this prefix followed by its slot number, for example
     * "purchase_info_set_0".
     */
    private static final String PURCHASE_INFO_SET = "purchase_info_set_";
    /**
     * A single-entry key outside the queue; only getPurchaseInfoOld and deleteOldPurchaseInfo use
     * it.
     */
    private static final String PURCHASE_INFO = "purchase_info";

    /**
     * Appends to the tail of the queue. With the end counter unset, this writes slot 0 and raises
     * the counter to 1; the next add writes slot 1.
     */
    public static void addPurchaseInfo(Context context, String purchaseInfo) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            int endIndex = preferences.getInt(PURCHASE_END_INDEX, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PURCHASE_INFO_SET + endIndex, purchaseInfo);
            // The slot and the counter go into the same editor and one commit, so both are saved
            // together.
            editor.putInt(PURCHASE_END_INDEX, endIndex + 1);
            editor.commit();
            // Any exception in this method is swallowed, and the caller gets no sign that the
            // entry was not stored.
            Log.d("WKIAP", "addPurchaseInfo" + endIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Peeks at the head slot without removing it, so repeated calls return the same entry until
     * deletePurchaseInfo runs; it returns null when the head slot is empty or the read throws.
     */
    public static String getPurchaseInfo(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            int startIndex = preferences.getInt(PURCHASE_START_INDEX, 0);
            String purchaseInfo = preferences.getString(PURCHASE_INFO_SET
                    + startIndex, null);
            Log.d("WKIAP", "getPurchaseInfo" + startIndex);
            return purchaseInfo;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Removes the head slot and moves the start counter on by one. With start 0 and end 2, slot 0
     * is removed and start becomes 1, so the next getPurchaseInfo reads slot 1.
     */
    public static void deletePurchaseInfo(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            int startIndex = preferences.getInt(PURCHASE_START_INDEX, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(PURCHASE_INFO_SET + startIndex);
            // The counter is raised whether or not the head slot held a value, so pair each call
            // with a non-null getPurchaseInfo result.
            editor.putInt(PURCHASE_START_INDEX, startIndex + 1);
            editor.commit();
            Log.d("WKIAP", "deletePurchaseInfo" + startIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Removes only the single PURCHASE_INFO key; the numbered queue and its counters are left as
     * they are.
     */
    public static void deleteOldPurchaseInfo(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PURCHASE_INFO);
        editor.commit();
    }

    /**
     * Reads the single PURCHASE_INFO entry and returns null when it is absent or the read throws.
     */
    public static String getPurchaseInfoOld(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(PURCHASE_INFO, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Reports whether the head slot of the queue holds an entry, using the same lookup as
     * getPurchaseInfo.
     */
    public static boolean isPurchaseInfoExist(Context context) {
        boolean isRequestSent = false;
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            int startIndex = preferences.getInt(PURCHASE_START_INDEX, 0);
            String purchaseInfo = preferences.getString(PURCHASE_INFO_SET + startIndex, null);
            if (purchaseInfo != null) {
                isRequestSent = true;
            }
            Log.d("WKIAP", "isPurchaseRequestSent" + startIndex);
        } catch (Exception e) {
            // A failed read reports true, so callers treat an unreadable state as a pending entry.
            isRequestSent = true;
        }
        return isRequestSent;
    }

    /**
     * The key is the stored world followed by "notificationsAvailable"; when no world is stored,
     * the default_server_pre resource string is used as the prefix.
     */
    public static void setNotificationsAvailable(Context context, String notificationsAvailable) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // getLastWorld returns null when its read throws, and Java string concatenation then turns
        // the key prefix into "null".
        String lastWorld = getLastWorld(context,
                context.getString(R.string.default_server_pre));
        editor.putString(lastWorld + NOTIFICATIONS_AVAILABLE, notificationsAvailable);
        editor.commit();
    }

    /**
     * The world prefix comes from the caller, so the value written by setNotificationsAvailable is
     * found only when the caller passes the same stored world; "1" is returned when the key is
     * unset or the read fails.
     */
    public static String isNotificationsAvailable(Context context, String lastWorld) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(lastWorld + NOTIFICATIONS_AVAILABLE, "1");
        } catch (Exception e) {
            return "1";
        }
    }

    /**
     * Any string may be stored, but isAnimationsAvailable treats only "1" as enabled.
     */
    public static void setAnimationsAvailable(Context context, String animationsAvailable) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ANIMATIONS_AVAILABLE, animationsAvailable);
        editor.commit();
    }

    public static boolean isAnimationsAvailable(Context context) {
        // Below API level 11, animations are reported off whatever value is stored.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return false;

        } else {
            try {
                SharedPreferences preferences = context.getApplicationContext()
                        .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
                // An unset key reads as "1", so animations default to on; "0" or any other string
                // turns them off.
                return preferences.getString(ANIMATIONS_AVAILABLE, "1").equals("1");
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * Stored as a string and returned as-is by isSoundsAvailable, which leaves the comparison to
     * the caller.
     */
    public static void setSoundsAvailable(Context context, String soundsAvailable) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SOUNDS_AVAILABLE, soundsAvailable);
        editor.commit();
    }

    /**
     * Returns the stored string, or "1" when it is unset or the read throws.
     */
    public static String isSoundsAvailable(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(SOUNDS_AVAILABLE, "1");
        } catch (Exception e) {
            return "1";
        }
    }

    /**
     * Stored as a string and returned as-is by isMusicAvailable.
     */
    public static void setMusicAvailable(Context context, String musicAvailable) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MUSIC_AVAILABLE, musicAvailable);
        editor.commit();
    }

    /**
     * Returns the stored string, or "1" when it is unset or the read throws.
     */
    public static String isMusicAvailable(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MUSIC_AVAILABLE, "1");
        } catch (Exception e) {
            return "1";
        }
    }

    /**
     * A read-modify-write on the stored count: with 4 stored, this writes 5, and with nothing
     * stored it writes 1.
     */
    public static void increaseAdDisplayCount(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int previousCount = preferences.getInt(AD_DISPLAY_COUNT, 0);
        editor.putInt(AD_DISPLAY_COUNT, ++previousCount);
        editor.commit();
    }

    /**
     * Resets the counter that increaseAdDisplayCount raises.
     */
    public static void setZeroToAdDisplayCount(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AD_DISPLAY_COUNT, 0);
        editor.commit();
    }

    /**
     * Returns the current count, or 0 when it is unset or the read fails.
     */
    public static int getAdDisplayCount(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getInt(AD_DISPLAY_COUNT, 0);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Stores a boolean flag; isTaskNotifierShown reads it.
     */
    public static void setTaskNotifierShown(Context context, boolean isShown) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TASK_NOTIFIER, isShown);
        editor.commit();
    }

    /**
     * Returns true when the flag has never been written, so only an explicit false from the setter
     * turns it off.
     */
    public static boolean isTaskNotifierShown(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getBoolean(TASK_NOTIFIER, true);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Records the current app version code from AccountUtil as the value under "langvers".
     */
    public static void setLanguageLoaded(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String appVersion = AccountUtil.getVersionCode(context);
        editor.putString(LANGUAGE_LOADED, appVersion);
        editor.commit();
    }

    /**
     * Returns true only when the stored version equals the current one. After an update changes
     * the version code, for example from "41" to "42", the check fails until setLanguageLoaded
     * runs again.
     */
    public static boolean isLanguageLoaded(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            String languageLoaded = preferences.getString(LANGUAGE_LOADED, null);
            if (languageLoaded == null) {
                return false;
            } else {
                String appVersion = AccountUtil.getVersionCode(context);
                if (appVersion.equals(languageLoaded)) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        // Also reached when the key is set but the versions differ, and when any exception is
        // caught.
        return false;
    }

    /**
     * age is unboxed for putInt, so passing null throws a NullPointerException before anything is
     * written.
     */
    public static void setAge(Context context, Integer age) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AGE, age);
        editor.commit();
    }

    /**
     * defaultAgeTo is unboxed for getInt; a null default throws inside the try, is caught, and
     * null is returned.
     */
    public static Integer getAge(Context context, Integer defaultAgeTo) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getInt(AGE, defaultAgeTo);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the same "world" key as setWorld, so the two setters overwrite each other.
     */
    public static void setLastWorld(Context context, String lastWorld) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WORLD, lastWorld);
        editor.commit();
    }

    /**
     * Reads the shared "world" key with a caller-supplied default, unlike getWorld, which defaults
     * to null; returns null if the read throws.
     */
    public static String getLastWorld(Context context, String defaultWorld) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(WORLD, defaultWorld);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A global key with no world prefix; getDeviceID returns null until it is written.
     */
    public static void setDeviceID(Context context, String deviceId) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.commit();
    }

    /**
     * Returns the stored device id, or null when it is unset or the read fails.
     */
    public static String getDeviceID(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(DEVICE_ID, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This "version" value is separate from the version code used by setLanguageLoaded and from
     * the one in the registration file.
     */
    public static void setVersion(Context context, String version) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VERSION, version);
        editor.commit();
    }

    /**
     * Returns the stored version string, or null when it is unset or the read fails.
     */
    public static String getVersion(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(VERSION, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The alliance id is stored once globally, with no world prefix.
     */
    public static void setAllianceId(Context context, String alliance) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ALLIANCE_ID, alliance);
        editor.commit();
    }

    /**
     * Returns the stored alliance id, or null when it is unset or the read fails.
     */
    public static String getAllianceId(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(ALLIANCE_ID, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The time is kept as a caller-formatted string and is not parsed here.
     */
    public static void setLastTime(Context context, String lastTime) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_TIME, lastTime);
        editor.commit();
    }

    /**
     * Returns the stored time string, or null when it is unset or the read fails.
     */
    public static String getLastTime(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(LAST_TIME, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under the "mappid" key in the OPTIONS file.
     */
    public static void setMapPid(Context context, String mappid) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAP_PID, mappid);
        editor.commit();
    }

    /**
     * Returns the stored value, or null when it is unset or the read fails.
     */
    public static String getMapPid(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MAP_PID, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Paired with getKingdomName, which reads the same "kingdom_name" key.
     */
    public static void setMapKingdomName(Context context, String kingdomName) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAP_KINGDOM_NAME, kingdomName);
        editor.commit();
    }

    /**
     * Returns the stored kingdom name, or null when it is unset or the read fails.
     */
    public static String getKingdomName(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MAP_KINGDOM_NAME, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The coordinate string is stored as given, with no parsing or checks.
     */
    public static void setMapCoordinate(Context context, String coordinate) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAP_COORDINATE, coordinate);
        editor.commit();
    }

    /**
     * Returns the stored coordinate, or null when it is unset or the read fails.
     */
    public static String getMapCoordinate(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MAP_COORDINATE, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The user name is global, not world-prefixed.
     */
    public static void setUserName(Context context, String userName) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    /**
     * Returns the stored user name, or null when it is unset or the read fails.
     */
    public static String getUserName(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(USER_NAME, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under the "baseid" key.
     */
    public static void setMapBaseID(Context context, String id) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAP_BASE_ID, id);
        editor.commit();
    }

    /**
     * Returns the stored id, or null when it is unset or the read fails.
     */
    public static String getMapBaseID(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MAP_BASE_ID, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key is the literal "mapbasecoor", not a constant, so the getter below must use the same
     * literal.
     */
    public static void setMapBaseCoordinate(Context context, String pinBaseCoordinate) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mapbasecoor", pinBaseCoordinate);
        editor.commit();
    }

    /**
     * Returns the stored coordinate, or null when it is unset or the read fails.
     */
    public static String getMapBaseCoordinate(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString("mapbasecoor", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under the generic "type" key.
     */
    public static void setMapType(Context context, String mapType) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TYPE, mapType);
        editor.commit();
    }

    /**
     * Returns the stored map type, or null when it is unset or the read fails.
     */
    public static String getMapType(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(TYPE, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps one user id per world, using the static WkApplication.lastWorld as the prefix instead
     * of the stored "world" preference.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        // Reads and writes find the same entry only while WkApplication.lastWorld holds the same
        // value; with "w1", the key is "w1uid".
        String uid = WkApplication.lastWorld + USER_ID;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(uid, userId);
        editor.commit();
    }

    /**
     * Builds the same world-prefixed key as setUserId; it returns null when no id is stored for
     * the current world or the read fails.
     */
    public static String getUserId(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            String uid = WkApplication.lastWorld + USER_ID;
            return preferences.getString(uid, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored per world under WkApplication.lastWorld followed by "reqTime", in the same way as the
     * user id.
     */
    public static void setLastRequestTime(Context context, String reqTime) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        String uid = WkApplication.lastWorld + REQUEST_TIME;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(uid, reqTime);
        editor.commit();
    }

    /**
     * Uses the same prefixed key as setLastRequestTime; it returns null when the value is unset or
     * the read fails.
     */
    public static String getLastRequestTime(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            String uid = WkApplication.lastWorld + REQUEST_TIME;
            return preferences.getString(uid, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike setUserId, this id is stored under one global "euid" key.
     */
    public static void setEmbassyUserId(Context context, String userId) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EMBASSY_USER_ID, userId);
        editor.commit();
    }

    /**
     * Returns the stored id, or null when it is unset or the read fails.
     */
    public static String getEmbassyUserId(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(EMBASSY_USER_ID, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under the "op_type" key.
     */
    public static void setOperationType(Context context, String opType) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(OPERATION_TYPE, opType);
        editor.commit();
    }

    /**
     * Returns the stored operation type, or null when it is unset or the read fails.
     */
    public static String getOperationType(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(OPERATION_TYPE, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shares the "world" key with setLastWorld, so the two setters overwrite each other.
     */
    public static void setWorld(Context context, String world) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WORLD, world);
        editor.commit();
    }

    /**
     * Same key as getLastWorld but with a fixed null default.
     */
    public static String getWorld(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(WORLD, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value is written under the "sound3d" key held in MAIL.
     */
    public static void setMail(Context context, String sound3D) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAIL, sound3D);
        editor.commit();
    }

    /**
     * Returns the stored string, or null when it is unset or the read fails.
     */
    public static String getMail(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MAIL, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under the "wkid" key.
     */
    public static void setWKID(Context context, String wkid) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WKID, wkid);
        editor.commit();
    }

    /**
     * Returns the stored value, or null when it is unset or the read fails.
     */
    public static String getWKID(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(WKID, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These keys live in the registration file from getGCMPreferences, not in OPTIONS, so they
     * cannot collide with the keys above.
     */
    private static final String PROPERTY_SYSTEM_VERSION = "systemVersion";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_DAY = "registration_day";

    /**
     * Uses the passed context directly rather than its application context, and names the file
     * after MainActivity's simple class name.
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        return context
                .getSharedPreferences(MainActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);
    }

    /**
     * Saves the registration id together with the app version code, the SDK level and the day of
     * the year in one commit, so getRegistrationId can compare against the version that was
     * current when it was saved.
     */
    public static void setRegistrationId(Context context,
                                         String registrationId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        int systemVersion = getSystemVersion(context);
        Log.i("gcm", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putInt(PROPERTY_SYSTEM_VERSION, systemVersion);
        editor.putInt(PROPERTY_REG_DAY, getDayOfYear());
        editor.commit();
    }

    /**
     * Reads versionCode from the installed package info for this app's own package.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // NameNotFoundException is rethrown unchecked, so the exception reaches callers such
            // as setRegistrationId and getRegistrationId.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the platform API level, for example 21 on Android 5.0.
     */
    public static int getSystemVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Uses the default time zone and locale calendar and returns a value from 1 to 366.
     */
    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the saved id only when it exists and was saved under the current app version code;
     * otherwise it returns "", which callers can use as the sign to register again.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("gcm", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default above means a missing stored version never equals a real
        // version code: with 41 stored and 42 installed, this returns "".
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("gcm", "App version changed.");
            return "";
        }

        registeredVersion = prefs.getInt(PROPERTY_SYSTEM_VERSION,
                Integer.MIN_VALUE);
        currentVersion = getSystemVersion(context);

        return registrationId;
    }

    /**
     * Stored under the "mapSearchCoor" key.
     */
    public static void setMapSeachCoor(Context context, String coor) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAP_SEARCH_COOR, coor);
        editor.commit();
    }

    /**
     * An unset key gives "", while a failed read gives null, so callers may see either.
     */
    public static String getMapSeachCoor(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(MAP_SEARCH_COOR, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under the "referer" key.
     */
    public static void setReferer(Context context, String referer) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REFERER, referer);
        editor.commit();
    }

    /**
     * Like getMapSeachCoor, this returns "" when the key is unset and null when the read fails.
     */
    public static String getReferer(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(REFERER, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * isRefererSent is unboxed for putBoolean, so a null argument throws before anything is
     * written.
     */
    public static void setRefererSent(Context context, Boolean isRefererSent) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_REFERER_SENT, isRefererSent);
        editor.commit();
    }

    /**
     * Returns false until setRefererSent stores true, and also when the read fails.
     */
    public static boolean getRefererSent(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getBoolean(IS_REFERER_SENT, false);
        } catch (Exception e) {
            return false;
        }
    }

    // 서버 언어
    public static void setWorldLanguage(Context context, String world) {
        // Stored under "worldLang", separate from the key that setLanguage writes.
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WORLD_LANGUAGE, world);
        editor.commit();
    }

    // 서버 언어
    public static String getWorldLanguage(Context context) {
        // Returns "" when the key is unset and null when the read fails.
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(WORLD_LANGUAGE, "");
        } catch (Exception e) {
            return null;
        }
    }

    // 자신의 언어
    public static void setLanguage(Context context, String language) {
        // Whatever is stored here takes precedence over the locale-based default in getLanguage.
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANGUAGE, language);
        editor.commit();
    }

    // 자신의 언어
    public static String getLanguage(Context context) {
        // Maps the device locale's lowercase language code to a tag, for example "de" to "de-de"
        // and "pt" to "pt-br"; any other code gives "en-us".
        try {
            String language = Locale.getDefault().getLanguage().toLowerCase();
            // unsupported languages fall back to English
            String defaultLanguage = "en-us";
            if (language != null) {
                if (language.equals("tr"))
                    defaultLanguage = "tr-tr";
            }
            if (language != null) {
                if (language.equals("de"))
                    defaultLanguage = "de-de";
            }
            if (language != null) {
                if (language.equals("pt"))
                    defaultLanguage = "pt-br";
            }
            if (language != null) {
                if (language.equals("es"))
                    defaultLanguage = "es-es";
            }
            if (language != null) {
                if (language.equals("nl"))
                    defaultLanguage = "nl-nl";
            }
            if (language != null) {
                if (language.equals("fr"))
                    defaultLanguage = "fr-fr";
            }
            if (language != null) {
                if (language.equals("ru"))
                    defaultLanguage = "ru-ru";
            }
            // The mapped tag is only the fallback: a language saved with setLanguage is always
            // returned instead, and any exception gives null.
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getString(LANGUAGE, defaultLanguage);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored as an int under "guideindicator".
     */
    public static void setGuideIndicator(Context context, int guideIndicator) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(GUIDE_INDICATOR, guideIndicator);
        editor.commit();
    }

    /**
     * The default -1 lets callers tell a value that was never set from a stored 0 or higher.
     */
    public static int getGuideIndicator(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
            return preferences.getInt(GUIDE_INDICATOR, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stored as an int under "mapscale".
     */
    public static void setMapScale(Context context, int mapScale) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MAP_SCALE, mapScale);
        editor.commit();
    }

    /**
     * An unset key gives 33, while a failed read gives 50.
     */
    public static int getMapScale(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE); // XML파일이름, 읽고쓰기모드
            return preferences.getInt(MAP_SCALE, 33);
        } catch (Exception e) {
            return 50;
        }
    }

    /**
     * The flag is kept as a string under the "villager_count" key held in TRACKER.
     */
    public static void setTrackerIsFirst(Context context, String isFirst) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TRACKER, isFirst);
        editor.commit();
    }

    /**
     * Returns the stored string, or null when it is unset or the read fails.
     */
    public static String getTrackerIsFirst(Context context) {
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(OPTIONS, Activity.MODE_PRIVATE); // XML파일이름, 읽고쓰기모드
            return preferences.getString(TRACKER, null);
        } catch (Exception e) {
            return null;
        }
    }


}
