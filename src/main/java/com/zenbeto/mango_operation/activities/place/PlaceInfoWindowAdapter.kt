/*
 * Builds the AMap info window for a tapped marker and chooses the layout by the marker's title.
 * Plate markers show a stock number, place markers show an address and time with a punch button,
 * and every other title shows a backlog point with its counts. Extra values are read from the
 * WqMarker found in the fragment's marker lists by matching id. Before any branch runs, the tapped
 * marker is recorded on the fragment. Punch buttons set place_punch_type before they open a
 * dialog.
 */
package com.zenbeto.mango_operation.activities.place

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.nN
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.body.BodyBackLogPunch
import com.wq.app.utils.TimeUtil

internal class InfoWindowAdapterImpl(private val place: FragmentPlace) : AMap.InfoWindowAdapter {
    /**
     * Always returns null, so getInfoWindow supplies the whole window.
     */
    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker?): View? {
        return if (marker == null)
            null
        else {
            // The fragment keeps the marker whose window is open. This happens before the title
            // check, so it runs for every branch.
            place.markerInfoWindowShowing = marker
            when (marker.title) {
                Constant.MARKER_PLATE -> {
                    // Finds the WqMarker from the fragment's marker list with the same id as the
                    // tapped marker. The cast assumes every entry in that list is a WqMarker.
                    val list = place.getMarkers().filter { (it as WqMarker).id == marker.id }
                    val v = place.activity!!.layoutInflater.inflate(
                        R.layout.layout_info_stock,
                        null,
                        false
                    )
                    // If no id matches, the inflated layout is returned with its default contents.
                    if (list.isNotEmpty()) {
                        val number = (list[0] as WqMarker).extraMsg?.get("number")
                        v.findViewById<TextView>(R.id.layout_info_stock_tv_name).text = number
                        // Plate windows show only the number, so the location text and the image
                        // are hidden.
                        Visiable(v.findViewById<TextView>(R.id.layout_info_stock_tv_locate), false)
                        Visiable(v.findViewById<ImageView>(R.id.layout_info_stock_img), false)
                    }
                    v
                }
                Constant.MARKER_PLACE -> {
                    val list = place.getMarkers().filter { (it as WqMarker).id == marker.id }
                    val v = place.activity!!.layoutInflater.inflate(
                        R.layout.layout_place_backlog_punch_window,
                        null,
                        false
                    )
                    // A null extraMsg map or a missing key leaves a null value, which is passed on
                    // to the views and the formatter.
                    val time = (list[0] as WqMarker).extraMsg?.get("time")
                    val address = (list[0] as WqMarker).extraMsg?.get("address")
                    val id = (list[0] as WqMarker).extraMsg?.get("id")
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch_name).text = address
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch_numbers).text =
                        TimeUtil.stringToString_1_5(time)
                    // The button label is set in code because this window reuses the backlog punch
                    // layout.
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch).text = "摆车打卡"
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch).setOnClickListener {
                        //摆车打卡
                        place.place_punch_type = FragmentPlace.PLACE_PUNCH_TYPE.军运会
                        // Without an id in the marker's extras, the click does nothing.
                        if (id != null) {
                            place.getCruxDialog(id).show()
                        }
                    }
                    v
                }
                else -> {
                    // Any title other than plate or place is looked up in the punch marker list,
                    // not the general marker list.
                    val list = place.getPunchMarkerList().filter { (it as WqMarker).id == marker.id }
                    val v = place.activity!!.layoutInflater.inflate(
                        R.layout.layout_place_backlog_punch_window,
                        null,
                        false
                    )
                    val name = (list[0] as WqMarker).extraMsg?.get("name")
                    val warningNumber = (list[0] as WqMarker).extraMsg?.get("warningNumber")
                    val actualStockNumber = (list[0] as WqMarker).extraMsg?.get("actualStockNumber")
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch_name).text = name
                    // The string resource gets two arguments: the actual stock count first, then
                    // the warning number.
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch_numbers).text =
                        String.format(
                            v.resources.getString(R.string.str_backlog_number),
                            actualStockNumber,
                            warningNumber
                        )
                    v.findViewById<TextView>(R.id.tv_place_backlog_punch).setOnClickListener {
                        // Builds the punch request when the button is clicked, not when the window
                        // is built. The location is therefore the current one at click time.
                        val punch = BodyBackLogPunch().apply {
                            id = (list[0] as WqMarker).extraMsg?.get("id").nN()
                            // The coordinate list is longitude first, then latitude.
                            // getLocationNow is called once for each value.
                            lngLat = mutableListOf(place.getLocationNow().longitude, place.getLocationNow().latitude)
                        }
                        place.place_punch_type = FragmentPlace.PLACE_PUNCH_TYPE.积压点打卡
                        place.getBacklogPunchDialog(punch).show()
                    }
                    v
                }
            }
        }
    }
}
