package com.melvoto.android.core;

import com.melvoto.android.core.bll.DfpManager;
import com.symenix.android.base.interfaces.DFPHelper;

/** The test application with the app's DFP ads (R.raw.dfp_config); tests call DfpManager.init() as the app's start does. */
public class AdsTestApplication extends TestApplication {
    @Override
    public DFPHelper getDFPHelper() {
        return DfpManager.INSTANCE;
    }
}
