package com.pelveren.map.base;

import android.view.View;

import java.util.List;

/**
 * 地图类接口
 */
public interface IXMap {

    /**
     * 地图初始化完成的通知
     */
    public interface OnMapReadyCallback {
        /**
         * Carries no arguments, so a listener learns only that the map is ready and must read any
         * map state itself.
         */
        void onMapReady();
    }

    /**
     * @return 返回地图的MapView
     */
    View getMapView();

    /**
     * 设置地图中心点位置
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    void setMapStatus(double latitude, double longitude);

    /**
     * 添加标记点
     *
     * @param latitude      纬度
     * @param longitude     经度
     * @param markerBitmapId 图标资源的Id
     */
    IXMarker addMarker(double latitude, double longitude, int markerBitmapId);

    /**
     * 绘制路径
     *
     * @param latitudes      纬度的集合
     * @param longitudes     经度的集合
     * @param color    路径颜色
     * @param width 路径宽度
     */
    IXOverlay drawPolyline(List<Double> latitudes, List<Double> longitudes,int width, int color);


}
