package com.symenix.android.base.interfaces;

/**
 * An error code with its message. Codes in use: 1 unknown, 2 config file, 3 message meant for the
 * user, 12 bad server data, 700 bad deep link JSON, 703 no favourites, 704 no activity for a link.
 */
public class ErrorInfo {

    private final int mError;
    private final String mErrorMsg;

    public ErrorInfo(int error, String errorMsg) {
        mError = error;
        mErrorMsg = errorMsg;
    }

    public int getError() {
        return mError;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return String.format("[%d] %s", mError, mErrorMsg);
    }
}
