package com.symenix.android.base.service;

import android.app.Service;
import android.content.Context;

import com.symenix.android.base.app.BaseApplication;

/**
 * Base of the app's services. The application context is the app itself, so a service may use it
 * from its field initializers, before the platform attaches the service's own context.
 */
public abstract class ServiceBase extends Service {

    @Override
    public Context getApplicationContext() {
        return BaseApplication.theInstance();
    }
}
