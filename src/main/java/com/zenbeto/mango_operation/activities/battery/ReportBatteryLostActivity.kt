/*
 * Lets an operator report a lost battery for one stock. It reads the stock id, vehicle number and
 * stock coordinates from the launch URI, shows a map, and takes one photo from the gallery or
 * camera into a fixed file. Each finished camera move stores the map centre, reverse-geocodes it
 * to an area code, then runs a nearby place search whose first result fills the address field.
 * Location fixes from LocationHelper, registered under this activity's class name, redraw the
 * current-position marker and accuracy circle. Submitting checks the address, the checkbox choice
 * and the photo, then sends them with the map centre through the lazily made model, whose callback
 * posts message 0 or 1 to the handler.
 */
package com.zenbeto.mango_operation.activities.battery

import android.app.Activity
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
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
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.ui.edittext.ClearEditText
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.imodel.IReportBatteryLost
import com.zenbeto.mango_operation.model.ReportBatteryLostModel
import com.zenbeto.mango_operation.widget.MapContainer
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil

import java.io.File

class ReportBatteryLostActivity : WqUmengTouchActivity() {
    /**
     * Created on first use by getBatteryLostModel, and set back to null in onDestroy after its
     * requests are cleared.
     */
    private var mReportBatteryLostModel: IReportBatteryLost? = null
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun onInitHandler(): Handler? {
        return WqHandler(this)
    }

    /**
     * Message 0 follows a successful report: it posts BIKE_DETAIL_OPERATION_OK through EventHelper
     * and asks whether a new battery is fitted. Message 1 carries the failure reason under the
     * data key "msg", which passes through iBStr before it is shown.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                shortT(this, "报失成功")
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                AlertDialog.Builder(this)
                        .setTitle("是否换新电池上去？")
                        .setItems(arrayOf("是", "否")) { _, i ->
                            when (i) {
                                // This screen closes only once the permission is granted, so the
                                // grant result still reaches it and opens the scan screen.
                                0 -> {
                                    MangoPermissionUtil.requestPermissions(this@ReportBatteryLostActivity,
                                            Constant.PERMISSION_OPERATION_CODE_SCAN, arrayOf(Manifest.permission.CAMERA), false,
                                            object : MangoPermissionUtil.OnPermissionGrantedListener {
                                                override fun onPermissionGranted() {
                                                    // stockId goes in as the stock query parameter, so
                                                    // the scan screen works on the same stock this
                                                    // report was for.
                                                    StartActivity(this@ReportBatteryLostActivity, "BatteryScanActivity?stock=$stockId")
                                                    finish()
                                                }
                                            })
                                }
                                // Choosing the second item only closes the screen. Dismissing the
                                // dialog without picking an item leaves the screen open.
                                1 -> {
                                    finish()
                                }
                            }
                        }
                        .show()
            }
            1 -> longT(this, "操作失败，${msg.data.getString("msg").iBStr()}")
        }
    }


    /**
     * Set only by onActivityResult, once a photo has been copied into pt_dir and handed to the
     * image view. reportBatteryLost refuses to submit while it is false.
     */
    private var isPhotoSelected: Boolean = false

    /**
     * Filled from the launch URI. Both coordinates must be non-empty for the stock marker and the
     * stock button to act, and they must parse as doubles, or the surrounding tryCatch swallows
     * the error.
     */
    var stockLat = ""
    var stockLng = ""
    /**
     * Sent with the report and forwarded to the scan screen after success.
     */
    var stockId = ""
    /**
     * Order matters: pt_dir is set and any old photo deleted first, then the URI parameters are
     * read. The map view gets onCreate before setupMap touches its map, and the stock marker comes
     * last because it needs stockLat and stockLng.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        /**
         * 初始化路径
         */
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH//文件夹路径
        // One fixed file name: every photo, picked or taken, ends up in this file, and this path
        // is what gets uploaded.
        pt_dir = root_dir + File.separator + "battery_lost.jpg"//拍照之后的照片的路径
        val f = File(File(pt_dir).path)
        // Removing a leftover file means the camera branch of onActivityResult, which only checks
        // that this file exists, doesn't see one from an earlier run.
        if (f.exists()) {
            f.delete()
        }
        /**
         * 拿到参数
         */
        intent.data?.let { uri ->
            tryCatch { stockId = uri.getQueryParameter("stock") }
            // Each parameter is read under its own tryCatch, so a failed read leaves only that
            // field at its empty default while the others still load.
            tryCatch { number = uri.getQueryParameter("number") }
            tryCatch { stockLat = uri.getQueryParameter("stockLat") }
            tryCatch { stockLng = uri.getQueryParameter("stockLng") }
        }

