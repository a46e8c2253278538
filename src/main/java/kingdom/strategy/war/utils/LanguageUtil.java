/*
 * Words are looked up by key with a fallback, and the server's word map is written in bulk.
 */
package kingdom.strategy.war.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import kingdom.strategy.war.db.WkDatabase;
import kingdom.strategy.war.dtos.MainDto;

// The words of the chosen language, kept in table lang of WkDatabase as the server sends them.
public class LanguageUtil {

    /**
     * Returns the first matching row's value; an unknown key, or any failure such as a missing
     * table, gives defaultValue, and the cursor is closed in every case.
     */
    public static String getValue(SQLiteDatabase db, String key, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = db.query("lang", new String[] { "value" }, "key = ?", new String[] { key }, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    public static void getWords(WkDatabase database, MainDto mainDto) {
        // A response without words leaves the table unchanged.
        if (mainDto.words == null) {
            return;
        }
        // All words go in one transaction: an exception before setTransactionSuccessful rolls back
        // every insert, and the batch is faster than separate writes.
        database.db.beginTransaction();
        try {
            for (Map.Entry<String, String> word : mainDto.words.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("key", word.getKey());
                values.put("value", word.getValue());
                // A row that conflicts with the table's constraints is replaced by the new value.
                database.db.insertWithOnConflict("lang", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.db.setTransactionSuccessful();
        } finally {
            database.db.endTransaction();
        }
    }

    public static void clearAllLangValues(WkDatabase database) {
        // Deletes every row, so lookups fall back to their defaults until words arrive again.
        database.db.delete("lang", null, null);
    }

    public static String getLanguage(Context context) {
        return PreferenceUtil.getLanguage(context);
    }
}
