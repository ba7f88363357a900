/*
 * Declares a location source with configure, start, stop and release calls, which reports each fix
 * and a coordinate-system number through XLocationCallback.
 */
package com.pelveren.map.base;

import com.pelveren.map.util.Coordinate;

/**
 * 定位接口
 */
public interface IXLocation {

    /**
     * 定位结果回调
     */
    interface XLocationCallback {
        /**
         * @param coordinate  位置
         * @param coordSystem 坐标系：1 为 WGS84，2 为 BD09，3 为 GCJ02
         */
        void onResult(Coordinate coordinate, int coordSystem);
    }

    void configure();

    void start();

    void stop();

    void release();
}
