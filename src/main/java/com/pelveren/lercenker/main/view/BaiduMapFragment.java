/*
 * Wraps an XMapView in a fragment and exposes it through IXMap, while forwarding the IXLocation
 * lifecycle (configure, start, stop, release) to an XBaiduLocation. Only the three-argument
 * constructor creates that location object, so with the other constructors every location method
 * does nothing. The map view exists only between onCreateView and onDestroy, and map calls made
 * outside that window return null or are ignored. onDestroy clears the map references and then
 * releases location updates.
 */
package com.pelveren.lercenker.main.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.map.XBaiduLocation;
import com.pelveren.map.XMapView;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XLocation;

import java.util.List;

public class BaiduMapFragment extends Fragment implements IXMap, IXLocation {
    private IXMap.OnMapReadyCallback mapReadyCallback;
    private IXLocation.XLocationCallback locationCallback;
    private XMapView mMapView;
    private XLocation location;
    private Context context;

    public BaiduMapFragment() {
        // Required empty public constructor
    }

    public BaiduMapFragment(IXMap.OnMapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    /**
     * The supplied context is kept and used to build the location client right away, before the
     * fragment is attached to anything.
     */
    public BaiduMapFragment(Context context, IXMap.OnMapReadyCallback callback, IXLocation.XLocationCallback locationCallback) {
        this.context = context;
        this.mapReadyCallback = callback;
        this.locationCallback = locationCallback;
        this.location = new XBaiduLocation(context);
    }

    @Override
    public void configure() {
        if (location != null) {
            Logger.t(Tag.TAG).info("BaiduMapLocation configure");
            // Priority and callback are set before configure() is called. setPriority returns the
            // location object, which is what lets the calls chain.
            location.setPriority(XLocation.Priority.HIGH_ACCURACY).setLocationCallback(locationCallback);
            location.configure();
        }
    }

    @Override
    public void release() {
        if (location != null) {
            Logger.t(Tag.TAG).info("BaiduMapLocation release");
            location.release();
        }
    }

    @Override
    public void start() {
        if (location != null) {
            Logger.t(Tag.TAG).info("BaiduMapLocation start");
            location.start();
        }
    }

    @Override
    public void stop() {
        if (location != null) {
            Logger.t(Tag.TAG).info("BaiduMapLocation stop");
            location.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baidu_map, container, false);
        mMapView = view.findViewById(R.id.xmapview_baidu);
        mMapView.setOnMapReadyCallback(mapReadyCallback);
        mMapView.init(1);
        // The map view observes the view lifecycle rather than the fragment's, so it follows the
        // view being created and destroyed even when the fragment instance outlives its view.
        getViewLifecycleOwner().getLifecycle().addObserver(mMapView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped before release(), which touches only the location object and so
        // still works after this cleanup.
        mapReadyCallback = null;
        mMapView = null;
        release();
    }

    @Override
    public void setMapStatus(double la, double lg) {
        if (mMapView != null)
            mMapView.setMapStatus(la, lg);
    }

    @Override
    public View getMapView() {
        return mMapView == null ? null : mMapView.getMapView();
    }

    @Override
    public IXMarker addMarker(double la, double lg, int iconResId) {
        if (mMapView != null)
            return mMapView.addMarker(la, lg, iconResId);

        return null;
    }

    @Override
    public IXOverlay drawPolyline(List<Double> la, List<Double> lg, int width, int color) {
        // A polyline needs at least two points in each list, so one latitude with one longitude
        // returns null without touching the map. The two list sizes are not compared with each
        // other.
        if (la.isEmpty() || lg.isEmpty() || la.size() <= 1 || lg.size() <= 1)
            return null;

        if (mMapView != null)
            return mMapView.drawPolyline(la, lg, width, color);

        return null;
    }
}
