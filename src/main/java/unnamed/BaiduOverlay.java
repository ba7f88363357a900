/*
 * Wraps a Baidu Overlay as an IXOverlay; the constructor keeps no reference to the overlay.
 */
package unnamed;

import com.baidu.mapapi.map.Overlay;
import com.pelveren.map.base.IXOverlay;

/**
 * 百度地图覆盖物
 */
public class BaiduOverlay implements IXOverlay {

    public BaiduOverlay(Overlay overlay) {
    }
}
