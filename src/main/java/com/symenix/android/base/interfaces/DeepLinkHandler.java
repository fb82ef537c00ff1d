package com.symenix.android.base.interfaces;

import android.app.Activity;

import com.symenix.android.base.exceptions.AppException;

/**
 * Opens the screen a deep link points at.
 */
public interface DeepLinkHandler {
    /**
     * @param source the activity that received the link
     * @param deepLinkDataType content type, such as "Person", "Reward" or "Section"
     * @param deepLinkDataPath link path for section links
     * @param deepLinkModelType model definition id of the linked content
     * @param deepLinkObjectID id of the linked object
     */
    void handleDeepLink(Activity source, String deepLinkDataType, String deepLinkDataPath,
                        int deepLinkModelType, int deepLinkObjectID) throws AppException;
}
