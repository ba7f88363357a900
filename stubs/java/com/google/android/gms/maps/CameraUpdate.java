package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate: a change of centre and/or zoom (2 to 21).
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        float z = Float.isNaN(zoom) ? current.zoom : Math.max(2f, Math.min(21f, zoom));
        return CameraPosition.fromLatLngZoom(target != null ? target : current.target, z);
    }
}
