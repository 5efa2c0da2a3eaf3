// Stand-in for the AMap SDK: BitmapDescriptor, an icon image; keeps the resource id it was made from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id, or 0 when made from a view or bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
