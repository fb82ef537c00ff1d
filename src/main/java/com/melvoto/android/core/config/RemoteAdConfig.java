/*
 * Data shape for remote ad configuration: an array of DFP entries (page, section, Android ad unit,
 * app target) and an array of sponsorships (id, app target, text, position). RemoteAdConfigLoader
 * fills it with Gson, which maps JSON keys to these field names.
 */
package com.melvoto.android.core.config;

public class RemoteAdConfig {


  public class RemoteDFPConfig {

    private String page, sect, android_adunit, appTarget;

    public String getAppTarget() {
      return appTarget;
    }

    public String getAndroidAdUnit() {
      return android_adunit;
    }

    public String getDfpPage() {
      return page;
    }

    public String getDfpSect() {
      return sect;
    }
  }

  public class RemoteSponsorConfig {
    private String id, appTarget, text, position;

    public String getId() {
      return id;
    }

    public String getAppTarget() {
      return appTarget;
    }

    public String getText() {
      return text;
    }

    public String getPosition() {
      return position;
    }
  }

  public RemoteDFPConfig dfps[];
  public RemoteSponsorConfig sponsorships[];

}
