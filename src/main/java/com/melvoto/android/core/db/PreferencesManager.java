package com.melvoto.android.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;

/**
 * Typed access to the running application's SharedPreferences. Each value lives in the
 * preference file named by the caller; String, Integer, Long and Boolean values are supported.
 */
public enum PreferencesManager
{
    Instance;

    private static final String mLogTag = "PREFERENCES_MANAGER";

    /**
     * Stores a value under the key in the given preference file. A null value removes the key.
     *
     * @return true when the value was written to storage.
     */
    public <T> boolean storeKeyValue(Class<T> type, String prefFile, String key, T value)
    {
        SharedPreferences.Editor editor = getPreferences(prefFile).edit();
        if (value == null)
            editor.remove(key);
        else if (type == String.class)
            editor.putString(key, (String) value);
        else if (type == Integer.class)
            editor.putInt(key, (Integer) value);
        else if (type == Long.class)
            editor.putLong(key, (Long) value);
        else if (type == Boolean.class)
            editor.putBoolean(key, (Boolean) value);
        else
        {
            Logger.e(mLogTag, "Unsupported preference type " + type.getName() + " for key " + key);
            return false;
        }
        return editor.commit();
    }

    /**
     * Reads the value stored under the key in the given preference file.
     *
     * @return the stored value, or defaultValue when the key is not stored; with a null default a
     * missing Integer, Long or Boolean reads as 0, 0 or false, as SharedPreferences' own getters do.
     */
    public <T> T retrieveValue(Class<T> type, String prefFile, String key, T defaultValue)
    {
        SharedPreferences prefs = getPreferences(prefFile);
        if (!prefs.contains(key) && defaultValue != null)
            return defaultValue;

        Object value;
        if (type == String.class)
            value = prefs.getString(key, null);
        else if (type == Integer.class)
            value = prefs.getInt(key, 0);
        else if (type == Long.class)
            value = prefs.getLong(key, 0L);
        else if (type == Boolean.class)
            value = prefs.getBoolean(key, false);
        else
        {
            Logger.e(mLogTag, "Unsupported preference type " + type.getName() + " for key " + key);
            return defaultValue;
        }
        return type.cast(value);
    }

    private SharedPreferences getPreferences(String prefFile)
    {
        return CoreApplication.getInstance().getApplicationContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }
}
