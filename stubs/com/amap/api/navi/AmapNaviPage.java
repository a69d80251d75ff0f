// Stand-in for the AMap SDK (map renderer, device location and navigation UI, whose jars carry
// only Android ARM native libraries): only what the app calls.
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /** Opens the route screen; the callback, when given, is not called by this stand-in. */
    public void showRouteActivity(Context context, AmapNaviParams params, Object callback) {
        context.startActivity(new Intent(context, AmapRouteActivity.class));
    }
}
