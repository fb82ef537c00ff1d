/*
 * Keys naming server settings; AdsConfigBuildNo versions the remote ad config.
 */
package com.melvoto.android.core.config;

public enum ServerConfig {
  ContentPagesBaseUrl,
  ImageBaseUrl,
  VideoBaseUrl,
  AudioBaseUrl,
  StaticImageBaseUrl,
  ConfigBaseUrl,
  ESBaseUrl,
  AppMenuBuildNo,
  AdsConfigBuildNo
}
