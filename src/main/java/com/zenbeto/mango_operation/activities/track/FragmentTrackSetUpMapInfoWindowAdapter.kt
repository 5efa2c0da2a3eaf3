/*
 * Supplies the map's custom info window for battery markers. It looks up the entry in
 * track.getMarkersNearBattery() that has the same id as the marker and fills in its QR code and a
 * formatted time from extraMsg. Tapping the window opens the battery track screen for that code.
 * Markers of other titles get a null view.
 */
package com.zenbeto.mango_operation.activities.track

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.wq.app.utils.TimeUtil

class MapInfoWindowAdapter(private val  track : FragmentTrack) : AMap.InfoWindowAdapter {
    override fun getInfoContents(marker : Marker?) : View? {
        return null
    }

    override fun getInfoWindow(marker : Marker?) : View? {
        if (marker == null || marker.title == null)
            return null
        var view : View? = null
        // The fragment records the marker before the title check, so any marker with a title is
        // stored, including those that are not battery markers.
        track.markerInfoWindowShowing = marker

        if (marker.title == Constant.MARKER_BATTERY) {
            // The text lines below read element 0 directly, while the click handler checks that
            // the list is not empty first.
            val currentBatteryPosition = track.getMarkersNearBattery().filter {
                it.id == marker.id }
            view = track.activity.layoutInflater.inflate(R.layout.layout_info_battery, null, false)
            val eCode = view.findViewById<View>(R.id.layout_info_battery_tv_code) as TextView
            eCode.text = currentBatteryPosition[0].extraMsg?.get("QRCode")
            val bTime = view.findViewById<View>(R.id.layout_info_battery_tv_time) as TextView
            bTime.text = TimeUtil.stringToString_1_5(currentBatteryPosition[0].extraMsg?.get("time"))
            val root = view.findViewById<View>(R.id.layout_info_battey_root) as RelativeLayout
            root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view : View) {
                    if (currentBatteryPosition.isNotEmpty())
                        // The QR code from extraMsg is passed as the number query parameter of the
                        // target route.
                        StartActivity(track, "BatteryTrackActivity?number=" +
                                currentBatteryPosition[0].extraMsg!!["QRCode"])
                }
            })
        }

        return view
    }
}
