/*
 * Drives XMapView with both backends (init 1 gives a Baidu MapView, init 2 a Google one), the two
 * location clients and both map fragments under Robolectric. Expected positions always come from
 * ConverUtil.transform, and assertShifted also requires a real move away from the input latitude,
 * so a conversion that returned its input would fail. The Baidu map is usable right after init.
 * The Google map needs onCreate and idling of the main looper before it exists. Each ready
 * callback must run exactly once.
 */
package com.pelveren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.pelveren.lercenker.main.view.BaiduMapFragment;
import com.pelveren.lercenker.main.view.GoogleMapFragment;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map library job: WGS-84 input reaches the Baidu map as BD-09 and the Google map as GCJ-02
 * (inside China only), and both location clients hand a fix to their callback.
 */
@RunWith(RobolectricTestRunner.class)
public class XMapViewTest {

    /**
     * Both points lie inside China, so both conversions must shift them. LAT2/LNG2 is the
     * polyline's end and the map centre.
     */
    private static final double LAT = 39.9087, LNG = 116.3975, LAT2 = 39.9110, LNG2 = 116.4010;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void baiduMapGetsMarkerLineAndCentreInBd09() {
        // A one-element array lets the lambda count calls. It must read 1 at the end, so the
        // callback fires once and only once.
        int[] ready = {0};
        XMapView view = new XMapView(context);
        view.setOnMapReadyCallback(() -> ready[0]++);
        view.init(1);
        IXMarker marker = view.addMarker(LAT, LNG, 0);
        view.drawPolyline(Arrays.asList(LAT, LAT2), Arrays.asList(LNG, LNG2), 6, Color.GREEN);
        view.setMapStatus(LAT2, LNG2);

        BaiduMap map = ((com.baidu.mapapi.map.MapView) view.getMapView()).getMap();
        // Overlays come back in the order they were added: marker first, polyline second.
        com.baidu.mapapi.map.Marker dot = (com.baidu.mapapi.map.Marker) map.getOverlays().get(0);
        com.baidu.mapapi.map.Polyline line = (com.baidu.mapapi.map.Polyline) map.getOverlays().get(1);
        assertEquals(1, ready[0]);
        // transform(1, 2, ...) gives the expected Baidu position. The test compares against
        // ConverUtil rather than fixed numbers, so it checks the wiring, not the formula.
        assertShifted(ConverUtil.transform(1, 2, LAT, LNG), LAT, dot.getPosition().latitude, dot.getPosition().longitude);
        assertShifted(ConverUtil.transform(1, 2, LAT2, LNG2), LAT2, line.getPoints().get(1).latitude, line.getPoints().get(1).longitude);
        assertShifted(ConverUtil.transform(1, 2, LAT2, LNG2), LAT2, map.getMapStatus().target.latitude, map.getMapStatus().target.longitude);
        // Baidu ends at zoom 18 and Google at 16 (see below), so the view picks a different zoom
        // per backend.
        assertEquals(18f, map.getMapStatus().zoom, 0);

        // Outside China the point stays WGS-84.
        marker.move(52.52, 13.405);
        // Exact equality, delta 0: this point lies outside the shifted area. move() updates the
        // same Baidu Marker in place, since dot was fetched before the move.
        assertEquals(52.52, dot.getPosition().latitude, 0);
        assertEquals(13.405, dot.getPosition().longitude, 0);
        // and comes back from BD-09 unchanged too.
        assertEquals(new Coordinate(52.52, 13.405), ConverUtil.transform(2, 1, 52.52, 13.405));
    }

