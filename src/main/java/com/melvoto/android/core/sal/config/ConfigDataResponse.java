package com.melvoto.android.core.sal.config;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of GET /configex/{channel}/{destination}: a list of key/value configuration items.
 */
public class ConfigDataResponse extends ServiceResponse {
    public ConfigItem[] data;
}
