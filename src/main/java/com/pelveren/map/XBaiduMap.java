/*
 * Implements XMap on a Baidu MapView. The constructor builds the view and map synchronously and
 * fires the ready callback before returning. Every coordinate passed in goes through
 * ConverUtil.transform(1, 2, …) before it is placed on the map. Each drawing method checks
 * baiduMap and, after onDestroy, logs and returns null or nothing. statusBuilder keeps zoom 18
 * across every setMapStatus call. Of the lifecycle calls, only resume, pause and destroy reach the
 * MapView.
 */
package com.pelveren.map;

import android.content.Context;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaiduMarker;
import unnamed.BaiduOverlay;

/**
 * 百度地图
 */
class XBaiduMap extends XMap {

    /**
     * 地图组件View
     */
    private MapView mapView;

    /**
     * 地图
     */
    private BaiduMap baiduMap;

    /**
     * MapStatus.Builder
     */
    private MapStatus.Builder statusBuilder;

    /**
     * initMap reads the inherited readyCallback, so it has to run after the super call.
     */
    XBaiduMap(Context context, IXMap.OnMapReadyCallback onMapReadyCallback) {
        super(onMapReadyCallback);

        initMap(context);
    }

    private void initMap(Context context) {
        // 地图view
        this.mapView = new MapView(context);

        // 获取地图对象
        this.baiduMap = mapView.getMap();

        // 设置地图类型
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 不显示缩放控件
        mapView.showZoomControls(false);

        // 缩放级别
        statusBuilder = new MapStatus.Builder();
        // Zoom is set once on the shared builder; each setMapStatus call changes only the target,
        // so the zoom stays at 18.
        statusBuilder.zoom(18F);

        // The callback runs inside the constructor, before XMapView.init has stored this map in
        // currentMap or added its view.
        if (readyCallback != null) {
            readyCallback.onMapReady();
        }
    }

    /**
     * 获取View
     */
    @Override
    public View getMapView() {
        // Only logs; after onDestroy mapView is also null, so null is returned.
        if (baiduMap == null) {
            Logger.t(Tag.TAG).error("Baidu map may have freed");
        }
        return mapView;
    }

    /**
     * 添加标记
     */
    @Override
    public IXMarker addMarker(double latitude, double longitude, int resId) {

        // Returns null after onDestroy, so callers must handle a null marker.
        if (baiduMap == null) {
            Logger.t(Tag.TAG).error("Baidu map may have freed");
            return null;
        }

        // 坐标转换
        Coordinate transform = ConverUtil.transform(1, 2, latitude, longitude);
        // Points from the transform call above are what the map receives; XGoogleMap passes 3
        // instead of 2 as the second code.
        LatLng latLng = new LatLng(transform.getLatitude(), transform.getLongitude());

        // 添加配置
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(resId));

        // The cast relies on MarkerOptions producing a Marker overlay.
        Marker marker = (Marker) baiduMap.addOverlay(options);
        return new BaiduMarker(marker);
    }

    /**
     * 画线
     */
    @Override
    public IXOverlay drawPolyline(List<Double> latitudeList, List<Double> longitudeList, int lineWidth, int color) {

        if (baiduMap == null) {
            Logger.t(Tag.TAG).error("Baidu map may have freed");
            return null;
        }

        // Null lists give a null overlay; empty lists still add a polyline with no points.
        if (latitudeList == null || longitudeList == null) {
            Logger.t(Tag.TAG).error("check your gps data list");
            return null;
        }
        List<LatLng> list = new ArrayList<>();
        // Points are paired up to the shorter list, e.g. 5 latitudes and 3 longitudes give 3
        // points and the last 2 latitudes are dropped.
        int size = Math.min(latitudeList.size(), longitudeList.size());
        for (int i = 0; i < size; i++) {
            Coordinate transform = ConverUtil.transform(1, 2, latitudeList.get(i), longitudeList.get(i));
            LatLng latLng = new LatLng(transform.getLatitude(), transform.getLongitude());
            list.add(latLng);
        }

        PolylineOptions polylineOptions = new PolylineOptions()
                .points(list)
                .width(lineWidth)
                .color(color);
        Overlay overlay = baiduMap.addOverlay(polylineOptions);
        return new BaiduOverlay(overlay);
    }

    /**
     * 设置地图的位置
     */
    @Override
    public void setMapStatus(double latitude, double longitude) {
        if (baiduMap == null || statusBuilder == null) {
            Logger.t(Tag.TAG).error("Baidu map may have freed");
            return;
        }

        // 坐标转换
        Coordinate transform = ConverUtil.transform(1, 2, latitude, longitude);
        LatLng latLng = new LatLng(transform.getLatitude(), transform.getLongitude());

        statusBuilder.target(latLng);

        // Sets the status first, applying zoom 18 and the target at once, then animates to the
        // same point.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
        // 移动时的动画效果
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    /**
     * create
     */
    @Override
    public void onCreate() {
        // nothing
    }

    /**
     * 启动
     */
    @Override
    public void onStart() {
        // nothing
    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
        // create, start and stop are no-ops here; only resume, pause and destroy are passed on to
        // the Baidu view.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 暂停
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 停止
     */
    @Override
    public void onStop() {
        // nothing
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // After this, every guarded method logs and returns.
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }

        // Nulling the builder makes setMapStatus return early even if it is called directly.
        statusBuilder = null;
    }
}
