// Stand-in for the AMap SDK: ScaleAnimation, a marker scale animation (nothing is drawn, so its scales are not kept).
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
