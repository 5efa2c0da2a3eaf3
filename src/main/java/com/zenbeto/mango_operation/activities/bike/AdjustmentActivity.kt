/*
 * Lets a user record an adjustment point on a map: each stop of the camera takes the map center,
 * reverse-geocodes it, then runs a category POI search in the resulting area to fill the location
 * text, and also requests nearby parking areas, which are drawn as fills and textured outlines.
 * Boundary and no-ride regions come from RegionModel; they are drawn at creation and redrawn when
 * the matching events arrive. Gallery or camera photos are resized into pt_dir and collected in
 * photoList. Submitting uploads them through StopAreaModel; on success the handler writes the
 * result into MangoSP and finishes. Network and event callbacks hand their results to
 * wqHandlerMessage by message code, and that method does the view and map updates.
 */
package com.zenbeto.mango_operation.activities.bike

import android.app.Activity
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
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
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.doubleClick
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.bean.WqPolygon
import com.zenbeto.mango_operation.app.bean.WqPolyline
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.StockAreaBean
import com.zenbeto.mango_operation.model.RegionModel
import com.zenbeto.mango_operation.model.StopAreaModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_adjustment.*

import java.io.File

/**
 * Keeps each kind of map overlay in its own list so a redraw can remove the previous set first.
 * centerPoint (the map center the user picked) and nowLocation (the device fix) are tracked
 * separately.
 */
class AdjustmentActivity : WqUmengEventActivity() {

