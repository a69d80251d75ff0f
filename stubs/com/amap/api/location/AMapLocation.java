// Stand-in for the AMap SDK (map renderer, device location and navigation UI, whose jars carry
// only Android ARM native libraries): only what the app calls.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
