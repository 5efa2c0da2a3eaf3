/*
 * Supplies custom info windows for AMap markers. getInfoWindow records every titled marker on the
 * activity, but it builds a view only for markers titled Constant.MARKER_NEAR_STOCK. That view
 * shows the marker's "id" extra, and tapping it starts DetainAreaDetailActivity with that id.
 * getInfoContents always returns null.
 */
package com.zenbeto.mango_operation.activities.detain

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker

class DetainInfoWindowAdapter(private val activity: DetainStopActivity) : AMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker?): View? {
        if (marker == null || marker.title == null) {
            return null
        }
        var markerInfoWindow: View? = null

        //记录弹出infoWindow的marker
        activity.markerInfoWindowShowing = marker

        if (marker.title == Constant.MARKER_NEAR_STOCK) {

            // Markers are matched by map marker id. Every element of getMarkers() must be a
            // WqMarker, or the cast fails.
            val detailMarker = activity.getMarkers()
                    .filter { (it as WqMarker).id == marker.id }

            markerInfoWindow = activity.layoutInflater.inflate(R.layout.layout_info_area, null, false)

            // With no match, the inflated layout is returned without a name or click handler.
            if (detailMarker.isNotEmpty()) {
                val markerId = (detailMarker[0] as WqMarker).extraMsg?.get("id")

                (markerInfoWindow.findViewById<View>(R.id.layout_info_case_tv_name) as TextView).text = markerId
                val rlRoot = markerInfoWindow.findViewById<View>(R.id.layout_info_area_root) as RelativeLayout
                // If extraMsg or its "id" entry is null, the string concatenation produces
                // "DetainAreaDetailActivity?id=null".
                rlRoot.setOnClickListener { StartActivity(activity, "DetainAreaDetailActivity?id=" + markerId) }
            }
        }


        return markerInfoWindow

    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }


}
