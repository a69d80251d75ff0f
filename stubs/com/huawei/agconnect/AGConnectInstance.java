// Stand-in for Huawei AGConnect (a sign-in service no registry serves): only what the app calls.
package com.huawei.agconnect;

import android.content.Context;

/** The process's AGConnect instance; there is none until initialize is called. */
public class AGConnectInstance {
    private static AGConnectInstance instance;

    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AGConnectInstance();
        }
    }
}
