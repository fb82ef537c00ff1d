package com.melvoto.android.core.interfaces;

import android.os.Parcelable;

/**
 * Query values handed to a detail screen as the parcelable "data2" extra.
 */
public interface QueryParams extends Parcelable {
}
