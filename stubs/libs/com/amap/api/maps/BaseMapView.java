// Stand-in for the AMap SDK: the common part of MapView and TextureMapView; a plain coloured panel holding one AMap (no map is rendered).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseMapView extends FrameLayout {
    private final AMap map = new AMap(this);

    BaseMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE6, 0xE4, 0xDC));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here; the real map view needs this call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
