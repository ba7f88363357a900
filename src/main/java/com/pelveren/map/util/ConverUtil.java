package com.pelveren.map.util;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.Tag;

import java.util.Locale;

import unnamed.ChinaBounds;

/**
 * 地图转换类
 */
public class ConverUtil {

    /**
     * 圆周率
     */
    private static double pi = 3.1415926535897932384626;

    /**
     * 百度坐标转换使用的系数 (pi * 3000 / 180)
     */
    private static double xPi = 52.35987755982988;

    /**
     * 地球长半径
     */
    private static double earthRadius = 6378245.0;

    /**
     * 偏心率平方
     */
    private static double eccentricitySquared = 0.00669342162296594323;


    /**
     * 保留小数位数
     *
     * @param number 小数
     * @return double
     */
    private static double roundToSixDecimals(double number) {
        // Locale.ROOT keeps '.' as the decimal separator, so parseDouble accepts the text in every
        // locale. For example, 116.4039999 becomes 116.404.
        String formattedNumber = String.format(Locale.ROOT, "%.6f", number);
        return Double.parseDouble(formattedNumber);
    }

    /**
     * 判断是否属于中国国家范围，超过此范围使用 {@link #transformLatitude} 或 {@link #transformLongitude} 计算出来的经纬度,与真实经纬度相差很大
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return boolean
     */
    public static boolean withInChina(double lat, double lon) {
        return ChinaBounds.contains(lat, lon);
    }

