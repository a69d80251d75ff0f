package net.taldano.highway;

import android.app.Application;
import android.content.Context;

import net.taldano.highway.model.ConfigResp;

/**
 * Holds the config that every screen reads and each config response replaces. It starts as a
 * non-VIP config, so the VIP gates work before the first response arrives.
 */
public class BaseApplication extends Application {

    public static ConfigResp.Config config = new ConfigResp.Config();
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
