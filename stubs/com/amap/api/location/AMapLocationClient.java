// Stand-in for the AMap SDK (map renderer, device location and navigation UI, whose jars carry
// only Android ARM native libraries): only what the app calls.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Reports the device's location from Android's LocationManager to its listener: the network
 * provider in Battery_Saving mode, else GPS. Without the location permission it reports error 12.
 */
public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener systemListener = location -> {
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        String provider = option.locationMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String permission = provider.equals(LocationManager.GPS_PROVIDER)
                ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, systemListener, Looper.getMainLooper());
        } else if (listener != null) {
            AMapLocation failure = new AMapLocation(new Location(provider));
            failure.errorCode = 12;
            listener.onLocationChanged(failure);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
