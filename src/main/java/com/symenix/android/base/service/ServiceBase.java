package com.symenix.android.base.service;

import android.app.Service;

/**
 * Base of the app's services.
 */
public abstract class ServiceBase extends Service {
}
