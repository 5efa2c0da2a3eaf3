// Stand-in for the AMap SDK: BitmapDescriptorFactory, makes marker icons from a resource, a view or a bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    public static BitmapDescriptor fromView(View view) {
        // The view is not drawn here; AMap renders it into the icon's bitmap.
        return new BitmapDescriptor(0);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0);
    }
}
