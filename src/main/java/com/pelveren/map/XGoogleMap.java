/*
 * Implements XMap on a Google MapView whose map loads asynchronously. The constructor requests the
 * map, and googleMap stays null until onMapReady sets the zoom to 16 and fires the ready callback.
 * Before that point and after onDestroy, each drawing method logs and returns null or nothing;
 * nothing is queued for later. Every coordinate goes through convertCoordinate before it reaches
 * the map. All six lifecycle calls are forwarded to the MapView, so the host must pass them on
 * through XMapView.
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.GoogleMarker;
import unnamed.GoogleOverlay;

/**
 * 谷歌地图
 */
class XGoogleMap extends XMap implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * 地图组件View
     */
    private MapView mapView;

    /**
     * 地图
     */
    private GoogleMap googleMap;

    /**
     * Unlike XBaiduMap, the ready callback is not fired here. It fires from onMapReady.
     */
    XGoogleMap(Context context, IXMap.OnMapReadyCallback onMapReadyCallback) {
        super(onMapReadyCallback);

        initMap(context);
    }

    private void initMap(Context context) {
        // The Google MapView expects the host's lifecycle calls to be forwarded, which onCreate
        // through onDestroy below do.
        mapView = new MapView(context);

        // 初始化地图
        mapView.getMapAsync(this);
    }

    /**
     * 当地图加载完成后回调
     * @param googleMap 地图
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on, the null checks in the drawing methods pass.
        this.googleMap = googleMap;

        // 地图缩放
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16F));

        // This runs after getMapAsync has returned, so the callback fires later than the Baidu
        // one.
        if (readyCallback != null) {
            readyCallback.onMapReady();
        }
    }

    /**
     * 获取View
     */
    @Override
    public View getMapView() {
        // XMapView.init calls this right after construction, which may be before onMapReady. It
        // then logs but still returns the view for the layout.
        if (googleMap == null) {
            Logger.t(Tag.TAG).error("Google map may have freed");
        }
        return mapView;
    }

    /**
     * 添加标记
     */
    @Override
    public IXMarker addMarker(double latitude, double longitude, int resId) {

        // Returns null both before the map is ready and after onDestroy.
        if (googleMap == null) {
            Logger.t(Tag.TAG).error("Google map may have freed");
            return null;
        }

        // 坐标转换
        Coordinate transform = convertCoordinate(latitude, longitude);
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(transform.getLatitude(), transform.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(resId));

        // The returned Marker is wrapped so callers see only IXMarker.
        return new GoogleMarker(googleMap.addMarker(options));
    }

    /**
     * 画线
     */
    @Override
    public IXOverlay drawPolyline(List<Double> latitudeList, List<Double> longitudeList, int lineWidth, int color) {

        if (googleMap == null) {
            Logger.t(Tag.TAG).error("Google map may have freed");
            return null;
        }

        // Null lists give a null overlay; empty lists still add an empty polyline.
        if (latitudeList == null || longitudeList == null) {
            Logger.t(Tag.TAG).error("check your gps data list");
            return null;
        }

        List<LatLng> latLngList = new ArrayList<>();
        // Points are paired up to the shorter list, e.g. 4 latitudes and 6 longitudes give 4
        // points.
        int size = Math.min(latitudeList.size(), longitudeList.size());
        for (int i = 0; i < size; i++) {
            Coordinate transform = convertCoordinate(latitudeList.get(i), longitudeList.get(i));
            LatLng latLng = new LatLng(transform.getLatitude(), transform.getLongitude());
            latLngList.add(latLng);
        }

        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(latLngList)
                .width(lineWidth)
                .color(color);
        Polyline polyline = googleMap.addPolyline(polylineOptions);
        return new GoogleOverlay(polyline);
    }

    /**
     * 设置地图的位置
     */
    @Override
    public void setMapStatus(double latitude, double longitude) {
        if (googleMap == null) {
            Logger.t(Tag.TAG).error("Google map may have freed");
            return;
        }

        // Only the camera target moves; the zoom stays at whatever the map currently shows, which
        // starts at 16 from onMapReady.
        Coordinate transform = convertCoordinate(latitude, longitude);

        // 设置中心点
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(transform.getLatitude(), transform.getLongitude())));
    }

    /**
     * create
     */
    @Override
    public void onCreate() {
        if (mapView != null) {
            // No saved-state Bundle is passed, so the view starts without restored state.
            mapView.onCreate(null);
        }
    }

    /**
     * 启动
     */
    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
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
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Overlays are cleared while the view still exists, and only then is the view destroyed.
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }

        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    /**
     * Shared by every drawing method, so all Google coordinates use the same codes 1 and 3, where
     * XBaiduMap uses 1 and 2.
     */
    private static Coordinate convertCoordinate(double latitude, double longitude) {
        return ConverUtil.transform(
                1, 3, latitude, longitude);
    }
}
