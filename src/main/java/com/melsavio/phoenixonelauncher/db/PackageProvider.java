/*
 * Exposes one SQLite database through a content provider, with four tables each reached by a
 * content URI whose path is the table name. The static URI matcher turns an incoming URI into a
 * table code. Query, insert, delete and update each branch on that code and run the matching
 * SQLiteDatabase call against the helper opened in onCreate. The nested column classes hold the
 * table names, column names, projections and sort orders that callers pass back in, and the inner
 * helper creates the tables with those same column names. Callers may add limit and groupBy query
 * parameters to a query URI.
 */
package com.melsavio.phoenixonelauncher.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.phoenixonelauncher.common.LogUtils;

public class PackageProvider extends ContentProvider {

    public static final String TAG = PackageProvider.class.getName();

    /**
     * The file name and version are handed to SQLiteOpenHelper; with only version 1 defined and an
     * empty onUpgrade, raising DATABASE_VERSION would open an existing file without changing its
     * tables.
     */
    public static final String DATABASE_NAME = "launcher.db";
    public static final int DATABASE_VERSION_1_0 = 1;
    public static final int DATABASE_VERSION = DATABASE_VERSION_1_0;

    /**
     * Names of URI query parameters read by query; for example, appending ?limit=5 to a table's
     * CONTENT_URI caps the cursor at five rows, and groupBy becomes the GROUP BY clause.
     */
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_GROUP_BY = "groupBy";

    public static final String AUTHORITY = "com.melsavio.phoenixonelauncher.data.provider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * A path that matches no registered table yields NO_MATCH (-1), which equals none of the four
     * codes, so such calls fall through every branch below.
     */
    static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static final int PACKAGE_CODE = 1000;
    static final int APPLIST_CODE = 2000;
    static final int REMOTE_GAME_INFO_CODE = 3000;
    static final int DOWNLOAD_CODE = 4000;

    /**
     * Created in onCreate and shared by every operation; each call asks it for a readable or
     * writable database rather than keeping one.
     */
    private SQLiteOpenHelper mOpenHelper;

    static {
        // Each path is the bare table name, the same suffix CONTENT_URI appends, so a nested
        // class's CONTENT_URI matches its own code; a URI with an extra segment such as a row id
        // matches nothing.
        URI_MATCHER.addURI(AUTHORITY, PACKAGE.TABLE_NAME, PACKAGE_CODE);
        URI_MATCHER.addURI(AUTHORITY, APPLIST.TABLE_NAME, APPLIST_CODE);
        URI_MATCHER.addURI(AUTHORITY, REMOTE_GAME_INFO.TABLE_NAME, REMOTE_GAME_INFO_CODE);
        URI_MATCHER.addURI(AUTHORITY, PackageProvider.DOWNLOAD_INFO.TABLE_NAME, DOWNLOAD_CODE);

    }


