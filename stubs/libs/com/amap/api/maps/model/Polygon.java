// Stand-in for the AMap SDK: Polygon, a filled area drawn on the map; keeps its options and visibility.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polygon extends MapShape<PolygonOptions> {

    public Polygon(AMap map, PolygonOptions options) {
        super(map, options, "Polygon", options.isVisible());
    }

    @Override
    public void remove() {
        map.getPolygons().remove(this);
    }
}
