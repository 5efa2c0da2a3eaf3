// Stand-in for the AMap SDK: LatLonPoint, a latitude/longitude pair for the search services (the stand-in searches do not read it).
package com.amap.api.services.core;

public class LatLonPoint {

    public LatLonPoint(double latitude, double longitude) {
    }
}
