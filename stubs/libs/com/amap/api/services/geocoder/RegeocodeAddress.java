// Stand-in for the AMap SDK: RegeocodeAddress, the address a reverse geocode found.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String adCode;

    public RegeocodeAddress(String adCode) {
        this.adCode = adCode;
    }

    /** The district's administrative code. */
    public String getAdCode() {
        return adCode;
    }
}
