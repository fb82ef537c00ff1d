// Stand-in for the Google Maps SDK (not served): keeps map state in memory, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera change: a new target and/or zoom, or a whole position. Unset parts keep the current
 * camera's values.
 */
public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                Float.isNaN(mZoom) ? current.zoom : mZoom, current.tilt, current.bearing);
    }
}
