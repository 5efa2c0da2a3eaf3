/*
 * Builds a drop-down PopupWindow under detain_tv_filter_region that lists every region in the
 * activity's regionBeanList. Tapping a row writes that region's _id and name back into the
 * activity, reloads park data for it, and closes the popup. The popup and its rows are inflated
 * again on every click, so the list reflects regionBeanList at the moment of the tap.
 */
package com.zenbeto.mango_operation.activities.detain

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeto.mango_operation.R

class DetainFilterRegionClickListener(val activity: DetainStopActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        val popQuantity = PopupWindow(activity)
        popQuantity.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The width fills the parent, but the height is fixed by a dimen, so a long region list is
        // limited to that height.
        popQuantity.height = activity.resources.getDimension(R.dimen.height_256).toInt()
        popQuantity.contentView =
                activity.layoutInflater.inflate(R.layout.layout_pop_battery_time, null, false)

        // Rows are added to this container. The cast assumes layout_pop_battery_lost_container is
        // a LinearLayout.
        val llPopupContainer = (popQuantity.contentView as ViewGroup).findViewById<View>(R.id.layout_pop_battery_lost_container) as LinearLayout

        // An empty regionBeanList still shows the popup, just with no rows.
        activity.getDetainListModel().regionBeanList.forEach {
            val view = activity.layoutInflater.inflate(R.layout.layout_item_battery_losttime, (popQuantity.contentView as ViewGroup), false)
            val tvQuantity = view.findViewById<View>(R.id.layout_tv_battery_lost) as TextView
            tvQuantity.text = it.name
            tvQuantity.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clicked: View) {

                    // mRegionId is assigned before requestParkInfo is called with that same field.
                    // Reversing the order would request data for the previously selected region.
                    activity.mRegionId = it._id
                    activity.findViewById<TextView>(R.id.detain_tv_filter_region).text=it.name
                    activity.regionText=it.name
                    activity.requestParkInfo(activity.mRegionId)
                    popQuantity.dismiss()
                }
            })
            llPopupContainer.addView(view)
        }

        // A transparent background drawable is set before showing, so only the inflated layout is
        // visible.
        popQuantity.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popQuantity.isOutsideTouchable = false

        popQuantity.isFocusable = true
        popQuantity.showAsDropDown(activity.findViewById<TextView>(R.id.detain_tv_filter_region))

    }
}
