package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu Location SDK's LocationClient: takes fixes from Android's LocationManager
 * (network and, with setOpenGps, GPS for Hight_Accuracy; network for Battery_Saving; GPS for
 * Device_Sensors) every scan span, turns them from WGS-84 into the option's coordinate type
 * ("bd09ll" BD-09, "gcj02" GCJ-02, inside China only) and hands them to the registered listeners on
 * the main thread. Like the SDK, it needs setAgreePrivacy(true) before it is built.
 */
public class LocationClient {

    private static boolean agreePrivacy;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener providerListener = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("call LocationClient.setAgreePrivacy(true) first");
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            stop();
            start();
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (option.locationMode == LocationClientOption.LocationMode.Device_Sensors || option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.retainAll(locationManager.getAllProviders());
        try {
            for (String provider : providers) {
                // A scan span of 0 (or any span under 1000 ms) still asks for continuous updates
                // here, unlike the Baidu SDK, which locates only once for such spans.
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                        providerListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission: the SDK reports "no location basis".
            handler.post(() -> deliver(new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324)));
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(providerListener);
    }

    private void report(Location location) {
        int locType;
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            locType = BDLocation.TypeGpsLocation;
        } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            locType = BDLocation.TypeNetWorkLocation;
        } else {
            locType = BDLocation.TypeOffLineLocation;
        }
        double[] latLng = {location.getLatitude(), location.getLongitude()};
        boolean offset = inChina(latLng[0], latLng[1]);
        if (offset && ("gcj02".equals(option.coorType) || "bd09ll".equals(option.coorType))) {
            latLng = wgs84ToGcj02(latLng[0], latLng[1]);
        }
        if (offset && "bd09ll".equals(option.coorType)) {
            latLng = gcj02ToBd09(latLng[0], latLng[1]);
        }
        deliver(new BDLocation(locType, latLng[0], latLng[1]));
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private static boolean inChina(double lat, double lon) {
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }

    /**
     * The published WGS-84 to GCJ-02 offset (Krasovsky ellipsoid).
     */
    private static double[] wgs84ToGcj02(double lat, double lon) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lon - 105.0;
        double y = lat - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = Math.toDegrees(dLat / (a * (1 - ee) / (magic * sqrtMagic)));
        dLon = Math.toDegrees(dLon / (a / sqrtMagic * Math.cos(radLat)));
        return new double[]{lat + dLat, lon + dLon};
    }

    /**
     * GCJ-02 to BD-09: Baidu's further shift of the GCJ-02 point.
     */
    private static double[] gcj02ToBd09(double lat, double lon) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
