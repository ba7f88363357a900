/*
 * Abstract map base that keeps the ready callback and clears it on destroy. initialize sets up the
 * Baidu map and location SDKs before any map is created.
 */
package com.pelveren.map.base;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

/**
 * 地图基类
 */
public abstract class XMap implements IXMap, IXMapLifecycle {

    /**
     * 地图初始化回调
     */
    protected IXMap.OnMapReadyCallback readyCallback;

    public XMap(IXMap.OnMapReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * 初始化地图SDK，须在创建百度地图之前调用
     */
    public static void initialize(Context context) {
        // The application context is used so that a passed Activity is not handed on to the SDKs.
        Context appContext = context.getApplicationContext();
        SDKInitializer.setAgreePrivacy(appContext, true);
        SDKInitializer.initialize(appContext);
        LocationClient.setAgreePrivacy(true);
    }

    @Override
    public void onDestroy() {
        // After destroy, readyCallback is null, so subclasses must check it before calling it.
        readyCallback = null;
    }
}
