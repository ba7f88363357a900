/*
 * Wraps a Baidu map Marker as an XMarker. Positions arrive in WGS84 and are converted with
 * ConverUtil before the marker is moved; remove simply removes the marker.
 */
package unnamed;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.pelveren.map.base.XMarker;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

/**
 * 百度地图标记点，坐标为WGS84，显示前转为BD09
 */
public class BaiduMarker extends XMarker {

    private final Marker marker;

    public BaiduMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double latitude, double longitude) {
        // The conversion runs on every move, so the marker only ever holds a converted point.
        Coordinate transform = ConverUtil.transform(1, 2, latitude, longitude);
        marker.setPosition(new LatLng(transform.getLatitude(), transform.getLongitude()));
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
