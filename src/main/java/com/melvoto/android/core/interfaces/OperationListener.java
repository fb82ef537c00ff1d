package com.melvoto.android.core.interfaces;

/**
 * Completion callback of an operation; errorCode 0 means success.
 */
public interface OperationListener {
    void onOperationComplete(int errorCode, String errorMsg);
}
