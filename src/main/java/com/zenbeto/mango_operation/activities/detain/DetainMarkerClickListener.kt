/*
 * Opens the info window only for markers whose title, after iBStr, equals
 * Constant.MARKER_NEAR_STOCK. Returning true consumes every marker click.
 */
package com.zenbeto.mango_operation.activities.detain

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango_operation.app.Constant

class DetainMarkerClickListener : AMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker != null && iBStr(marker.title) == Constant.MARKER_NEAR_STOCK) {
            marker.showInfoWindow()
        }

        return true
    }

}
