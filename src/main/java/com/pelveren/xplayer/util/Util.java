/*
 * Gives static access to the device model and to a model list that starts empty; getModelList
 * returns the live mutable list itself, so anything added to it is seen by every later caller.
 */
package com.pelveren.xplayer.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Util {
    /**
     * Models (Build.MODEL) on which the platform player must not be used; none is known yet.
     */
    private static final List<String> MODEL_LIST = new ArrayList<>();

    public static List<String> getModelList() {
        return MODEL_LIST;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
