package com.melvoto.android.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;

/**
 * A {@link ContentProvider} over the app's tables. The content URI of a loader names its table:
 * images, score board, sport categories and the user's kept items have their own tables; every
 * feed loader reads the dynamic feed table.
 */
public class TeamAppProvider extends ContentProvider
{
    /**
     * The tag used to identify the TeamAppProvider with the {@link Logger} class.
     */
    private static final String mLogTag = "TEAM_APP_PROVIDER";

    /**
     * The authority of the team app provider.
     */
    public static final String AUTHORITY = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".teamappprovider";

    /**
     * The content URI of the table that holds the rows of the given loader.
     */
    public static Uri getContentUri(StatsBaseFragment.LoaderID loaderId)
    {
        String table;
        // Only the four loaders below have their own table; every other LoaderID falls to the
        // default and reads the dynamic feed table.
        switch (loaderId)
        {
            case Images:
                table = DatabaseManager.TABLE_IMAGES;
                break;
            case ScoreBoard:
                table = DatabaseManager.TABLE_SCORE_BOARD;
                break;
            case SelectedSports:
                table = DatabaseManager.TABLE_SELECTED_SPORTS;
                break;
            case UserFeed:
                table = DatabaseManager.TABLE_USER_FEED;
                break;
            default:
                table = DatabaseManager.TABLE_DYNAMIC_FEED;
                break;
        }
        return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), table);
    }

    /**
     * The table is the first path segment of the URI.
     */
    private static String getTable(Uri uri)
    {
        // Later segments, such as the row id appended by insert, are ignored, so a row URI still
        // resolves to its table; a URI with no path segment throws IndexOutOfBoundsException.
        return uri.getPathSegments().get(0);
    }

    @Override
    public boolean onCreate()
    {
        // Nothing is opened here; each call asks DatabaseManager for the database when it runs.
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor;
        try
        {
            SQLiteDatabase db = DatabaseManager.getReadableDatabase(getContext());
            // Selection, arguments and sort order pass straight through, with no grouping.
            cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the same URI the writes notify, so it is re-queried after
            // changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        catch (SQLiteException e)
        {
            Logger.e(mLogTag, "Exception while executing query.");
            Logger.logException(mLogTag, e);
            // Callers get a null cursor on failure and must check for it.
            cursor = null;
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri returnUri = null;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
        try
        {
            // insertOrThrow throws on a failed insert instead of returning -1, which sends
            // failures to the catch and leaves the returned URI null.
            long id = db.insertOrThrow(getTable(uri), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            // The new row's URI is the table URI plus its row id, e.g. id 42 gives .../<table>/42.
            returnUri = Uri.withAppendedPath(uri, String.valueOf(id));
        }
        catch (SQLiteException e)
        {
            Logger.e(mLogTag, "Exception inserting record.");
            Logger.logException(mLogTag, e);
        }
        return returnUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int result = 0;
        String table = getTable(uri);
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
        // One transaction around all rows, so the batch commits once instead of once per row.
        db.beginTransaction();
        try
        {
            for (ContentValues cv : values)
            {
                // A failing row is logged and skipped while the rest still commit; result counts
                // only inserted rows, e.g. 5 values with 1 failure returns 4.
                try
                {
                    db.insertOrThrow(table, null, cv);
                    result++;
                }
                catch (SQLiteException e)
                {
                    Logger.e(mLogTag, "Exception inserting bulk record.");
                    Logger.logException(mLogTag, e);
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            // If an exception other than SQLiteException escapes before setTransactionSuccessful,
            // endTransaction rolls back the whole batch.
            db.endTransaction();
        }
        // Observers are notified even when no row went in.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;
        try
        {
            SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
            // The database is opened inside the try here, so a failure to open it also yields 0.
            count = db.update(getTable(uri), values, selection, selectionArgs);
            // Notifying only when rows changed avoids needless loader reloads.
            if (count > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (SQLiteException e)
        {
            Logger.e(mLogTag, "Exception updating records.");
            Logger.logException(mLogTag, e);
            count = 0;
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count;
        try
        {
            SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
            // A null selection deletes every row of the table.
            count = db.delete(getTable(uri), selection, selectionArgs);
            if (count > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (SQLiteException e)
        {
            Logger.e(mLogTag, "Exception deleting records.");
            Logger.logException(mLogTag, e);
            count = 0;
        }
        return count;
    }
}
