package com.symenix.android.cbslive;

/**
 * Told how an attempt to play a multimedia asset goes (see CBSLiveLoginManager.playMultimediaAsset).
 */
public interface PlayerWrapperListener {

    /** The player was started with the asset. */
    void onMultimediaStarted();

    /** The user may watch the paid asset; the player starts next. */
    void onEntitlementSuccess();

    /** The user may not watch the paid asset; nothing plays. */
    void onEntitlementFailure();
}
