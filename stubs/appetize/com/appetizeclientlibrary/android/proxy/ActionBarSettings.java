// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android.proxy;

/** Action bar look of the Appetize screens, handed to CustomNavigationProxy.setupActionBar. */
public class ActionBarSettings {
}
