package com.symenix.android.cbslive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cbslive.sdk.CBSLiveSDK;
import com.symenix.android.base.util.Logger;

/**
 * Plays CBS Live clips. A free clip plays at once; a paid one only when the CBS Live SDK finds
 * the user entitled to it. The clip plays in the device's player for its media type.
 */
public enum CBSLiveLoginManager {
    INSTANCE;

    private static final String mLogTag = "CBS_LIVE";

    /** Told when the user leaves the CBS Live sign-in: cancelled, or closed after signing in. */
    public interface LoginCancelListener {
        void onLoginDialogCancel();

        void onLoginDialogDismiss();
    }

    /**
     * Starts the clip, or first checks the entitlement of a paid clip: entitled gives
     * onEntitlementSuccess then the player, not entitled gives onEntitlementFailure and nothing
     * plays. The answer arrives on the main thread. The SDK here asks for no sign-in of its own,
     * so loginCancelListener is not called. A free clip whose player can't start throws.
     */
    public void playMultimediaAsset(final Activity activity, final MultimediaAsset asset,
                                    final PlayerWrapperListener listener, LoginCancelListener loginCancelListener) {
        if (asset.isFree()) {
            play(activity, asset, listener);
            return;
        }

        Logger.d(mLogTag, "Checking the entitlement of " + asset);
        CBSLiveSDK.getInstance().checkEntitlement(asset.getPid(), asset.getMediaId(), asset.isLive(),
                new CBSLiveSDK.EntitlementListener() {
                    @Override
                    public void onEntitlementChecked(boolean entitled) {
                        if (!entitled) {
                            Logger.i(mLogTag, "Not entitled to " + asset);
                            listener.onEntitlementFailure();
                            return;
                        }
                        listener.onEntitlementSuccess();
                        if (!activity.isFinishing()) {
                            try {
                                play(activity, asset, listener);
                            } catch (Exception e) {
                                Logger.logException(mLogTag, e);
                            }
                        }
                    }
                });
    }

    private void play(Activity activity, MultimediaAsset asset, PlayerWrapperListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(asset.getMediaLink()), asset.isVideo() ? "video/*" : "audio/*");
        intent.putExtra(Intent.EXTRA_TITLE, asset.getTitle());
        activity.startActivity(intent);
        Logger.d(mLogTag, "Playing " + asset);
        listener.onMultimediaStarted();
    }
}
