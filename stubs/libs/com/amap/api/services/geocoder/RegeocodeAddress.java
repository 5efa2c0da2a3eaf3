// Stand-in for the AMap SDK: RegeocodeAddress, the address a reverse geocode found.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String city;
    private final String adCode;

    public RegeocodeAddress(String formatAddress, String city, String adCode) {
        this.formatAddress = formatAddress;
        this.city = city;
        this.adCode = adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    /** The district's administrative code. */
    public String getAdCode() {
        return adCode;
    }
}
