/*
 * Shows a marker's info window only when its title is non-empty, and always returns true,
 * consuming every marker click.
 */
package com.zenbeto.mango_operation.activities.bike

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker

object FragmentTaskMarkerClickListener : AMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        if (marker.title != null && marker.title.isNotEmpty()) {
            marker.showInfoWindow()
        }
        return true
    }
}