    @Override
    public boolean onCreate() {
        // The helper's constructor opens the database at once, so the tables exist before the
        // first query arrives.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        final int code = URI_MATCHER.match(uri);
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // A missing parameter comes back as null, which SQLiteQueryBuilder treats as no LIMIT or
        // no GROUP BY; HAVING is always null.
        String limit = uri.getQueryParameter(PARAM_LIMIT);
        String groupBy = uri.getQueryParameter(PARAM_GROUP_BY);
        // The four branches differ only in the table set on the builder; an unmatched code leaves
        // cursor null.
        if (code == PACKAGE_CODE) {
            qb.setTables(PACKAGE.TABLE_NAME);
            try {
                cursor = qb.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
            } catch (Exception e) {
                LogUtils.e(TAG, "query package error", e);
            }
        } else if (code == APPLIST_CODE) {
            qb.setTables(APPLIST.TABLE_NAME);
            try {
                cursor = qb.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
            } catch (Exception e) {
                LogUtils.e(TAG, "query package error", e);
            }
        } else if (code == REMOTE_GAME_INFO_CODE) {
            qb.setTables(REMOTE_GAME_INFO.TABLE_NAME);
            try {
                cursor = qb.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
            } catch (Exception e) {
                LogUtils.e(TAG, "query package error", e);
            }
        } else if (code == DOWNLOAD_CODE) {
            qb.setTables(DOWNLOAD_INFO.TABLE_NAME);
            try {
                cursor = qb.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
            } catch (Exception e) {
                LogUtils.e(TAG, "query package error", e);
            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final int code = URI_MATCHER.match(uri);
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        // Stays -1 when the code matches no table, so the returned Uri then ends in /-1.
        long rowId = -1;
        if (code == PACKAGE_CODE) {
            // insertOrThrow lets an SQLException reach the caller for this table and the other
            // plain inserts, unlike query, which logs failures.
            rowId = database.insertOrThrow(PACKAGE.TABLE_NAME, null, values);
        } else if (code == APPLIST_CODE) {
            rowId = database.insertOrThrow(APPLIST.TABLE_NAME, null, values);
        } else if (code == REMOTE_GAME_INFO_CODE) {
            // Update the existing row for this package, otherwise insert a new one
            Cursor cursor = null;
            try {
                // Rows are matched on package name only, so a second insert for the same package
                // rewrites the existing row instead of adding a duplicate.
                String where = REMOTE_GAME_INFO.PACKAGE_NAME + "=?";
                String[] whereArgs = {String.valueOf(values.getAsString(REMOTE_GAME_INFO.PACKAGE_NAME))};
                cursor = database.query(REMOTE_GAME_INFO.TABLE_NAME,
                        REMOTE_GAME_INFO.DEFAULT_PROJECTION, where,
                        whereArgs, null, null, null);

                if (cursor.moveToFirst()) {
                    // An update returns the caller's Uri with the first existing row's id appended.
                    database.update(REMOTE_GAME_INFO.TABLE_NAME, values, where, whereArgs);
                    // The update touches every row with this package name, while the id read here
                    // comes from the cursor's first row; _ID must stay in DEFAULT_PROJECTION for
                    // getColumnIndex to find it.
                    rowId = cursor.getLong(cursor.getColumnIndex(REMOTE_GAME_INFO._ID));
                } else {
                    rowId = database.insertOrThrow(REMOTE_GAME_INFO.TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                // Any failure in the lookup or write, including a null values argument, makes
                // insert return null instead of a Uri.
                LogUtils.e(TAG, "query package error", e);
                return null;
            } finally {
                // Runs on both paths, including the early return, so the lookup cursor is always
                // closed.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (code == DOWNLOAD_CODE) {
            rowId = database.insertOrThrow(DOWNLOAD_INFO.TABLE_NAME, null, values);
        }
        return ContentUris.withAppendedId(uri, rowId);


    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final int code = URI_MATCHER.match(uri);
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        int rows = 0;
        // Selection and arguments go straight to SQLiteDatabase.delete; a null selection deletes
        // every row of the table, and an unmatched URI deletes nothing and returns 0.
        if (code == PACKAGE_CODE) {
            rows = database.delete(PACKAGE.TABLE_NAME, selection, selectionArgs);
        } else if (code == APPLIST_CODE) {
            rows = database.delete(APPLIST.TABLE_NAME, selection, selectionArgs);
        } else if (code == REMOTE_GAME_INFO_CODE) {
            rows = database.delete(REMOTE_GAME_INFO.TABLE_NAME, selection, selectionArgs);
        } else if (code == DOWNLOAD_CODE) {
            rows = database.delete(DOWNLOAD_INFO.TABLE_NAME, selection, selectionArgs);
        }
        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final int code = URI_MATCHER.match(uri);
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        int rows = 0;
        // Unlike insert, remote_game_info here uses the caller's selection and never adds a row;
        // an unmatched URI returns 0.
        if (code == PACKAGE_CODE) {
            rows = database.update(PACKAGE.TABLE_NAME, values, selection, selectionArgs);
        } else if (code == APPLIST_CODE) {
            rows = database.update(APPLIST.TABLE_NAME, values, selection, selectionArgs);
        } else if (code == REMOTE_GAME_INFO_CODE) {
            rows = database.update(REMOTE_GAME_INFO.TABLE_NAME, values, selection, selectionArgs);
        } else if (code == DOWNLOAD_CODE) {
            rows = database.update(DOWNLOAD_INFO.TABLE_NAME, values, selection, selectionArgs);
        }
        return rows;
    }

    public static final class PACKAGE implements BaseColumns {

        public static final String TABLE_NAME = "package";
        public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI + "/" + TABLE_NAME);
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String PACKAGE_NAME = "package_name";
        public static final String SERVER_ID = "server_id";
        public static final String ICON_URL = "icon_url";
        public static final String GAME_PIC_URL = "game_pic_url";
        public static final String LAST_LAUNCH_TIME = "last_launch_time";
        public static final String DISPLAY_TYPE = "display_type";
        /**
         * Takes two selection arguments; with "-1" and TYPE_GAME it keeps games that have a launch
         * time, since last_launch_time defaults to -1 in the table, and RECENT_SORT_ORDER puts the
         * latest launch first.
         */
        public static final String RECENT_SELECTION = LAST_LAUNCH_TIME + " != ? and " + TYPE + " = ?" + " ";
        public static final String RECENT_SORT_ORDER = LAST_LAUNCH_TIME + " desc";

        /**
         * Values stored in the type column, which defaults to 0, the same value as TYPE_GAME.
         */
        public static final int TYPE_GAME = 0;
        public static final int TYPE_APP = 1;


        public static final int DISPLAY_TYPE_GAME = 0;
        public static final int DISPLAY_TYPE_AD = 1;
        public static final int DISPLAY_TYPE_APP = 2;
        public static final int DISPLAY_TYPE_RECOME_GAME = 3;
        public static final int DISPLAY_TYPE_MY_GAME_ENTRY = 4;
        public static final int DISPLAY_TYPE_MY_APP_ENTRY = 5;

        /**
         * Unlike the other tables' projections, this one leaves out _ID.
         */
        public static final String[] DEFAULT_PROJECTION = {TYPE, TITLE, PACKAGE_NAME, SERVER_ID,
                ICON_URL, GAME_PIC_URL, LAST_LAUNCH_TIME, DISPLAY_TYPE};
    }

    public static final class APPLIST implements BaseColumns {

        public static final String TABLE_NAME = "app_list";
        public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI + "/" + TABLE_NAME);
        /**
         * Shares the column name pkg_name with remote_game_info, while downloadInfo uses pkgName;
         * each must match its own CREATE TABLE statement.
         */
        public static final String PACKAGE_NAME = "pkg_name";
        public static final String ACTIVITY_NAME = "activity_name";
        public static final String ICON_URL = "icon_url";
        public static final String APP_TYPE = "app_type";
        public static final String POSITION = "position";

        /**
         * position defaults to 0, so rows inserted without a position sort ahead of any with a
         * positive value.
         */
        public static final String DEFAULT_SORT_ORDER = POSITION + " ASC";

        public static final String[] DEFAULT_PROJECTION = {_ID, PACKAGE_NAME, ACTIVITY_NAME
                , ICON_URL, APP_TYPE, POSITION};
    }

    public static final class REMOTE_GAME_INFO implements BaseColumns {

        public static final String TABLE_NAME = "remote_game_info";
        public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI + "/" + TABLE_NAME);
        public static final String PACKAGE_NAME = "pkg_name";
        public static final String SHOW_NAME = "name";
        public static final String ICON_160 = "icon_160";
        public static final String ICON_512 = "icon_512";
        public static final String COVER_HORI = "cover_hori";
        public static final String COVER_VERT = "cover_vert";

        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

        public static final String[] DEFAULT_PROJECTION = {_ID, PACKAGE_NAME, SHOW_NAME
                , ICON_160, ICON_512, COVER_HORI, COVER_VERT};
    }


    public static final class DOWNLOAD_INFO implements BaseColumns {
        /**
         * These camel-case names must stay in step with the downloadInfo CREATE statement in the
         * helper.
         */
        public static final String TABLE_NAME = "downloadInfo";
        public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI + "/" + TABLE_NAME);
        public static final String PACKAGE_NAME = "pkgName";
        public static final String SHOW_NAME = "name";
        public static final String ICON_URL = "iconUrl";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String HORI_URL = "horizontalUrl";
        public static final String VERT_URL = "verticalUrl";
        public static final String DOWNLOAD_ID = "downloadId";
        public static final String STATE = "state";
        public static final String TYPE = "type";
        public static final String TIME = "creatTime";

        public static final String DEFAULT_SORT_ORDER = TIME + " DESC";

        /**
         * Stored in the type column, which defaults to TYPE_GAME; the state column defaults to 3
         * in the table.
         */
        public static final int TYPE_GAME = 0;
        public static final int TYPE_APP = 1;

        public static final String[] DEFAULT_PROJECTION = {_ID, PACKAGE_NAME, SHOW_NAME, ICON_URL, DOWNLOAD_URL, STATE
                , TYPE, VERT_URL, HORI_URL, TIME, DOWNLOAD_ID};

    }


    /**
     * Opens launcher.db and builds its whole schema when the file is first created.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Forces the file open during construction, which runs onCreate on a new database.
            getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All four tables are created in this one call, not only package.
            createPackageTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void createPackageTable(SQLiteDatabase db) {
            // IF NOT EXISTS makes each statement a no-op for an existing table; _id INTEGER
            // PRIMARY KEY aliases SQLite's rowid, which is the id insert returns.
            db.execSQL("CREATE TABLE IF NOT EXISTS package (" +
                    "_id INTEGER PRIMARY KEY," +
                    "type INTEGER DEFAULT 0," +
                    "title TEXT," +
                    "package_name TEXT," +
                    "server_id TEXT," +
                    "icon_url TEXT," +
                    "game_pic_url TEXT," +
                    "display_type INTEGER DEFAULT 0," +
                    "last_launch_time INTEGER DEFAULT -1" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS app_list (" +
                    "_id INTEGER PRIMARY KEY," +
                    "pkg_name TEXT," +
                    "activity_name TEXT," +
                    "icon_url TEXT," +
                    "app_type INTEGER DEFAULT 1," +
                    "position INTEGER DEFAULT 0" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS remote_game_info (" +
                    "_id INTEGER PRIMARY KEY," +
                    "pkg_name TEXT," +
                    "name TEXT," +
                    "icon_160 TEXT," +
                    "icon_512 TEXT," +
                    "cover_hori TEXT," +
                    "cover_vert TEXT" +
                    ");");

            // creatTime is declared LONG, which SQLite gives numeric affinity, so
            // DEFAULT_SORT_ORDER sorts it as numbers, newest first.
            db.execSQL("CREATE TABLE IF NOT EXISTS downloadInfo (" +
                    "_id INTEGER PRIMARY KEY," +
                    "pkgName TEXT," +
                    "name TEXT," +
                    "iconUrl TEXT," +
                    "downloadUrl TEXT," +
                    "horizontalUrl TEXT," +
                    "verticalUrl TEXT," +
                    "state INTEGER DEFAULT 3," +
                    "type INTEGER DEFAULT 0," +
                    "downloadId INTEGER," +
                    "creatTime LONG" +
                    ");");
        }

    }
}
