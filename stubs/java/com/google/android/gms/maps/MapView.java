package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's MapView: a plain View with no tiles that draws its map's
 * polylines and markers (as dots) in Web Mercator, placed from the camera's centre and zoom
 * (256 dp per world width at zoom 0). As with the SDK, the owner forwards the lifecycle, and the
 * getMapAsync callbacks run on the main thread once onCreate has been forwarded.
 */
public class MapView extends android.view.View {

    private final GoogleMap googleMap = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean created;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (created) {
            deliver();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        deliver();
    }

    /**
     * Empty, as are onResume, onPause and onStop, so nothing is started or stopped here, whereas
     * the SDK's MapView starts and stops its map rendering in these calls.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        pending.clear();
        googleMap.clear();
    }

    private void deliver() {
        handler.post(() -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks) {
                if (!destroyed) {
                    callback.onMapReady(googleMap);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8EAED);
        CameraPosition camera = googleMap.getCameraPosition();
        double scale = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        float[] xy = new float[2];
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : googleMap.getPolylines()) {
            path.reset();
            for (LatLng point : line.getPoints()) {
                project(point, camera.target, scale, xy);
                if (path.isEmpty()) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : googleMap.getMarkers()) {
            project(marker.getPosition(), camera.target, scale, xy);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(xy[0], xy[1], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 3);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(xy[0], xy[1], radius, paint);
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
