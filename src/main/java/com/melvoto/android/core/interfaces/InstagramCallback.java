package com.melvoto.android.core.interfaces;

/**
 * An activity that receives the Instagram sign-in callback, as {@code <scheme>://<host>}.
 */
public interface InstagramCallback {
    String getInstagramCallbackUrl();
}
