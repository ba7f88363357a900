package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap: the markers, polylines and camera of one MapView,
 * which redraws whenever they change. Camera changes apply at once (no animation).
 */
public class GoogleMap {

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable onChange = this::refresh;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        refresh();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), onChange, this::removeMarker);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints(), options.getWidth(), options.getColor());
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        refresh();
    }

    /**
     * The markers now on the map (the stand-in's view of what is drawn).
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * The polylines now on the map (the stand-in's view of what is drawn).
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        refresh();
    }

    private void refresh() {
        mapView.invalidate();
    }
}
