package com.melvoto.android.core.sal.app;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of GET /appinfo/{channel}/{versionCode}: the release's upgrade message and store URL.
 */
public class AppInfoResponse extends ServiceResponse {
    public AppUpdateInfo data;
}
