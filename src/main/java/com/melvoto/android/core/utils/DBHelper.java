package com.melvoto.android.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melvoto.android.core.app.CoreApplication;

/**
 * Single-row helpers over the app's content providers.
 */
public class DBHelper {

    private DBHelper() {
    }

    /**
     * @return true when at least one row of the uri matches the selection
     */
    public static boolean rowExists(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = getResolver().query(uri, new String[] {"_id"}, selection, selectionArgs, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * @return the uri the provider answers for the new row, null when it was not inserted
     */
    public static Uri insertRow(Uri uri, ContentValues values) {
        return getResolver().insert(uri, values);
    }

    /**
     * Updates the matching rows and tells the uri's observers.
     *
     * @return the number of rows updated
     */
    public static int updateRow(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getResolver().update(uri, values, selection, selectionArgs);
        if (count > 0) {
            getResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static ContentResolver getResolver() {
        return CoreApplication.getInstance().getApplicationContext().getContentResolver();
    }
}
