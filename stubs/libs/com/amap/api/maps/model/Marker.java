// Stand-in for the AMap SDK: Marker, a point drawn on the map; keeps its options and info-window state.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

import java.util.concurrent.atomic.AtomicInteger;

public final class Marker {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final AMap map;
    private final MarkerOptions options;
    private final String id = "Marker" + NEXT_ID.incrementAndGet();
    private boolean infoWindowShown;
    private View infoWindowView;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    /** Asks the map's info window adapter for the window (then the contents) and keeps the view it gives; only one marker shows one. */
    public void showInfoWindow() {
        for (Marker other : map.getMarkers()) {
            other.infoWindowShown = false;
            other.infoWindowView = null;
        }
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) view = adapter.getInfoContents(this);
        }
        infoWindowView = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the info window adapter returned for the window now shown, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Nothing is drawn here, so the animation is not kept. */
    public void setAnimation(Animation animation) {
    }

    /** Nothing is drawn here, so the animation completes at once. */
    public void startAnimation() {
    }

    /** Nothing is drawn here, so the angle has no effect. */
    public void setRotateAngle(float rotateAngle) {
    }

    public void remove() {
        infoWindowShown = false;
        infoWindowView = null;
        map.getMarkers().remove(this);
    }
}
