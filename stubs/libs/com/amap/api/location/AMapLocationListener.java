// Stand-in for the AMap SDK: AMapLocationListener, hears the location client's fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
