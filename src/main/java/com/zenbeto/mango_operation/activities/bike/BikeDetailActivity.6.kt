package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.animation.LinearInterpolator
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.invoke
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant.BIKE_LATEST_ROUTE_CAN_SHOW
import com.zenbeto.mango_operation.app.Constant.MARKER_GPS
import com.zenbeto.mango_operation.app.Constant.ORDER_ROUTE_CAN_SHOW
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.bean.AndBean
import com.zenbeto.mango_operation.imodel.IBike
import com.zenbeto.mango_operation.imodel.IBikeControl
import com.zenbeto.mango_operation.imodel.INearParks

class BikeDetailActivity : WqUmengEventActivity() {

    private var mSensorHelper: SensorEventHelper? = null
    private var mNearParkModel: INearParks? = null
    private var mBikeModel: IBike? = null
    private var mBikeControlModel: IBikeControl? = null
    var markerInfoWindowShowing: Marker? = null

    // 定位信息

    private var lng = ""

    private var cantStopRadius = "1000"
    private var number = ""

    ///////////////
    // 缩放等级变量
    private var nowZoom = 15.5f

    // 地图覆盖物
    private var polylineOrder: Polyline? = null

    private var polylineNearTime: Polyline? = null
    private var markersGPS: MutableList<WqMarker>? = null
    /**
     * The list is created on first access and kept, so callers always get the same non-null list.
     */
    internal fun getMarkersGPS(): MutableList<WqMarker> = markersGPS
            ?: mutableListOf<WqMarker>().also { markersGPS = it }

    private var batteryGPS: MutableList<WqMarker>? = null
    private fun getBatteryGPS(): MutableList<WqMarker> = batteryGPS
            ?: mutableListOf<WqMarker>().also { batteryGPS = it }

    var markerGPS: WqMarker? = null

