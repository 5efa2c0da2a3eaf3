/*
 * Each tap builds and shows a focusable popup holding a horizontal row of five inflated items.
 * Four items, labelled 100, 300, 600 and 900, call requestLastNearTimeLocation with the bike's box
 * id and that number. The fifth item opens the activity's other dialog. Every item dismisses the
 * popup after it acts. The popup drops down from the history-route button and is raised by the
 * height of the near-time label.
 */
package com.zenbeto.mango_operation.activities.bike

import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.Bike

class NearTimeOptionsClickListener(private val activity: BikeDetailActivity) : View.OnClickListener {
    override
    fun onClick(v: View) {
        // A new row and popup are built on every tap, and no reference to an earlier popup is
        // kept.
        val ll = LinearLayout(activity)
        ll.orientation = LinearLayout.HORIZONTAL
        val select = activity.findViewById<TextView>(R.id.bike_tv_last_near_time)
        val window = PopupWindow(activity)
        window.width = WindowManager.LayoutParams.WRAP_CONTENT
        window.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.contentView = ll
        // A fully transparent drawable is set as the background, so only the items themselves are
        // visible.
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        window.isOutsideTouchable = false
        window.isFocusable = true
        // Inflating with ll as parent but attachToRoot false gives the item LinearLayout layout
        // params; addView attaches it afterwards.
        val tv1 = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_bikedetail_pop_item,
                ll,
                false
            ) as TextView
        tv1.text = "100"
        tv1.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                // The box id is read when the item is tapped, not when the popup is built. A null
                // stock falls back to a BrakeStoke created by reflection.
                activity.requestLastNearTimeLocation(
                    (activity.bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(),
                    100
                )
                // The isShowing check keeps a window that is already gone from being dismissed
                // again.
                if (window.isShowing) {
                    window.dismiss()
                }
            }
        })
        ll.addView(tv1)
        val tv2 =
            LayoutInflater.from(activity)
                .inflate(R.layout.layout_bikedetail_pop_item, ll, false) as TextView
        tv2.text = "300"
        tv2.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                activity.requestLastNearTimeLocation(
                    (activity.bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(),
                    300
                )
                if (window.isShowing) {
                    window.dismiss()
                }
            }
        })
        ll.addView(tv2)
        val tv3 = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_bikedetail_pop_item,
                ll,
                false
            ) as TextView
        tv3.text = "600"
        tv3.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                activity.requestLastNearTimeLocation(
                    (activity.bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(),
                    600
                )
                if (window.isShowing) {
                    window.dismiss()
                }
            }
        })
        ll.addView(tv3)
        val tv4 = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_bikedetail_pop_item,
                ll,
                false
            ) as TextView
        tv4.text = "900"
        tv4.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                activity.requestLastNearTimeLocation(
                    (activity.bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(),
                    900
                )
                if (window.isShowing) {
                    window.dismiss()
                }
            }
        })
        ll.addView(tv4)
        val tv = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_bikedetail_pop_item,
                ll,
                false
            ) as TextView
        // This item sends no location request; it only hands off to showOtherDialog.
        tv.text = "其他"
        tv.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                activity.showOtherDialog()
                if (window.isShowing) {
                    window.dismiss()
                }
            }
        })
        ll.addView(tv)
        val refView = activity.findViewById<TextView>(R.id.bike_btn_histroy_route)
        // The popup is anchored to refView with an x offset of 0 and a y offset of minus select's
        // height, so it rises by that label's height. select.height is read at show time and is 0
        // if the label has not been laid out. Gravity.END lines the popup up with the anchor's end
        // edge.
        PopupWindowCompat.showAsDropDown(window, refView, 0, -select.height, Gravity.END)
    }
}
