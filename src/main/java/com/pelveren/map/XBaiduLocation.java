/*
 * Provides locations from the Baidu LocationClient behind the XLocation interface. The constructor
 * creates the client and an option object; configure writes the inherited priority and minInterval
 * into the option and hands it to the client; start registers the listener and starts the client,
 * and stop undoes both. start does not call configure itself. Each valid fix is forwarded to
 * locationCallback as a Coordinate, and release stops the client and nulls both fields so that
 * later configure, start and stop calls return early.
 */
package com.pelveren.map;

import android.content.Context;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.Coordinate;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 */
public class XBaiduLocation extends XLocation {

    /**
     * 定位客户端
     */
    private LocationClient locationClient;

    /**
     * 百度定位的配置项
     */
    private LocationClientOption locationOption;

    /**
     * 位置信息监听器
     */
    private final BDAbstractLocationListener locationListener
            = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Latitude and longitude are read before the type check but used only if the type
            // passes.
            int locType = bdLocation.getLocType();
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();

            // 有效的定位结果类型
            boolean isValidType = locType == BDLocation.TypeOffLineLocation
                    || locType == BDLocation.TypeGpsLocation
                    || locType == BDLocation.TypeNetWorkLocation
                    || locType == 65;

            // Failed or unknown result types are only logged; locationCallback receives nothing
            // for them.
            if (!isValidType) {
                Logger.t(Tag.TAG).warn("baidu location fail: %d", locType);
                return;
            }

            // Passes 2 as the second argument, where XGoogleLocation passes 1 for its own results.
            if (locationCallback != null) {
                locationCallback.onResult(new Coordinate(latitude, longitude)
                        , 2);
            }
        }
    };

    /**
     * 构造方法，完成百度定位类的初始化
     */
    public XBaiduLocation(Context context) {
        // Using the application context keeps the client from holding the caller's Activity.
        locationClient = new LocationClient(context.getApplicationContext());
        locationOption = new LocationClientOption();
    }

    /**
     * 配置定位
     */
    @Override
    public void configure() {
        // Both fields are null only after release, so configure then does nothing.
        if (locationClient == null || locationOption == null) {
            return;
        }

        // Any priority outside the three cases leaves the location mode as it was.
        switch (priority) {
            case Priority.HIGH_ACCURACY:
                locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                break;
            case Priority.POWER_SAVING:
                locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            case Priority.LOW_POWER:
                locationOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
            default:
        }
        // 坐标系统
        locationOption.setCoorType("bd09ll");

        // 设置扫描间隔，单位毫秒
        locationOption.setScanSpan(minInterval);

        // 设置定位结果是否需要返回地址信息
        locationOption.setIsNeedAddress(false);

        // 设置是否需要地址描述
        locationOption.setIsNeedLocationDescribe(false);

        // 设置是否需要设备方向结果
        locationOption.setNeedDeviceDirect(false);

        // 设置是否当GPS有效时输出GPS结果
        locationOption.setLocationNotify(true);

        // 设置是否在Kill进程时即结束定位服务
        locationOption.setIgnoreKillProcess(true);

        // 设置返回结果是否需要位置语义化描述信息
        locationOption.setIsNeedLocationDescribe(false);

        // 设置返回结果中是否需要POI（地标）信息
        locationOption.setIsNeedLocationPoiList(false);

        locationOption.SetIgnoreCacheException(false);

        // 设置是否使用gps
        locationOption.setOpenGps(true);

        // 设置是否需要高度信息
        locationOption.setIsNeedAltitude(false);

        // priority and minInterval are read only in this method, so after changing them configure
        // must run again.
        locationClient.setLocOption(locationOption);
    }

    /**
     * 开启百度定位服务
     */
    @Override
    public void start() {
        // After release the client is null and start does nothing.
        if (locationClient == null) {
            return;
        }

        // The listener is registered here rather than in the constructor, so every start/stop pair
        // registers and unregisters it once.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    /**
     * 关闭百度定位的服务
     */
    @Override
    public void stop() {
        if (locationClient == null) {
            return;
        }

        // Stops the client, then removes the listener that start registered, so a later start can
        // register it again.
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
    }

    /**
     * 释放百度定位的相关资源
     */
    @Override
    public void release() {
        // stop runs while the client is still set; nulling afterwards makes every later configure,
        // start and stop a no-op.
        super.release();

        stop();

        locationClient = null;
        locationOption = null;
    }
}
