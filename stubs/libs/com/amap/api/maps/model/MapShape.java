// Stand-in for the AMap SDK: the common part of Polygon and Polyline, a shape drawn on the map; keeps its options and visibility.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class MapShape<O> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    final AMap map;
    private final O options;
    private final String id;
    private boolean visible;

    MapShape(AMap map, O options, String idPrefix, boolean visible) {
        this.map = map;
        this.options = options;
        this.id = idPrefix + NEXT_ID.incrementAndGet();
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public O getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public abstract void remove();
}
