/*
 * Response envelope whose data field holds the RemoteAdConfig payload from the ad config request.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;

public class RemoteAdSponserConfig extends BaseConfig {
  private RemoteAdConfig data;

  public RemoteAdConfig getData() {
    return data;
  }
}
