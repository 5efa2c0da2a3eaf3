package com.zenbeto.mango_operation.activities.bike

import android.content.Intent
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.util.wheel.CustomDatePicker
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.widget.DialogUtils
import com.zenbeto.mango_operation.widget.GPSOtherDialog
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_bike_detail.*

class BikeDetailActivity : WqUmengEventActivity() {

    companion object {
        const val BIKE = "bike"
    }


    private var mTimerPicker: CustomDatePicker? = null
    // 0 sends the picked time to the start field, 1 sends it to the end field.
    private var timeType = 0  // 0表示开始，1表示结束

    private var lng = ""
    private var lat: String? = null

    // Zoom level used whenever the camera centres on a single point.
    private var nowZoom = 15.5f


    private val markersAll = ArrayList<Marker>()
    private val iconGood = BitmapDescriptorFactory.fromResource(R.drawable.marker_point_blue)

    private var markerLock: WqMarker? = null

    private var otherDialog: GPSOtherDialog? = null


    private fun showScanDialog() {
        val dialog = WqDialog(this)
        dialog.setTitle("提示").setMessage("确认需要查看用户扫码记录信息", R.color.color_red)
                .setCanCancel(false)
                .setLeftButton("取消") { dialog.dismiss() }
                .setRightButton("确认") {
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("stock", bikeModel.getBike().stock.nN().get_id())
                    // Opens the order detail screen for the bike's stock id. The result comes back
                    // under request code 666.
                    startActivityForResult(intent, 666)
                }.show()
    }

    private fun showSpongeDialog(bike: Bike) {
        val stock = bike.stock.nN()

        val battery = stock.battery.nN()
        val needSponge = battery.spongeMat
        val dialog = WqDialog(this)
        // The prompt depends on whether the battery already has a sponge mat. Without one it
        // offers to add a mat, otherwise to remove one or mark it lost.
        dialog.setTitle("").setMessage(if (!needSponge) "是否添加海绵垫？" else "是否取出/丢失海绵垫")
                .setCanCancel(false)
                .setLeftButton("取消") { dialog.dismiss() }
                .setRightButton("确认") {
                    requestSpongeDel()
                    if (!needSponge) {
                        requestSponge()
                    } else {
                        requestSpongeDel()
                    }
                }.show()
    }


    fun showOtherDialog() {
        otherDialog = GPSOtherDialog(this)
        otherDialog.nN().setStart {
            // The picker opens at this fixed time rather than at a value already entered.
            mTimerPicker.nN().show("2018-01-01 00:00")
            timeType = 0
        }.setEnd({
            mTimerPicker.nN().show("2018-01-01 00:00")
            timeType = 1
        }).setCommit {
            // Commit is refused only when both start and end are empty. If just one is filled, the
            // request still goes out.
            if (otherDialog.nN().getStart().text.isEmpty()) {
                if (otherDialog.nN().getEnd().text.isEmpty()) {
                    shortT(this, "请选择时间")
                    return@setCommit
                }
            }

            // The picker writes times to the minute, so ":00" adds the seconds field to each value
            // before the request.
            requestNearTimeLocation(iBStr(bikeModel.getBike().stock.nN().box), otherDialog.nN().getStart().text.toString() + ":00",
                    otherDialog.nN().getEnd().text.toString() + ":00")
        }.show()
    }


    private fun showSpeedDialog() {
        DialogUtils.showDoubtDialog(this) {

            requestSpeed()

        }
    }

