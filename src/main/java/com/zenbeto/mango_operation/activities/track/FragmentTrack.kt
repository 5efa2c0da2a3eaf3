/*
 * Shows a map with the device's position and an accuracy circle, fetches battery records around a
 * point through NearLostBatteryModel, and draws them as markers filtered by report time. It also
 * draws region boundaries and no-ride areas taken from RegionModel. Location fixes, request
 * results and border events only post numbered messages; wqHandlerMessage turns each message into
 * map drawing on the handler. Shared state ties the flow together: locationStart is the point of
 * the last request, locationEnter the screen centre, nowLocation the latest fix, and
 * lastGetNearTime a cooldown for new requests. The map view is created before setUpMap runs, and
 * setUpMap registers the location callback and fires the first request.
 */
package com.zenbeto.mango_operation.activities.track

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MultiPointItem
import com.amap.api.maps.model.MultiPointOverlayOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.BatteryLost
import com.zenbeto.mango_operation.model.NearLostBatteryModel
import com.zenbeto.mango_operation.model.RegionModel
import com.wq.app.utils.TimeUtil

import java.io.File
import kotlin.math.pow

class FragmentTrack : WqFragmentLazyEvent() {

    private var rootView: View? = null

    /* * **地图显示相关数据 **/
    /*地图默认缩放级别*/
    private val defaultZoom = 10.5f
    /**
     * Zoom of the last finished camera move; message 0 reuses it when it recentres on a manual
     * location fix.
     */
    private var nowZoom: Float = defaultZoom
    //当前定位精度
    private var nowAccuracy: Double = 0.0
    //电池缓存数据
    private var batteryTimeList: MutableList<BatteryLost>? = null
    /*多点覆盖物*/
    private var overlayOptions: MultiPointOverlayOptions? = null

    /**
     * 地图覆盖物：地图动画
     */
    private var STATE_CENTER_NONE = 0//构造移动无状态
    private val STATE_CENTER_ING = 1//构造移动正在移动
    /**
     * Guards startCenterAnim so a new bounce does not start while one is running; the animator
     * listener sets it and clears it.
     */
    private var state = STATE_CENTER_NONE
    /** * **地图覆盖物 **/
    /*当前位置覆盖物*/
    private var markerNow: WqMarker? = null
    /*当前位置外圆覆盖物*/
    private var circleNow: Circle? = null
    /*搜索范围的圆覆盖物*/
    private var circleBg: Circle? = null
    /*附近电池点覆盖物*/
    private var markerNearBattery: MutableList<WqMarker>? = null
    /*markers电子栅栏*/
    private var polylineRegions: MutableList<Polyline>? = null
    private var polylinesCantRide: MutableList<Polyline>? = null
    private var polygonsCantRide: MutableList<Polygon>? = null
    /*传感器帮助类用来同步指南针*/
    private var mSensorHelper: SensorEventHelper? = null
    private var multiPoints = ArrayList<MultiPointItem>()
    /*正在显示信息窗口的Marker*/
    internal var markerInfoWindowShowing: Marker? = null
    //定位
    private var nowLocation: LatLng? = null
    /**
     * Point of the last battery request, set by requestNearBatteryLost; camera moves are measured
     * from here, and the search circle is centred here.
     */
    private var locationStart: LatLng? = null//开始请求屏幕中心点
    /**
     * Latest screen centre, updated when a camera move finishes and used by the manual refresh
     * button.
     */
    private var locationEnter: LatLng? = null//屏幕中心点坐标

    private var wqLocationCb: LocationCallback? = null//高德地图定位
    /**
     * Shared click listener, installed on the map in setUpMap.
     */
    private val markerClickListener = FragmentTrackSetUpMapMarkerClick
    //电池信息Model
    private var nearBatteryLostModel: NearLostBatteryModel? = null
    //记录手动刷新点击间隔
    private var isManuallyRequestLocation = false//是否手动刷新定位
    /**
     * Set by the refresh button; message 2 shows a failure toast only while this is true, then
     * clears it.
     */
    private var isManuallyRequestBattery = false//是否手动刷新电池信息
    //记录请求获取附近电池的时间
    private var lastGetNearTime: Long = 0

    /*跟随定位和重新定位来获取有效范围*/
    private fun getNearStockDistanceInterval(zoom: Float): Double {
        // The distance doubles for each zoom level out: zoom 20 gives 10 m, zoom 15 gives 320 m,
        // the default 10.5 gives about 7241 m, and zoom 9 gives 20480 m.
        return 10 * (2.0).pow((20 - zoom).toDouble())
    }

