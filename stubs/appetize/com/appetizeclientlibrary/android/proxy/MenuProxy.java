// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android.proxy;

/** App hook for the menu of the Appetize screens (the app sets none). */
public interface MenuProxy {
}
