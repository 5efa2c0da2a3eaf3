/*
 * Opens the info window only for battery-titled markers.
 */
package com.zenbeto.mango_operation.activities.track

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango_operation.app.Constant

object FragmentTrackSetUpMapMarkerClick : AMap.OnMarkerClickListener {

    override fun onMarkerClick(marker : Marker) : Boolean {
        if (marker.title != null && marker.title == Constant.MARKER_BATTERY) {
            marker.showInfoWindow()
        }
        // Returning true consumes every marker click, so AMap's default handling never runs.
        return true
    }
}