    /*筛选*/
    internal var filterTime = Constant.全部上报
    /**
     * Current filter choices, passed to getFilterList when results are drawn; only filterTime
     * changes which records are kept.
     */
    internal var filterIsOnLine = Constant.休眠和工作
    internal var filterIsSleep = Constant.离线和在线

    private var popStrFilterTime:MutableList<Int>? = null
    /**
     * Builds the time-filter options once, in the order added, and returns the same list instance
     * on every later call.
     */
    internal fun getPopStrFilterTime():MutableList<Int>{
        if(popStrFilterTime == null){
            popStrFilterTime = ArrayList()
            popStrFilterTime!!.add(Constant.一小时上报)
            popStrFilterTime!!.add(Constant.两小时上报)
            popStrFilterTime!!.add(Constant.五小时上报)
            popStrFilterTime!!.add(Constant.二十四小时上报)
            popStrFilterTime!!.add(Constant.全部上报)
        }
        return popStrFilterTime!!
    }
    private var popStrFilterOnline:MutableList<Int>? = null
    /**
     * Lazily built option list for the online filter; like the other two, it is cached after the
     * first call.
     */
    internal fun getPopStrFilterOnline():MutableList<Int>{
        if(popStrFilterOnline == null){
            popStrFilterOnline = ArrayList()
            popStrFilterOnline!!.add(Constant.离线和在线)
            popStrFilterOnline!!.add(Constant.离线)
            popStrFilterOnline!!.add(Constant.在线)
        }
        return popStrFilterOnline!!
    }
    private var popStrFilterSleep:MutableList<Int>? = null
    internal fun getPopStrFilterSleep():MutableList<Int>{
        if(popStrFilterSleep == null){
            popStrFilterSleep = ArrayList()
            popStrFilterSleep!!.add(Constant.休眠和工作)
            popStrFilterSleep!!.add(Constant.休眠)
            popStrFilterSleep!!.add(Constant.工作)
        }
        return popStrFilterSleep!!
    }
    /**
     * 获取筛选之后的list
     * */
    internal fun getFilterList(filterInOnline:Int,filterIsSleep:Int,filterTime:Int):MutableList<BatteryLost>{
        // Rebuilds the one cached list in place, so every caller gets the same instance, and a
        // list returned earlier changes on the next call.
        getBatteryList().clear()
        val ll = getNearLostBatteryModel().nearBatterList

        val lls = ArrayList<BatteryLost>()
        ll.forEach {
            var bTime = true
            if(filterTime!= Constant.全部上报){
                // A battery with no location is left out while a time filter other than all
                // reports is active.
                val time = it.location?.time
                // Maps the filter constant to an hour count: 一小时上报 gives 1, 两小时上报 2, 五小时上报 5, and
                // every other value, including 二十四小时上报, falls through to 24.
                var hour = 0
                if(filterTime == Constant.一小时上报)hour = 1
                else if(filterTime == Constant.两小时上报)hour = 2
                else if(filterTime == Constant.五小时上报)hour = 5
                else hour = 24
                // A record is kept only when TimeUtil.isBelongToHour accepts its location time for
                // that hour count.
                bTime = time != null && TimeUtil.isBelongToHour(time,hour)
            }
            if(bTime)lls.add(it)
        }
        // Results are collected in lls first, then copied into the cleared cache.
        getBatteryList().addAll(lls)
        return getBatteryList()
    }
    private fun getBatteryList():MutableList<BatteryLost>{
        if(batteryTimeList == null){
            batteryTimeList = ArrayList<BatteryLost>()
        }
        return batteryTimeList!!
    }

