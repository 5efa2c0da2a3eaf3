/*
 * Starts drawing a parking-zone rectangle when the map zoom is at least 17. It reveals
 * MarkSizeView and the drawing controls, then installs a callback. When a rectangle is confirmed,
 * the callback projects its four screen corners to LatLng through activity.projection. It stores
 * each corner, run through LocationUtils, in one of the activity's four corner lists, and then
 * hands the projected points to paintElec. Below zoom 17, only a prompt appears.
 */
package com.zenbeto.mango_operation.activities.detain

import android.graphics.Point
import android.graphics.Rect
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.widget.LocationUtils
import com.zenbeto.mango_operation.widget.MarkSizeView
import com.zenbeto.mango.core.shortT

/**
 * 开始绘制
 */
class DetainNewClickListener(private val activity: DetainStopActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The threshold is inclusive. For example, nowZoom 17 starts drawing, while 16.9 falls
        // through to the prompt.
        if (activity.nowZoom >= 17) {

            activity.findViewById<TextView>(R.id.detain_new).Visiable(false)
            activity.findViewById<LinearLayout>(R.id.detain_btn_lay).Visiable(true)
            activity.findViewById<MarkSizeView>(R.id.mark_size).Visiable(true)
            activity.findViewById<AppCompatTextView>(R.id.capture_tips).Visiable(true)

            activity.findViewById<MarkSizeView>(R.id.mark_size).setmOnClickListener(object : MarkSizeView.onClickListener {

                // onTouch hides the capture tips, and onCancel shows them again, so the tips are
                // visible only while no drawing is in progress.
                override fun onTouch() {
                    activity.findViewById<AppCompatTextView>(R.id.capture_tips).visibility = View.GONE
                }

                // Path-shaped confirmations are ignored, so only rectangle confirmations reach the
                // activity.
                override fun onConfirm(path: MarkSizeView.GraphicPath) {
                }

                override fun onConfirm(markedArea: Rect) {

                    // Rect values are screen pixels. For Rect(100, 200, 300, 400), the corners
                    // become (100,200), (300,200), (100,400) and (300,400).
                    val topLeft = markedArea.left to markedArea.top
                    val p1 = Point(topLeft.first, topLeft.second)
                    // projection must already be set on the activity, otherwise the !! throws.
                    val latlngForP1: LatLng = activity.projection!!.fromScreenLocation(p1)


                    // Each corner list is cleared first so it holds exactly two values: index 0
                    // from GCJ2WGSLat and index 1 from GCJ2WGSLon. Both helpers take longitude
                    // before latitude.
                    activity.topLefList.clear()
                    activity.topLefList.add(LocationUtils.GCJ2WGSLat(latlngForP1.longitude, latlngForP1.latitude))
                    activity.topLefList.add(LocationUtils.GCJ2WGSLon(latlngForP1.longitude, latlngForP1.latitude))


                    val topRight = markedArea.right to markedArea.top


                    val p2 = Point(topRight.first, topRight.second)
                    val latlngForP2: LatLng = activity.projection!!.fromScreenLocation(p2)

                    activity.topRightList.clear()
                    activity.topRightList.add(LocationUtils.GCJ2WGSLat(latlngForP2.longitude, latlngForP2.latitude))
                    activity.topRightList.add(LocationUtils.GCJ2WGSLon(latlngForP2.longitude, latlngForP2.latitude))

                    val bottomLeft = markedArea.left to markedArea.bottom

                    val p3 = Point(bottomLeft.first, bottomLeft.second)

                    val latlngForP3: LatLng = activity.projection!!.fromScreenLocation(p3)
                    activity.bottomLeftList.clear()
                    activity.bottomLeftList.add(LocationUtils.GCJ2WGSLat(latlngForP3.longitude, latlngForP3.latitude))
                    activity.bottomLeftList.add(LocationUtils.GCJ2WGSLon(latlngForP3.longitude, latlngForP3.latitude))


                    val bottomRight = markedArea.right to markedArea.bottom

                    val p4 = Point(bottomRight.first, bottomRight.second)
                    val latlngForP4: LatLng = activity.projection!!.fromScreenLocation(p4)

                    activity.bottomRightList.clear()
                    activity.bottomRightList.add(LocationUtils.GCJ2WGSLat(latlngForP4.longitude, latlngForP4.latitude))
                    activity.bottomRightList.add(LocationUtils.GCJ2WGSLon(latlngForP4.longitude, latlngForP4.latitude))


                    // The view is reset and re-enabled before painting, so another rectangle can
                    // be drawn straight away.
                    activity.findViewById<MarkSizeView>(R.id.mark_size).reset()
                    activity.findViewById<MarkSizeView>(R.id.mark_size).setEnabled(true)

                    // The corners are passed as top-left, top-right, bottom-right, bottom-left,
                    // walking around the rectangle rather than following the order the lists were
                    // filled. paintElec receives the raw projected LatLng values, not the list
                    // contents.
                    activity.paintElec(latlngForP1, latlngForP2, latlngForP4, latlngForP3)


                }

                override fun onCancel() {
                    activity.findViewById<AppCompatTextView>(R.id.capture_tips).visibility = View.VISIBLE
                }

            })
        } else {
            // Below zoom 17, drawing mode is not entered and only the "请放大地图" message is shown.
            shortT(activity,"请放大地图")
        }
    }

}
