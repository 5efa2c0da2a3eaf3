// Stand-in for the AMap SDK: Polygon, a filled area drawn on the map; keeps its options and visibility.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.concurrent.atomic.AtomicInteger;

public final class Polygon {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final AMap map;
    private final PolygonOptions options;
    private final String id = "Polygon" + NEXT_ID.incrementAndGet();
    private boolean visible;

    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.options = options;
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public PolygonOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.getPolygons().remove(this);
    }
}
