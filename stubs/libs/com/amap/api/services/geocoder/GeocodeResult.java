// Stand-in for the AMap SDK: GeocodeResult, a forward geocode's result (the app only names the type).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
