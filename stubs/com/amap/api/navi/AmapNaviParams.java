// Stand-in for the AMap SDK (map renderer, device location and navigation UI, whose jars carry
// only Android ARM native libraries): only what the app calls.
package com.amap.api.navi;

/** The route's start point; null starts from the user's location. */
public class AmapNaviParams {
    final Object start;

    public AmapNaviParams(Object start) {
        this.start = start;
    }
}
