package com.symenix.android.base.config;

/**
 * Root of every config class that ConfigLoader parses from a JSON resource. Subclasses declare
 * their settings as fields named after the JSON keys; "type" picks the variant of the screen or
 * manager the config is for.
 */
public class BaseConfig {
    private int type = 0;

    public int getType() {
        return type;
    }
}
