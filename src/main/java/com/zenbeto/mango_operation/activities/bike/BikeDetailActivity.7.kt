package com.zenbeto.mango_operation.activities.bike

import android.support.v4.content.ContextCompat
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.Order
import com.zenbeto.mango.core.bean.Route
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.bean.MaybePoint
import com.wq.app.utils.TimeUtil

class BikeDetailActivity : WqUmengEventActivity() {
    private var markerNow: WqMarker? = null
    private var markerStock: WqMarker? = null
    var markerLock: WqMarker? = null
    var markerGPS: WqMarker? = null
    private var markerFixed: WqMarker? = null
    private var polygonsMaybePoints: MutableList<Circle>? = null
    private var circleNow: Circle? = null
    private var mSensorHelper: SensorEventHelper? = null
    private var nowAccuracy: Double = 0.0

    /**
     * 添加备选停车点，最多5个备选停车点 扫车数据
     */
    @Suppress("UNCHECKED_CAST")
    private fun addFeaturesMaybePoints(maybePoints: MutableList<MaybePoint>) {
        if (!MangoSP.getBoolean(Constant.MAYBE_POINT_CAN_SHOW)) return
        removeFeaturesMaybePoints()
        // Newest scan first, so the index labels 1..5 count back from the latest scan.
        maybePoints.sortByDescending { it.scannedAt }
        for ((i, maybePoint) in maybePoints.withIndex()) {
            // Only the first five entries after sorting are drawn; later ones are skipped.
            if (i > 4) break
            getMarkersMaybePoints().add(WqMarker().apply {
                type = "maybePoint"
                extraMsg = hashMapOf("index" to (i + 1).toString(), "snappedAt" to TimeUtil.stringToString_1_5(maybePoint.scannedAt.iBStr()))
                val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                        .title("maybePoint")
                        .position(LatLng(maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[1],
                                maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[0]))
                        .zIndex(3.2f + (10 - i) / 100f)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker_1, null)
                                .apply { findViewById<TextView>(R.id.layout_marker_1_tv).text = (i + 1).toString() })))
                marker = mk
                id = mk.id
                mk.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                    setDuration(206)
                    setInterpolator(LinearInterpolator())
                })
                mk.startAnimation()
            })
            getPolygonsMaybePoints().add(findViewById<TextureMapView>(R.id.bike_map).map.addCircle(CircleOptions()
                    .center(LatLng(maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[1],
                            maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[0]))
                    .radius(maybePoint.accuracy)
                    .fillColor(ContextCompat.getColor(this, R.color.color_7blue))
                    .zIndex(0.9999f)
                    .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                    .strokeWidth(0f)))
        }
    }

    private fun removeFeaturesMaybePoints() {
        // Map objects are removed before the lists are cleared, or they would stay on the map with
        // no reference left.
        for (wqMarker in getMarkersMaybePoints()) wqMarker.marker?.remove()
        for (polygonsMaybePoint in getPolygonsMaybePoints()) polygonsMaybePoint.remove()
        getMarkersMaybePoints().clear()
        getPolygonsMaybePoints().clear()
    }

    private fun addMarkerStock(latLng: LatLng) {
        removeMarkerStock()
        val stoke = (getBikeModel().bike.stock
                ?: Bike.BrakeStoke::class.java.newInstance()).apply {
            if (taskList == null) taskList = ArrayList()
        }
        markerStock = WqMarker().apply {
            type = "stock"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(latLng)
                    .title("stock")
                    .anchor(0.5f, 1f)
                    .apply {
                        when {
                            // Rented and lost bikes use the fixed 3.1 layer and a locate-specific
                            // icon, ahead of the medic and task checks.
                            stoke.locate == Constants.BK_LOCATE_MAP.在租 || stoke.locate == Constants.BK_LOCATE_MAP.丢失 -> {
                                zIndex(3.1f)
                                icon(BitmapDescriptorFactory.fromResource(AppTool.getMarkerByLocate(stoke.locate)))
                            }

                            stoke.isMedic -> {
                                // Medic bikes sit low, at 0.6 plus the locate weight divided by
                                // 100, under the accuracy circles' layer.
                                zIndex(0.6f + Constants.BK_LOCATE_MAP.weight(stoke.locate) / 100f)
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.yiyong_img))
                            }

                            else -> {
                                // the icon shows the first task after sorting, or code 0 when there is none
                                var code = 0
                                // With no tasks the offset is 10000/1000 = 10, so an untasked
                                // stock marker sits at 13.1, above every tasked one. Otherwise the
                                // offset is the highest task order divided by 1000, added to 3.1.
                                zIndex(3.1f + (if (stoke.taskList.nN().isEmpty()) 10000 else {
                                    // Sorting mutates the bike's own taskList in place, so the
                                    // highest-order task stays first for later readers too.
                                    stoke.taskList?.sortByDescending { Constants.BK_TASK_TYPE_MAP.order(it.code) }
                                    code = stoke.taskList!![0].code
                                    Constants.BK_TASK_TYPE_MAP.order(code)
                                }) / 1000f)
                                icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker, null).apply {
                                    findViewById<ImageView>(R.id.layout_marker_img_level).setImageResource(AppTool.getTaskMarker(code))
                                }))
                            }
                        }
                    })
            marker = mk
            id = mk.id
        }
    }

    private fun removeMarkerStock() {
        markerStock?.marker?.remove()
        markerStock = null
    }

    private fun addMarkerNow() {
        removeMarkerNow()
        // The circle and the arrow both centre on getNowLocation, and the circle radius is the
        // last stored nowAccuracy.
        circleNow = findViewById<TextureMapView>(R.id.bike_map).map.addCircle(CircleOptions()
                .center(getNowLocation())
                .radius(nowAccuracy)
                .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                .zIndex(1.9999f)
                .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                .strokeWidth(0f))
        markerNow = WqMarker().apply {
            type = "now"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(getNowLocation())
                    .zIndex(3.4f)
                    .title("now")
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))
            marker = mk
            id = mk.id
            // The sensor helper receives the new marker so it rotates this one rather than a
            // removed one.
            mSensorHelper?.setCurrentMarker(marker)
        }
    }

    /**
     * The fields are left set after removal; the add methods reassign them.
     */
    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    @Suppress("UNCHECKED_CAST")
    private fun addMarkerLock(order: Order) {
        if (!MangoSP.getBoolean(Constant.LOCK_POINT_CAN_SHOW)) return
        removeMarkerLock()
        val route = order.route ?: Route::class.java.newInstance()
        val userCapture = route.userCapture ?: Location::class.java.newInstance()
        // At least two coordinates are required, because index 1 is read as latitude.
        if (userCapture.lngLat.isNullOrEmpty() || userCapture.lngLat!!.size <= 1) return
        val lockPoint = userCapture.lngLat
        tryCatch({
            val maybePoint = MaybePoint().apply {
                lngLat = lockPoint
                // The lock time comes from the lease end. A null lease throws inside tryCatch, and
                // then no lock marker is added.
                scannedAt = order.lease!!.endTime.iBStr()
            }
            markerLock = WqMarker().apply {
                type = "lock"
                extraMsg = hashMapOf("snappedAt" to TimeUtil.stringToString_1_5(maybePoint.scannedAt.iBStr()))
                val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                        .position(LatLng(maybePoint.lngLat!![1], maybePoint.lngLat!![0]))
                        .zIndex(3.39f)
                        .title("lock")
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker_2, null))))
                marker = mk
                id = mk.id
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun addBatteryPoint(batteryLocation: Bike.BatteryLocation) {
        if (!MangoSP.getBoolean(Constant.REGION_BATTEERY_SHOW)) return
        // The old battery marker is removed before the coordinate check, so invalid input clears
        // it without adding a replacement.
        removeBatteryGps()
        if (batteryLocation.lngLat.isNullOrEmpty() || batteryLocation.lngLat!!.size <= 1) return
        val lockPoint = batteryLocation.lngLat!!
        tryCatch({
            markerGPS = WqMarker().apply {
                type = "battery"
                extraMsg = hashMapOf("time" to batteryLocation.time)
                val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                        .position(LatLng(lockPoint[1], lockPoint[0]))
                        .zIndex(3.39f)
                        .title("battery")
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker_battery, null))))
                marker = mk
                id = mk.id
            }
        })
    }

    private fun removeMarkerLock() {
        markerLock?.marker?.remove()
    }

    private fun addMarkerFixed(latLng: LatLng) {
        removeMarkerFixed()
        markerFixed = WqMarker().apply {
            type = "fixed"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(latLng)
                    .title("fixed")
                    .anchor(0.5f, 0.5f)
                    .zIndex(3.99999f)
                    .icon(BitmapDescriptorFactory.fromView(layoutInflater
                            .inflate(R.layout.layout_marker_fixed, null)
                            .apply { findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "拖" })))
            marker = mk
            id = mk.id
        }
    }

    private fun addMarkerOrder(latLng: LatLng) {
        // This shares removal with addMarkerFixed because both write markerFixed.
        removeMarkerFixed()
        markerFixed = WqMarker().apply {
            type = "order"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(latLng)
                    .title("fixed")
                    .anchor(0.5f, 0.5f)
                    .zIndex(3.99999f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_order_location)))
            marker = mk
            id = mk.id
        }
    }

    private fun removeMarkerFixed() {
        markerFixed?.marker?.remove()
    }

}
