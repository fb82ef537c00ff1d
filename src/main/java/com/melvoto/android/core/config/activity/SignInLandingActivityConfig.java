package com.melvoto.android.core.config.activity;

/**
 * Settings of the sign-in landing screen: its background colour, and the background image and
 * logo with their versions (remote sign_landing_activity_config.json). Everything it holds is
 * shared with the other activity configs.
 */
public class SignInLandingActivityConfig extends ActivityBaseConfig {
}
