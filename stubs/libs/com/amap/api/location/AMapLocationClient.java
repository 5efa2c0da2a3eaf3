// Stand-in for the AMap SDK: AMapLocationClient, the location device; reports the fix set by -Dstandin.location ("lat,lng"), .accuracy, -Dstandin.address, -Dstandin.city.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocationClientOption current = option;
            if (current.isOnceLocation()) started = false;
            else mainHandler.postDelayed(this, Math.max(1L, current.getInterval()));
            AMapLocationListener l = listener;
            if (l != null) l.onLocationChanged(readFix(current));
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports a fix now on the main looper, then every interval until stopped (once only for once-location). */
    public void startLocation() {
        mainHandler.removeCallbacks(report);
        started = true;
        mainHandler.post(report);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The device's fix, read from the settings at each report so a test can move the device. */
    private static AMapLocation readFix(AMapLocationClientOption option) {
        // Every fix here keeps error code 0 (success), unlike the real client, which can report
        // failed fixes with a nonzero error code.
        AMapLocation fix = new AMapLocation("lbs");
        String[] latLng = System.getProperty("standin.location", "30.2741,120.1551").split(",");
        fix.setLatitude(Double.parseDouble(latLng[0].trim()));
        fix.setLongitude(Double.parseDouble(latLng[1].trim()));
        fix.setAccuracy(Float.parseFloat(System.getProperty("standin.location.accuracy", "10").trim()));
        fix.setTime(System.currentTimeMillis());
        if (option.isNeedAddress()) {
            fix.setAddress(System.getProperty("standin.address", "浙江省杭州市西湖区文三路"));
            fix.setCity(System.getProperty("standin.city", "杭州市"));
        }
        return fix;
    }
}
