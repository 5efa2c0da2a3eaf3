// Stand-in for the AMap SDK: CameraUpdate, a camera move the map applies to its current position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int paddingLeft, paddingRight, paddingTop, paddingBottom;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    /** The camera after this update, for a map view of the given size in pixels. */
    CameraPosition applyTo(CameraPosition current, int viewWidth, int viewHeight) {
        if (bounds == null) {
            float z = zoom != null ? zoom : current.zoom;
            return new CameraPosition(target != null ? target : current.target, AMap.clampZoom(z));
        }
        // Centre on the bounds in Mercator space and take the largest zoom that fits them inside the padded view.
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        int width = viewWidth - paddingLeft - paddingRight;
        int height = viewHeight - paddingTop - paddingBottom;
        if (width <= 0 || height <= 0) {
            return new CameraPosition(centre, current.zoom);
        }
        double fit = Math.min(east - west > 0 ? width / (east - west) : Double.POSITIVE_INFINITY,
                south - north > 0 ? height / (south - north) : Double.POSITIVE_INFINITY);
        float z = Double.isInfinite(fit) ? AMap.MAX_ZOOM : (float) (Math.log(fit) / Math.log(2));
        return new CameraPosition(centre, AMap.clampZoom(z));
    }
}
