package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker's image (the stand-in draws none).
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