    /**
     * Handler bound to this fragment; message codes 0, 1, 2, 1097 and 1098 below are the ones
     * acted on, and any other code is ignored.
     */
    override fun onInitHandler(): Handler {
        return WqHandlerInFragment(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                // Message 0 follows a successful location fix. The button label set to "..." by
                // the click handler is restored, and the position overlays are redrawn.
                requireView().findViewById<TextView>(R.id.track_btn_location).text = "我的\n位置"
                addMarkerNow()
                if (isManuallyRequestLocation) {
                    requireView().findViewById<TextureMapView>(R.id.track_map).map.animateCamera(
                        CameraUpdateFactory
                            .newLatLngZoom(getLocationNow(), nowZoom)
                    )
                }
                isManuallyRequestLocation = false
            }
            1 -> {//搜索结果
                requireView().findViewById<TextView>(R.id.track_btn_refresh).text = "刷新\n电池"
                // Message 1 follows a successful request: the search circle is redrawn around
                // locationStart, then the markers are replaced with the filtered list.
                addCircleSearch()
                addMarkersNearBattery(getFilterList(filterIsOnLine,filterIsSleep,filterTime))
                // getFilterList is run a second time with the same inputs, so the count shown
                // matches the markers just drawn.
                requireView().findViewById<TextView>(R.id.track_tv_track_count).text = "搜索结果 "+getFilterList(filterIsOnLine,filterIsSleep,filterTime).size+" 个"
                requireView().findViewById<TextView>(R.id.track_tv_filter_online).text = AppTool.getFilterStrOnline(filterIsOnLine)
                requireView().findViewById<TextView>(R.id.track_tv_filter_sleep).text = AppTool.getFilterStrSleep(filterIsSleep)
                requireView().findViewById<TextView>(R.id.track_tv_filter_time).text = AppTool.getFilterStrTime(filterTime)
            }
            2 -> {
                if (isManuallyRequestBattery) {
                    // Message 2 carries the failure reason in its data bundle under the key "msg".
                    longT("获取附近电池失败，${msg.data.getString("msg")}")
                }
                isManuallyRequestBattery = false
                requireView().findViewById<TextView>(R.id.track_btn_refresh).text = "刷新\n电池"
            }
            1097 -> {//绘制区域边界
                // Message 1097 redraws every enabled region boundary from RegionModel.regions,
                // replacing the previous lines.
                val regions = RegionModel.regions
                addPolylineRegion(regions)
            }
            1098->{//绘制无禁划区
                val cantRides = RegionModel.cantRideRegions
                addFeaturesCantRide(cantRides)
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_track, container, false)
        return rootView
    }

    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        // The TextureMapView must receive onCreate before its map is configured in setUpMap;
        // onResume, onPause and onDestroyView forward the rest of its lifecycle.
        requireView().findViewById<TextureMapView>(R.id.track_map).onCreate(savedInstanceState)
        setUpMap()
        addListener()
        mSensorHelper = SensorEventHelper(requireActivity())
        // The sensor listener is registered here and again in each onResume; onPause unregisters
        // it.
        mSensorHelper!!.registerSensorListener()
        EventHelper.post(Constant.START_SERVICES_REQUEST)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextureMapView>(R.id.track_map).onResume()
        if (mSensorHelper != null) {
            mSensorHelper!!.registerSensorListener()
        }
        // The location key is tied to the visible period: it is added on resume and removed on
        // pause, under the class's simple name.
        LocationHelper.addCurrentKey(this.javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<TextureMapView>(R.id.track_map).onPause()
        if (mSensorHelper != null) {
            mSensorHelper!!.unRegisterSensorListener()
            // Detaches the arrow marker while paused; addMarkerNow hands the helper the new marker
            // after each fix.
            mSensorHelper!!.setCurrentMarker(null)
        }
        LocationHelper.removeCurrentKey(this.javaClass.simpleName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
        // Drops overlay and model references, so the lazy getters create fresh lists and a fresh
        // model if the view is created again.
        locationStart = null
        nearBatteryLostModel = null
        circleNow = null
        markerNow = null
        nowLocation = null
        wqLocationCb = null
        polylineRegions = null
        polylinesCantRide = null
        polygonsCantRide = null
        markerNearBattery = null
        markerInfoWindowShowing = null
        if (requireView().findViewById<TextureMapView>(R.id.track_map) != null && requireView().findViewById<TextureMapView>(R.id.track_map).map != null) {
            // Forwards destruction to the map view so it releases its resources.
            requireView().findViewById<TextureMapView>(R.id.track_map).onDestroy()
        }
        if(rootView != null){
            val parent = rootView!!.parent as ViewGroup
            parent.removeView(rootView)
            rootView!!.destroyDrawingCache()
            (rootView as ViewGroup).removeAllViews()
            rootView = null
        }

        // Removes the callback that setUpMap registered under the same class-name key.
        LocationHelper.removeCurrentCallBack(this.javaClass.simpleName)
    }

    /*********** addListener ***********/

    private fun addListener() {
        //定位
        requireView().findViewById<TextView>(R.id.track_btn_location).setOnClickListener {
            // The label stays "..." until message 0 restores it after a successful fix.
            requireView().findViewById<TextView>(R.id.track_btn_location).text = "..."
            isManuallyRequestLocation = true
            LocationHelper.startLocation(this.javaClass.simpleName)
        }
        //地图类型
        requireView().findViewById<TextView>(R.id.track_btn_map_type).setOnClickListener {
            // Cycles normal, then satellite, then night, then back to normal, and sets a matching
            // button label at each step; any other map type is left unchanged.
            when (requireView().findViewById<TextureMapView>(R.id.track_map).map.mapType) {
                AMap.MAP_TYPE_NORMAL -> {
                    requireView().findViewById<TextureMapView>(R.id.track_map).map.mapType = AMap.MAP_TYPE_SATELLITE
                    requireView().findViewById<TextView>(R.id.track_btn_map_type).text = "夜间\n地图"
                }
                AMap.MAP_TYPE_SATELLITE -> {
                    requireView().findViewById<TextureMapView>(R.id.track_map).map.mapType = AMap.MAP_TYPE_NIGHT
                    requireView().findViewById<TextView>(R.id.track_btn_map_type).text = "正常\n地图"
                }
                AMap.MAP_TYPE_NIGHT -> {
                    requireView().findViewById<TextureMapView>(R.id.track_map).map.mapType = AMap.MAP_TYPE_NORMAL
                    requireView().findViewById<TextView>(R.id.track_btn_map_type).text = "卫星\n地图"
                }
                else->{

                }
            }
        }
        //刷新电池
        requireView().findViewById<TextView>(R.id.track_btn_refresh).setOnClickListener {
            // Clicks inside the cooldown are ignored silently. A passing click requests around the
            // current screen centre, not around the device's position.
            if (System.currentTimeMillis() - lastGetNearTime > Config.INTERVAL_NEAR_BATTERY_LOST) {//超过请求间隔才可以请求下一次
                isManuallyRequestBattery = true
                requestNearBatteryLost(
                    getLocationCenter().latitude,
                    getLocationCenter().longitude
                )
            }
        }
        // Each list or filter listener is given this fragment to act on.
        requireView().findViewById<LinearLayout>(R.id.track_lin_list).setOnClickListener(ListClickListener(this))
        requireView().findViewById<TextView>(R.id.track_tv_filter_online).setOnClickListener(FilterOnlineClickListener(this))
        requireView().findViewById<TextView>(R.id.track_tv_filter_sleep).setOnClickListener(FilterSleepClickListener(this))
        requireView().findViewById<TextView>(R.id.track_tv_filter_time).setOnClickListener(FilterTimeClickListener(this))

    }

    /*************** 地图配置 ***********************/

    /**
     * 设置地图
     */
    private fun setUpMap() {
        // The built-in location layer is turned off; addMarkerNow draws the position arrow and
        // accuracy circle itself.
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setMyLocationEnabled(false)
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE)
        requireView().findViewById<TextureMapView>(R.id.track_map).map.uiSettings.isMyLocationButtonEnabled = false
        requireView().findViewById<TextureMapView>(R.id.track_map).map.uiSettings.isRotateGesturesEnabled = true
        requireView().findViewById<TextureMapView>(R.id.track_map).map.uiSettings.isZoomControlsEnabled = false
        requireView().findViewById<TextureMapView>(R.id.track_map).map.uiSettings.isTiltGesturesEnabled = true
        requireView().findViewById<TextureMapView>(R.id.track_map).map.uiSettings.isCompassEnabled = true
        requireView().findViewById<TextureMapView>(R.id.track_map).map.uiSettings.setScaleControlsEnabled(true)

        overlayOptions = MultiPointOverlayOptions()
        val bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_kunnanhuandian)
        overlayOptions!!.icon(bitmapDescriptor)
        // Custom map style is read from style.data under Constant.CACHE_PATH on external storage,
        // and is turned on in the next call.
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setCustomMapStylePath(
            Environment.getExternalStorageDirectory().toString()
                    + File.separator + Constant.CACHE_PATH
                    + File.separator + "style.data"
        )
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setMapCustomEnable(true)
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setRenderMode(0)
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setOnMarkerClickListener(markerClickListener)
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setInfoWindowAdapter(MapInfoWindowAdapter(this))
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener{
            override fun onCameraChangeFinish(position: CameraPosition?) {
                val now = System.currentTimeMillis()
                if (position != null) {
                    // The new zoom and centre are stored before the distance check, so a refresh
                    // click after any move uses the new centre.
                    nowZoom = position.zoom
                    setLocationCenter(position.target.latitude, position.target.longitude)
                    //屏幕中心点和开始点距离大于m获取接口数据
                    val dis = AMapUtils.calculateLineDistance(
                        getLocationStart(),
                        getLocationCenter()
                    )
                    // A request fires only when the centre has moved from the last request point
                    // by more than the zoom-based distance and by at least 20000 m, and the
                    // cooldown has passed. At zoom 10.5, for example, a 15 km move passes the 7241
                    // m check but fails the 20000 m floor; at zoom 9 the 20480 m check decides.
                    if (dis > getNearStockDistanceInterval(position.zoom)
                        && dis >= 20000
                        && now - lastGetNearTime > (Config.INTERVAL_NEAR_BATTERY_LOST)
                    ) {
                        requestNearBatteryLost(position.target.latitude, position.target.longitude)
                    }
            }
            }

            override fun onCameraChange(position: CameraPosition?) {

            }

        })
        requireView().findViewById<TextureMapView>(R.id.track_map).map.setOnMapClickListener(object : AMap.OnMapClickListener{
            override fun onMapClick(latLng: LatLng?) {
                // Tapping empty map closes whichever info window the marker listener last
                // recorded.
                markerInfoWindowShowing?.hideInfoWindow()
            }
        })
        // The first view is centred on locationStart, which is still the last known location or
        // the fixed fallback.
        requireView().findViewById<TextureMapView>(R.id.track_map).map.animateCamera(
            CameraUpdateFactory
                .newLatLngZoom(getLocationStart(), defaultZoom)
        )
        // Location results start arriving through getWqLocationCb once it is registered here.
        LocationHelper.addLocationCallback(
            this.javaClass.simpleName,
            getWqLocationCb()
        )
        //重新定位后开始加载数据
        //加载附近车电池电量
        requestNearBatteryLost(getLocationStart().latitude, getLocationStart().longitude)

    }

    /* 请求附近电池信息 */
    private fun requestNearBatteryLost(la: Double, lo: Double) {
        startCenterAnim()
        // The model's pending request is cleared before a new one starts.
        getNearLostBatteryModel().cleatRequest()
        // The timestamp and the start point are set before the call returns, so the cooldown and
        // the distance checks count from this request even if it fails.
        lastGetNearTime = System.currentTimeMillis()
        setLocationStart(la, lo)
        requireView().findViewById<TextView>(R.id.track_btn_refresh).text = "..."
        getNearLostBatteryModel().requestNearLostBattery(object : IWqCb{
            override fun ok() {
                // Success posts code 1 and failure posts code 2 with the reason; wqHandlerMessage
                // handles both on the handler.
                sendMsg(1)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(2, reason)
            }

        }, getLocationStart().latitude.toString(), getLocationStart().longitude.toString())
    }

    /**
     * 可视区域中心覆盖物
     */
    private fun startCenterAnim() {
        if (state == STATE_CENTER_NONE) {
            // Measuring with a zero spec, which is UNSPECIFIED, gives the image's natural height
            // even before layout.
            requireView().findViewById<ImageView>(R.id.fragment_view_center).measure(0, 0)
            val maxTop = requireView().findViewById<ImageView>(R.id.fragment_view_center).measuredHeight
            val maxHeight = requireView().findViewById<ImageView>(R.id.fragment_view_center).measuredHeight / 2

            // The bottom margin animates from 0 up to half the image's height over 300 ms, lifting
            // the centre pin, and is reset to 0 when the animation ends.
            val animator = ValueAnimator.ofInt(0, maxHeight)
            val lp = requireView().findViewById<ImageView>(R.id.fragment_view_center).layoutParams as RelativeLayout.LayoutParams
            animator.duration = 300
            animator.addUpdateListener { animation ->

                var height = animation.animatedValue as Int
                if (height > maxHeight) {
                    height = maxTop - height
                }
                lp.bottomMargin = height
                requireView().findViewById<ImageView>(R.id.fragment_view_center).layoutParams = lp
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    // state stays STATE_CENTER_ING for the whole run, so calls made meanwhile skip
                    // starting another animator.
                    state = STATE_CENTER_ING
                }

                override fun onAnimationEnd(animation: Animator?) {
                    lp.bottomMargin = 0
                    requireView().findViewById<ImageView>(R.id.fragment_view_center).layoutParams = lp
                    state = STATE_CENTER_NONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

            })
            animator.start()
        }
    }

    /*添加范围圆*/
    private fun addCircleSearch() {
        // Only one search circle exists at a time; the old one is removed before the new one is
        // added.
        removeCircleSearch()
        val cop: CircleOptions = CircleOptions()
        cop.center(getLocationStart())
        // A 50000 m radius is drawn around the last request point. The stroke is fully
        // transparent, and the fill has alpha 25 out of 255.
        cop.radius(50000.0)
        cop.strokeColor(Color.argb(0, 1, 1, 1))
        cop.fillColor(Color.argb(25, 1, 1, 1))
        cop.strokeWidth(0f)
        circleBg = requireView().findViewById<TextureMapView>(R.id.track_map).map.addCircle(cop)
    }

    /*清除范围圆*/
    private fun removeCircleSearch() {
        if (circleBg != null) circleBg!!.remove()
    }

    /**
     * 当前位置覆盖物，其中图片需要可以按照坐标系变换
     */
    private fun addMarkerNow() {
        // The position overlays are replaced on every fix, not moved.
        removeMarkerNow()
        circleNow = requireView().findViewById<TextureMapView>(R.id.track_map).map.addCircle(
            CircleOptions().center(getLocationNow())
                .radius(nowAccuracy)
                .zIndex(0.55f)
                .fillColor(ContextCompat.getColor(this@FragmentTrack.requireContext(), R.color.now_circle))
                .strokeColor(ContextCompat.getColor(this@FragmentTrack.requireContext(), R.color.color_transparent)).strokeWidth(0f)
        )
        val mark = WqMarker()
        mark.type = Constant.MARKER_NOW
        val marker = requireView().findViewById<TextureMapView>(R.id.track_map).map.addMarker(
            MarkerOptions().position(getLocationNow())
                .zIndex(0.56f).title(Constant.MARKER_NOW)
                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow))
        )
        mark.marker = marker
        mark.id = marker.id
        if (mSensorHelper != null) mSensorHelper!!.setCurrentMarker(mark.marker)
        markerNow = mark
    }

    /**
     * 移除当前位置覆盖物
     */
    private fun removeMarkerNow() {
        if (circleNow != null) circleNow!!.remove()
        if (markerNow != null && markerNow!!.marker != null) {
            markerNow!!.marker!!.remove()
        }
    }

    /**
     * 添加电子围栏边界
     */
    private fun addPolylineRegion(regions: List<Region>) {
        // Old boundary lines are removed first, so repeated 1097 messages do not stack lines.
        removePolylineRegion()
        for (region in regions) {
            if (!region.enable)
                continue
            val latLngs = ArrayList<LatLng>()
            // A region without a path falls back to a reflectively created empty Path.
            val path = region.path ?: Path::class.java.newInstance()
            for (list in path.coordinates.nN()) {
                // Each coordinate pair is stored as longitude, latitude; indices 1 and 0 are
                // swapped into LatLng's latitude, longitude order.
                for (item in list as List<List<Number>>) {
                    latLngs.add(LatLng(item[1].toDouble(), item[0].toDouble()))
                }
                // When the fragment has no view, drawing is skipped for that ring, but its points
                // were already appended.
                if (view?.findViewById<TextureMapView>(R.id.track_map) == null)
                    continue
                val polylineOptions = PolylineOptions()
                polylineOptions.addAll(latLngs)
                polylineOptions.zIndex(0.1f)
                polylineOptions.width(10f)
                polylineOptions.isDottedLine = true
                polylineOptions.color(ContextCompat.getColor(requireActivity(), android.R.color.holo_red_light))
                val polyline = requireView().findViewById<TextureMapView>(R.id.track_map).map.addPolyline(polylineOptions)
                getPolylineRegions().add(polyline)
            }
        }
    }

    /**
     * 移除电子围栏边界
     */
    private fun removePolylineRegion() {
        for (polyline in getPolylineRegions())
            polyline.remove()
        getPolylineRegions().clear()
    }

    /**
     * 添加禁区
     */
    private fun addFeaturesCantRide(parkList: List<Region>) {
        // Each no-ride ring is drawn twice: a filled polygon at zIndex 0 and a dashed outline at
        // 0.1 above it. Both are tracked so the next call can remove them.
        removeFeaturesCantRide()
        val latLngs = java.util.ArrayList<LatLng>()
        for (region in parkList) {
            if (!region.enable)
                continue
            // The point list is cleared once per region, not once per ring.
            latLngs.clear()
            val path = region.path ?: Path::class.java.newInstance()
            for (list in path.coordinates.nN()) {
                for (item in list as List<List<Number>>) {
                    val coordinate = item.nN(arrayListOf(0.0,0.0))
                    // As with the boundaries, element 1 of the pair is used as latitude and
                    // element 0 as longitude.
                    latLngs.add(LatLng(coordinate[1].toDouble(),coordinate[0].toDouble()))
                }
                if (view?.findViewById<TextureMapView>(R.id.track_map) == null)
                    continue
                getPolygonsCantRide().add(
                    requireView().findViewById<TextureMapView>(R.id.track_map).map.addPolygon(
                        PolygonOptions().addAll(latLngs).apply {
                            zIndex(0f)
                            visible(true)
                            // The shape is filled with a semi-dark colour and has a transparent
                            // stroke; the dashed polyline below supplies the visible outline.
                            fillColor(ContextCompat.getColor(requireActivity(),R.color.color_50black))
                            strokeColor(ContextCompat.getColor(requireActivity(),R.color.transparent))
                        }
                    )
                )

                getPolylinesCantRide().add(
                    requireView().findViewById<TextureMapView>(R.id.track_map).map.addPolyline(
                        PolylineOptions().addAll(latLngs).apply {
                            zIndex(0.1f)
                            // Line width comes from a dimension resource, so it scales with screen
                            // density.
                            width(resources.getDimension(R.dimen.pd_4))
                            visible(true)
                            isDottedLine = true
                            color(ContextCompat.getColor(requireActivity(),R.color.color_black_stroke))
                        }
                    )
                )
            }
        }


    }

    /**
     * 移除禁区
     */
    private fun removeFeaturesCantRide() {
        for (polygon in getPolygonsCantRide())
            polygon.remove()
        getPolygonsCantRide().clear()

        for (polyline in getPolylinesCantRide())
            polyline.remove()
        getPolylinesCantRide().clear()
    }

