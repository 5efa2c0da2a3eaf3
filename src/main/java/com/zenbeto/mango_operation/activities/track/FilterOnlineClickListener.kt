/*
 * Shows a dropdown under the online-status filter button with one row per value from
 * track.getPopStrFilterOnline(), each labelled with AppTool.getFilterStrOnline. Tapping a row
 * stores that value on the fragment, filters again with the online, sleep and time values
 * together, updates the result count and the battery markers, then closes the popup.
 */
package com.zenbeto.mango_operation.activities.track

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool

internal class FilterOnlineClickListener(private val track : FragmentTrack) : View.OnClickListener {

    override fun onClick(view : View) {
        val popupWindow = PopupWindow(track.context)
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.contentView = track.activity!!.layoutInflater.inflate(R.layout.layout_pop_battery_time, null, false)
        val containerView = (popupWindow.contentView as ViewGroup).findViewById<View>(R.id.layout_pop_battery_lost_container) as LinearLayout
        // Each row is inflated against the popup content so it gets that parent's layout params,
        // but it is not attached there. It is added to the container list at the end of each pass.
        for (i in track.getPopStrFilterOnline()) {
            val item = track.activity!!.layoutInflater.inflate(R.layout.layout_item_battery_losttime, popupWindow.contentView as ViewGroup, false)
            val tvLostTime = item.findViewById<View>(R.id.layout_tv_battery_lost) as TextView
            tvLostTime.text = AppTool.getFilterStrOnline(i)
            tvLostTime.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view : View) {
                    // The value has to be stored first, because the count and the marker refresh
                    // below both read it back through track.filterIsOnLine.
                    track.filterIsOnLine = i
                    (track.view.findViewById<TextView>(R.id.track_tv_track_count)).text = "搜索结果 ${
                        track.getFilterList(track.filterIsOnLine , track.filterIsSleep, track.filterTime).size} 个"
                    track.addMarkersNearBattery(track.getFilterList(track.filterIsOnLine , track.filterIsSleep, track.filterTime))
                    popupWindow.dismiss()
                }
            })
            containerView.addView(item)
        }
        // A transparent background leaves only the inflated rows visible, and focus lets the popup
        // take key events such as back while it is shown.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(track.view.findViewById<TextView>(R.id.track_tv_filter_online))
    }
}
