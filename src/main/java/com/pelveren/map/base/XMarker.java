/*
 * Derives a rotation angle in degrees from two coordinate pairs, reading index 0 as latitude and
 * index 1 as longitude. computeBearing turns the slope from computeSlope into that angle.
 */
package com.pelveren.map.base;

/**
 * 地图标记点类
 */
public abstract class XMarker implements IXMarker {
    /**
     * 计算斜率
     *
     * @param startLatAndLng 起点经纬度
     * @param endLatAndLng   终点经纬度
     * @return 计算结果
     */
    private static double computeSlope(double[] startLatAndLng, double[] endLatAndLng) {

        double diffY = endLatAndLng[1] - startLatAndLng[1];
        double diffX = endLatAndLng[0] - startLatAndLng[0];

        // Equal longitudes would divide by zero, so MAX_VALUE marks a vertical line for
        // computeBearing to catch.
        if (diffY == 0) {
            return Double.MAX_VALUE;
        }
        return diffX / diffY;

    }

    /**
     * 计算角度
     *
     * @param startLatAndLng 起点经纬度
     * @param endLatAndLng   终点经纬度
     * @return 计算结果
     */
    protected static double computeBearing(double[] startLatAndLng, double[] endLatAndLng) {

        double slope = computeSlope(startLatAndLng, endLatAndLng);

        if (slope == Double.MAX_VALUE) {
            // Vertical case: rising latitude gives 0, anything else, identical points included,
            // gives 180.
            if (endLatAndLng[0] > startLatAndLng[0]) {
                return 0;
            } else {
                return 180;
            }
        }

        float deltAngle = 0;

        // Adds a half turn when the sign test is negative; e.g. start (0,0), end (1,-1): slope -1,
        // product -1, so -45 + 180 - 90 = 45.
        if ((endLatAndLng[0] - startLatAndLng[0]) * slope < 0) {
            deltAngle = 180;
        }

        double radian = Math.atan(slope);
        double angle = 180 * (radian / Math.PI) + deltAngle - 90;

        return angle;
    }

}
