package com.pelveren.map.base;

import android.content.Context;

/**
 * The map library's start-up (work in progress: the maps issue fills it).
 */
public class XMap {

    public static void initialize(Context context) {
    }
}
