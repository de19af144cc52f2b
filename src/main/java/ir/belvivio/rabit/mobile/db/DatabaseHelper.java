/*
 * Provides one shared SQLiteOpenHelper for the database, building its schema from SQL scripts
 * stored as assets. A fresh install runs the base script followed by every numbered script up to
 * DATABASE_VERSION. An upgrade runs only the numbered scripts above the old version, so both
 * routes end with the same chain of scripts applied.
 */
package ir.belvivio.rabit.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.belvivio.rabit.mobile.utils.AssetsUtils;

import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "DIGIT";
    public static final int DATABASE_VERSION = 6;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls build only one helper, which keeps the first context
     * passed in.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runScript(db, "DB/DIGIT.sql");
        // At version 6 this runs DIGIT.sql, then DIGIT2.sql through DIGIT6.sql.
        for (int i = 2; i <= DATABASE_VERSION; i++) {
            runScript(db, "DB/DIGIT" + i + ".sql");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, an upgrade from 4 to 6 runs DIGIT5.sql and then DIGIT6.sql.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            runScript(db, "DB/DIGIT" + i + ".sql");
        }
    }

    public void runScript(SQLiteDatabase db, String fileName) {
        try {
            String script = AssetsUtils.readStringFromAssetFile(fileName);
            // Splits on every semicolon, so scripts cannot contain semicolons inside literals or
            // trigger bodies.
            String[] sqlArray = script.split(";");
            for (String sql : sqlArray) {
                db.execSQL(sql);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the open still completes.
            e.printStackTrace();
        }
    }
}
