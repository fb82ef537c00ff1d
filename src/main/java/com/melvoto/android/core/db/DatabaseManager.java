/*
 * Creates the schema on first open, rebuilds it on upgrade, and hands out its databases through
 * static accessors. Those accessors share one lazily built helper that `getInstance` keeps per
 * application context, so callers never construct it.
 */
package com.melvoto.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symenix.android.base.util.Logger;

/**
 * The app's SQLite database. It holds the feed rows (dynamic_feed), the items the user keeps
 * (user_feed), the sport categories (selected_sports), the score board games (score_board) and
 * the downloaded screen images and side menu icons (images). All of it is a local copy of server
 * data, so an upgrade drops and recreates the tables.
 */
public class DatabaseManager extends SQLiteOpenHelper
{
    private static final String mLogTag = "DATABASE_MANAGER";

    private static final String DATABASE_NAME = "app_data.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which wipes every
     * stored row. Lowering it makes the open fail.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These names are used both in onCreate and in the onUpgrade drop list. A new table must go
     * into both, because onCreate's plain CREATE TABLE throws if a table survives the drop.
     */
    public static final String TABLE_DYNAMIC_FEED = "dynamic_feed";
    public static final String TABLE_USER_FEED = "user_feed";
    public static final String TABLE_SELECTED_SPORTS = "selected_sports";
    public static final String TABLE_SCORE_BOARD = "score_board";
    public static final String TABLE_IMAGES = "images";

    /**
     * The state of a stored row; rows with status hidden are left out of the lists.
     */
    public enum DB_REC_STATUS
    {
        /**
         * The rec_status default is built by string concatenation, which stores the constant's
         * name (e.g. 'ready'). Renaming a constant changes the text that new rows get and stops it
         * matching existing rows.
         */
        ready,
        hidden
    }

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static DatabaseManager mInstance;

    private final Context mContext;

    private DatabaseManager(Context appContext)
    {
        // A null factory gives SQLite's default cursors.
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = appContext;
    }

    /**
     * The helper is bound to the running application; a new application (as in a new process or
     * test) gets a new helper.
     */
    private static synchronized DatabaseManager getInstance(Context ctx)
    {
        // Keeping the application context, rather than whatever context the caller passed, stops
        // the cached helper from holding on to a short-lived Activity.
        Context appContext = ctx.getApplicationContext();
        // This is a reference comparison, so the helper is rebuilt only when a different
        // Application object calls in.
        if (mInstance == null || mInstance.mContext != appContext)
            mInstance = new DatabaseManager(appContext);
        return mInstance;
    }

    public static SQLiteDatabase getWritableDatabase(Context ctx)
    {
        // The first open of the file runs onCreate or onUpgrade inside SQLiteOpenHelper, so this
        // call can take schema-building time.
        return getInstance(ctx).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase(Context ctx)
    {
        return getInstance(ctx).getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each date is kept both as text and as milliseconds. The `_ms` and sort columns default
        // to 0 rather than NULL, so an unset value compares as zero.
        db.execSQL("CREATE TABLE " + TABLE_DYNAMIC_FEED + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "feed_name TEXT, "
                + "feed_item_id INTEGER, "
                + "title TEXT, "
                + "sub_title TEXT, "
                + "model_def_id INTEGER, "
                + "content_type INTEGER, "
                + "content_id INTEGER, "
                + "json TEXT, "
                + "targets TEXT, "
                + "group_type INTEGER, "
                + "source_type INTEGER, "
                + "source TEXT, "
                + "start_date TEXT, "
                + "start_date_ms INTEGER DEFAULT 0, "
                + "end_date TEXT, "
                + "modified_date TEXT, "
                + "modified_date_ms INTEGER DEFAULT 0, "
                + "feed_item_date_1_ms INTEGER DEFAULT 0, "
                + "feed_item_date_2_ms INTEGER DEFAULT 0, "
                + "feed_item_date_3_ms INTEGER DEFAULT 0, "
                + "feed_item_date_4_ms INTEGER DEFAULT 0, "
                + "feed_sort_date_1_ms INTEGER DEFAULT 0, "
                + "feed_sort_date_2_ms INTEGER DEFAULT 0, "
                + "feed_sort_number_1 INTEGER DEFAULT 0, "
                + "feed_sort_number_2 INTEGER DEFAULT 0, "
                + "feed_sort_text_1 TEXT, "
                + "feed_sort_text_2 TEXT, "
                + "rec_status TEXT DEFAULT '" + DB_REC_STATUS.ready + "')");

        db.execSQL("CREATE TABLE " + TABLE_USER_FEED + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT, "
                + "item_id INTEGER, "
                + "item_type INTEGER, "
                + "rec_status TEXT DEFAULT '" + DB_REC_STATUS.ready + "')");

        // SQLite has no boolean type, so showInSideMenu, is_selected and isDefault hold 0 or 1 and
        // default to 0. Unlike the feed tables, this table has no rec_status.
        db.execSQL("CREATE TABLE " + TABLE_SELECTED_SPORTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "category_id INTEGER, "
                + "stringId TEXT, "
                + "name TEXT, "
                + "code TEXT, "
                + "sort_order INTEGER DEFAULT 0, "
                + "background_image_base TEXT, "
                + "background_image_suffix TEXT, "
                + "background_image_extension TEXT, "
                + "showInSideMenu INTEGER DEFAULT 0, "
                + "liveStreamUrl TEXT, "
                + "json TEXT, "
                + "notification_json TEXT, "
                + "is_selected INTEGER DEFAULT 0, "
                + "isDefault INTEGER DEFAULT 0, "
                + "categoryJson TEXT)");

        // game_id carries no UNIQUE constraint, so at most one row per game holds only if writers
        // keep it that way. ScoreBoardManager does this by updating on `game_id = ?` before
        // inserting.
        db.execSQL("CREATE TABLE " + TABLE_SCORE_BOARD + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "game_id TEXT, "
                + "sort_order INTEGER DEFAULT 0, "
                + "json TEXT)");

        // The image bytes are stored inline as a BLOB, alongside the version they were saved with.
        db.execSQL("CREATE TABLE " + TABLE_IMAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "image_id INTEGER, "
                + "image_type TEXT, "
                + "version INTEGER DEFAULT 0, "
                + "image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Logger.i(mLogTag, "Upgrading database from version " + oldVersion + " to " + newVersion + "; stored rows are dropped.");
        // IF EXISTS lets this run even when an older schema lacked one of the tables.
        for (String table : new String[] { TABLE_DYNAMIC_FEED, TABLE_USER_FEED, TABLE_SELECTED_SPORTS, TABLE_SCORE_BOARD, TABLE_IMAGES })
            db.execSQL("DROP TABLE IF EXISTS " + table);
        // Recreating the tables inside the upgrade transaction leaves the schema empty but
        // complete.
        onCreate(db);
    }
}
