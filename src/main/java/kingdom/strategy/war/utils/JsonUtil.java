/*
 * Converts JSON text into an object of the given class with one shared Gson instance. A parse
 * failure is logged and returns null instead of throwing.
 */
package kingdom.strategy.war.utils;

import android.util.Log;

import com.google.gson.Gson;

// Parses the server's JSON answers into their DTOs.
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T getObject(Class<T> dtoClass, String json) {
        try {
            return gson.fromJson(json, dtoClass);
        } catch (Exception e) {
            Log.e("JsonUtil", "" + e.getMessage(), e);
            return null;
        }
    }
}
