package unnamed;

import com.baidu.mapapi.map.Overlay;
import com.pelveren.map.base.IXOverlay;

/**
 * an overlay (line) drawn on a Baidu map
 */
public class BaiduOverlay implements IXOverlay {

    private final Overlay overlay;

    public BaiduOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void remove() {
        overlay.remove();
    }
}
