package com.melvoto.android.core.sal.app;

/**
 * A newer app release: whether installing it is required, its version code, the message to show
 * and where to get it.
 */
public class AppUpdateInfo {
    public enum UpdateType {
        MANDATORY,
        OPTIONAL
    }

    private UpdateType updateType;
    private int versionCode;
    private String upgradeMessage;
    private String upgradeUrl;

    public AppUpdateInfo(UpdateType updateType, int versionCode, String upgradeMessage, String upgradeUrl) {
        this.updateType = updateType;
        this.versionCode = versionCode;
        this.upgradeMessage = upgradeMessage;
        this.upgradeUrl = upgradeUrl;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
