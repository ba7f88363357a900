/*
 * Adapts a Google Maps Marker to XMarker and converts each coordinate with ConverUtil before
 * placing the marker.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelveren.map.base.XMarker;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

/**
 * 谷歌地图标记点，坐标为WGS84，显示前转为GCJ02
 */
public class GoogleMarker extends XMarker {

    private final Marker marker;

    public GoogleMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double latitude, double longitude) {
        // The marker gets the converted coordinate, not the one passed in, so reading its position
        // back gives the transformed values.
        Coordinate transform = ConverUtil.transform(1, 3, latitude, longitude);
        marker.setPosition(new LatLng(transform.getLatitude(), transform.getLongitude()));
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