    private fun initTimerPicker() {
        val beginTime = "2017-00-00 00:00"
        // The latest time the picker can offer is the moment the picker is built.
        val endTime = TimeUtil.longToString_8(System.currentTimeMillis())

        // otherDialog must exist before a time is selected. The callback dereferences it with
        // nN().
        mTimerPicker = CustomDatePicker(this, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                // timeType is set when the start or end button is tapped. It decides which field
                // of otherDialog receives the time the user picks.
                if (timeType == 0) {
                    otherDialog.nN().getStart().setText(TimeUtil.longToString_8(timestamp))
                } else {
                    otherDialog.nN().getEnd().setText(TimeUtil.longToString_8(timestamp))
                }
            }
        }, beginTime, endTime)
        // 允许点击屏幕或物理返回键关闭
        mTimerPicker.nN().setCancelable(true)
        // 显示时和分
        mTimerPicker.nN().setCanShowPreciseTime(true)
        // 不允许循环滚动
        mTimerPicker.nN().setScrollLoop(false)
        // 允许滚动动画
        mTimerPicker.nN().setCanShowAnim(true)
    }


    //轨迹
    private fun animateToNearTimeMarkers() {
        // Works on a copy, so later changes to markersNearTime do not affect this pass.
        val markers = ArrayList<Marker>()
        markers.addAll(markersNearTime)
        // A single marker cannot form bounds, so the camera centres on it at nowZoom. Any
        // exception from the camera call is caught by tryCatch.
        if (markers.size == 1) {
            tryCatch({
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].position, nowZoom));
            })
        } else if (markers.size > 1) {
            val list = ArrayList<LatLng>()
            for (marker in markers) {
                var isAdd = false
                for (latLng in list) {
                    // Two points count as the same spot when both latitude and longitude differ by
                    // less than 0.001 degrees. Each marker is checked against every point kept so
                    // far, so the cost grows with the square of the marker count.
                    val isFlag = Math.abs(latLng.latitude - marker.position.latitude) < 0.001 && Math.abs(latLng.longitude - marker.position.longitude) < 0.001
                    if (isFlag) isAdd = true
                }
                if (!isAdd) {
                    list.add(marker.position)
                }
            }
            // When every marker falls into one spot, the bounds would have no area, so the camera
            // zooms to that point at the fixed zoom instead.
            if (list.size == 1) {
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
            } else {
                val builder = LatLngBounds.Builder()
                for (latlng in list) {
                    builder.include(latlng);
                }
                // Leaves 150 pixels of padding on each side so that markers near the edge of the
                // bounds stay visible.
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 150, 150, 150, 150))
            }
        } else {
            shortT(this, "没有车机轨迹点")
        }
    }

    //订单
    private fun animateToOrderMarkers() {
        val markers = ArrayList<Marker>()
        markers.addAll(markersOrder)
        if (markers.size == 1) {
            tryCatch({
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].position, nowZoom));
            })
        } else if (markers.size > 1) {
            val list = ArrayList<LatLng>()
            for (marker in markers) {
                var isAdd = false
                for (latLng in list) {
                    val isFlag = Math.abs(latLng.latitude - marker.position.latitude) < 0.001 && Math.abs(latLng.longitude - marker.position.longitude) < 0.001
                    if (isFlag) isAdd = true
                }
                if (!isAdd) {
                    list.add(marker.position)
                }
            }
            if (list.size == 1) {
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
            } else {
                val builder = LatLngBounds.Builder()
                for (latlng in list) {
                    builder.include(latlng);
                }
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 150, 150, 150, 150))
            }
        } else {
            shortT(this, "没有订单轨迹点")
        }
    }

    //可疑点
    private fun animateToMayBePoint() {
        val markers = ArrayList<WqMarker>()
        markers.addAll(markersMaybePoints)
        // The lock marker, when present, is framed together with the suspicious points. It can be
        // the only entry in the list.
        if (markerLock != null) {
            markers.add(markerLock!!)
        }
        if (markers.size == 1) {
            tryCatch({
                // Every WqMarker in this list is assumed to hold a non-null marker. A null one
                // throws here or in the loop below.
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].marker!!.position, nowZoom));
            })
        } else if (markers.size > 1) {
            val list = ArrayList<LatLng>()
            for (marker in markers) {
                var isAdd = false
                for (latLng in list) {
                    val isFlag = Math.abs(latLng.latitude - marker.marker!!.position.latitude) < 0.001
                            && Math.abs(latLng.longitude - marker.marker!!.position.longitude) < 0.001
                    if (isFlag) isAdd = true
                }
                if (!isAdd) {
                    list.add(marker.marker!!.position)
                }
            }
            if (list.size == 1) {
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
            } else {
                val builder = LatLngBounds.Builder()
                for (latlng in list) {
                    builder.include(latlng);
                }
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 150, 150, 150, 150))
            }
        } else {
            shortT(this, "没有可疑点")
        }
    }

}
