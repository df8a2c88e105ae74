// Stand-in for the AMap location SDK (not served by any registry): the options the app sets.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {Battery_Saving}

    AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    boolean onceLocationLatest;

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setOnceLocationLatest(boolean onceLatest) {
        onceLocationLatest = onceLatest;
    }
}
