package com.melvoto.android.core.sal;

/**
 * Common envelope of every backend reply: a success flag plus an error code and message.
 * Gson fills the fields straight from the JSON keys "isSuccess", "errorCode" and "errorMsg".
 */
public class ServiceResponse {
    public boolean isSuccess;
    public int errorCode;
    public String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }
}
