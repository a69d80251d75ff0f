// Stand-in for the AMap SDK (map renderer, device location and navigation UI, whose jars carry
// only Android ARM native libraries): only what the app calls.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** 0 for a fix; 12 when the location permission is missing. */
    int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