    @Test
    public void googleMapGetsMarkerLineAndCentreInGcj02() {
        int[] ready = {0};
        XMapView view = new XMapView(context);
        view.setOnMapReadyCallback(() -> ready[0]++);
        view.init(2);
        // onCreate plus idling the main looper lets the Google map finish loading before anything
        // is drawn on it.
        view.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        view.addMarker(LAT, LNG, 0);
        view.drawPolyline(Arrays.asList(LAT, LAT2), Arrays.asList(LNG, LNG2), 6, Color.GREEN);
        view.setMapStatus(LAT2, LNG2);

        // getMapAsync hands the map to a callback; the array captures it, and the next idle
        // delivers it.
        GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) view.getMapView()).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.gms.maps.model.Marker dot = map[0].getMarkers().get(0);
        com.google.android.gms.maps.model.Polyline line = map[0].getPolylines().get(0);
        assertEquals(1, ready[0]);
        assertShifted(ConverUtil.transform(1, 3, LAT, LNG), LAT, dot.getPosition().latitude, dot.getPosition().longitude);
        assertShifted(ConverUtil.transform(1, 3, LAT2, LNG2), LAT2, line.getPoints().get(1).latitude, line.getPoints().get(1).longitude);
        // Width and colour are only checked on the Google side. The Baidu assertions cover points
        // alone.
        assertEquals(6f, line.getWidth(), 0);
        assertEquals(Color.GREEN, line.getColor());
        assertShifted(ConverUtil.transform(1, 3, LAT2, LNG2), LAT2, map[0].getCameraPosition().target.latitude, map[0].getCameraPosition().target.longitude);
        assertEquals(16f, map[0].getCameraPosition().zoom, 0);
    }

    @Test
    public void locationClientsReportFixInTheirCoordinateSystem() {
        Application app = RuntimeEnvironment.getApplication();
        // Both clients read the same shadow LocationManager. Without these permissions, requesting
        // updates would throw SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Object[]> results = new ArrayList<>();
        XBaiduLocation baidu = new XBaiduLocation(context);
        baidu.setPriority(XLocation.Priority.HIGH_ACCURACY).setLocationCallback((coordinate, system) -> results.add(new Object[]{coordinate, system}));
        baidu.configure();
        baidu.start();
        XGoogleLocation google = new XGoogleLocation(context);
        google.setPriority(XLocation.Priority.HIGH_ACCURACY).setLocationCallback((coordinate, system) -> results.add(new Object[]{coordinate, system}));
        google.configure();
        google.start();

        // One GPS fix fed to the shared LocationManager reaches both clients. The idle runs the
        // main-looper delivery.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Baidu registered first, so its report is at index 0. Each client reports exactly once.
        assertEquals(2, results.size());
        // Baidu reports the fix converted by transform(1, 2) and tagged 2. Google reports the raw
        // fix tagged 1, even inside China.
        assertEquals(ConverUtil.transform(1, 2, LAT, LNG).getLatitude(), ((Coordinate) results.get(0)[0]).getLatitude(), 1e-9);
        assertEquals(ConverUtil.transform(1, 2, LAT, LNG).getLongitude(), ((Coordinate) results.get(0)[0]).getLongitude(), 1e-9);
        assertEquals(2, results.get(0)[1]);
        assertEquals(new Coordinate(LAT, LNG), results.get(1)[0]);
        assertEquals(1, results.get(1)[1]);

        // After release, neither client receives the second simulated fix: the count stays at 2.
        baidu.release();
        google.release();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }

    /** A map fragment whose view is made again (detached and attached) destroys the old view's map. */
    @Test
    public void aMapFragmentsNewViewDestroysTheOldMap() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Empty ready callbacks; only the fragments' view lifecycle matters here.
        for (Fragment fragment : new Fragment[]{new GoogleMapFragment(() -> { }), new BaiduMapFragment(() -> { })}) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            XMapView old = (XMapView) fragment.getView();
            // Detach then attach makes the fragment drop its view and build a new XMapView.
            host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            // The old view no longer holds a map view, while the fragment, seen as IXMap, serves
            // the new one.
            assertNull(old.getMapView());
            assertNotNull(((IXMap) fragment).getMapView());
        }
    }

    /**
     * The coordinate must match expected to 1e-9 degrees and differ from the WGS-84 input latitude
     * by more than 1e-4 degrees.
     */
    private static void assertShifted(Coordinate expected, double wgsLatitude, double latitude, double longitude) {
        assertEquals(expected.getLatitude(), latitude, 1e-9);
        assertEquals(expected.getLongitude(), longitude, 1e-9);
        assertTrue(Math.abs(latitude - wgsLatitude) > 1e-4);
    }
}
