package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's MapView: a plain View with no tiles that draws its map's
 * polylines and markers (as dots) in Web Mercator, placed from the map status' centre and zoom
 * (256 dp per world width at zoom 0). Like the SDK, it needs SDKInitializer.initialize first.
 */
public class MapView extends android.view.View {

    private final BaiduMap baiduMap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MapView(Context context) {
        super(context);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("call SDKInitializer.initialize(Context) before creating a MapView");
        }
        baiduMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    /**
     * No zoom controls are drawn here.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty, as is onPause, so nothing is resumed or paused here, whereas the SDK's MapView
     * resumes and pauses its map rendering in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        baiduMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        MapStatus status = baiduMap.getMapStatus();
        double scale = 256 * getResources().getDisplayMetrics().density * Math.pow(2, status.zoom);
        float[] xy = new float[2];
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                path.reset();
                for (LatLng point : line.getPoints()) {
                    project(point, status.target, scale, xy);
                    if (path.isEmpty()) {
                        path.moveTo(xy[0], xy[1]);
                    } else {
                        path.lineTo(xy[0], xy[1]);
                    }
                }
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            }
        }
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay instanceof Marker) {
                project(((Marker) overlay).getPosition(), status.target, scale, xy);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFD32F2F);
                canvas.drawCircle(xy[0], xy[1], radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 3);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(xy[0], xy[1], radius, paint);
            }
        }
    }

    /**
     * Screen position of a point, with the centre at the middle of the view.
     */
    private void project(LatLng point, LatLng centre, double scale, float[] out) {
        out[0] = (float) (getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(centre.longitude)) * scale);
        out[1] = (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(centre.latitude)) * scale);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