    // 附近停车点
    private var lastGetNearTime = 0L
    private val GETNEARSTOCKTIMEINTERVAL = 0

    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.bike_map).apply { onResume() }
        // 定位初始化
        mSensorHelper?.apply { registerSensorListener() }
        LocationHelper.addCurrentKey(localClassName)

    }

    override fun onPause() {
        super.onPause()

        findViewById<TextureMapView>(R.id.bike_map).apply { onPause() }
        // 定位销毁
        mSensorHelper?.apply {
            unRegisterSensorListener()
            // The sensor helper's marker is detached while paused, so it does not keep rotating a
            // marker in the background.
            setCurrentMarker(null)
        }
        LocationHelper.removeCurrentKey(localClassName)
    }

    override fun onDestroy() {

        super.onDestroy()
        // The map view's lifecycle methods are forwarded from the matching activity callbacks, as
        // TextureMapView requires.
        findViewById<TextureMapView>(R.id.bike_map).apply { onDestroy() }
        // The location callback is dropped here. The current key is added in onResume and removed
        // in onPause, so location updates only run while the screen is visible.
        LocationHelper.removeCurrentCallBack(localClassName)
        // Pending requests are cleared before each model reference is nulled. The getter would
        // otherwise have nothing to clear.
        getBikeModel().clearRequest()
        mBikeModel = null

        getBikeControlModel().clearRequest()
        mBikeControlModel = null

        getNearParkModel().clearRequest()
        mNearParkModel = null

        clearConnect()

    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.bike_map).apply { onSaveInstanceState(outState) }

    }

    private fun setUpMap() {
        LocationHelper.addLocationCallback(localClassName, getWqLocationCb())
        // set up map
        findViewById<TextureMapView>(R.id.bike_map).apply {
            map.apply {
                isMyLocationEnabled = false
                uiSettings.isMyLocationButtonEnabled = false// 设置默认定位按钮是否显示，非必需设置。
                uiSettings.isRotateGesturesEnabled = false
                uiSettings.isZoomControlsEnabled = false
                uiSettings.isTiltGesturesEnabled = true
                uiSettings.isCompassEnabled = true
                uiSettings.isScaleControlsEnabled = true
                setRenderMode(0)

                // 地图中心改变时，改变需求地点，也改变显示范围
                setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                    override fun onCameraChangeFinish(position: CameraPosition?) {
                        if (position != null) {
                            nowZoom = position.zoom
                            setLocationCamera(position.target.latitude, position.target.longitude)
                            val now = System.currentTimeMillis()
                            // Nearby parks are fetched again only when the camera centre has moved
                            // farther from the last request point than the zoom-dependent
                            // distance. The interval is 0 ms, so in practice only the distance
                            // test limits requests.
                            if (AMapUtils.calculateLineDistance(getLocationCamera(), getLocationRequest()).toDouble() > getNearStockDistanceInterval(position.zoom) && now - lastGetNearTime > GETNEARSTOCKTIMEINTERVAL) {
                                // The request point is updated before the call so that the next
                                // camera move is measured from this fetch and not from the
                                // previous one.
                                setLocationRequest(getLocationCamera().latitude, getLocationCamera().longitude)
                                requestNearParks((getLocationRequest().longitude).toString(), (getLocationRequest().latitude).toString(), cantStopRadius)
                                lastGetNearTime = now
                            }
                            // At zoom 12 or below, the no-parking and no-riding areas are hidden.
                            // Above 12 they are shown again.
                            if (nowZoom <= 12f) {
                                hideFeaturesCantStop()
                                hideFeaturesCantRide()
                            } else {
                                showFeaturesCantStop()
                                showFeaturesCantRide()
                            }
                        }
                    }

                    override fun onCameraChange(position: CameraPosition?) = Unit
                })

                // 地图点击事件
                setOnMapClickListener(object : AMap.OnMapClickListener {
                    override fun onMapClick(lng: LatLng) {
                        markerInfoWindowShowing?.hideInfoWindow()
                    }
                })

                // 标志物点击事件
                setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
                    // Returning true always marks the click as handled, so the map never runs its
                    // own default centring or info-window behaviour. Each marker title chooses its
                    // action explicitly.
                    override fun onMarkerClick(marker: Marker?): Boolean {
                        marker?.apply {
                            when (iBStr(marker.title)) {
                                "stock" -> {
                                    getBikeModel().bike.stock().apply {
                                        val pointName = iBStr(number().custom)
                                        // A missing location falls back to 0.0, 0.0, so navigation
                                        // still starts, but toward that point.
                                        val pointLoc = nN(location().lngLat, arrayListOf(0.0, 0.0))
                                        startNavigation(pointLoc, pointName)
                                    }
                                }
                                "maybePoint" -> {
                                    marker.showInfoWindow()
                                }
                                "lock" -> {
                                    marker.showInfoWindow()
                                }

                                "fixed" -> {
                                    getBikeModel().bike.stock().apply {
                                        val pointName = iBStr(number().custom)
                                        val pointLoc = nN(fixedLocation().lngLat, arrayListOf(0.0, 0.0))
                                        startNavigation(pointLoc, pointName)

                                    }
                                }
                                "battery" -> {
                                    marker.showInfoWindow()
                                }
                                MARKER_GPS -> {
                                    marker.showInfoWindow()
                                }
                            }

                        }
                        return true
                    }
                })

                // 标记物浮窗适配器
                setInfoWindowAdapter(SetUpMapInfoWindowAdapter(this@BikeDetailActivity))
            }
        }
    }

    /**
     * 添加订单轨迹和标点
     */
    private fun addPolylineOrder(route: MutableList<LatLng>) {
        // Route drawing is controlled by a stored preference. When it is off, the previous
        // polyline stays on the map untouched.
        if (MangoSP.getBoolean(ORDER_ROUTE_CAN_SHOW)) {
            // The old polyline is removed first, so repeated calls replace the route instead of
            // stacking lines.
            removePolylineOrder()
            findViewById<TextureMapView>(R.id.bike_map).map.apply {
                polylineOrder = addPolyline(PolylineOptions().apply {
                    addAll(route)
                    width(24f)
                    // The order route sits at z 2.4, above the recent-trip line at 2.3 and below
                    // the markers at 3 and up, so the markers stay clickable on top of it.
                    zIndex(2.4f)
                    setUseTexture(true)
                    customTexture = BitmapDescriptorFactory.fromResource(R.drawable.order_route)
                })
            }
        }
    }

    private fun addMarkersOrder(route: MutableList<LatLng>) {
        if (MangoSP.getBoolean(ORDER_ROUTE_CAN_SHOW)) {
            // Clearing before adding keeps exactly one marker per route point across repeated
            // calls.
            removeMarkersOrder()
            route.forEach {
                getMarkersOrder().add(findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions().apply {
                    position(it)
                    zIndex(3.01f)
                    anchor(0.5f, 0.5f)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_order_location))
                }))

            }
        }
    }

    private fun removePolylineOrder() {
        polylineOrder?.apply { remove() }
    }

    /**
     * Each marker is removed from the map before the list is cleared. Clearing the list alone
     * would leave orphaned markers drawn on the map.
     */
    private fun removeMarkersOrder() {
        getMarkersOrder().forEach {
            it.remove()
        }
        getMarkersOrder().clear()
    }

    /**
     * 添加最近行程的折线
     */
    private fun addPolylineNearTime(route: MutableList<LatLng>, andBean: MutableList<AndBean>) {
        if (MangoSP.getBoolean(BIKE_LATEST_ROUTE_CAN_SHOW)) {
            removePolylineNearTime()
            findViewById<TextureMapView>(R.id.bike_map).map.apply {
                polylineNearTime = addPolyline(PolylineOptions().apply {
                    addAll(route)
                    width(10f)
                    zIndex(2.3f)
                    color(ContextCompat.getColor(this@BikeDetailActivity, R.color.color_50blue))
                })
            }
        }
    }

    private fun addMarkerGPS(andBean: List<AndBean>) {
        if (MangoSP.getBoolean(BIKE_LATEST_ROUTE_CAN_SHOW)) {
            // Both the map markers and the list are cleared first, so the list only ever holds the
            // markers of the latest call.
            removeMarkersNearTime()
            val list = mutableListOf<WqMarker>().also { list ->
                andBean.forEach {
                    WqMarker().apply {
                        type = MARKER_GPS
                        extraMsg = hashMapOf("time" to it.time)
                        val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions().apply {
                            // A missing or empty coordinate leaves the marker without a position,
                            // but it is still added to the list so that its time entry is not
                            // lost.
                            if (nN(it.lngLat).isNotEmpty())
                                // The stored pair is ordered longitude first, latitude second, so
                                // index 1 goes into the latitude argument of LatLng. Swapping them
                                // would put the marker in the wrong place.
                                position(LatLng(nN(it.lngLat,arrayListOf(0.0,0.0))[1],nN(it.lngLat,arrayListOf(0.0,0.0))[0]))
                            title(MARKER_GPS)
                            draggable(false)
                            visible(true)
                            anchor(0.5f, 0.5f)
                            zIndex(3f)
                            isFlat = false
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_box))
                        })
                        marker = mk
                        // The marker id is copied so that a WqMarker can be matched back to the
                        // map marker that was clicked.
                        id = mk.id
                        mk.apply {
                            // Each marker grows from scale 0 to 1 over 206 ms with a linear curve
                            // when it appears.
                            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)

                            scaleAnimation.setDuration(206L)
                            scaleAnimation.setInterpolator(LinearInterpolator())
                            setAnimation(scaleAnimation)
                            startAnimation()
                        }
                    }.also {
                        list.add(it)
                    }
                }
            }
            getMarkersGPS().addAll(list)


            // A single fix animates straight to that point at the current zoom. Several fixes are
            // deduplicated first, because bounds built from points that are nearly the same would
            // zoom in far past the useful level.
            if (andBean.size == 1) findViewById<TextureMapView>(R.id.bike_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(nN(andBean[0].lngLat,arrayListOf(0.0,0.0))[1], nN(andBean[0].lngLat,arrayListOf(0.0,0.0))[0]), nowZoom))
            else if (andBean.size > 1) {
                val lngLatSet = mutableListOf<LatLng>()
                andBean.forEach {
                    var isRepeat = false
                    val curLngLat = LatLng(nN(it.lngLat, arrayListOf(0.0, 0.0))[1], nN(it.lngLat, arrayListOf(0.0, 0.0))[0])
                    lngLatSet.forEach {
                        // Two fixes count as the same place when both latitude and longitude
                        // differ by less than 0.001 degrees, roughly 100 m north to south. Only
                        // the first fix of each cluster is kept.
                        if (Math.abs(it.latitude - curLngLat.latitude) < 0.001 && Math.abs(curLngLat.longitude - it.longitude) < 0.001) {
                            isRepeat = true
                        }
                    }
                    if (!isRepeat) {
                        lngLatSet.add(curLngLat)
                    }
                }
                // If every fix fell into one cluster, centre on it as in the single-fix case.
                // Otherwise fit all clusters with 200 px padding on each side.
                if (lngLatSet.size == 1) {
                    findViewById<TextureMapView>(R.id.bike_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(lngLatSet[0], nowZoom))
                } else if (lngLatSet.size > 1) findViewById<TextureMapView>(R.id.bike_map).map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(LatLngBounds.Builder().apply {
                    lngLatSet.forEach {
                        include(it)
                    }
                }.build(), 200, 200, 200, 200))
                else shortT(this, "暂无")
            } else shortT(this, "暂无")
        }
    }

    private fun removePolylineNearTime() {
        polylineNearTime?.apply { remove() }
    }

    private fun removeMarkersNearTime() {
        getMarkersGPS().forEach { marker -> marker.marker().remove() }
        getMarkersGPS().clear()


    }

    private fun removeBatteryGps() {
        markerGPS?.apply {
            marker?.apply {
                remove()
            }
        }
    }

}
