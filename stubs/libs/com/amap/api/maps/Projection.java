// Stand-in for the AMap SDK: Projection, converts map view pixels to LatLng (Web Mercator, 256 px world at zoom 0, camera target at the view centre).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double wx = worldX(camera.target.longitude) + (point.x - map.viewWidth() / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (point.y - map.viewHeight() / 2.0) / scale;
        return new LatLng(latitude(wy), longitude(wx));
    }

    /** World x in pixels at zoom 0 (0..256, west to east). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * 256.0;
    }

    /** World y in pixels at zoom 0 (0..256, north to south). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0;
    }

    static double longitude(double worldX) {
        return worldX / 256.0 * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        double n = Math.PI * (1 - 2 * worldY / 256.0);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
