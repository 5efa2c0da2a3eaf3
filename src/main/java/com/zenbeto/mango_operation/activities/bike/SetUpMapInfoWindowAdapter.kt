/*
 * Supplies custom AMap info windows and picks a layout by marker title. Maybe-point and lock
 * markers show an index and a snapped location with a navigation button, while battery and GPS
 * markers show a formatted time. Every titled marker is recorded on the activity as the one
 * showing. An unknown title yields a null view, and getInfoContents always returns null.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.wq.app.utils.TimeUtil

class SetUpMapInfoWindowAdapter(internal val activity: BikeDetailActivity) : AMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker?): View? {
        if (marker != null && marker.title != null) {
            var view: View? = null
            // This is recorded before the branching, so a marker with an unhandled title still
            // becomes the showing marker.
            activity.markerInfoWindowShowing = marker
            if (marker.title == "maybePoint") {//疑似点
                // Maybe-point markers are matched by id against the activity's list, and only the
                // first match fills the view.
                val p = activity.markersMaybePoints
                        .filter { it.id == marker.id }
                view = activity.layoutInflater.inflate(R.layout.layout_info_maybepoint, null, false)
                // When nothing matches, the inflated layout is returned with its default text and
                // no navigation listener.
                if (p.isNotEmpty()) {
                    (view.findViewById(R.id.layout_info_maybepoint_tv_name) as TextView).text =
                            p[0].extraMsg?.get("index")
                    (view.findViewById(R.id.layout_info_maybepoint_tv_locate) as TextView).text =
                            p[0].extraMsg?.get("snappedAt") ?: null
                    val iv = view.findViewById(R.id.layout_info_maybepoint_location) as ImageView
                    // The navigation listener gets this adapter and the whole filtered list.
                    iv.setOnClickListener(FirstMarkerNavigationListener(this,p))
                }
            }else if (marker.title == "lock") {//锁
                view = activity.layoutInflater.inflate(R.layout.layout_info_maybepoint, null, false)
                // Lock data comes from the single markerLock field rather than a lookup by id, so
                // any marker titled "lock" shows the same entry.
                if (activity.markerLock != null) {
                    (view.findViewById(R.id.layout_info_maybepoint_tv_name) as TextView).text =
                            activity.markerLock!!.extraMsg?.get("index")
                    (view.findViewById(R.id.layout_info_maybepoint_tv_locate) as TextView).text =
                            activity.markerLock!!.extraMsg?.get("snappedAt") ?: null
                    val iv = view.findViewById(R.id.layout_info_maybepoint_location) as ImageView
                    iv.setOnClickListener(LockedMarkerNavigationListener(this))
                }
            }else if (marker.title == "battery") {//电池
                view = activity.layoutInflater.inflate(R.layout.layout_info_time, null, false)
                // Battery markers likewise read their time from markerGPS, not from the clicked
                // marker.
                if (activity.markerGPS != null) {
                    (view.findViewById(R.id.layout_info_time_text) as TextView).text =
                            TimeUtil.stringToString_1_3(activity.markerGPS!!.extraMsg?.get("time"))
                }
            }else if (marker.title == Constant.MARKER_GPS) {
                // GPS markers look up their own entry by id in getMarkersGPS and format its "time"
                // extra.
                val p = activity.getMarkersGPS()
                        .filter { it.id == marker.id }
                view = activity.layoutInflater.inflate(R.layout.layout_info_time,null,false)
                if (p.isNotEmpty()){
                    val time = p[0].extraMsg?.get("time")

                    (view.findViewById(R.id.layout_info_time_text) as TextView).text =
                            TimeUtil.stringToString_1_3(time)
                }
            }
            return view
        }
        // A null marker or a marker without a title gets no custom window.
        return null
    }

    override fun getInfoContents(marker: Marker?): View? {
        // No contents view is supplied, so every custom layout comes from getInfoWindow.
        return null
    }
}
