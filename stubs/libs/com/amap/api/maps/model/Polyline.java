// Stand-in for the AMap SDK: Polyline, a line drawn on the map; keeps its options and visibility.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.concurrent.atomic.AtomicInteger;

public final class Polyline {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final AMap map;
    private final PolylineOptions options;
    private final String id = "Polyline" + NEXT_ID.incrementAndGet();
    private boolean visible;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
