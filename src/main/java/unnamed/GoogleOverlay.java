/*
 * Adapts a Google Maps Polyline to IXOverlay, so calling remove through the interface takes the
 * line off the map.
 */
package unnamed;

import com.google.android.gms.maps.model.Polyline;
import com.pelveren.map.base.IXOverlay;

/**
 * a line drawn on a Google map
 */
public class GoogleOverlay implements IXOverlay {

    private final Polyline polyline;

    public GoogleOverlay(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }
}
