package com.pelveren.lercenker.main.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.map.XGoogleLocation;
import com.pelveren.map.XMapView;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.XLocation;

import java.util.List;

/**
 * Every map call returns null or does nothing before onCreateView and after onDestroy, because
 * mapView is null then.
 */
public class GoogleMapFragment extends Fragment implements IXMap, IXLocation {
    private Context context;
    private XMapView mapView;
    private XLocation location;
    private OnMapReadyCallback mapReadyCallback;
    private XLocationCallback locationCallback;

    public GoogleMapFragment() {

    }

    public GoogleMapFragment(OnMapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    /**
     * Only this constructor creates a location object. With the others, start,
     * stop, configure and release do nothing. A fragment recreated by the system uses the
     * no-argument constructor, so callbacks and context are lost.
     */
    public GoogleMapFragment(Context context, OnMapReadyCallback mapReadyCallback, XLocationCallback locationCallback) {
        this.context = context;
        this.mapReadyCallback = mapReadyCallback;
        this.locationCallback = locationCallback;
        this.location = new XGoogleLocation(context);
    }

    /**
     * 在地图上添加一个Marker
     *
     * @param lat 创建marker的纬度
     * @param lon 创建marker的经度
     * @return IMarker 定位点插件返回值
     */
    @Override
    public IXMarker addMarker(double lat, double lon, int iconResId) {
        if (mapView != null) {
            return mapView.addMarker(lat, lon, iconResId);
        }
        return null;
    }

    /**
     * 在地图上画一条折线
     *
     * @param latList  折线的纬度
     * @param lonList  折线的经度
     * @param width    折线的宽度
     * @param color    折线的颜色
     * @return IOverlay 设置Overlay插件返回的对象
     */
    @Override
    public IXOverlay drawPolyline(List<Double> latList, List<Double> lonList, int width, int color) {
        // Each list needs at least two points, and the two sizes are not compared with each other.
        // A null list throws.
        if (!latList.isEmpty() && !lonList.isEmpty() && latList.size() > 1 && lonList.size() > 1 && mapView != null) {
            return mapView.drawPolyline(latList, lonList, width, color);
        }
        return null;
    }

    /**
     * 设置地图的中心点
     *
     * @param lat 中心点的纬度
     * @param lon 中心点的经度
     */
    @Override
    public void setMapStatus(double lat, double lon) {
        if (mapView != null) {
            mapView.setMapStatus(lat, lon);
        }
    }

    /**
     * 开始位置服务实现
     */
    @Override
    public void start() {
        if (location != null) {
            location.start();
        }
    }

    /**
     * 停止位置服务
     */
    @Override
    public void stop() {
        if (location != null) {
            location.stop();
        }
    }

    /**
     * 设置定位的配置
     */
    @Override
    public void configure() {
        // Both the location object and its callback are required. Otherwise configuration is
        // skipped silently.
        if (location == null || locationCallback == null) {
            return;
        }
        location.setPriority(XLocation.Priority.HIGH_ACCURACY)
                .setLocationCallback(locationCallback);
        location.configure();
    }

    /**
     * 释放位置服务对象
     */
    @Override
    public void release() {
        if (location != null) {
            location.release();
        }
    }

    /**
     * 获取地图的展示View
     *
     * @return 地图的展示View
     */
    @Override
    public View getMapView() {
        return mapView == null ? null : mapView.getMapView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        mapView = view.findViewById(R.id.xmapview_google);
        mapView.setOnMapReadyCallback(mapReadyCallback);
        mapView.init(2);
        // The map view follows the lifecycle of this view, so it is destroyed with it, also when
        // the fragment lives on and makes a new view.
        getViewLifecycleOwner().getLifecycle().addObserver(mapView);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view has already gone with its view. Release runs last, after the map
        // references are cleared.
        mapReadyCallback = null;
        mapView = null;
        release();
    }
}
