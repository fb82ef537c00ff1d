// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android.data;

import android.content.Context;

/** The Appetize user on this device; it never has a stored card. */
public class User {

    public User(Context context) {
    }

    /** The stored card's display text, or null when none is stored (always, here). */
    public String getCreditCard() {
        return null;
    }
}
