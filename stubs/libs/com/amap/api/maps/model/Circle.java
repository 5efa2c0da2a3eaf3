// Stand-in for the AMap SDK: Circle, a circle drawn on the map (nothing is drawn here, so nothing of it is kept).
package com.amap.api.maps.model;

public final class Circle {

    public void remove() {
    }
}