    /**
     * Reverse-geocode callback. Only result code 1000 with a non-null address goes further. It
     * stores the area code in cityNum and then calls autoSearchQuery, so each POI search uses the
     * code of the latest geocoded center. Any other result leaves tv_location as it was.
     */
    private val autoGeoReCodeListener by lazy {
        object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                if (rCode == 1000) {
                    if (result != null && result.regeocodeAddress != null) {
                        val address = result.regeocodeAddress
                        val adCode = address.adCode
                        cityNum = adCode
                        autoSearchQuery()
                    }
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, code: Int) {
            }
        }
    }

    /**
     * POI callback. A null or empty list only sets a hint, so any earlier text stays on screen.
     * Otherwise the first POI's snippet becomes the text, or an empty string if that snippet is
     * null or empty.
     */
    private val autoPoiSearchListener by lazy {
        @SuppressLint("SetTextI18n")
        object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(poiItem: PoiItem?, code: Int) {

            }

            override fun onPoiSearched(poiResult: PoiResult?, code: Int) {
                val pois = poiResult?.pois
                if (pois == null || pois.size <= 0) {
                    tv_location.setHint("未找到附近地址，请手动填写或移动地图")
                } else {
                    //优先选取位置
                    val snippet = pois[0].snippet
                    tv_location.text = if (snippet.isNullOrEmpty()) ""
                    else snippet
                }

            }
        }
    }

    /**
     * Backing field for centerPoint. The first read falls back to getDefaultPoint and caches it,
     * and setCenterPoint replaces it after every camera stop.
     */
    private var centerPointField: LatLng? = null
    private val centerPoint get() = centerPointField ?: getDefaultPoint().also { centerPointField = it }
    private fun setCenterPoint(lat: Double, lng: Double) =
            LatLng(lat, lng).also { centerPointField = it }


    private val geoCoderSearch by lazy { GeocodeSearch(this) }
    private val areaModel by lazy { StopAreaModel() }
    private var circleNow: Circle? = null
    //现在定位
    private var markerNow: WqMarker? = null
    /**
     * Accuracy of the last good fix, used directly as the circle radius in metres in addMarkerNow.
     */
    private var nowAccuracy = 0.0
    private var nowLocationField: LatLng? = null
    /**
     * Same lazy fallback as centerPoint. The value is replaced by setNowLocation on every
     * successful fix.
     */
    private val nowLocation get() = nowLocationField ?: getDefaultPoint().also { nowLocationField = it }

    /**
     * Local paths of resized photos, in the order they were taken. The submit check needs at least
     * one, and commitNeedPhotos uploads the whole list.
     */
    private val photoList by lazy { mutableListOf<String>() }
    /**
     * Park overlays are wrapped with a type tag so removePolyline and removePolygon can remove
     * them by tag. Region and no-ride overlays are raw objects that are always cleared as a whole.
     */
    private val polyLines by lazy { mutableListOf<WqPolyline>() }
    private val polygons by lazy { mutableListOf<WqPolygon>() }
    private val polygonsCantRide by lazy { mutableListOf<Polygon>() }
    private val polylineRegions by lazy { mutableListOf<Polyline>() }
    private val polylinesCantRide by lazy { mutableListOf<Polyline>() }

    /**
     * Location callback. Only errorCode 0 updates accuracy, position and marker. While
     * isForceLocation is true the camera also jumps to the fix once and the flag is reset, so
     * later fixes only move the marker.
     */
    private val wqLocationCb by lazy {
        object : WqLocationCallback() {
            override fun locationSuccess(aMapLocation: AMapLocation?) {
                if (aMapLocation != null && aMapLocation.errorCode == 0) {
                    nowAccuracy = aMapLocation.accuracy.toDouble()
                    setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                    addMarkerNow()
                    if (isForceLocation) {
                        isForceLocation = false
                        //定位到指定位置
                        adjustment_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                LatLng(aMapLocation.latitude, aMapLocation.longitude),
                                nowZoom))
                    }
                }
            }

            override fun locationFailed() {
            }
        }
    }
    private var querySearch: PoiSearch? = null
    /**
     * Pipe-separated POI category filter passed as the type of every search in autoSearchQuery.
     */
    private val poiItemStr: String = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
            "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施"
    /**
     * Starts true, so the first fix recenters the map. adjustment_btn_location sets it true again.
     */
    private var isForceLocation = true
    /**
     * Initial zoom, updated on each camera stop. The overlay visibility thresholds (13, 14) read
     * it only when an overlay is drawn.
     */
    private var nowZoom: Float = 15.5f
    /**
     * 1 targets the left photo slot and 2 the right one. It is set before the picker dialog opens
     * and read in onActivityResult.
     */
    private var imageType: Int = 1
    /**
     * Stays 3 until one of the two option rows sets it to 0 or 1. Submit refuses while it is 3.
     */
    private var isAdd = 3

    /**
     * root_dir is set in onWQCreate, pt_dir is rebuilt each time the photo dialog opens, and
     * cityNum comes from the reverse geocoder.
     */
    private var root_dir = ""
    private var pt_dir = ""
    private var cityNum = ""
    private var addr = ""

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView(): Int {
        return R.layout.activity_adjustment
    }

    override fun onInitHandler(): WqHandler<*> = WqHandler(this)

    /**
     * Dispatches message codes sent by the network callbacks, commitNeedPhotos and update, so view
     * and map changes happen here and not inside those callbacks.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            // Upload succeeded: saves location text, center coordinates as strings, optional
            // message, uploaded photo list and the chosen option, then closes the screen.
            5 -> {
                MangoSP.setString(Config.CACHE_ADJUSTMENT_LOCATION, tv_location.text.toString())
                MangoSP.setBoolean(Config.CACHE_ADJUSTMENT_SUCCESS, true)
                MangoSP.setBoolean(Config.CACHE_ADJUSTMENT_FIRST, false)
                MangoSP.setString(Config.CACHE_ADJUSTMENT_LNG, centerPoint.longitude.toString())
                MangoSP.setString(Config.CACHE_ADJUSTMENT_LAT, centerPoint.latitude.toString())
                // An empty message writes nothing, so whatever was cached under that key before
                // stays there.
                if (adjustment_et.text.isNotEmpty()) {
                    MangoSP.setString(Config.CACHE_ADJUSTMENT_MESSAGE, adjustment_et.text.toString())
                }
                MangoSP.setList(Config.CACHE_ADJUSTMENT_PHOTO, areaModel.successPhotoList())
                // Submit only runs once isAdd is 0 or 1, so any value other than 0 is saved as
                // "1".
                if (isAdd == 0) {
                    MangoSP.setString(Config.CACHE_ADJUSTMENT_ISADD, "0")
                } else {
                    MangoSP.setString(Config.CACHE_ADJUSTMENT_ISADD, "1")
                }
                finish()
            }

            // Shows addr if it has been set, otherwise a retry prompt.
            0 -> {
                if (addr.isNotEmpty()) {
                    tv_location.setText(addr)
                } else {
                    tv_location.text = ("获取位置失败，请重新获取")
                }
            }

            // Upload failed: the toast appends the message passed with sendMsg(6, msg) in
            // commitNeedPhotos.
            6 -> {
                shortT("上传照片失败，${msg.data.getString("msg").iBStr()}")
            }

            // Parking detail arrived: stops the jumping center pin and redraws park overlays from
            // areaModel.areaDetail.
            10 -> {
                stopCenterAnim()
                addFeaturePark(areaModel.areaDetail)
            }

            11 -> {
                shortT("获取停车区失败，${msg.data.getString("msg").iBStr()}")
            }

            // Redraws from the current RegionModel data after update has received the matching
            // event.
            1097 -> {
                addPolylineRegion(RegionModel.regions)
            }

            1098 -> {
                addFeaturesCantRide(RegionModel.cantRideRegions)
            }
        }
    }

    /**
     * Order matters here: the map's onCreate must run before setUpMap touches adjustment_map.map.
     * Regions already held in RegionModel are drawn at once, and later events redraw them.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("添加调整项")
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        // Without intent data or the query parameter, the exception is caught and id keeps its
        // empty default.
        tryCatch {
            id = intent.data.getQueryParameter("id")
        }
        adjustment_map.onCreate(savedInstanceState)
        adjustment_map_container.setScrollView(adjustment_scr)

        setUpMap()
        addListeners()
        //添加边界
        addPolylineRegion(RegionModel.regions)
        //添加禁行区
        addFeaturesCantRide(RegionModel.cantRideRegions)
    }

    override fun onResume() {
        super.onResume()
        adjustment_map.onResume()
    }

    override fun onPause() {
        adjustment_map.onPause()
        super.onPause()
    }

    /**
     * Removes the location callback registered under localClassName in addListeners and setUpMap,
     * so later fixes no longer reach this activity.
     */
    override fun onDestroy() {
        adjustment_map.onDestroy()
        super.onDestroy()
        LocationHelper.removeCurrentCallBack(localClassName)
    }


    /**
     * Turns the subscribed events into handler messages 1097 and 1098 instead of drawing here.
     */
    override fun update(action: String, data: EventData) {
        when (action) {
            Constant.REQUEST_BORDER_GET -> sendMsg(1097)
            Constant.REQUEST_BORDER_CANT_RIDE_GET -> sendMsg(1098)
        }
    }

    /**
     * The event actions this activity subscribes to; update handles exactly these two.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.REQUEST_BORDER_GET,
                Constant.REQUEST_BORDER_CANT_RIDE_GET)
    }

    /**
     * 添加边界
     */
    private fun addPolylineRegion(regions: List<Region>) {
        // Removes the previous boundary lines before drawing, so repeated events do not stack
        // overlays.
        removePolylineRegion()
        regions.forEach { region ->
            if (region.enable) {
                // Each entry of path.coordinates is read as a list of [lng, lat] pairs and drawn
                // as a dotted red line at zIndex 0.1. For example, [116.4, 39.9] becomes
                // LatLng(39.9, 116.4).
                val latLngS by lazy { mutableListOf<LatLng>() }
                (region.path ?: Path::class.java.newInstance()).let {
                    path ->
                    path.coordinates.nN().forEach {
                        val coordinate = it as MutableList<MutableList<Double>>
                        for (point in coordinate) {
                            latLngS.add(LatLng(point[1], point[0]))
                        }
                        PolylineOptions().apply {
                            val polyline = adjustment_map.map.addPolyline(addAll(latLngS).zIndex(0.1f).width(10f).setDottedLine(true).color(ContextCompat.getColor(this@AdjustmentActivity, android.R.color.holo_red_light)))
                            polylineRegions.add(polyline)
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加禁行区
     */
    private fun addFeaturesCantRide(parkList: List<Region>) {
        // Each enabled region clears latLngS, and each of its rings draws a 50%-black fill at
        // zIndex 0 plus a dotted outline at 0.1. Both are visible only if nowZoom is above 13 at
        // the time they are drawn.
        removeFeaturesCantRide()
        val latLngS by lazy { mutableListOf<LatLng>() }
        for (park in parkList) {
            if (park.enable) {
                latLngS.clear()
                (park.path ?: Path::class.java.newInstance()).let {
                    path ->
                    val coordinates = path.coordinates.nN() as MutableList<MutableList<MutableList<Number>>>
                    coordinates.forEach {
                        for (coordinate in it) {
                            // A null pair falls back to [0.0, 0.0]. Index 1 is the latitude and
                            // index 0 the longitude.
                            latLngS.add(LatLng(coordinate.nN(arrayListOf(0.0, 0.0))[1].toDouble(), coordinate.nN(arrayListOf(0.0, 0.0))[0].toDouble()))
                        }
                        polygonsCantRide.add(adjustment_map.map.addPolygon(PolygonOptions().apply {
                            addAll(latLngS).zIndex(0f)
                            visible(nowZoom > 13)
                            fillColor(ContextCompat.getColor(this@AdjustmentActivity, R.color.color_50black))
                            strokeColor(ContextCompat.getColor(this@AdjustmentActivity, R.color.transparent))
                        }))

                        polylinesCantRide.add(adjustment_map.map.addPolyline(PolylineOptions().apply {
                            addAll(latLngS).zIndex(0.1f).width(this@AdjustmentActivity.resources.getDimension(R.dimen.pd_4)).visible(nowZoom > 13).setDottedLine(true).color(
                                    ContextCompat.getColor(this@AdjustmentActivity, R.color.color_black_stroke))
                        }))
                    }
                }
            }
        }
    }

    /**
     * Removes each overlay from the map and then empties the lists, so the next draw starts from
     * nothing.
     */
    private fun removeFeaturesCantRide() {
        for (polygonCantRide in polygonsCantRide) {
            polygonCantRide.remove()
        }
        polygonsCantRide.clear()
        for (polylinesCantRide in polylinesCantRide) {
            polylinesCantRide.remove()
        }
        polylinesCantRide.clear()
    }

    private fun removePolylineRegion() {
        polylineRegions.forEach { polyline ->
            polyline.remove()
        }
        polylineRegions.clear()
    }


    /**
     * Type tags stored in the wrappers; removePolyline and removePolygon select by these strings.
     */
    private object POLYLINE {
        val PARK = "polyline_near_park"
    }

    private object POLYGON {
        val PARK = "polygon_park"
    }

    /**
     * Clears both park polylines and park polygons, then draws from the new detail.
     */
    private fun addFeaturePark(stockAndPark: StockAreaBean) {
        removeFeaturePark()
        addPolylinePark(stockAndPark)
    }

    private fun removeFeaturePark() {
        removePolyline(arrayOf(POLYLINE.PARK))
        removePolygon(arrayOf(POLYGON.PARK))
    }

    /**
     * Draws two data shapes. Each old lot's ring gets a fill at zIndex 1.1 and a textured outline
     * at 2.2, visible above zoom 14. Each new lot merges all its rings into one textured line,
     * visible from zoom 14, with no fill. At zoom exactly 14 only new lots show.
     */
    private fun addPolylinePark(stockAndPark: StockAreaBean) {
        removePolylinePark()
        val pointLinePark by lazy { mutableListOf<LatLng>() }
        stockAndPark.oldParkingLots.nN().forEach { park ->
            //旧数据
            (park.path ?: StockAreaBean.Path::class.java.newInstance()).let {
                it.coordinates.nN().forEach { coordinate ->
                    pointLinePark.clear()
                    coordinate.forEach {
                        // Null points and points with fewer than two values are skipped, because
                        // the LatLng below reads indexes 0 and 1.
                        if (it != null && it.size > 1) {
                            pointLinePark.add(LatLng(it[1], it[0]))
                        }
                    }

                    polygons.add(WqPolygon().apply {
                        val pg = adjustment_map.map.addPolygon(PolygonOptions().apply {
                            addAll(pointLinePark).zIndex(1.1f)
                            visible(nowZoom > 14)
                            fillColor(ContextCompat.getColor(this@AdjustmentActivity, R.color.color_50colorPrimary))
                            strokeColor(ContextCompat.getColor(this@AdjustmentActivity, R.color.transparent))
                        })
                        polygon = pg
                        id = pg.id
                        type = POLYGON.PARK
                    })
                    polyLines.add(WqPolyline().apply {
                        val pl = adjustment_map.map.addPolyline(PolylineOptions().apply {
                            addAll(pointLinePark).zIndex(2.2f)
                            visible(nowZoom > 14)
                            width(this@AdjustmentActivity.resources.getDimension(R.dimen.width_8))
                            setUseTexture(true)
                            this.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.polyline_park_1))
                        })
                        polyline = pl
                        id = pl.id
                        type = POLYLINE.PARK
                    })
                }
            }
        }
        // New-format lots: pointLinePark is cleared once per lot, not once per ring, so all rings
        // of one lot end up in a single polyline.
        stockAndPark.parkingLots.nN().forEach { park ->
            //新数据
            pointLinePark.clear()
            (park.polygon ?: StockAreaBean.ParkingLot.PopPointBean::class.java.newInstance()).let {
                (it.gcj02Geometry ?: StockAreaBean.ParkingLot.PopPointBean.Gcj02GeometryBeanX::class.java.newInstance())
                        .coordinates.nN().forEach { coordinate ->
                    coordinate.forEach {
                        if (it != null && it.size > 1) {
                            pointLinePark.add(LatLng(it[1], it[0]))
                        }
                    }
                }
            }
            polyLines.add(WqPolyline().apply {
                val pl = adjustment_map.map.addPolyline(PolylineOptions().apply {
                    addAll(pointLinePark).zIndex(2.2f)
                    visible(nowZoom >= 14)
                    width(this@AdjustmentActivity.resources.getDimension(R.dimen.pd_10))
                    setUseTexture(true)
                    this.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.polyline_park_1))
                })
                polyline = pl
                id = pl.id
                type = POLYLINE.PARK
            })
        }
    }

    private fun removePolyline(array: Array<String>) {
        array.forEach { type ->
            polyLines.filter { it.type == type }.nN().apply {
                forEach { park ->
                    park.polyline?.remove()
                }
                polyLines.removeAll(this)
            }
        }
    }


    private fun removePolygon(array: Array<String>) {
        array.forEach { type ->
            polygons.filter { it.type == type }.nN().apply {
                forEach { park ->
                    park.polygon?.remove()
                }
                polygons.removeAll(this)
            }
        }
    }

    private fun removePolylinePark() {
        removePolyline(arrayOf(POLYLINE.PARK))
    }

    /**
     * Uploads every path in photoList. Success posts message 5, which saves and finishes; failure
     * posts 6 with the server message.
     */
    private fun commitNeedPhotos() {
        areaModel.requestNeedPhotos(object : IWqCb {
            override fun ok() {
                sendMsgMulti(5)
            }

            override fun bad(msg: String?, code: Int) {
                sendMsg(6, msg)
            }

        }, photoList)
    }

    @SuppressLint("CheckResult")
    private fun addListeners() {
        // Resets the success flag when the screen opens, so it reads true only after message 5 in
        // this screen instance.
        MangoSP.setBoolean(Config.CACHE_ADJUSTMENT_SUCCESS, false)
        LocationHelper.addLocationCallback(localClassName, wqLocationCb)
        LocationHelper.startLocation(localClassName)

        // Starts a new fix without setting isForceLocation, so the camera is not recentered.
        refresh_location.setOnClickListener {
            LocationHelper.startLocation(localClassName)
        }

        // Setting the flag before starting makes the next good fix recenter the camera.
        adjustment_btn_location.setOnClickListener {
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }

        // startReGeoCode runs before the checks and refreshes the location text asynchronously.
        // Checks run in order: at least one photo, a non-empty location text, an option chosen.
        // Only then is the upload sent.
        doubleClick(adjustment_add) {
            startReGeoCode()
            if (photoList.size < 1) {
                shortT("至少拍摄一张照片")
            } else if (tv_location.text.isEmpty()) {
                shortT("请输入考察区位置")
            } else if (isAdd == 3) {
                shortT("请选择调整方式")
            } else {
                commitNeedPhotos()
            }
        }

        // The two rows act as exclusive choices: each checks its own box, unchecks the other, and
        // sets isAdd to 0 or 1.
        doubleClick(adjustment_order_lin) {
            if (!adjustment_order_adjustment_tv.isChecked) {
                adjustment_order_adjustment_tv.isChecked = true
                adjustment_order_adjustment_no_tv.isChecked = false
            }
            isAdd = 0
        }

        doubleClick(adjustment_no_lin) {
            if (!adjustment_order_adjustment_no_tv.isChecked) {
                adjustment_order_adjustment_no_tv.isChecked = true
                adjustment_order_adjustment_tv.isChecked = false
            }
            isAdd = 1
        }

        // The slot is recorded before the dialog opens, because onActivityResult uses imageType to
        // decide which ImageView gets the photo.
        adjustment_photo_left.setOnClickListener {
            imageType = 1
            showSelectDialog()
        }

        adjustment_photo_right.setOnClickListener {
            imageType = 2
            showSelectDialog()
        }
    }

    /**
     * File.mkdir creates only the last directory level, so the parent of route must already exist.
     */
    private fun makeDir(route: String) {
        val dir = File(route)
        if (!dir.exists())
            dir.mkdir()
    }

    /**
     * The camera starts at the default point. Rotation, tilt, zoom controls and the built-in
     * location layer are off, and this class draws its own position marker.
     */
    private fun setUpMap() {
        val map = adjustment_map.map
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), nowZoom))
        map.uiSettings.apply {
            isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。
            isRotateGesturesEnabled = false//不允许旋转
            isZoomControlsEnabled = false
            setTiltGesturesEnabled(false)
        }
        map.isMyLocationEnabled = false// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        @Suppress("DEPRECATION")
        map.setRenderMode(0)
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {
            }

            // Each finished camera move updates the center and zoom, then sends both the
            // parking-area request and a reverse geocode for the new center.
            override fun onCameraChangeFinish(position: CameraPosition?) {
                position?.let {
                    setCenterPoint(it.target.latitude, it.target.longitude)
                    nowZoom = it.zoom
                    requestDetail()//请求停车区
                    startReGeoCode()
                }
            }
        })
        LocationHelper.addLocationCallback(localClassName, wqLocationCb)
        LocationHelper.startLocation(localClassName)
    }

    /**
     * Uses the last known fix if there is one, otherwise the fixed coordinates below. Read through
     * centerPoint and nowLocation until they are first set.
     */
    private fun getDefaultPoint() = if (LocationHelper.getLastKnowLocation() == null)
        LatLng(39.908692, 116.397477)
    else LocationHelper.getLastKnowLocation().let { lastKnowLocation -> LatLng(lastKnowLocation.latitude, lastKnowLocation.longitude) }

    /**
     * stateCenter is NONE (1) while the pin is idle and 2 while a jump animation is running.
     */
    private var NONE = 1
    private var stateCenter = NONE

    /**
     * Each time the jump ends, the listener resets the state, resets and restarts the same
     * animation, and attaches a fresh listener, so the pin keeps bouncing until stopCenterAnim
     * clears it.
     */
    private inner class ReStartAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            stateCenter = 2 // STATE_STARTED 用于判断是否结束，结束后开始执行下一个动画
        }

        override fun onAnimationEnd(animation: Animation) {
            stateCenter = NONE
            animation.reset()
            animation.setAnimationListener(ReStartAnimationListener())//重新绑定监听
            animation.start()
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * Starts the pin animation and calls clearRequest(areaModel) before the new request. The
     * coordinates are sent longitude first: center (39.9, 116.4) is sent as [116.4, 39.9]. Without
     * nowCenter the current map center is used.
     */
    private fun requestDetail(nowCenter: LatLng? = null) {
        startCenterAnim()
        clearRequest(areaModel)
        areaModel.requestAreaDetail(object : IWqCb {
            override fun ok() {
                sendMsgMulti(10)
            }

            override fun bad(msg: String?, code: Int) {
                sendMsg(11, msg)
            }

        }, id, mutableListOf<Number>().apply {
            if (nowCenter == null) {
                add(centerPoint.longitude)
                add(centerPoint.latitude)
            } else {
                add(nowCenter.longitude)
                add(nowCenter.latitude)
            }
        })
    }

    private fun startCenterAnim() {
        // Starts a new jump only while idle, so repeated camera stops do not restart an animation
        // that is still running.
        if (stateCenter == NONE) {
            adjustment_lost_view_center.clearAnimation()
            adjustment_lost_view_center.startAnimation(AnimationUtils.loadAnimation(this@AdjustmentActivity, R.anim.jump).apply {
                setAnimationListener(ReStartAnimationListener())//重新绑定监听
            })
        }
    }

    private fun stopCenterAnim() {
        adjustment_lost_view_center.clearAnimation()
    }

    //现在位置
    private fun addMarkerNow() {
        // Replaces the previous marker and circle. The circle's radius is the fix accuracy, so an
        // accuracy of 30 gives a 30 m circle. Its zIndex 0.55 keeps it just below the marker at
        // 0.56, and the 0.5 anchor centers the icon on the position.
        removeMarkerNow()
        circleNow = adjustment_map.map.addCircle(CircleOptions().center(nowLocation).radius(nowAccuracy).zIndex(0.55f).apply {
            fillColor(ContextCompat.getColor(this@AdjustmentActivity, R.color.now_circle))
            strokeColor(ContextCompat.getColor(this@AdjustmentActivity, R.color.color_transparent))
            strokeWidth(0f)
        })
        markerNow = WqMarker().apply {
            this@apply.type = "now"
            val mk = adjustment_map.map.addMarker(MarkerOptions().position(nowLocation).zIndex(0.56f)
                    .title("now").anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker)))
            marker = mk
            id = mk.id
        }
    }

    /**
     * Removes both overlays from the map but keeps the references. The next addMarkerNow
     * overwrites them.
     */
    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocationField = LatLng(lat, lng)
    }

    /**
     * Loads with disk and memory caching turned off, so the image is always read from the file,
     * and rounds the corners with a radius of 8.
     */
    private fun showPhoto(u: Uri, iv: ImageView) {
        Glide.with(this).load(u)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不做硬缓存
                .skipMemoryCache(true)//不做内存缓存
                .dontAnimate()//不显示动画
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(iv)
    }

    /**
     * A new time-based pt_dir, root_dir/<millis>bike_problem.jpg, is built before the user
     * chooses. Both the gallery copy and the camera output go to that file, so each photo gets its
     * own path.
     */
    private fun showSelectDialog() {
        val time = System.currentTimeMillis()
        pt_dir = root_dir + File.separator + time + "bike_problem.jpg"
        AlertDialog.Builder(this)
                .setItems(arrayOf("选择图片", "拍照")) { _, which ->
                    when (which) {
                        0 -> {
                            //选择图片
                            val picture = Intent(Intent.ACTION_PICK, null)
                            picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(picture, Constant.XIANGCE_REQUEST)
                        }
                        1 -> {
                            //拍摄照片
                            if (WqUtil.hasSDCard()) {
                                makeDir(root_dir)
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)// 设置成高品质 0,低品质
                                if (android.os.Build.VERSION.SDK_INT >= 24) { // 包名 + fileProvider
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(this, "$packageName.fileProvider", File(pt_dir)))
                                } else {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                                }
                                startActivityForResult(intent, Constant.PAIZHAO_REQUEST)
                            } else {
                                shortT("未找到存储卡，无法存储照片。")
                            }
                        }
                    }
                }.show()
    }

    /**
     * Makes sure root_dir exists, because both branches write the resized image into pt_dir inside
     * it.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        makeDir(root_dir)

        if (requestCode == Constant.XIANGCE_REQUEST) {
            // A cancelled pick adds nothing.
            if (resultCode == Activity.RESULT_CANCELED) {
                //未选择相片
            } else {
                if (WqUtil.hasSDCard()) {
                    val uri = data!!.data
                    if (uri != null) {

                        // Resolves the picked URI to a file path, then resizes the file into
                        // pt_dir with limits of 1080 and 720. Only if that succeeds is the path
                        // added and shown in the slot chosen by imageType.
                        ImgUtil.getPathFromUriFor_KITKAT(this, uri).apply {
                            val srcFile = File(this)
                            if (ImgUtil.getBitmapFromFile(srcFile, pt_dir, 1080, 720)) {
                                photoList.add(pt_dir)
                                if (imageType == 1) {
                                    val newPath = File(pt_dir)
                                    val uri = Uri.fromFile(newPath)
                                    showPhoto(uri, adjustment_photo_left)
                                } else if (imageType == 2) {
                                    val newPath = File(pt_dir)
                                    val uri = Uri.fromFile(newPath)
                                    showPhoto(uri, adjustment_photo_right)
                                }
                            }
                        }
                    } else {
                        shortT("无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {
            // The camera writes straight to pt_dir, so a missing file means no photo was taken.
            if (!File(pt_dir).exists()) {
                shortT("未选择图片，请重试！")
            } else {
                // For a plain path with no scheme, Uri.parse(...).path gives the same path back.
                // The image is resized in place.
                val tempUri = Uri.parse(pt_dir)
                if (ImgUtil.getBitmapFromFile(File(tempUri.path!!), pt_dir, 1080, 720)) {
                    photoList.add(pt_dir)
                    if (imageType == 1) {
                        val newPath = File(pt_dir)
                        val uri = Uri.fromFile(newPath)
                        showPhoto(uri, adjustment_photo_left)
                    } else if (imageType == 2) {
                        val newPath = File(pt_dir)
                        val uri = Uri.fromFile(newPath)
                        showPhoto(uri, adjustment_photo_right)
                    }
                }
            }
        }
    }

    /**
     * Reverse-geocodes the current center within a 200 m radius. Its listener then stores cityNum
     * and starts the POI search.
     */
    private fun startReGeoCode() {
        geoCoderSearch.setOnGeocodeSearchListener(autoGeoReCodeListener)
        geoCoderSearch.getFromLocationAsyn(RegeocodeQuery(
                LatLonPoint(centerPoint.latitude, centerPoint.longitude),
                200f, GeocodeSearch.AMAP))
    }

    private fun autoSearchQuery() {
        querySearch = null
        // Runs the search with an empty keyword, the category filter and cityNum, limited to a
        // 10000 m circle around the center. The result goes to autoPoiSearchListener.
        PoiSearch(this, PoiSearch.Query("", poiItemStr, cityNum)).apply {
            bound = PoiSearch.SearchBound(LatLonPoint(centerPoint.latitude, centerPoint.longitude), 10000)
            setOnPoiSearchListener(autoPoiSearchListener)
            searchPOIAsyn()
            querySearch = this
        }

    }

    /**
     * Empty unless onWQCreate reads it from the intent. It is sent with every parking-area
     * request.
     */
    private var id = ""

}
