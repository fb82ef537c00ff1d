package com.melvoto.android.core.interfaces;

/**
 * Where a load from the server stands.
 */
public enum LoadStatus {
    Idle,
    Loading,
    Complete,
    Error
}
