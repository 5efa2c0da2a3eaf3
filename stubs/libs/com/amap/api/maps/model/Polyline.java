// Stand-in for the AMap SDK: Polyline, a line drawn on the map; keeps its options and visibility.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polyline extends MapShape<PolylineOptions> {

    public Polyline(AMap map, PolylineOptions options) {
        super(map, options, "Polyline", options.isVisible());
    }

    @Override
    public void remove() {
        map.getPolylines().remove(this);
    }
}
