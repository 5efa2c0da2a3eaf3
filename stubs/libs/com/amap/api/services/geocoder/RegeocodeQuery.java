// Stand-in for the AMap SDK: RegeocodeQuery, a reverse-geocoding request (point, radius in metres, coordinate type; the stand-in server does not read them).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
