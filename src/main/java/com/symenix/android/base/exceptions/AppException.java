package com.symenix.android.base.exceptions;

import com.symenix.android.base.interfaces.ErrorInfo;

/**
 * A failure carrying the app's error code and message.
 */
public class AppException extends Exception {

    private final ErrorInfo mError;

    public AppException(ErrorInfo error) {
        super(error == null ? null : error.getErrorMsg());
        mError = error;
    }

    public AppException(ErrorInfo error, Throwable cause) {
        super(error == null ? null : error.getErrorMsg(), cause);
        mError = error;
    }

    /**
     * @return the error code and message, or null when none was given
     */
    public ErrorInfo getError() {
        return mError;
    }
}
