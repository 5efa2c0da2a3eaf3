/*
 * Shows one parking area, picked by the id query parameter of the launching URI. Each resume
 * reloads the area through DetainDetailModel, then fills the text fields, lists the bikes stored
 * in it and draws its boundary on an AMap TextureMapView. Request and location callbacks only post
 * message codes (0 loaded, 1 failed, 3 new position); wqHandlerMessage turns them into view work.
 * Overlays are kept in lists tagged with a type string, so a redraw removes the old ones before
 * adding new ones. The map view must get onCreate, onResume, onPause and onDestroy forwarded.
 */
package com.zenbeto.mango_operation.activities.detain

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.bean.WqPolygon
import com.zenbeto.mango_operation.app.bean.WqPolyline
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.DetainAreaDetailBean
import com.zenbeto.mango_operation.model.DetainDetailModel
import com.zenbeto.mango_operation.widget.MapContainer
import java.io.File
import org.jetbrains.anko.textColor

class DetainAreaDetailActivity : WqUmengTouchActivity() {
    /**
     * Read from the launching URI in onWQCreate, inside tryCatch; it stays empty if that read
     * fails. It is sent with every detail request and put into the edit link.
     */
    private var detainId: String = ""
    override fun mToolBarLayout(): Any {

        return TitleBackBtnCenterTvView(this)
    }

    /**
     * Holds areaDetail after a successful request; setView reads it from here rather than from the
     * callback.
     */
    private val detainDetailModel: DetainDetailModel by lazy { DetainDetailModel() }
    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    /**
     * Codes are posted by requestData (0, 1) and by the location callback (3), so these view
     * updates run through the handler.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                setView()
            }
            1 -> {
                // The failure reason is read from the message data under the key msg and appended
                // to the error text.
                longT(this, "获取停车区综合信息失败，" + msg.data["msg"])
            }
            3 -> {
                addMarkerNow()
            }
            else -> {
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("停车区详情")
        // The map view needs the saved state before setUpMap touches its map, so this call comes
        // first.
        findViewById<TextureMapView>(R.id.detain_area_map).onCreate(savedInstanceState)
        val uri = intent.data
        tryCatch {
            detainId = uri.getQueryParameter("id")
        }

        findViewById<MapContainer>(R.id.detain_area_con).setScrollView(findViewById<ScrollView>(R.id.detain_scroll))
        setUpMap()
        // addMarkerNow hands each new position marker to this helper. Until it exists, the ?. call
        // there just skips it.
        mSensorHelper = SensorEventHelper(this)
        addListener()


    }

    private fun addListener() {
        // Passes the id and the photo value set by setView. Before the first load completes, photo
        // is still empty.
        findViewById<TextView>(R.id.detain_area_bj).setOnClickListener {
            StartActivity(this, "ChangeAreaActivity?id=" + detainId + "&photo=" + photo)
        }
        findViewById<TextView>(R.id.detain_btn_not_use).setOnClickListener {
            WqDialog(this).setTitle("提示").setMessage("确认退出编辑停车区，编辑后的停车区将不会保存").setLeftButton("取消").setRightButton("退出") { }.show()
        }
        findViewById<TextView>(R.id.detain_btn_delete).setOnClickListener {
            WqDialog(this).setTitle("提示").setMessage("确认退出编辑停车区，编辑后的停车区将不会保存").setLeftButton("取消").setRightButton("退出") { }.show()
        }
    }

    /**
     * Taken from the parking lot info in setView; used only by the edit link.
     */
    private var photo = ""
    /**
     * Sets gestures and controls, loads a custom style file from the cache folder on external
     * storage and wires the marker and info-window listeners. It then centres the camera on the
     * default point.
     */
    private fun setUpMap() {
        findViewById<TextureMapView>(R.id.detain_area_map).map.let {
            it.isMyLocationEnabled = false
            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isRotateGesturesEnabled = true
            it.uiSettings.isZoomControlsEnabled = false
            it.uiSettings.isTiltGesturesEnabled = false
            it.uiSettings.isCompassEnabled = true
            it.uiSettings.isScaleControlsEnabled = true
            it.setCustomMapStylePath(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH + File.separator + "style.data")
            it.setMapCustomEnable(true)
            it.setRenderMode(0)
            it.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChangeFinish(p0: CameraPosition?) {
                    p0?.let {
                        // Keeps the zoom level reached after each camera movement.
                        nowZoom = it.zoom
                    }
                }

                override fun onCameraChange(p0: CameraPosition?) {
                }
            })
            it.setOnMapClickListener {
                // A tap on empty map hides the window of the last marker whose info window was
                // built.
                markerInfoWindowShowing?.hideInfoWindow()
            }
            it.setOnMarkerClickListener {
                it?.showInfoWindow()

                // Returning true consumes the click, so only the explicit showInfoWindow call
                // runs.
                true
            }
            it.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
                // Records the marker that is about to show its window, so a later map tap can hide
                // it. Both methods return null, which leaves the SDK's default window in place.
                override fun getInfoWindow(p0: Marker?): View? {

                    p0?.let {
                        markerInfoWindowShowing = it
                    }
                    return null
                }

