package com.symenix.android.base.config;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.util.Logger;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's settings by ConfigValue key. They come from res/raw/app_config.json, whose names are
 * those of the ConfigValue constants, e.g. {"AppScheme": "ticketpop", "FeedSvcUrl": "http://..."}.
 * Values sent by the server (loadAppConfig) are laid over them.
 */
public enum Config {
    Instance;

    private SparseArray<String> mValues;

    public String getConfigStrVal(int key) {
        return settings().get(key);
    }

    /**
     * @return the value as an int, or 0 when it is missing or not a number
     */
    public int getConfigIntVal(int key) {
        String val = getConfigStrVal(key);
        if (TextUtils.isEmpty(val)) {
            return 0;
        }
        try {
            return Integer.parseInt(val.trim());
        } catch (NumberFormatException e) {
            Logger.e(String.format("Error - Config key %d is not a number: %s", key, val));
            return 0;
        }
    }

    /**
     * @return true for "true" (any case) or "1"; false otherwise, missing included
     */
    public boolean getConfigBoolVal(int key) {
        String val = getConfigStrVal(key);
        return val != null && ("1".equals(val.trim()) || Boolean.parseBoolean(val.trim()));
    }

    /**
     * Lays the given values over the current ones; a null value (one the server did not send)
     * leaves its key as it is.
     */
    public synchronized void loadAppConfig(SparseArray<String> appConfig) {
        SparseArray<String> values = settings();
        for (int i = 0; i < appConfig.size(); i++) {
            if (appConfig.valueAt(i) != null) {
                values.put(appConfig.keyAt(i), appConfig.valueAt(i));
            }
        }
    }

    private synchronized SparseArray<String> settings() {
        if (mValues == null) {
            mValues = load();
        }
        return mValues;
    }

    private static SparseArray<String> load() {
        SparseArray<String> values = new SparseArray<String>();
        JsonObject json = ConfigLoader.getConfigObject(BaseApplication.theInstance(), R.raw.app_config, JsonObject.class);
        if (json == null) {
            return values;
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            try {
                Field field = ConfigValue.class.getField(entry.getKey());
                JsonElement val = entry.getValue();
                values.put(field.getInt(null), val.isJsonPrimitive() ? val.getAsString() : new Gson().toJson(val));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.e(String.format("Error - Unknown config name %s", entry.getKey()));
            }
        }
        return values;
    }
}
