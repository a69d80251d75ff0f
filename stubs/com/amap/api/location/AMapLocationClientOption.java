// Stand-in for the AMap SDK (map renderer, device location and navigation UI, whose jars carry
// only Android ARM native libraries): only what the app calls.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean noLocReqCgiEnable;

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setNoLocReqCgiEnable(boolean enable) {
        noLocReqCgiEnable = enable;
    }
}
