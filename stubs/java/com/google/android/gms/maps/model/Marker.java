package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Stand-in for the Google Maps SDK's Marker: a point on the map, drawn by MapView as a dot.
 */
public final class Marker {

    private LatLng position;
    private final Runnable onChange;
    private final Consumer<Marker> onRemove;

    /**
     * Built by GoogleMap.addMarker, which passes its redraw and its removal.
     */
    public Marker(LatLng position, Runnable onChange, Consumer<Marker> onRemove) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        onChange.run();
    }

    public void remove() {
        onRemove.accept(this);
    }
}
