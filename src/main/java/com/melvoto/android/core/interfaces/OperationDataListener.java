package com.melvoto.android.core.interfaces;

/**
 * Completion callback of an operation that returns data; errorCode 0 means success, and data is
 * null on failure.
 */
public interface OperationDataListener<T> {
    void onOperationComplete(int errorCode, String errorMsg, T data);
}
