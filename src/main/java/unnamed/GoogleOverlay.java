/*
 * An IXOverlay made from a Google Maps polyline.
 */
package unnamed;

import com.google.android.gms.maps.model.Polyline;
import com.pelveren.map.base.IXOverlay;

/**
 * 谷歌地图覆盖物
 */
public class GoogleOverlay implements IXOverlay {

    public GoogleOverlay(Polyline polyline) {
    }
}
