/*
 * Hosts a swappable map fragment for an activity, either the Baidu or the Google implementation,
 * and forwards marker, route and camera calls to it through the IXMap interface. showMap or
 * showMapWithLocation records the container and calls switchMap, which removes the current
 * fragment and adds the new one. When location is enabled, the fragment is also driven through
 * IXLocation: started and stopped with the activity's onStart and onStop, and released in
 * onDestroy. mapFragment is shared state that every helper casts, so each fragment placed there
 * must implement IXMap, and also IXLocation when location is on.
 */
package com.pelveren.lercenker.base;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.view.BaiduMapFragment;
import com.pelveren.lercenker.main.view.GoogleMapFragment;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.XMarker;

import java.util.List;

public abstract class BaseMapActivity<V, P extends AbsPresenter<V>> extends BaseConnectableActivity<V, P> {

    public static final int MAP_BAIDU = 0x00;
    public static final int MAP_GOOGLE = 0x01;

    /**
     * String resource ids for the map names, indexed by map type: MAP_BAIDU (0) picks the first
     * and MAP_GOOGLE (1) the second, so the order must follow those constants.
     */
    public final int[] mapNameResIds = new int[]{
            R.string.video_playback_map_baidu,
            R.string.video_playback_map_google
    };

    /**
     * Layout container the map fragment is added to; showMap and showMapWithLocation set it before
     * they call switchMap.
     */
    private int containerId;

    /**
     * -1 means no map yet, so the first switchMap call with either type gets past the early
     * return. The value is recorded before the new fragment is built, so a type other than
     * MAP_BAIDU or MAP_GOOGLE is still stored while mapFragment stays null.
     */
    public int mapType = -1;
    public Fragment mapFragment = null;

    /**
     * Only showMapWithLocation turns this on, and nothing here turns it off, so later showMap or
     * switchMap calls keep building location-aware fragments.
     */
    private boolean locationEnabled = false;
    private IXLocation.XLocationCallback locationCallback;

    /**
     * Passed to every fragment built in switchMap, so the fragment's ready signal reaches
     * onMapReady, which subclasses override; the default does nothing.
     */
    private IXMap.OnMapReadyCallback mapReadyCallback = this::onMapReady;

    protected void onMapReady() {

    }

    public interface MapTypeIds {

        int ID_ONE = 0;
        int ID_TWO = 1;
        int ID_THREE = 2;
    }

    /**
     * Returns null without touching the map when either coordinate is null; otherwise the result
     * of IXMap.addMarker is cast to XMarker.
     */
    public XMarker addMarker(Double lat, Double lng, int drawableId) {
        XMarker marker = null;
        if (lat != null && lng != null)
            marker = (XMarker) ((IXMap) mapFragment).addMarker(lat, lng, drawableId);
        return marker;
    }

    public void switchMap(Context context, int mapType) {
        // Only load fragment when map type is different with current one
        if (this.mapType == mapType)
            return;
        this.mapType = mapType;

        // Remove old fragment
        if (mapFragment != null) {
            // Location updates on the old fragment stop before it is removed; the new fragment
            // gets its own start further down.
            if (locationEnabled)
                ((IXLocation) mapFragment).stop();
            getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
            mapFragment = null;
        }

        // add new fragment to view
        if (mapType == MAP_BAIDU) {
            if (locationEnabled) {
                mapFragment = new BaiduMapFragment(context, mapReadyCallback, locationCallback);
            } else {
                mapFragment = new BaiduMapFragment(mapReadyCallback);
            }
        } else if (mapType == MAP_GOOGLE) {
            if (locationEnabled) {
                mapFragment = new GoogleMapFragment(context, mapReadyCallback, locationCallback);
            } else {
                mapFragment = new GoogleMapFragment(mapReadyCallback);
            }
        }

        // Stays null when mapType matched neither constant, and then nothing is added. With
        // location on, configure runs before start on the new fragment.
        if (mapFragment != null) {
            getSupportFragmentManager().beginTransaction().add(containerId, mapFragment).commit();
            if (locationEnabled) {
                ((IXLocation) mapFragment).configure();
                ((IXLocation) mapFragment).start();
            }
        }
    }

    public IXOverlay drawRoute(List<Double> lats, List<Double> lngs) {
        // A polyline needs at least two points, so a list of size 0 or 1 returns null, and so does
        // a missing fragment. For example, lats and lngs of size 3 each draw a green line of width
        // 6 through three points.
        if (lats.isEmpty() || lngs.isEmpty() || lats.size() <= 1 || lngs.size() <= 1 || mapFragment == null)
            return null;

        return ((IXMap) mapFragment).drawPolyline(lats, lngs, 6, Color.GREEN);
    }

    public void showMap(final Context context, final int mapType, int containerId) {
        this.containerId = containerId;
        switchMap(context, mapType);
    }

    /**
     * The callback and the flag are set before switchMap because switchMap reads both to choose
     * the location-aware fragment constructor.
     */
    public void showMapWithLocation(final Context context, final int mapType, int containerId, IXLocation.XLocationCallback callback) {
        this.containerId = containerId;
        this.locationCallback = callback;
        locationEnabled = true;
        switchMap(context, mapType);
    }

    /**
     * Moves the map to the given point; the call is ignored when a coordinate is null or no
     * fragment is shown.
     */
    public void setMapStatus(Double lat, Double lng) {
        if (lat != null && lng != null && mapFragment != null) {
            ((IXMap) mapFragment).setMapStatus(lat, lng);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The fragment's location source is released after super.onDestroy, and only when location
        // was enabled.
        if (locationEnabled && mapFragment != null) {
            ((IXLocation) mapFragment).release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resumes location updates when the activity becomes visible; this pairs with the stop in
        // onStop.
        if (locationEnabled && mapFragment != null) {
            ((IXLocation) mapFragment).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops location updates while the activity is hidden.
        if (locationEnabled && mapFragment != null) {
            ((IXLocation) mapFragment).stop();
        }
    }
}
