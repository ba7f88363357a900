/*
 * Lets a map implementation receive lifecycle events without handling a LifecycleOwner: each
 * DefaultLifecycleObserver callback is a default method that forwards to a no-argument method the
 * implementer supplies.
 */
package com.pelveren.map.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 地图生命周期
 * Added to a fragment's lifecycle, each event reaches the matching method below.
 */
public interface IXMapLifecycle extends DefaultLifecycleObserver {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Implementers override the no-argument methods; overriding these defaults instead would stop
     * those methods from being called.
     */
    @Override
    default void onCreate(@NonNull LifecycleOwner owner) {
        onCreate();
    }

    @Override
    default void onStart(@NonNull LifecycleOwner owner) {
        onStart();
    }

    @Override
    default void onResume(@NonNull LifecycleOwner owner) {
        onResume();
    }

    @Override
    default void onPause(@NonNull LifecycleOwner owner) {
        onPause();
    }

    @Override
    default void onStop(@NonNull LifecycleOwner owner) {
        onStop();
    }

    @Override
    default void onDestroy(@NonNull LifecycleOwner owner) {
        onDestroy();
    }
}
