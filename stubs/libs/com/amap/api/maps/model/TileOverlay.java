// Stand-in for the AMap SDK: TileOverlay, a tile layer (e.g. a heat map) on the map; keeps its options.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class TileOverlay {
    private final AMap map;
    private final TileOverlayOptions options;

    public TileOverlay(AMap map, TileOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public TileOverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.getTileOverlays().remove(this);
    }
}
