// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi, not served): a plain view that draws
// the lines and markers of its BaiduMap around the map's centre (no tiles). Like the SDK, it cannot
// be created before SDKInitializer.initialize.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private boolean zoomControls = true;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("Baidu map SDK: call SDKInitializer.initialize first");
        }
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The flag is only stored and nothing is drawn for it, unlike the SDK view, which shows or
     * hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    /**
     * This only records the state, while the SDK's onResume and onPause also resume and pause the
     * map's rendering.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.clear();
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEEEAE2);
        LatLng centre = map.getMapStatus().target;
        // The default status has no centre, so only the background colour shows until one is set.
        // The SDK map draws tiles, and this view never does.
        if (destroyed || centre == null) {
            return;
        }
        // pixels per degree at this zoom, flat projection
        double scale = 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
        paint.setStyle(Paint.Style.STROKE);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                for (LatLng p : line.getPoints()) {
                    float x = (float) (getWidth() / 2f + (p.longitude - centre.longitude) * scale);
                    float y = (float) (getHeight() / 2f - (p.latitude - centre.latitude) * scale);
                    if (path.isEmpty()) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }
        }
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap icon = icon(marker.getIcon().resId);
                if (icon == null) {
                    continue;
                }
                float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - centre.longitude) * scale);
                float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - centre.latitude) * scale);
                canvas.save();
                // counter-clockwise
                canvas.rotate(-marker.getRotate(), x, y);
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
                canvas.restore();
            }
        }
    }

    private Bitmap icon(int resId) {
        Bitmap icon = icons.get(resId);
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), resId);
            icons.put(resId, icon);
        }
        return icon;
    }
}
