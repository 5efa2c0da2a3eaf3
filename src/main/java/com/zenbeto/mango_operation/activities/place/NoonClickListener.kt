/*
 * Shows a dropdown popup under the noon button with a morning row and an afternoon row. Picking a
 * row stores the choice in MangoSP under ROADNET_MORNING and lets setNoonBtnText update the
 * button. It then overwrites the button text with "...", posts REQUEST_ROADNET_MANUALLY through
 * EventHelper and closes the popup. Both rows share one layout and differ only in label and flag
 * value.
 */
package com.zenbeto.mango_operation.activities.place

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant

internal class NoonClickListener(private val place:FragmentPlace): View.OnClickListener {
    override fun onClick(view: View) {
        val window = PopupWindow(place.context)
        window.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.contentView = place.activity!!.layoutInflater.inflate(R.layout.layout_pop_battery_time,null,false)
        val container = (window.contentView as ViewGroup).findViewById<View>(R.id.layout_pop_battery_lost_container) as LinearLayout
        // One row per route period
        val morningItem = place.activity!!.layoutInflater.inflate(R.layout.layout_item_battery_losttime,window.contentView as ViewGroup,false)
        val tvMorning = morningItem.findViewById<View>(R.id.layout_tv_battery_lost) as TextView
        tvMorning.text = "查看上午路线"
        tvMorning.setOnClickListener {
            // The flag is written before the event is posted, so anything reading ROADNET_MORNING
            // after the post sees the newly chosen period.
            MangoSP.setBoolean(Constant.ROADNET_MORNING,true)
            place.setNoonBtnText()
            // This runs after setNoonBtnText, so the "..." placeholder replaces whatever text that
            // call set, until something else updates the button.
            place.view!!.findViewById<TextView>(R.id.stock_place_map_btn_noon).text = "..."
            EventHelper.post(Constant.REQUEST_ROADNET_MANUALLY)
            window.dismiss()
        }
        container.addView(morningItem)
        val noonItem = place.activity!!.layoutInflater.inflate(R.layout.layout_item_battery_losttime,window.contentView as ViewGroup,false)
        val tvNoon = noonItem.findViewById<View>(R.id.layout_tv_battery_lost) as TextView
        tvNoon.text = "查看下午路线"
        tvNoon.setOnClickListener {
            MangoSP.setBoolean(Constant.ROADNET_MORNING,false)
            place.setNoonBtnText()
            place.view!!.findViewById<TextView>(R.id.stock_place_map_btn_noon).text = "..."
            EventHelper.post(Constant.REQUEST_ROADNET_MANUALLY)
            window.dismiss()
        }
        container.addView(noonItem)
        // With a transparent background, only the inflated rows are visible. Focusable is true, so
        // the popup takes key input while it is shown.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = false
        window.isFocusable = true
        window.showAsDropDown(place.view!!.findViewById<TextView>(R.id.stock_place_map_btn_noon))
    }

}
