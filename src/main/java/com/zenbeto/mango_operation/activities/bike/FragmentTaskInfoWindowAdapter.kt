/*
 * Builds custom AMap info-window views for map markers, choosing a layout by the marker's title,
 * which acts as the marker category. For each category it finds the WqMarker entries with the same
 * id in the FragmentTask's matching list and fills the layout from the first entry's extraMsg map.
 * It then attaches a click listener that receives this adapter as its SetUpMapMarkerHandler.
 * Before building a view it records the marker on the task as the one whose window is showing.
 */
package com.zenbeto.mango_operation.activities.bike

import android.support.v4.app.Fragment
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.wq.app.utils.TimeUtil

class FragmentTaskInfoWindowAdapter(private val task: FragmentTask)
    : AMap.InfoWindowAdapter, SetUpMapMarkerHandler {
    /**
     * Exposes the owning task as the handler's fragment, so the click listeners given this adapter
     * reach the same task.
     */
    override val fragment: Fragment get() = task
    override fun getInfoWindow(marker: Marker?): View? {
        // A null title yields no custom window, since the title is the only key used to pick a
        // layout.
        if (marker == null || marker.title == null) return null
        // Set before the title check below, so a marker with an unknown title is still recorded
        // even though it gets no view.
        task.markerInfoWindowShowing = marker
        return when (marker.title) {
            Constant.MARKER_CASE -> {
                // If no entry matches the marker id, the inflated layout is returned unfilled and
                // without a click listener.
                val msgs = task.getMarkersCase().filter { it.id == marker.id }
                // Requires the fragment to be attached; a null activity throws here.
                val view = task.activity!!.layoutInflater.inflate(R.layout.layout_info_case, null, false)
                if (msgs.isNotEmpty()) {
                    val id = msgs[0].extraMsg?.get("id")
                    // The type entry must be present and numeric: the fallback is an empty string,
                    // which toInt() rejects.
                    val type = (msgs[0].extraMsg?.get("type") ?: String::class.java.newInstance()).toInt()
                    view.findViewById<TextView>(R.id.layout_info_case_tv_name).text =
                            Constants.CT_CASE_TYPE.getStr(type)
                    view.findViewById<RelativeLayout>(R.id.layout_info_case_root).setOnClickListener(
                            SetUpMapNumberClickListener(id, this, msgs))
                }
                view
            }
            Constant.MARKER_STOCK -> {
                val msgs = task.getMarkersNearStocks().filter { it.id == marker.id }
                val view = task.activity!!.layoutInflater.inflate(R.layout.layout_info_stock, null, false)
                if (msgs.isNotEmpty()) {
                    val warnType = msgs[0].extraMsg?.get("warnType")
                    val reliveTime = msgs[0].extraMsg?.get("relive_time").iBStr()

                    view.findViewById<TextView>(R.id.layout_info_stock_tv_name).text =
                            msgs[0].extraMsg?.get("number").toString()
                    view.findViewById<TextView>(R.id.layout_info_stock_tv_warn_type).text = warnType
                    // The warning row is hidden when warnType is null or empty, so it never shows
                    // blank.
                    view.findViewById<TextView>(R.id.layout_info_stock_tv_warn_type).visibility =
                            if (warnType.isNullOrEmpty()) View.GONE else View.VISIBLE
                    view.findViewById<TextView>(R.id.layout_info_stock_tv_locate).text =
                            msgs[0].extraMsg?.get("locate").toString()
                    // The text is set only for a non-empty time, and the visibility line below
                    // hides the row otherwise.
                    if (reliveTime.isNotEmpty()) {
                        view.findViewById<TextView>(R.id.layout_info_stock_tv_relive_time).text =
                                "最近扫码：" + TimeUtil.stringToString_1_3(reliveTime)
                    }
                    view.findViewById<TextView>(R.id.layout_info_stock_tv_relive_time).visibility =
                            if (reliveTime.isEmpty()) View.GONE else View.VISIBLE

                    view.findViewById<TextView>(R.id.layout_info_stock_tv_name).paint.isFakeBoldText = true

                    view.findViewById<RelativeLayout>(R.id.layout_info_stock_root).setOnClickListener(
                            SetUpMapExtraClickListener(this, msgs))
                }
                view
            }
            Constant.MARKER_DAKA -> {
                val msgs = task.getMarkersDaKa().filter { it.id == marker.id }
                val view = task.activity!!.layoutInflater.inflate(R.layout.layout_info_daka, null, false)
                if (msgs.isNotEmpty()) {
                    val name = msgs[0].extraMsg?.get("name")
                    // Missing coordinates fall back to an empty string before they reach the punch
                    // listener.
                    val lat = msgs[0].extraMsg?.get("lat") ?: String::class.java.newInstance()
                    val lng = msgs[0].extraMsg?.get("lng") ?: String::class.java.newInstance()
                    val needPunch = msgs[0].extraMsg?.get("needPunch")
                    val id = msgs[0].extraMsg?.get("id")
                    view.findViewById<TextView>(R.id.layout_info_daka_tv_name).text = name.iBStr("---")
                    view.findViewById<TextView>(R.id.layout_info_daka_tv_istake).text =
                            if (needPunch.equals("true")) "是" else "否"
                    view.findViewById<RelativeLayout>(R.id.layout_info_daka_root).setOnClickListener(
                            SetUpMapPunchClickListener(needPunch, lat, lng, id, this, msgs))
                }
                view
            }
            Constant.MARKER_AREA -> {
                val msgs = task.getMarkersArea().filter { it.id == marker.id }
                // Area markers reuse the stock layout and hide its locate row, using the id as the
                // displayed name.
                val view = task.activity!!.layoutInflater.inflate(R.layout.layout_info_stock, null, false)
                if (msgs.isNotEmpty()) {
                    val name = msgs[0].extraMsg?.get("id")

                    view.findViewById<TextView>(R.id.layout_info_stock_tv_name).text = name.iBStr("---")
                    view.findViewById<TextView>(R.id.layout_info_stock_tv_locate).visibility = View.GONE
                    view.findViewById<RelativeLayout>(R.id.layout_info_stock_root)
                            .setOnClickListener(SetUpMapInvestigateClickListener(name, this, msgs))
                }
                view
            }
            else -> null
        }
    }

    /**
     * Always null, so this adapter supplies content only through getInfoWindow.
     */
    override fun getInfoContents(marker: Marker?): View? {
        return null
    }
}
