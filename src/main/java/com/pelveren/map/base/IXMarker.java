package com.pelveren.map.base;

/**
 * 地图标记点接口
 */
public interface IXMarker {

    /**
     * 移动标记点
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    void move(double latitude, double longitude);

    /**
     * 移除标记点
     */
    void remove();
}
