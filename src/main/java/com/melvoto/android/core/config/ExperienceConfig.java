/*
 * Read-only holder for four string settings (sub domain, app id, app name, app source), each
 * returned as stored and possibly null.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;

public class ExperienceConfig extends BaseConfig {
  private String subDomain, appId, appName, appSource;

  public String getSubDomain() {
    return subDomain;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppName() {
    return appName;
  }

  public String getAppSource() {
    return appSource;
  }

}
