package com.melvoto.android.core.sal.config;

/**
 * One server configuration entry, e.g. {"key":"ImageBaseUrl","value":"http://..."}.
 */
public class ConfigItem {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
