package com.symenix.android.base.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symenix.android.base.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Parses a JSON file of res/raw into a config class.
 */
public final class ConfigLoader {

    private ConfigLoader() {
    }

    /**
     * @return the parsed config, or null when the resource is missing or is not valid JSON for
     * the class
     */
    public static <T> T getConfigObject(Context context, int rawResId, Class<T> configClass) {
        if (context == null || rawResId == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(rawResId);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            return new Gson().fromJson(reader, configClass);
        } catch (IOException | JsonParseException | android.content.res.Resources.NotFoundException e) {
            Logger.e(String.format("Error - Cannot load config resource %d as %s", rawResId, configClass.getSimpleName()));
            Logger.logException(e);
            return null;
        }
    }
}
