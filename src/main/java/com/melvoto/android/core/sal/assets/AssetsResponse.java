package com.melvoto.android.core.sal.assets;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of GET /assets/{channel}: the app's images.
 */
public class AssetsResponse extends ServiceResponse {
    public AssetInfo[] data;
}
