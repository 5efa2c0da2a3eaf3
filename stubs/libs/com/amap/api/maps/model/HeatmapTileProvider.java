// Stand-in for the AMap SDK: HeatmapTileProvider, a heat-map tile source; keeps the points and radius given.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HeatmapTileProvider implements TileProvider {
    private final List<LatLng> data;
    private final int radius;

    private HeatmapTileProvider(List<LatLng> data, int radius) {
        this.data = data;
        this.radius = radius;
    }

    public List<LatLng> getData() {
        return data;
    }

    public int getRadius() {
        return radius;
    }

    public static final class Builder {
        private final List<LatLng> data = new ArrayList<>();
        private int radius = 12;

        public Builder data(Collection<LatLng> data) {
            this.data.clear();
            this.data.addAll(data);
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(new ArrayList<>(data), radius);
        }
    }
}