/*** 附近电池车辆点覆盖物  **/
    /**
     * 添加附近电池车辆覆盖物
     */
    internal fun addMarkersNearBattery(nearBatteryList: List<BatteryLost>) {
        // Previous markers are removed before the given list is drawn, so the map shows exactly
        // this list.
        removeMarkersNearBattery()
        for (batteryLost in nearBatteryList) {
            val mark = WqMarker()
            val m = requireView().findViewById<TextureMapView>(R.id.track_map).map.addMarker(
                MarkerOptions()
                    .position(LatLng(
                        (batteryLost.location ?: BatteryLost.LocationBean::class.java.newInstance()).lngLat.nN(arrayListOf(0.0,0.0))[1].toDouble(),
                        (batteryLost.location ?: BatteryLost.LocationBean::class.java.newInstance()).lngLat.nN(arrayListOf(0.0,0.0))[0].toDouble()
                    ))
                    .zIndex(3.2f)
                    .anchor(0.5f,1f)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_kunnanhuandian))
                    .title(Constant.MARKER_BATTERY)
            )
            mark.type = Constant.MARKER_BATTERY
            // The record's id, QR code, mark and report time are kept on the WqMarker, so
            // marker-based code can read them without searching the list.
            mark.stockId = batteryLost._id.iBStr()
            mark.marker = m
            mark.id = m.id
            val ma = HashMap<String,String>()
            ma["id"] = batteryLost._id.iBStr()
            ma["QRCode"] = batteryLost.QRCode.iBStr()
            ma["mark"] = batteryLost.mark.iBStr()
            ma["time"] = batteryLost.location?.time.iBStr()
            mark.extraMsg = ma

            //set anim
            val animation = ScaleAnimation(0f, 1f, 0f, 1f)
            // Each marker scales from 0 to full size over 206 ms at a constant rate.
            animation.duration = 206
            animation.interpolator = LinearInterpolator()
            mark.marker!!.setAnimation(animation)
            mark.marker!!.startAnimation()
            getMarkersNearBattery().add(mark)
        }
    }

    /**
     * 移除附近车辆
     */
    private fun removeMarkersNearBattery() {
        // Each marker is removed from the map, then the tracking list is emptied; entries without
        // a map marker are only dropped.
        for (marker in getMarkersNearBattery()) {
            if(marker.marker != null)marker.marker!!.remove()
        }
        getMarkersNearBattery().clear()
    }

    /*******************    LocationCallback   ********************/
    /**
     * 验证高德地图定位
     *
     * @return wqLocationCb
     */
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null)
            // Created once and kept, so the same callback instance is registered with
            // LocationHelper until onDestroyView clears the reference.
            wqLocationCb = object : WqLocationCallback() {
                /**
                 * 返回（WqLocationCallback）
                 *
                 * @param location AMapLocation
                 */
                override fun locationSuccess(location: AMapLocation?) {
                    // An error code of 0 marks a successful AMapLocation; a failed fix leaves the
                    // previous position and accuracy in place.
                    if (location != null && location.errorCode == 0) {
                        setLocationNow(location.latitude, location.longitude)
                        nowAccuracy = location.accuracy.toDouble()
                        sendMsgMulti(0)
                    }
                }

                /**
                 * 定位失败（WqLocationCallback）
                 */
                override fun locationFailed() {
                    // Failures only show a toast; the location button label stays as it was.
                    this@FragmentTrack.shortT("定位失败，请检查网络设置")
                }
            }
        return this.wqLocationCb!!
    }


    /*******************   getter and setter *******************/
    override fun addActions(): Array<String> {
        // These two actions are the only events that update reacts to.
        return arrayOf(Constant.REQUEST_BORDER_GET, Constant.REQUEST_BORDER_CANT_RIDE_GET)
    }

    override fun update(action: String, data: EventData) {
        // Events that arrive while the fragment is not visible to the user are dropped, not
        // queued.
        if (userVisibleHint) {
            when (action) {
                Constant.REQUEST_BORDER_GET -> {
                    sendMsg(1097)
                }
                Constant.REQUEST_BORDER_CANT_RIDE_GET -> {
                    sendMsg(1098)
                }
            }
        }
    }

    /**
     * **默认定位**
     */
    private fun getLocationDefault(): LatLng {
        return if (LocationHelper.getLastKnowLocation() == null)
            // The last known location is used when there is one; otherwise this fixed coordinate
            // is used.
            LatLng(39.908692, 116.397477)
        else
            LatLng(LocationHelper.getLastKnowLocation()!!.latitude, LocationHelper.getLastKnowLocation()!!.longitude)
    }

    /**
     * 获取当前位置
     */
    private fun getDefaultPoint(): LatLng {
        // Returns the same result as getLocationDefault; it supplies the fallback for the device
        // position.
        return if (LocationHelper.getLastKnowLocation() == null)
            LatLng(39.908692, 116.397477)
        else
            LatLng(LocationHelper.getLastKnowLocation()!!.latitude, LocationHelper.getLastKnowLocation()!!.longitude)
    }


    private fun getNearLostBatteryModel(): NearLostBatteryModel {
        // Created lazily and cleared in onDestroyView, so a recreated view gets a new model with
        // no pending request.
        if (nearBatteryLostModel == null)
            nearBatteryLostModel = NearLostBatteryModel()
        return nearBatteryLostModel!!
    }

    /**
     * The list is created lazily; addMarkersNearBattery and removeMarkersNearBattery fill it and
     * empty it.
     */
    internal fun getMarkersNearBattery(): MutableList<WqMarker> {
        if (markerNearBattery == null)
            markerNearBattery = ArrayList()
        return markerNearBattery!!
    }


    private fun getPolylineRegions(): MutableList<Polyline> {
        if (polylineRegions == null)
            polylineRegions = ArrayList()
        return polylineRegions!!
    }


    private fun getPolygonsCantRide(): MutableList<Polygon> {
        if (polygonsCantRide == null)
            polygonsCantRide = ArrayList()
        return polygonsCantRide!!
    }

    private fun getPolylinesCantRide(): MutableList<Polyline> {
        if (polylinesCantRide == null)
            polylinesCantRide = ArrayList()
        return polylinesCantRide!!
    }

    private fun getLocationStart(): LatLng {
        // Falls back to the default point until the first request sets a real start.
        if (locationStart == null)
            locationStart = getLocationDefault()
        return locationStart!!
    }

    private fun setLocationStart(la: Double, lo: Double) {
        this.locationStart = LatLng(la, lo)
    }

    /**
     * 屏幕中心点
     *
     * @return locationCenter
     */
    private fun getLocationCenter(): LatLng {
        // Stays at the default point until the first camera move finishes.
        if (locationEnter == null)
            locationEnter = getLocationDefault()
        return locationEnter!!
    }

    /**
     * set中心点
     *
     * @param la double
     * @param lo double
     */
    private fun setLocationCenter(la: Double, lo: Double) {
        this.locationEnter = LatLng(la, lo)
    }

    /**
     * 当前位置
     *
     * @param la double
     * @param lo double
     */
    private fun setLocationNow(la: Double, lo: Double) {
        this.nowLocation = LatLng(la, lo)
    }

    /**
     * 当前位置
     *
     * @return location_now
     */
    private fun getLocationNow(): LatLng {
        // Until the first successful fix, overlays and manual recentring use the last known
        // location or the fallback coordinate.
        if (nowLocation == null)
            nowLocation = getDefaultPoint()
        return nowLocation!!
    }


    /*******************   getter and setter end *******************/


}
