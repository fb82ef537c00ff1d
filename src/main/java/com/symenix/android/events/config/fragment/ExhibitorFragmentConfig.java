/*
 * Adds no fields or methods to BaseConfig.
 */
package com.symenix.android.events.config.fragment;

import com.symenix.android.base.config.BaseConfig;

public class ExhibitorFragmentConfig extends BaseConfig {

}
