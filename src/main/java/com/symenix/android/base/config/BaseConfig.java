package com.symenix.android.base.config;

/**
 * Root of every config class that ConfigLoader parses from a JSON resource. It holds no settings
 * of its own; subclasses declare theirs as fields named after the JSON keys.
 */
public class BaseConfig {
}
