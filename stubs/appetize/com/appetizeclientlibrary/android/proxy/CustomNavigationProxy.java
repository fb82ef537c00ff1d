// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android.proxy;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;

/** App hook for the navigation button and action bar of the Appetize screens. */
public interface CustomNavigationProxy extends Serializable {

    void onNavigationPress(AppCompatActivity activity);

    void setupActionBar(ActionBarSettings actionBarSettings);
}