    /**
     * 对纬度坐标进行纠偏处理
     *
     * @param x Longitude offset
     * @param y Latitude offset
     * @return 纠偏后的纬度坐标
     */
    private static double transformLatitude(double x, double y) {

        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));

        lat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;

        lat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;

        lat += (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;

        return lat;

    }

    /**
     * 对经度坐标进行纠偏处理
     *
     * @param x Longitude offset
     * @param y Latitude offset
     * @return 纠偏后的经度坐标
     */
    private static double transformLongitude(double x, double y) {

        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));

        lon += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;

        lon += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;

        lon += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;

        return lon;

    }

    /**
     * WGS84坐标系转GCJ02坐标系
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return {@link Coordinate}
     */
    private static Coordinate wgs84ToGcj02(double lat, double lon) {

        if (!withInChina(lat, lon)) {

            return new Coordinate(lat, lon);

        }

        // Both offsets are measured from 35 N, 105 E. Lines further down scale the results into
        // degrees.
        double latOff = transformLatitude(lon - 105.0, lat - 35.0);

        double lonOff = transformLongitude(lon - 105.0, lat - 35.0);

        // This converts degrees to radians for the sine and cosine calls below.
        double radLat = (lat / 180.0) * pi;

        double magic = Math.sin(radLat);

        magic = 1 - ConverUtil.eccentricitySquared * magic * magic;

        double sqrtMagic = Math.sqrt(magic);

        // The latitude offset is divided by the meridian radius of curvature
        // a(1-e²)/(1-e²sin²φ)^1.5 to turn it into degrees.
        latOff = (latOff * 180.0) / ((earthRadius * (1 - ConverUtil.eccentricitySquared)) / (magic * sqrtMagic) * pi);
        // The longitude offset uses the prime vertical radius a/√(1-e²sin²φ), scaled by cos φ for
        // the parallel's circumference.
        lonOff = (lonOff * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);

        lat += latOff;
        lon += lonOff;
        return new Coordinate(lat, lon);

    }

    /**
     * GCJ02坐标系转WGS84坐标系
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return {@link Coordinate}
     */
    private static Coordinate gcj02ToWgs84(double lat, double lon) {
        Coordinate coordinate = wgs84ToGcj02(lat, lon);
        // This is a one-step inverse: wgs ≈ 2·gcj - f(gcj). The small residual comes from the
        // shift being evaluated at the GCJ02 point rather than the true one. Points outside China
        // pass through unchanged.
        lat = lat * 2 - coordinate.getLatitude();
        lon = lon * 2 - coordinate.getLongitude();
        return new Coordinate(lat, lon);
    }

    /**
     * GCJ02坐标系转BD09坐标系
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return {@link Coordinate}
     */
    private static Coordinate gcj02ToBd09(double lat, double lon) {
        // Longitude and latitude are treated as planar x and y. The radius and angle are
        // perturbed, then shifted by 0.0065 and 0.006.
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(xPi * y);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        lon = z * Math.cos(theta) + 0.0065;
        lat = z * Math.sin(theta) + 0.006;
        return new Coordinate(lat, lon);
    }

    /**
     * BD09坐标系转GCJ02坐标系
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return {@link Coordinate}
     */
    private static Coordinate bd09ToGcj02(double lat, double lon) {
        // 纠偏
        double x = lon - 0.0065, y = lat - 0.006;
        // The shift is removed first, and then the perturbations are subtracted at the shifted
        // point. Like gcj02ToBd09, this runs with no China check.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(xPi * y);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        lon = z * Math.cos(theta);
        lat = z * Math.sin(theta);

        return new Coordinate(lat, lon);
    }

    /**
     * WGS84坐标系转BD09坐标系
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return {@link Coordinate}
     */
    private static Coordinate wgs84ToBd09(double lat, double lon) {
        // Outside China the input comes back unchanged, with no BD09 shift applied.
        if (!ConverUtil.withInChina(lat, lon)) {
            return new Coordinate(lat, lon);
        }
        Coordinate gcj02 = ConverUtil.wgs84ToGcj02(lat, lon);
        Coordinate bd09 = ConverUtil.gcj02ToBd09(gcj02.getLatitude(), gcj02.getLongitude());
        return bd09;
    }

    /**
     * BD09(百度)坐标转WGS84坐标
     *
     * @param lat 当前纬度
     * @param lon 当前经度
     * @return {@link Coordinate}
     */
    private static Coordinate bd09ToWgs84(double lat, double lon) {
        // Like wgs84ToBd09, points outside China come back unchanged, with no BD09 shift removed.
        if (!ConverUtil.withInChina(lat, lon)) {
            return new Coordinate(lat, lon);
        }
        Coordinate gcj02 = bd09ToGcj02(lat, lon);
        Coordinate wgs84 = gcj02ToWgs84(gcj02.getLatitude(), gcj02.getLongitude());
        //保留六位小数
        wgs84 = new Coordinate(roundToSixDecimals(wgs84.getLatitude()), roundToSixDecimals(wgs84.getLongitude()));
        // Only this conversion rounds to six decimals; every other path returns full precision.
        return wgs84;
    }

    /**
     * 对经纬度进行坐标系转换
     * 坐标系：1 为 WGS84，2 为 BD09(百度)，3 为 GCJ02(谷歌)
     *
     * @param sourceCoordinateSystem 原坐标系
     * @param targetCoordinateSystem 目标坐标系
     * @param lat                    当前纬度
     * @param lon                    当前经度
     * @return {@link Coordinate}
     */
    public static Coordinate transform(int sourceCoordinateSystem, int targetCoordinateSystem, double lat, double lon) {

        // The codes are 1 for WGS84, 2 for BD09 and 3 for GCJ02. Equal codes or unknown codes fall
        // through to the end.
        if (sourceCoordinateSystem == 1 && targetCoordinateSystem == 2) {
            //wgs84转bd09
            return ConverUtil.wgs84ToBd09(lat, lon);

        } else if (sourceCoordinateSystem == 2 && targetCoordinateSystem == 1) {
            //bd09转wgs84
            return ConverUtil.bd09ToWgs84(lat, lon);

        } else if (sourceCoordinateSystem == 1 && targetCoordinateSystem == 3) {
            //wgs84转gcj02(谷歌)
            return ConverUtil.wgs84ToGcj02(lat, lon);

        } else if (sourceCoordinateSystem == 3 && targetCoordinateSystem == 1) {
            //gcj02转wgs84
            return ConverUtil.gcj02ToWgs84(lat, lon);

        } else if (sourceCoordinateSystem == 2 && targetCoordinateSystem == 3) {
            //bd09转gcj02
            return ConverUtil.bd09ToGcj02(lat, lon);

        } else if (sourceCoordinateSystem == 3 && targetCoordinateSystem == 2) {
            //gcj02转bd09
            return ConverUtil.gcj02ToBd09(lat, lon);
        }
        // 不支持的转换，记录异常并返回原坐标
        Logger.t(Tag.TAG).error(new IllegalStateException("Parameter not supported"), "Latitude and longitude transform");
        // Unsupported pairs, including identity such as 1 to 1, are logged and never throw; the
        // input comes back unchanged.
        return new Coordinate(lat, lon);
    }

}