        /**
         * 展示数据
         */
        val tvNumber = findViewById<TextView>(R.id.battery_lost_tv_number)
        // number is only displayed here; it is not part of the report request.
        tvNumber.text = "当前车辆：$number"

        findViewById<MapContainer>(R.id.battery_lost_map_container)
                .setScrollView(findViewById<ScrollView>(R.id.battery_lost_scroll))
        // TextureMapView needs its lifecycle calls forwarded. onCreate must run before setupMap
        // uses .map, and the overrides below forward resume, pause, state saving and destroy.
        findViewById<TextureMapView>(R.id.battery_lost_map).onCreate(savedInstanceState)
        (titleView as TitleBackBtnCenterTvView).setTitleText("电池报失")

        setupMap()
        addListeners()
        // The stock marker is drawn only when both coordinates arrived in the URI.
        if (stockLat.isNotEmpty() && stockLng.isNotEmpty()) {
            addMarkerStock()
        }
    }

    /**
     * Zoom used when the camera jumps to the current location. onCameraChangeFinish keeps it in
     * step with the user's zoom, while the stock button always uses a fixed 15.5.
     */
    private var nowZoom: Float = 15.5f
    /**
     * True at start and after each tap on the location button. The next successful fix moves the
     * camera and clears the flag, so later fixes only redraw the marker.
     */
    private var isForceLocation = true
    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.battery_lost_map).onResume()
        // The class-name key is added on resume and removed on pause. The callback registered in
        // setupMap stays until onDestroy removes it.
        LocationHelper.addCurrentKey(localClassName)
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.battery_lost_map).onPause()
        LocationHelper.removeCurrentKey(localClassName)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.battery_lost_map).onSaveInstanceState(outState)
    }

    /**
     * After the map is destroyed, the location callback is removed and the model's requests are
     * cleared, then the model, searches and listeners are nulled. The lazy getters would rebuild
     * them if called again.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextureMapView>(R.id.battery_lost_map).onDestroy()
        LocationHelper.removeCurrentCallBack(localClassName)
        getBatteryLostModel().clearRequest()
        mReportBatteryLostModel = null
        querySearch = null
        geoCoderSearch = null
        autoGeoReCodeListener = null
        autoPoiSearchListener = null
    }


    /**
     * The two checkboxes work as a radio pair: a click checks the tapped box and clears the other.
     * At most one is ever checked, and neither is until the user taps one.
     */
    private fun addListeners() {
        findViewById<TextView>(R.id.battery_lost_tv_submit).setOnClickListener {
            reportBatteryLost()
        }
        findViewById<CheckBox>(R.id.battery_lost_chk_find_1).setOnClickListener {
            findViewById<CheckBox>(R.id.battery_lost_chk_find_1).isChecked = true
            findViewById<CheckBox>(R.id.battery_lost_chk_find_2).isChecked = false
        }
        findViewById<CheckBox>(R.id.battery_lost_chk_find_2).setOnClickListener {
            findViewById<CheckBox>(R.id.battery_lost_chk_find_1).isChecked = false
            findViewById<CheckBox>(R.id.battery_lost_chk_find_2).isChecked = true
        }
        findViewById<TextView>(R.id.battery_lost_btn_location).setOnClickListener {
            // The flag is set before starting a fix so that the result recentres the camera.
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }
        findViewById<ImageView>(R.id.battery_lost_img_1).setOnClickListener {
            showSelectDialog()
        }
        findViewById<TextView>(R.id.battery_lost_btn_stock).setOnClickListener {
            // Moves to the stock at zoom 15.5. A coordinate that doesn't parse as a double is
            // swallowed by tryCatch and the camera stays put.
            if (stockLat.isNotEmpty() && stockLng.isNotEmpty()) {
                tryCatch {
                    findViewById<TextureMapView>(R.id.battery_lost_map).map.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(LatLng(stockLat.toDouble(), stockLng.toDouble()), 15.5f))
                }
            }
        }
    }


    /**
     * The position sent is the map centre, not the device fix. The user places the report by
     * panning the map, and the address field is filled from that same point.
     */
    private fun reportBatteryLost() {
        val remark = findViewById<EditText>(R.id.battery_lost_edt_remark).text.toString()
        val address = findViewById<ClearEditText>(R.id.battery_lost_edt_address).text.toString()
        val lng = getCenterPoint().longitude.toString()
        val lat = getCenterPoint().latitude.toString()
        // level is "" when neither box is checked. Otherwise the first box gives "false" and the
        // second gives "true"; both can't be checked because of the pair logic in addListeners.
        val level = if (findViewById<CheckBox>(R.id.battery_lost_chk_find_1).isChecked ||
                findViewById<CheckBox>(R.id.battery_lost_chk_find_2).isChecked) {
            if (findViewById<CheckBox>(R.id.battery_lost_chk_find_1).isChecked) {
                "false"
            } else {
                "true"
            }
        } else {
            ""
        }
        when {
            // Checks run in the order address, level, photo, so only the first missing item is
            // reported.
            address.isEmpty() -> shortT(this, "请补充地址信息")
            level.isEmpty() -> shortT(this, "请选择电池仓是否完好")
            !isPhotoSelected -> shortT(this, "请拍摄电池仓照片")
            else -> {
                showWqDialog()
                // pt_dir is passed as the photo to upload. ok posts message 0, and error posts
                // message 1 with the reason, both handled in wqHandlerMessage.
                getBatteryLostModel().requestReportBatteryLostImg(object : IWqCbForbidden(this) {
                    override fun ok() {
                        this@ReportBatteryLostActivity.sendMsg(0)
                    }

                    override fun error(reason: String, code: Int) {
                        this@ReportBatteryLostActivity.sendMsg(1, reason)
                    }
                }, stockId, level, address, lng, lat, remark, pt_dir)
            }
        }
    }

    /**
     * Lazy creation: the !! holds because the field is assigned just above when it was null.
     */
    private fun getBatteryLostModel(): IReportBatteryLost {
        if (mReportBatteryLostModel == null) {
            mReportBatteryLostModel = ReportBatteryLostModel()
        }
        return mReportBatteryLostModel!!
    }

    //////////////////////////////////////////////////////////////////////
    private fun startReGeoCode() {
        // First step of the address chain: reverse-geocode the current map centre with radius 200.
        // The listener then starts the POI search with the returned area code.
        if (geoCoderSearch == null) {
            geoCoderSearch = GeocodeSearch(this)
        }
        // The listener is set again on every call, but autoReGeo hands back the same cached object
        // each time.
        geoCoderSearch?.setOnGeocodeSearchListener(autoReGeo)
        geoCoderSearch?.getFromLocationAsyn(RegeocodeQuery(
                LatLonPoint(getCenterPoint().latitude, getCenterPoint().longitude), 200f, GeocodeSearch.AMAP))
    }

    private var geoCoderSearch: GeocodeSearch? = null
    private var autoGeoReCodeListener: GeocodeSearch.OnGeocodeSearchListener? = null

    private val autoReGeo: GeocodeSearch.OnGeocodeSearchListener
        get() {
            if (autoGeoReCodeListener == null) {
                autoGeoReCodeListener = object : GeocodeSearch.OnGeocodeSearchListener {
                    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                        // Only rCode 1000 is taken as success. Any other code or a null address
                        // leaves cityNum and the address text unchanged, so the hint stays at the
                        // "..." set by the camera listener.
                        if (rCode == 1000) {
                            result?.regeocodeAddress?.let {
                                // adCode becomes the city argument of the POI query in
                                // autoSearchQuery.
                                cityNum = it.adCode
                                autoSearchQuery()
                            }
                        }
                    }

                    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
                    }
                }
            }
            return autoGeoReCodeListener!!
        }

    /**
     * Categories joined with |, passed as the type filter of the POI query.
     */
    private val poiItemStr = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
            "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施"

    /**
     * Searches with an empty keyword, the category filter and cityNum, bounded to a 10000 radius
     * around the map centre. A new PoiSearch is built on each call, but all of them share the one
     * cached listener.
     */
    private fun autoSearchQuery() {
        querySearch = null
        val query = PoiSearch.Query("", poiItemStr, cityNum)
        querySearch = PoiSearch(this, query)
        querySearch?.bound = PoiSearch.SearchBound(LatLonPoint(getCenterPoint().latitude, getCenterPoint().longitude), 10000)
        querySearch?.setOnPoiSearchListener(getAutoPoiSearchListener())
        querySearch?.searchPOIAsyn()
    }

    private var querySearch: PoiSearch? = null
    private var autoPoiSearchListener: PoiSearch.OnPoiSearchListener? = null
    private fun getAutoPoiSearchListener(): PoiSearch.OnPoiSearchListener {
        if (autoPoiSearchListener == null) {
            autoPoiSearchListener = object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
                    // Only the first result is used: its snippet fills the address, or the field
                    // is emptied when the snippet is null or empty. With no results the typed text
                    // stays and only the hint changes.
                    if (poiResult != null && poiResult.pois.size > 0) {
                        val address = poiResult.pois[0].snippet
                        findViewById<ClearEditText>(R.id.battery_lost_edt_address).setText(if (address.isNullOrEmpty()) "" else address)
                    } else {
                        findViewById<ClearEditText>(R.id.battery_lost_edt_address).hint = "未找到附近地址，请手动填写或移动地图"
                    }
                }

                override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
                }
            }
        }
        return autoPoiSearchListener!!
    }

    /**
     * Area code from the last successful reverse geocode, empty until one arrives.
     */
    private var cityNum = ""
    private var pt_dir: String = ""//拍照之后的照片的路径
    private var root_dir: String = ""//文件夹路径

    /**
     * Accuracy of the last good fix, used as the radius of the circle around the current marker; 0
     * until a fix arrives.
     */
    private var nowAccuracy: Double = 0.toDouble()
    private fun setupMap() {
        // Starts at defaultPoint and turns off the built-in location button, rotation, zoom
        // controls and tilt. Every finished camera move stores the new centre and zoom and
        // restarts the reverse geocode.
        findViewById<TextureMapView>(R.id.battery_lost_map).map.apply {
            animateCamera(CameraUpdateFactory.newLatLngZoom(defaultPoint, nowZoom))
            uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示
            uiSettings.isRotateGesturesEnabled = false//地图旋转
            uiSettings.isZoomControlsEnabled = false//控制放大缩小显示
            uiSettings.isTiltGesturesEnabled = false
            isMyLocationEnabled = false//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            setRenderMode(0)
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(p0: CameraPosition?) {

                }

                override fun onCameraChangeFinish(p0: CameraPosition?) {
                    if (p0 != null) {
                        val p = p0.target
                        nowZoom = p0.zoom
                        setCenterPoint(p.latitude, p.longitude)
                        startReGeoCode()
                        // The hint shows a placeholder while the lookup runs; existing text in the
                        // field is not cleared.
                        findViewById<ClearEditText>(R.id.battery_lost_edt_address).hint = "..."
                    }
                }

            })
        }
        // Registered under the class name; onDestroy removes it with removeCurrentCallBack.
        LocationHelper.addLocationCallback(localClassName, getWqLocationCb())
    }

    private var wqLocationCb: LocationCallback? = null
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                // Only fixes with errorCode 0 are used. A null location or a non-zero code leaves
                // markers and camera unchanged, and so does locationFailed.
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    aMapLocation?.let {
                        if (it.errorCode == 0) {
                            nowAccuracy = it.accuracy.toDouble()
                            setNowLocation(it.latitude, it.longitude)
                            // The marker is redrawn rather than moved: addMarkerNow removes the
                            // old circle and marker first.
                            addMarkerNow()
                            if (isForceLocation) {
                                isForceLocation = false
                                findViewById<TextureMapView>(R.id.battery_lost_map).map.apply {
                                    animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            LatLng(it.latitude, it.longitude), nowZoom))
                                }
                            }
                        }
                    }
                }

                override fun locationFailed() {
                }
            }
        }
        return wqLocationCb!!
    }
    private var nowLocation: LatLng? = null
    /**
     * Falls back to defaultPoint until the first good fix. Once set, that fallback is kept even if
     * a last known location appears later.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = defaultPoint
        }
        return nowLocation!!
    }
    private var centerPoint: LatLng? = null
    /**
     * Same pattern for the map centre: defaultPoint until the first finished camera move, then the
     * latest target. reportBatteryLost and both searches read it.
     */
    private fun getCenterPoint(): LatLng {
        if (centerPoint == null) {
            centerPoint = defaultPoint
        }
        return centerPoint!!
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    private fun setCenterPoint(lat: Double, lng: Double): LatLng {
        centerPoint = LatLng(lat, lng)
        return centerPoint!!
    }

    private val defaultPoint: LatLng
        get() {
            // Evaluated on every read: the last known fix from LocationHelper, or a fixed
            // coordinate when there is none.
            val l = LocationHelper.getLastKnowLocation()
            return if (l == null) {
                LatLng(39.908692, 116.397477)
            } else {
                LatLng(l.latitude, l.longitude)
            }
        }

    private var markerNow: WqMarker? = null
    private var circleNow: Circle? = null
    private fun addMarkerNow() {
        removeMarkerNow()
        // Layering: the circle sits at z 0.55 under the current marker at 0.56, with the stock
        // marker at 0.57 on top.
        circleNow = findViewById<TextureMapView>(R.id.battery_lost_map).map.addCircle(CircleOptions()
                .center(getNowLocation())
                .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                .strokeWidth(0f)
                .radius(nowAccuracy)
                .zIndex(0.55f))
        markerNow = WqMarker().apply {
            type = "now"
            val nowMarker = findViewById<TextureMapView>(R.id.battery_lost_map).map.addMarker(MarkerOptions()
                    .position(getNowLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker))
                    .zIndex(0.56f)
                    .title("now")
                    .anchor(0.5f, 0.5f))
            // The map marker and its id are kept on the WqMarker so removeMarkerNow can take it
            // off the map.
            marker = nowMarker
            id = nowMarker.id
        }
    }

    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    private var markerStock: WqMarker? = null
    private fun addMarkerStock() {
        removeMarkerStock()
        // Built inside tryCatch, so an unparseable stockLat or stockLng skips the marker without
        // an error.
        tryCatch {
            markerStock = WqMarker().apply {
                type = "stock"
                val options = MarkerOptions()
                        .position(LatLng(stockLat.toDouble(), stockLng.toDouble()))
                        .zIndex(0.57f)
                        .title("stock")
                // The icon is rendered from an inflated layout via fromView, with a fixed image in
                // its level slot.
                val markerView = layoutInflater.inflate(R.layout.layout_marker, null)
                markerView.findViewById<ImageView>(R.id.layout_marker_img_level)
                        .setImageResource(R.drawable.marker_zhengchang)
                val stockMarker = findViewById<TextureMapView>(R.id.battery_lost_map).map.addMarker(options
                        .icon(BitmapDescriptorFactory.fromView(markerView)))
                marker = stockMarker
                id = stockMarker.id
            }
        }
    }

    private fun removeMarkerStock() {
        markerStock?.marker?.remove()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The flag is reset first, so any result, including a cancel or a failed copy, leaves it
        // false until a new photo is processed.
        isPhotoSelected = false
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {
            // A cancel leaves the flag false with no message.
            if (resultCode != Activity.RESULT_CANCELED) {
                // Gallery branch: the picked URI is resolved to a file path and copied into pt_dir
                // by dealWithBitMap.
                if (WqUtil.hasSDCard()) {
                    val newUri = data!!.data
                    if (newUri != null) {
                        isPhotoSelected = dealWithBitMap(newUri)
                    } else {
                        shortT(this, "无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT(this, "未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {
            // Camera branch: the camera was told to write straight to pt_dir, so the result intent
            // is not read, and a missing file means no shot was saved.
            if (!File(pt_dir).exists()) {
                shortT(this, "未选择图片，请重试！")
                return
            }
            // Parsing a plain path gives a URI whose path is pt_dir, which
            // dealWithBitMapWithoutKitKat turns back into a File.
            val newUri = Uri.parse(pt_dir)
            isPhotoSelected = dealWithBitMapWithoutKitKat(newUri)
        }
    }

    private fun showPhoto(u: Uri): Boolean {
        // Caching is off because every photo reuses the same pt_dir file, so a cached copy for
        // that path would show the previous image. Returns true in every case; the caller's flag
        // depends on the copy step before it.
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(findViewById<ImageView>(R.id.battery_lost_img_1))
        return true
    }

    //显示选择对话框
    private fun showSelectDialog() {
        // The first item opens the gallery with XIANGCE_REQUEST and the second the camera with
        // PAIZHAO_REQUEST. Both results come back through onActivityResult.
        AlertDialog.Builder(this).setItems(arrayOf("选择图片", "拍照")) { _, i ->
            when (i) {
                0 -> {
                    //相册-MediaStore.Images.Media.EXTERNAL_CONTENT_URI 内容提供者
                    val intent = Intent(Intent.ACTION_PICK, null)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    startActivityForResult(intent, Constant.XIANGCE_REQUEST)
                }
                1 -> {
                    if (WqUtil.hasSDCard()) {
                        makeDir(root_dir)
                        val intent1 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)//"android.media.action.IMAGE_CAPTURE"
                        intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
                                    .getUriForFile(this@ReportBatteryLostActivity, packageName + ".fileProvider", File(pt_dir)))
                        } else {
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                        }
                        startActivityForResult(intent1, Constant.PAIZHAO_REQUEST)
                    } else {
                        shortT(this, "未找到存储卡，无法存储照片。")
                    }
                }
            }
        }.show()
    }

    /**
     * mkdir creates only the last directory level, so the parent of root_dir must already exist;
     * the result is not checked.
     */
    private fun makeDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
    }


    private fun dealWithBitMap(uri: Uri): Boolean {
        // Resolves the content URI to a file path, then has ImgUtil write into pt_dir with 1080
        // and 720. The preview is then loaded from pt_dir, so the preview and the upload are the
        // same file.
        val cropPicPath = ImgUtil.getPathFromUriFor_KITKAT(this, uri)

        val isSuccess = ImgUtil.getBitmapFromFile(
                File(cropPicPath),
                pt_dir, 1080,
                720)
        if (isSuccess) {
            val newUri = Uri.fromFile(File(pt_dir))
            return showPhoto(newUri)
        } else {
            return false
        }
    }

    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {
        // Same steps as dealWithBitMap, but the source path is taken straight from the URI, as
        // used for camera shots.
        val isSuccess = ImgUtil.getBitmapFromFile(
                File(uri.path),
                pt_dir, 1080,
                720)
        if (isSuccess) {
            val newUri = Uri.fromFile(File(pt_dir))
            return showPhoto(newUri)
        } else {
            return false
        }
    }

    /**
     * Vehicle number from the launch URI, used only for the header text.
     */
    private var number = ""

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every permission result goes to MangoPermissionUtil before the default handling,
        // including the camera request made from wqHandlerMessage with
        // PERMISSION_OPERATION_CODE_SCAN.
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun mContentView(): Int = R.layout.activity_report_battery_lost

}
