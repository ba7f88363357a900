/*
 * A rectangle test with inclusive edges: longitude 72.004 to 137.8347, latitude 0.8293 to 55.8271.
 */
package unnamed;

/**
 * 中国范围（粗略的经纬度矩形），范围外不做GCJ02/BD09偏移
 */
public class ChinaBounds {

    public static boolean contains(double lat, double lon) {
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }
}