                override fun getInfoContents(p0: Marker?): View? {
                    return null
                }

            })
            // 设置中心点
            it.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), defaultZoom))
        }
        // Registered under the class simple name; onDestroy removes the callback under the same
        // key.
        LocationHelper.addLocationCallback(javaClass.simpleName, wqLocationCb)

    }

    @SuppressLint("SetTextI18n")
    private fun setView() {
        val bean = detainDetailModel.areaDetail
        val data = bean.parkingLotInfo
        bean.keyPointData
        // The photo is kept for the edit link.
        photo = (data ?: DetainAreaDetailBean.ParkingLotInfoBean::class.java.newInstance()).photo
        findViewById<TextView>(R.id.detain_area_rl).text = "容量：" + data!!.artificialCapacity
        findViewById<TextView>(R.id.detain_area_mj).text = "面积：" + data.area
        findViewById<TextView>(R.id.detain_area_hc).text = "缓冲：" + data.buffer
        findViewById<TextView>(R.id.detain_area_name).text = data.name
        // The enable flag picks both label and colour: green for enabled, red for disabled.
        if (data.enable) {
            findViewById<TextView>(R.id.detain_area_state).text = "启用中"
            findViewById<TextView>(R.id.detain_area_state).textColor = Color.GREEN
        } else {
            findViewById<TextView>(R.id.detain_area_state).text = "禁用中"
            findViewById<TextView>(R.id.detain_area_state).textColor = Color.RED
        }
        findViewById<TextView>(R.id.detain_in_bike_num).text = "区内车辆：" + data.storedStocks.nN().size
        // The list is cleared first, because setView runs after every resume and would otherwise
        // stack duplicate rows.
        findViewById<LinearLayout>(R.id.detain_in_bike_list).removeAllViews()
        if (data.storedStocks.nN().isNotEmpty()) {
            for (item in data.storedStocks.nN()) {
                // Each row is inflated without attaching and then added explicitly below. It shows
                // the bike's custom number, its true power and its task-group label looked up in
                // BK_TASK_TYPE_MAP.
                val view = layoutInflater.inflate(R.layout.area_detain_inbike_list, findViewById<LinearLayout>(R.id.detain_in_bike_list), false)
                (view.findViewById<View>(R.id.bike_num) as TextView).text = (item.number ?: DetainAreaDetailBean.ParkingLotInfoBean.StoredStocks.NUmber::class.java.newInstance()).custom
                (view.findViewById<View>(R.id.bike_power) as TextView).text = (item.battery ?: DetainAreaDetailBean.ParkingLotInfoBean.StoredStocks.Battery::class.java.newInstance()).truePower.toString()
                (view.findViewById<View>(R.id.bike_state) as TextView).text = Constants.BK_TASK_TYPE_MAP.getStr(item.taskGroup)
                findViewById<LinearLayout>(R.id.detain_in_bike_list).addView(view)
            }

        }
        findViewById<TextView>(R.id.detain_area_style).text = "停车区类型："
        findViewById<TextView>(R.id.detain_area_one_order).text = "1小时最大订单数："
        findViewById<TextView>(R.id.detain_area_one_zl).text = "1小时平均消耗/滞留数："
        findViewById<TextView>(R.id.detain_area_bese_bike).text = "最佳车辆数："
        findViewById<TextView>(R.id.detain_area_jydz).text = "建议调走："
        // The boundary is redrawn from the same bean after the text fields are filled.
        addPolylinePark(bean)
    }

    private val wqLocationCb: LocationCallback = object : WqLocationCallback() {
        override fun locationSuccess(aMapLocation: AMapLocation?) {
            // Only a non-null fix with error code 0 updates the stored position.
            if (aMapLocation != null && aMapLocation.errorCode == 0) {
                setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                // The accuracy, in metres, becomes the radius of the position circle in
                // addMarkerNow.
                nowAccuracy = aMapLocation.accuracy.toDouble()
                // Drawing happens on the handler under code 3.
                sendMsgMulti(3)
            }
        }

        override fun locationFailed() {
            shortT(this@DetainAreaDetailActivity, "定位失败，请检查网络设置")
        }

    }

    private fun addMarkerNow() {

        // The previous circle and marker are removed first, so only one position overlay exists at
        // a time.
        removeMarkerNow()
        findViewById<TextureMapView>(R.id.detain_area_map).map.let {
            // The circle's radius is nowAccuracy; for example, an accuracy of 30.0 gives a 30 m
            // circle. At z-index 0.55 it sits just under the arrow marker at 0.56.
            circleNow = it.addCircle(CircleOptions().center(getNowLocation()).radius(nowAccuracy).zIndex(0.55f)
                    .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                    .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                    .strokeWidth(0f))
            val wqMarker = WqMarker()
            wqMarker.type = Constant.MARKER_NOW
            // The arrow is anchored at its centre, so it sits exactly on the position.
            val mk = findViewById<TextureMapView>(R.id.detain_area_map).map.addMarker(MarkerOptions().position(getNowLocation()).zIndex(0.56f)
                    .title(Constant.MARKER_NOW).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))
            wqMarker.marker = mk
            wqMarker.id = mk.id
            mSensorHelper?.setCurrentMarker(wqMarker.marker)
            markerNow = wqMarker
        }
    }

    /**
     * Each element of coordinates is one ring of [longitude, latitude] pairs. For example, [116.4,
     * 39.9] becomes LatLng(39.9, 116.4). Pairs with fewer than two numbers are dropped.
     */
    private fun addPolylinePark(bean: DetainAreaDetailBean) {
        val ll = ArrayList<LatLng>()
        // Removing the earlier overlays keeps repeated loads from stacking copies of the boundary.
        removeFeaturePark()
        val parkingLotInfo = bean.parkingLotInfo ?: DetainAreaDetailBean.ParkingLotInfoBean::class.java.newInstance()
        val polygon = parkingLotInfo.polygon ?: DetainAreaDetailBean.ParkingLotInfoBean.PolygonBean::class.java.newInstance()
        val geometry = polygon.gcj02Geometry ?: DetainAreaDetailBean.ParkingLotInfoBean.PolygonBean.Gcj02GeometryBeanXX::class.java.newInstance()
        geometry.coordinates.nN().forEach {
            // The point list is reused, so it is emptied for each ring before that ring's points
            // are added.
            ll.clear()
            it.forEach { list ->
                if (list != null && list.size > 1) {
                    ll.add(LatLng(list[1], list[0]))
                }
            }
            val wqPolyline = WqPolyline()
            // The textured outline uses z-index 2.2, so it draws above the filled polygon at 1.1.
            val pl = findViewById<TextureMapView>(R.id.detain_area_map).map.addPolyline(PolylineOptions().addAll(ll).zIndex(2.2f)
                    .visible(true)
                    .width(resources.getDimension(R.dimen.pd_10))
                    .setUseTexture(true).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.polyline_park_1)))
            wqPolyline.polyline = pl
            wqPolyline.id = pl.id
            title = "detain_stop_area"
            // This type tag is what removeFeaturePark matches on when clearing.
            wqPolyline.type = "detain_stop_area"
            polyLines.add(wqPolyline)

            val wqPolygon = WqPolygon()
            val pg = findViewById<TextureMapView>(R.id.detain_area_map).map.addPolygon(PolygonOptions().addAll(ll).zIndex(1.1f)
                    .visible(true)
                    .fillColor(ContextCompat.getColor(this, R.color.color_50colorPrimary))
                    .strokeColor(ContextCompat.getColor(this, R.color.transparent)))
            wqPolygon.polygon = pg
            wqPolygon.id = pg.id
            title = "detain_stop_area"
            wqPolygon.type = "detain_stop_area"
            polygons.add(wqPolygon)

        }
    }

    /**
     * Before the first fix, this falls back to the default point and stores it as the current
     * position.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = getDefaultPoint()
        }
        return nowLocation!!
    }

    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    /**
     * Both overlay kinds for the parking area share one tag, so one call clears the whole
     * boundary.
     */
    private fun removeFeaturePark() {

        removePolyline(arrayOf("detain_stop_area"))
        removePolygon(arrayOf("detain_stop_area"))
    }

    private fun removePolygon(types: Array<String>) {
        // For each type, the matching overlays are removed from the map first and then dropped
        // from the list, so the list only tracks overlays still drawn.
        types.forEach {
            polygons.filter { polygon -> polygon.type == it }.nN().onEach { ply ->
                ply.polygon?.remove()
            }.let { it1 ->
                polygons.removeAll(it1)
            }
        }
    }

    private fun removePolyline(types: Array<String>) {
        types.forEach {
            polyLines.filter { polyline -> polyline.type == it }.nN().onEach { pl ->
                pl.polyline?.remove()
            }.let { it1 ->
                polyLines.removeAll(it1)
            }
        }
    }

    /**
     * Used for the first camera move and as the starting value of nowZoom.
     */
    private val defaultZoom = 15.5f
    /**
     * Prefers the helper's last known location, reading it again for each coordinate. Otherwise it
     * uses the fixed coordinate.
     */
    private fun getDefaultPoint(): LatLng {
        return if (LocationHelper.getLastKnowLocation() == null) {
            LatLng(39.908692, 116.397477)//北京市天安门
        } else {
            LatLng(LocationHelper.getLastKnowLocation().latitude, LocationHelper.getLastKnowLocation().longitude)
        }
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    private var nowLocation: LatLng? = null
    /**
     * Zero until the first successful fix, so a circle drawn before then has no radius.
     */
    private var nowAccuracy: Double = 0.0
    private var nowZoom = defaultZoom
    /**
     * Polylines and polygons are tracked in separate lists, both tagged with a type string.
     */
    private var polyLines = arrayListOf<WqPolyline>()//停车区和多边形
    private var polygons = arrayListOf<WqPolygon>()
    private var circleNow: Circle? = null
    private var markerNow: WqMarker? = null
    private var mSensorHelper: SensorEventHelper? = null
    /**
     * Set by getInfoWindow; the map-click listener uses it to hide the open window.
     */
    private var markerInfoWindowShowing: Marker? = null

    private fun requestData() {
        // A loading dialog is shown before the request; the callbacks only post codes 0 or 1 to
        // the handler.
        showWqDialog()
        detainDetailModel.requestAreaDetail(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, errorCode: Int) {
                sendMsg(1, reason)
            }

        }, detainId)
    }

    /**
     * Because the request is made here, returning from the edit screen reloads the area and
     * redraws it.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.detain_area_map).onResume()
        requestData()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.detain_area_map).onPause()
    }

    /**
     * The map is destroyed first; then the location callback is unregistered and the model's
     * requests are cleared.
     */
    override fun onDestroy() {
        findViewById<TextureMapView>(R.id.detain_area_map).onDestroy()
        super.onDestroy()
        LocationHelper.removeCurrentCallBack(javaClass.simpleName)
        detainDetailModel.clearRequest()
    }

    override fun mContentView(): Int {
        return R.layout.activity_detain_area_detail
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results go to MangoPermissionUtil before the default handling.
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
