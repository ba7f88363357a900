/*
 * Provides locations from the Google fused location provider behind the XLocation interface. A
 * constructor creates the client and a LocationRequest. configure writes the inherited minInterval
 * and priority into the request. start subscribes updateCallback to updates, and stop unsubscribes
 * it. Each batch's last location goes to locationCallback as a Coordinate. release stops updates
 * and nulls both fields, which makes later configure, start and stop calls return early.
 */
package com.pelveren.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.Coordinate;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * 谷歌定位
 */
public class XGoogleLocation extends XLocation {

    /**
     * 定位客户端
     */
    private FusedLocationProviderClient locationClient;

    /**
     * 位置请求配置
     */
    private LocationRequest locationRequest;

    /**
     * 定位监听回调
     */
    private final LocationCallback updateCallback
            = new LocationCallback() {
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);

            // Only the newest location of a batch is forwarded; earlier ones in the same result
            // are dropped.
            Location location = locationResult.getLastLocation();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Passes 1 as the second argument, where XBaiduLocation passes 2.
            if(locationCallback != null) {
                locationCallback.onResult(new Coordinate(latitude, longitude)
                , 1);
            }
        }
    };

    /**
     * 构造方法，传入context实例，完成谷歌定位类的初始化
     */
    public XGoogleLocation(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create();
    }

    /**
     * 构造方法，传入activity实例，完成谷歌定位类的初始化
     */
    public XGoogleLocation(Activity activity) {
        // An Activity argument selects this overload over the Context one; both build the same
        // client and request.
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        locationRequest = LocationRequest.create();
    }

    /**
     * 配置LocationRequest
     */
    @Override
    public void configure() {
        // Only the request is checked; after release it is null and configure does nothing.
        if (locationRequest == null) {
            return;
        }

        // 设置定位间隔
        locationRequest.setInterval(minInterval);
        // Interval and fastest interval are equal, e.g. minInterval 5000 gives updates every 5 s
        // and never faster.
        locationRequest.setFastestInterval(minInterval);
        // Priority values outside the three cases keep the priority the request already had.
        switch (priority) {
            case Priority.HIGH_ACCURACY:
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case Priority.POWER_SAVING:
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case Priority.LOW_POWER:
                locationRequest.setPriority(104);
                break;
            default:
        }
    }

    /**
     * 关闭服务，并释放相关资源
     */
    @Override
    public void release() {
        // stop runs while the client is still set; the nulls that follow turn every later call
        // into a no-op.
        super.release();

        stop();

        locationClient = null;
        locationRequest = null;
    }

    /**
     * 开启服务，传入参数
     */
    @Override
    @SuppressLint("MissingPermission")
    public void start() {
        // start does not call configure, so the request carries whatever configure last set.
        if (locationClient == null || locationRequest == null) {
            return;
        }

        // The lint check for the location permission is suppressed, so the permission must already
        // be granted. Results arrive on the looper of the thread that calls start, so that thread
        // needs one, such as the main thread.
        locationClient.requestLocationUpdates(locationRequest, updateCallback, Looper.myLooper());
    }

    /**
     * 关闭服务
     */
    @Override
    public void stop() {
        if (locationClient == null) {
            return;
        }

        // Removes the same callback object that start registered.
        locationClient.removeLocationUpdates(updateCallback);
    }
}
