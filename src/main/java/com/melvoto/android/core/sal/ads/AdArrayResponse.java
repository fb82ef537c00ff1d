package com.melvoto.android.core.sal.ads;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of GET {AdSvcUrl}/ads/{channel}/{destination}/{position}: the ads running on that screen
 * and position.
 */
public class AdArrayResponse extends ServiceResponse {
    public Ad[] data;
}
