package com.symenix.android.base.helper;

import android.content.Intent;
import android.os.Bundle;

/**
 * String building helpers.
 */
public class StringHelper {

    private StringHelper() {
    }

    /**
     * Joins the values with commas, e.g. {1, 2, 3} gives "1,2,3". Null values are left out; a null
     * or empty array gives "".
     */
    public static <T> String getCSV(T[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(value);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Describes an intent for the log: action, data, flags and every extra.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("action=").append(intent.getAction());
        sb.append(" data=").append(intent.getDataString());
        sb.append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(" extras={");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(extras.get(key));
            }
            sb.append('}');
        }
        return sb.toString();
    }
}
