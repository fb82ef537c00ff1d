/*
 * Exposes the local dynamic_feed SQLite table as a content provider and offers static helpers that
 * delete from it directly. Each call gets the database from DatabaseManager. query routes on
 * substrings of the URI path to a row count, the newest modified date, a raw SQL statement or a
 * plain table query. Insert, bulk insert, update and two of the delete helpers call notifyChange,
 * and query attaches a notification URI to its cursor, so watching cursors can hear about writes.
 * In the write and query paths, SQLite exceptions are caught and logged or printed, and become
 * null, zero or no-op results.
 */
package com.melvoto.android.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.DatabaseManager;

/**
 * A {@link ContentProvider} that provides access to the dynamic feed table.
 */
public class ListProvider extends ContentProvider
{
    /**
     * The tag used to identify the ListProvider with the {@link Logger} class.
     */
    private static final String mLogTag = "LIST_PROVIDER";

    /**
     * The authority of the list provider.
     */
    public static final String AUTHORITY = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".listprovider";

    /**
     * The content URI for the top-level list authority.
     */
    public static Uri getContentUri()
    {
        return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), "dynamic_feed");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Inserts one row inside a transaction. Returns the given uri itself on success, with no row
     * id appended, or null when SQLite rejects the row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
        Uri returnUri = null;
        db.beginTransaction();
        try
        {
            db.insertOrThrow("dynamic_feed", null, values);
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            returnUri = uri;
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }

        return returnUri;
    }

    /**
     * Each row has its own try, so a rejected row is logged and skipped while the rest are
     * committed together. The count covers accepted rows only: 5 values with 1 rejected returns 4.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        long result = 0;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
        db.beginTransaction();
        try
        {
            for (ContentValues cv : values)
            {
                try
                {
                    db.insertOrThrow("dynamic_feed", null, cv);
                    result++;
                }
                catch (SQLiteException e)
                {
                    Logger.e("LIST_PROVIDER", "Exception inserting bulk record.");
                    Logger.logException("LIST_PROVIDER", e);
                }
            }
            // Marked successful even when some rows failed, because those failures were already
            // caught inside the loop.
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
        return (int) result;
    }

    /**
     * No setup happens here; each method fetches the database from DatabaseManager when it runs.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor;
        try
        {
            SQLiteDatabase db = DatabaseManager.getReadableDatabase(getContext());
            // The path is lowercased only for matching, so /COUNT/ also matches. The last path
            // segment is still taken from the original uri, with its case intact.
            String path = uri.toString().toLowerCase();

            // The checks run in this order, so a path containing several markers takes the first
            // that matches. For example, .../dynamic_feed/count/2 returns one row holding the
            // number of rows whose group_type is 2.
            if (path.contains("/count/"))
            {
                String[] columns = new String[] { "COUNT(*)" };
                String[] whereArgs;
                String where;

                where = String.format("%s=?", "group_type");
                whereArgs = new String[] { uri.getLastPathSegment() };
                cursor = db.query("dynamic_feed", columns, where, whereArgs, null, null, null);
            }
            else if (path.contains("/lastmodified/"))
            {
                String sort;
                String where;
                String[] columns;
                String[] whereArgs;

                sort = "modified_date" + " DESC";
                columns = new String[] { "modified_date" };
                where = String.format("%s=?", "group_type");
                whereArgs = new String[] { uri.getLastPathSegment() };
                // The descending sort with limit "1" yields at most one row: the latest
                // modified_date for that group.
                cursor = db.query("dynamic_feed", columns, where, whereArgs, null, null, sort, "1");
            }
            else if (path.contains("/rawquery/"))
            {
                // Here selection is the whole SQL statement and selectionArgs are its bound
                // values; projection and sortOrder are ignored.
                cursor = db.rawQuery(selection, selectionArgs);
            }
            else
                cursor = db.query("dynamic_feed", projection, selection, selectionArgs, null, null, sortOrder);

            // Ties the returned cursor to the request uri for change notifications from the
            // content resolver.
            if (cursor != null)
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        catch (SQLiteException e)
        {
            Logger.e(mLogTag, "Exception while executing query.");
            Logger.logException(mLogTag, e);
            // Returns null instead of throwing, so callers must handle a null cursor.
            cursor = null;
        }
        return cursor;
    }

    /**
     * Runs without a transaction and notifies only when at least one row changed; a SQLite error
     * yields 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
        try
        {
            count = db.update("dynamic_feed", values, selection, selectionArgs);
            if (count > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            count = 0;
        }

        return count;
    }

    /**
     * Clears all rows of the given group type from the feed table
     *
     * @param ctx
     * @param groupType
     */
    public static void clearFeedTable(Context ctx, FeedManager.FeedGroupType groupType)
    {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
        db.beginTransaction();
        try
        {
            // The enum's numeric value is bound as text and compared to group_type, the same
            // column the count and lastmodified queries filter on.
            db.delete("dynamic_feed", "group_type" + "=?", new String[] {String.valueOf(groupType.getValue())});
            db.setTransactionSuccessful();
            // Notifies the base content URI, not a group-specific one.
            CoreApplication.getInstance().getApplicationContext().getContentResolver().notifyChange(getContentUri(), null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Deletes rows matching a where clause the caller builds, then notifies the base URI. Returns
     * the number of rows removed, or 0 on a SQLite error. A null where removes every row, as
     * SQLiteDatabase.delete does.
     */
    public static int deleteFeedItem(Context ctx, String where, String[] whereArgs)
    {
        int rowCount = 0;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
        db.beginTransaction();
        try
        {
            rowCount = db.delete("dynamic_feed", where, whereArgs);
            db.setTransactionSuccessful();
            CoreApplication.getInstance().getApplicationContext().getContentResolver().notifyChange(getContentUri(), null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            rowCount = 0;
        }
        finally
        {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * Clears all rows of the given group type and category id from the feed table
     *
     * @param ctx
     * @param groupType
     * @param categoryId
     */
    public static void clearFeedTable(Context ctx, FeedManager.FeedGroupType groupType, int categoryId)
    {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
        db.beginTransaction();
        try
        {
            // categoryId is matched against the feed_sort_number_1 column. Unlike the
            // single-filter overload, this one sends no change notification after the delete.
            int rowsDeleted = db.delete("dynamic_feed", String.format("%s=? AND %s=?", "group_type", "feed_sort_number_1"), new String[] {String.valueOf(groupType.getValue()), String.valueOf(categoryId)});
            Log.d(mLogTag, "clearFeedTable(): Deleted rows = " + rowsDeleted + " for categoryId = " + categoryId + " and groupType = " + groupType);
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Clears all rows of the given group type and category id from the feed table
     *
     * @param ctx
     * @param groupType
     * @param categoryId
     * @param feedName
     */
    public static void clearFeedTable(Context ctx, FeedManager.FeedGroupType groupType, int categoryId, String feedName)
    {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
        db.beginTransaction();
        try
        {
            String queryString = "%s=? AND %s=?";
            int rowsDeleted = 0;

            // A null or empty feedName falls back to the same two-column filter as the overload
            // above.
            if (TextUtils.isEmpty(feedName))
                rowsDeleted = db.delete("dynamic_feed", String.format(queryString, "group_type", "feed_sort_number_1"), new String[] {String.valueOf(groupType.getValue()), String.valueOf(categoryId)});
            else
            {
                // feedName is bound as a LIKE pattern, so % and _ in it act as wildcards. With no
                // wildcard, SQLite's LIKE still matches ASCII letters without regard to case, so
                // "News" also removes rows named "news".
                String finalQuery = queryString + " AND " + "feed_name" + " LIKE ?";
                rowsDeleted = db.delete("dynamic_feed", String.format(finalQuery, "group_type", "feed_sort_number_1"), new String[] {String.valueOf(groupType.getValue()), String.valueOf(categoryId), feedName});
            }
            Log.d(mLogTag, "clearFeedTable(): Deleted rows = " + rowsDeleted + " for categoryId = " + categoryId + ", groupType = " + groupType + " and feedName = " + feedName);
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Sorts on start_date_ms but returns the start_date string of the first row. ASC gives the
     * oldest item, DESC the newest, and an empty table gives null; minDate holds the newest date
     * when findOldestItem is false.
     */
    public static String getTopDatedItem(Context ctx, boolean findOldestItem)
    {
        String minDate = null;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(ctx);
        // Only column index 2, start_date, is read; _id and start_date_ms are fetched but not used
        // here.
        Cursor cursor = db.query(false, "dynamic_feed", new String[] {"_id", "start_date_ms", "start_date"}, null, null, null, null, "start_date_ms" + (findOldestItem ? " ASC" : " DESC"), "1");
        if (cursor.moveToFirst())
            minDate = cursor.getString(2);
        cursor.close();
        return minDate;
    }
}
