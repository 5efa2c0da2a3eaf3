// Stand-in for the AMap SDK: MultiPointOverlayOptions, the builder for a many-point layer (nothing is drawn here, so its icon is not kept).
package com.amap.api.maps.model;

public final class MultiPointOverlayOptions {

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
