/*
 * Defines the local SQLite schema (servers, lang and guide tables) and keeps one shared writable
 * handle in db. Callers call open() before touching db and close() when finished. open() does
 * nothing while the handle is still open, so repeated calls reuse it. Table creation and upgrade
 * run inside getWritableDatabase through the SQLiteOpenHelper callbacks below.
 */
package kingdom.strategy.war.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WkDatabase extends SQLiteOpenHelper {

    private static final String DATABASE = "WarKingdoms";

    /**
     * Raising this makes existing installs run onUpgrade with their stored version as oldVersion.
     */
    private static final int VERSION = 3;

    /*
    SERVER TABLE
     */

    private static final String CREATE_SERVERS = "create table servers ("
            + "name text PRIMARY KEY," + "link text," + "reg_open integer" + ");";

    /*
    LANG TABLE
     */

    private static final String CREATE_LANG = "create table lang ("
            + "key text PRIMARY KEY," + "value text" + ");";


    /*
    GUIDE TABLE
     */

    private static final String CREATE_GUIDE = "create table guide ("
            + "no integer PRIMARY KEY," + "id text," + "className text," + "dtext text," + "type text," + "taskno integer," + "adapterFieldName text" + ");";

    /**
     * Null until open() succeeds. If getWritableDatabase throws, the error is only logged and db
     * keeps its previous value.
     */
    public SQLiteDatabase db;

    public WkDatabase(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    public void open() {
        try {
            if(db != null && db.isOpen()) {
                return;
            }
            db = this.getWritableDatabase();
        } catch (Exception e) {
            Log.e("db open",e.getMessage(),e);
        }
    }

    @Override
    public void close() {
        try {
            if(db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            Log.e("db close",e.getMessage(),e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SERVERS);
        db.execSQL(CREATE_LANG);
        db.execSQL(CREATE_GUIDE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A fresh install gets all three tables from onCreate, so only databases created at
        // version 1 need the guide table added here; going from 2 to 3 runs no statements.
        if(oldVersion < 2) {
            db.execSQL(CREATE_GUIDE);
        }
    }
}
