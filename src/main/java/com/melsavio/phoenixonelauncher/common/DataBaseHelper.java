/*
 * Opens the launcher's SQLite database and creates its app table, with the column names kept as
 * constants in the nested App class.
 */
package com.melsavio.phoenixonelauncher.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "launcher.db";

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory
            factory, int version) {
        // The file is always DATABASE_NAME with the default cursor factory. getWritableDatabase
        // opens it at once, which runs onCreate when the file is first created.
        super(context, DATABASE_NAME, null, version);
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAppTable(db);
    }

    private void createAppTable(SQLiteDatabase db) {
        // _ID comes from BaseColumns and is the integer primary key; last launch time starts at 0
        // for rows that omit it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + App.TABLE_NAME + " (" + App
                ._ID + " INTEGER PRIMARY KEY," + App.LARGE_ICON + " TEXT," + App
                .SQUARE_ICON + " TEXT," + App.SMALL_ICON + " TEXT," + App.TYPE +
                " INTEGER," + App.LAST_LAUNCH_TIME + " INTEGER DEFAULT 0" +");");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static final class App implements BaseColumns {
        public static final String TABLE_NAME = "app";
        public static final String LARGE_ICON = "large_icon";
        public static final String SQUARE_ICON = "square_icon";
        public static final String SMALL_ICON = "small_icon";
        public static final String TYPE = "type";
        public static final String LAST_LAUNCH_TIME = "last_launch_time";
    }
}
