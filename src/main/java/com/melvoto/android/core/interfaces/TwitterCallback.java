package com.melvoto.android.core.interfaces;

/**
 * An activity that receives the Twitter sign-in callback, as {@code <scheme>://<host>}.
 */
public interface TwitterCallback {
    String getTwitterCallbackUrl();
}
