// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android.proxy;

import java.io.Serializable;

/** Action bar look of the Appetize screens, handed to CustomNavigationProxy.setupActionBar. */
public class ActionBarSettings implements Serializable {

    private static final long serialVersionUID = 1L;
}
