package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor: a marker's image (the stand-in draws none).
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
