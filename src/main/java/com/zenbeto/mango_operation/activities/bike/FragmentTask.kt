/*
 * Shows the operator's map screen, overlaying task bikes, inspection points, cases, areas awaiting
 * inspection, nearby bikes and parking zones, ride borders and the operator's own patrol track.
 * Model objects do the network requests, and their callbacks report back only through numeric
 * message codes. wqHandlerMessage reads the results the models stored and redraws the matching
 * overlay. Each overlay kind has its own lazily created list, so it can be removed as a group
 * before it is redrawn; the WqMarker, WqPolygon and WqPolyline wrappers carry a type so removal
 * can filter on it. Location fixes, camera moves and event-bus actions feed the same message path,
 * and the track and account checks re-arm themselves every 60000 ms.
 */
package com.zenbeto.mango_operation.activities.bike

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.content.ContextCompat
import android.support.v4.widget.PopupWindowCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.activity.WqActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.AutoRecycleListener
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.bean.WqPolygon
import com.zenbeto.mango_operation.app.bean.WqPolyline
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.CaseListBean
import com.zenbeto.mango_operation.bean.LocusPoint
import com.zenbeto.mango_operation.bean.OpStock
import com.zenbeto.mango_operation.bean.OperatorDaKa
import com.zenbeto.mango_operation.bean.StockAreaListBean
import com.zenbeto.mango_operation.bean.StockTypeBean
import com.zenbeto.mango_operation.bean.TaskAllBikeBean
import com.zenbeto.mango_operation.bean.TaskAllParkBean
import com.zenbeto.mango_operation.imodel.ILocusList
import com.zenbeto.mango_operation.model.CaseListModel
import com.zenbeto.mango_operation.model.DaKaPointListModel
import com.zenbeto.mango_operation.model.LocusListModel
import com.zenbeto.mango_operation.model.RegionModel
import com.zenbeto.mango_operation.model.StopAreaModel
import com.zenbeto.mango_operation.model.TaskListModel
import com.wq.app.utils.FormatUtils
import kotlinx.android.synthetic.main.layout_fragment_task.*
import java.io.File

/**
 * Lazy event fragment. onWqActivityCreated starts the first requests, update() receives the bus
 * actions named in addActions, and every map or view change runs in wqHandlerMessage on the
 * fragment's handler.
 */
class FragmentTask : WqFragmentLazyEvent() {

    private var rootView: View? = null
    private var wqLocationCb: LocationCallback? = null
    /**
     * Starts true so the first task or case result fits the camera to its markers. Branches 2 and
     * 1201 both clear it, so whichever of them arrives first uses it up and later refreshes leave
     * the camera where it is.
     */
    internal var isManuallyRequestTask = true
    private var mCaseListModel: CaseListModel? = null
    internal var markersCase: MutableList<WqMarker>? = null
    /**
     * Last coordinate read from the first case; getCaseLocation keeps it as a fallback when a
     * later first case has no coordinates.
     */
    private var caseLocation: LatLng? = null
    /**
     * True only until the first successful area load (1555), so only that first load moves the
     * camera to the areas.
     */
    private var requestArea = true
    /**
     * Set by the location button and by a loaded current track; the next fix handled in branch 0
     * then recentres the camera and clears it again.
     */
    private var isManuallyGetLocation: Boolean = false
    /**
     * Zoom used for the initial camera and for centring on the first case; nowZoom starts here and
     * then follows onCameraChangeFinish.
     */
    private val defaultZoom = 15.5f
    internal var nowZoom = defaultZoom
    internal var markersDaKa: MutableList<WqMarker>? = null
    /**
     * Marker whose info window is open; it is set outside this class, and a plain map click hides
     * its window.
     */
    internal var markerInfoWindowShowing: Marker? = null
    private var mSensorHelper: SensorEventHelper? = null
    private var mDaKaPointListModel: DaKaPointListModel? = null
    private var markers: MutableList<WqMarker>? = null
    internal var markersArea: MutableList<WqMarker>? = null
    private var polygons: ArrayList<WqPolygon>? = null
    var selectType = ""

    /**
     * Creates the handler behind handler.postDelayed and handler.sendMessage below; the codes
     * those calls carry, such as 1101 and 1106, are the branches of wqHandlerMessage.
     */
    override fun onInitHandler(): Handler {
        return WqHandlerInFragment(this)
    }

    /**
     * dismissDialog runs first for every message whatever its code, so the dialog opened by
     * requestDaKaPoint or requestCasePoint is dismissed by the next message handled, even when
     * that message belongs to another request.
     */
    override fun wqHandlerMessage(msg: Message) {
        (activity as WqActivity).dismissDialog()
        when (msg.what) {
            // 300 comes from requestStockType once TaskListModel.type is loaded.
            300 -> showStockTypePop()
            0 -> {
                // Branch 0 follows a good location fix. It restores the label that the location
                // button set to "...", redraws the position marker and accuracy circle, and moves
                // the camera only when the fix was asked for by hand or by a loaded track.
                task_btn_location.text = "我的\n位置"
                addMarkerNow()
                if (isManuallyGetLocation) {
                    task_map.map.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(getNowLocation(), nowZoom))
                }
                isManuallyGetLocation = false
            }
            2 -> {
                // Branch 2 is a loaded task list, from requestTypeTasks or from the
                // REQUEST_TASK_GET event. The list view and the map markers are both rebuilt from
                // TaskListModel.tasks, and the camera is fitted only while isManuallyRequestTask
                // is still true.
                task_list.refreshNotify(nN(TaskListModel.tasks
                        .stocks))
                task_btn_refresh.text = "刷新\n任务"
                task_tv_task_count.text = "当前" + TaskListModel.listSize + "个任务"
                addMarkersTasks(TaskListModel.tasks,
                        isManuallyRequestTask)
                isManuallyRequestTask = false
            }
            3 -> {
                // Branch 3 restores the refresh label and passes the failure reason from the
                // bundle's "msg" key to longT.
                task_list.Seterror("刷新任务失败")
                task_btn_refresh.text = "刷新\n任务"
                longT(this, "获取任务列表失败，" + iBStr(msg.data.getString("msg")))
            }
            4 -> {
                // Branch 4: inspection points loaded; addMarkerDaKa always moves the camera to
                // them.
                task_btn_refresh_daka.text = "刷新\n考察点"
                addMarkerDaKa(getDaKaPointListModel()
                        .daKaList)
            }
            5 -> {
                task_btn_refresh_daka.text = "刷新\n考察点"
                longT(this, "获取考察点列表失败，" + msg.data["msg"])
            }
            1201 -> {
                // The case button shows the count, for example 3 cases give "刷新\n案件(3)". Whenever
                // the list is not empty the camera is then moved to the first case at defaultZoom,
                // whatever isManuallyRequestTask was; the isNotEmpty check is the precondition
                // getCaseLocation needs.
                task_btn_refresh_case.text = "刷新\n案件(" + getCaseListModel().getCaseList().size + ")"
                addMarkerCase(getCaseListModel().getCaseList(), isManuallyRequestTask)
                isManuallyRequestTask = false
                if (getCaseListModel().getCaseList().isNotEmpty()) {
                    task_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(getCaseLocation(), defaultZoom))
                } else {
                    shortT(this, "暂无案件")
                }
            }
            // 1555 comes from requestArea. Only the first load fits the camera, because
            // requestArea is then cleared, and the toggle label shows the area count so that a
            // second tap removes the markers.
            1555 //成功
            -> {
                shortT(this, "获取考察区域成功")
                hideLoading()
                addMarkerArea(getAreaModel().areaList, requestArea)
                refresh_in_tv.text = "关闭待考察停车区  " + getAreaModel().areaList.size
                requestArea = false
            }
            1556 //失败
            -> {
                // Clearing isShowWaitPark means the next tap on refresh_in_tv requests the areas
                // again instead of removing them.
                isShowWaitPark = false
                shortT(this, "获取考察区域失败，" + msg.data["msg"])
            }
            1202 -> {
                shortT(this, "刷新失败，" + msg.data["msg"])
            }
            // 1097 and 1098 are raised by update() when the border events arrive; the drawing
            // reads RegionModel directly.
            1097 -> addPolylineRegion(RegionModel.regions)
            2000 -> {
                // 2000 and 2002 answer toShowBike and toShowPark, which request results only for
                // the visible map box.
                addMarkerStock(getAreaModel().allBikeList)
            }
            2001 //失败
            -> {
                shortT(this, "获取周围车辆失败，" + msg.data["msg"])
            }
            2002 -> addPolylinePark(getAreaModel().allParkList)
            2003 //失败
            -> {
                shortT(this, "获取周围停车区失败，" + msg.data["msg"])
            }
            1098 -> addFeaturesCantRide(RegionModel.cantRideRegions)
            301 -> longT(this, "获取车型失败，" + msg.data["msg"])
            // The history track is drawn only when the outer list is not empty, so
            // drawHistoryLocus always gets at least one segment.
            1100 -> if (getLocusListModel().historyLocus.isNotEmpty()) {
                drawHistoryLocus(getLocusListModel().historyLocus)
            }
            1101 -> {
                //获取历史巡检轨迹失败
                if (msg.data["code"] == 400 && msg.data["msg"].toString().contains("上班")) {
                    needRefreshWorkingState = true
                    needRefreshLocus = false
                    requestAccount()
                    return
                }
                if (msg.data["msg"]
                                .toString()
                                .contains("没有绑定盒子")
                        || msg.data["msg"]
                                .toString().contains("订单不存在")) {
                    shortT(this, "获取历史巡检轨迹失败，"
                            + msg.data["msg"])
                } else {
                    shortT(this, "获取历史巡检轨迹失败，"
                            + msg.data["msg"])
                    handler.postDelayed({ requestHistoryLocus() }, refreshTimeDelay)
                }
            }
            1102 -> {
                //获取当前巡检轨迹成功
                isManuallyGetLocation = true
                LocationHelper.startLocation(javaClass.simpleName)
                if (getLocusListModel().currentLocus.isNotEmpty()) {
                    drawCurrentLocus(true, false, getLocusListModel().currentLocus)
                    needRefreshLocus = getLocusListModel().isWorking
                }
                // Schedules the next 1106 tick only while needRefreshLocus is true; otherwise
                // polling of the track stops here.
                refreshLocus()
                if (!needRefreshLocus) {
                    //再次请求最后一条数据
                    val point = lastPoint
                    if (point.time.isNotEmpty()) {
                        requestFinalPath(FormatUtils.getLong_1_8(point.time))
                    }
                }
            }
            1103 -> {
                //获取当前巡检轨迹失败
                if (msg.data["code"] == 400 && msg.data["msg"].toString().contains("下班")) {
                    needRefreshWorkingState = true
                    needRefreshLocus = false
                    requestAccount()
                    return
                }
                if (msg.data["code"] == 120
                        || msg.data["msg"]
                                .toString()
                                .contains("没有绑定盒子")
                        || msg.data["msg"]
                                .toString().contains("订单不存在")) {
                    shortT(this, "获取巡检轨迹失败，"
                            + msg.data["msg"])
                } else {
                    shortT(this, "获取巡检轨迹失败，"
                            + msg.data["msg"])
                    handler
                            .postDelayed({ requestCurrentLocus() }, refreshTimeDelay)
                }
            }
            1104 -> {
                //刷新巡检轨迹成功
                if (getLocusListModel().lastLocus.isNotEmpty()) {
                    drawCurrentLocus(false, false, getLocusListModel().lastLocus)
                    needRefreshLocus = getLocusListModel().isWorking
                }
                refreshLocus()
                if (!needRefreshLocus) {
                    //再次请求最后一条数据
                    val point = lastPoint
                    if (point.time.isNotEmpty()) {
                        requestFinalPath(FormatUtils.getLong_1_8(point.time))
                    }
                }
            }
            1105 -> {
                //刷新巡检轨迹失败
                if (msg.data["code"] == 400 && msg.data["msg"].toString().contains("下班")) {
                    needRefreshWorkingState = true
                    needRefreshLocus = false
                    requestAccount()
                    return
                }
                shortT(this, "刷新巡检轨迹失败，"
                        + msg.data["msg"])
                refreshLocus()
            }
            1110 -> {
                //获取最后一条轨迹信息失败
                if (msg.data["code"] == 400 && msg.data["msg"].toString().contains("下班")) {
                    needRefreshWorkingState = true
                    needRefreshLocus = false
                    requestAccount()
                    return
                }
                shortT(this, "获取最后一条轨迹信息失败，"
                        + msg.data["msg"])
                handler.postDelayed({
                    if (!getLocusListModel().isWorking) {
                        val point = lastPoint
                        if (point.time.isNotEmpty()) {
                            requestFinalPath(FormatUtils.getLong_1_8(point.time))
                        }
                    }
                }, refreshTimeDelay)
            }
            1109 -> {
                // 1109 draws the final path with an end marker, then stops track polling and
                // switches to polling the account every 60000 ms through refreshAccount.
                if (getLocusListModel().finalPath.isNotEmpty()) {
                    drawCurrentLocus(false, true, getLocusListModel().finalPath)
                }
                needRefreshWorkingState = true
                needRefreshLocus = false
                refreshAccount()
            }
            1106 -> {
                // 1106 is the periodic track tick. It asks for points from the last point's time
                // up to now for the model's box. If either is empty no request is made, and since
                // only the result branches reschedule 1106, the polling cycle ends.
                val point = lastPoint
                if (point.time.isNotEmpty() && getLocusListModel().box.isNotEmpty()) {
                    requestLastLocus((FormatUtils.getLong_1_8(point.time)),
                            System.currentTimeMillis(), getLocusListModel().box)
                }
            }
            1107 -> {
                // 1107 is a loaded account. Only the two inspection types 司机 and 骑行 go on to the
                // track logic; any other type returns without rescheduling anything.
                if (AccountHelper.getOperationAccount().inspectionType != Constants.AC_OPERATOR_INSPECTION_TYPE.司机
                        && AccountHelper.getOperationAccount().inspectionType != Constants.AC_OPERATOR_INSPECTION_TYPE.骑行) return
                // Exactly one of the two flags is true. Working starts track polling through
                // requestCurrentLocus; off duty polls the account every minute and loads the
                // history track only on the first account result.
                needRefreshWorkingState = !AccountHelper.getIsWorking()
                needRefreshLocus = AccountHelper.getIsWorking()
                if (needRefreshLocus) {
                    requestCurrentLocus()
                } else {
                    if (isAccountFirstInited) {
                        requestHistoryLocus()
                    }
                }
                refreshAccount()
                isAccountFirstInited = false
            }
            1108 -> {
                // A failed account request reschedules only if needRefreshWorkingState was already
                // true, so a failure during track polling does not start account polling.
                shortT(this, "上班状态的刷新失败，"
                        + msg.data["msg"])
                refreshAccount()
            }
        }
    }

    /**
     * Built once and reused, because setUpMap registers this exact instance under the class's
     * simple name; onDestroyView drops it. Only a fix with errorCode 0 updates the location and
     * accuracy and raises code 0.
     */
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        setNowLocation(aMapLocation.latitude,
                                aMapLocation.longitude)
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        sendMsgMulti(0)
                    }
                }

                override fun locationFailed() {
                    shortT(this@FragmentTask, "定位失败，请检查网络设置")
                }
            }
        }
        return wqLocationCb!!
    }

    /**
     * Position state kept between fixes. nowAccuracy becomes the circle radius in addMarkerNow,
     * and refreshTimeDelay (60000 ms, one minute) spaces every retry and poll.
     */
    private var nowLocation: LatLng? = null
    private var circleNow: Circle? = null
    private var markerNow: WqMarker? = null
    private var needRefreshLocus = false
    private var needRefreshWorkingState = false
    private var nowAccuracy: Double = 0.0
    private val refreshTimeDelay = 60000L
    /**
     * Stays true until the first 1107 result, so the history track is requested at most once per
     * fragment instance.
     */
    private var isAccountFirstInited = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // rootView is kept so onDestroyView can detach it from its parent and empty it.
        rootView = inflater.inflate(R.layout.layout_fragment_task, container, false)
        return rootView
    }

    /**
     * task_map.onCreate has to run before setUpMap and the later drawing use task_map.map. The
     * first requests then start: tasks via an event, inspection points and cases directly, and the
     * account, whose 1107 result decides which track to load.
     */
    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        task_map.onCreate(savedInstanceState)
        initLists()
        setUpMap()
        mSensorHelper = SensorEventHelper(activity)
        mSensorHelper?.registerSensorListener()
        addListeners()
        requestDaKaPoint()
        requestCasePoint()
        EventHelper.post(Constant.START_SERVICES_REQUEST)
        requestAccount()
    }

    override fun onResume() {
        super.onResume()
        task_map.onResume()
        if (mSensorHelper != null) {
            mSensorHelper!!.registerSensorListener()
        }
        // Uses the same class-name key as addLocationCallback in setUpMap and removeCurrentKey in
        // onPause, so the key is present only while the fragment is resumed.
        LocationHelper.addCurrentKey(javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        task_map.onPause()
        if (mSensorHelper != null) {
            mSensorHelper!!.unRegisterSensorListener()
            // The sensor helper loses its marker on pause; addMarkerNow hands it the new marker on
            // the next fix.
            mSensorHelper!!.setCurrentMarker(null)
        }
        LocationHelper.removeCurrentKey(javaClass.simpleName)
    }

    /**
     * Drops the overlay and callback references first. The map is destroyed only if the view and
     * its map still exist, and rootView is detached from its parent and emptied. The location
     * callback is removed by the same key, pending locus requests are cleared through the model,
     * and the locus model is released so a new LocusListModel is created next time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        circleNow = null
        markerNow = null
        nowLocation = null
        markersNearStock = null
        polylineRegions = null
        polygonsCantRide = null
        polylinesCantRide = null
        wqLocationCb = null
        markerInfoWindowShowing = null
        if (task_map != null && task_map.map != null) {
            task_map.onDestroy()
        }
        if (rootView != null) {
            val parent = rootView!!.parent as ViewGroup
            parent.removeView(rootView)
            rootView!!.destroyDrawingCache()
            (rootView as ViewGroup).removeAllViews()
            rootView = null
        }
        LocationHelper.removeCurrentCallBack(javaClass.simpleName)
        getLocusListModel().clearRequest()
        getCaseListModel().getCaseList().clear()
        mLocusListModel = null
    }

    /**
     * Corners of the visible map, refreshed on every finished camera move; toShowBike and
     * toShowPark send them as the search box.
     */
    private var locationRightUp: LatLng? = null
    private var locationLeftDown: LatLng? = null

    private fun setLocationRightUp(lat: Double, lng: Double): LatLng {
        locationRightUp = LatLng(lat, lng)
        return locationRightUp!!
    }

    /**
     * Before the first camera change both corners fall back to defaultPoint, which gives a box of
     * zero size at one point.
     */
    private fun getLocationRightUp(): LatLng {
        if (locationRightUp == null) {
            locationRightUp = defaultPoint
        }
        return locationRightUp!!
    }

    private fun setLocationLeftDown(lat: Double, lng: Double): LatLng {
        locationLeftDown = LatLng(lat, lng)
        return locationLeftDown!!
    }

    private fun getLocationLeftDown(): LatLng {
        if (locationLeftDown == null) {
            locationLeftDown = defaultPoint
        }
        return locationLeftDown!!
    }

    /**
     * Uses the last known location from LocationHelper when there is one, otherwise a fixed
     * coordinate. The getter runs on each read, so a later fix changes what it returns.
     */
    private val defaultPoint: LatLng
        get() = if (LocationHelper.getLastKnowLocation() == null) {
            LatLng(39.908692, 116.397477)
        } else {
            LatLng(LocationHelper.getLastKnowLocation()
                    !!.latitude, LocationHelper.getLastKnowLocation()
                    !!.longitude)
        }

    private fun setUpMap() {
        val map = task_map.map
        // The map's own location layer and button are turned off; the position is drawn by
        // addMarkerNow from LocationHelper fixes.
        map.isMyLocationEnabled = false
        map.setMyLocationType(1)
        val uiSettings = map.uiSettings
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isRotateGesturesEnabled = true
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isTiltGesturesEnabled = true
        uiSettings.isCompassEnabled = true
        uiSettings.isScaleControlsEnabled = true
        // The custom style is read from style.data in the Constant.CACHE_PATH folder under
        // external storage, and custom styling is then switched on.
        map.setCustomMapStylePath(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH + File.separator + "style.data")
        map.setMapCustomEnable(true)
        map.setRenderMode(0)
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            // Runs after each pan or zoom ends. It stores the zoom and converts the map view's
            // top-right pixel (width, 0) and bottom-left pixel (0, height) into the box corners.
            // Bikes and parks that are toggled on are fetched again for the new box only at zoom
            // 16 or more; below that the old markers stay.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (cameraPosition != null) {
                    nowZoom = cameraPosition.zoom
                    // 地图控件右上角和左下角的屏幕坐标, in map pixels from the map's own top-left
                    // corner, as the projection takes them
                    val Pixel1 = Point(task_map
                            .measuredWidth, 0)
                    val Pixel2 = Point(0, task_map
                            .measuredHeight)
                    val projection = task_map.map
                            .projection
                    val rightUp = projection
                            .fromScreenLocation(Pixel1)
                    val leftDown = projection
                            .fromScreenLocation(Pixel2)
                    setLocationRightUp(rightUp.latitude, rightUp.longitude)
                    setLocationLeftDown(leftDown.latitude, leftDown.longitude)
                    if (nowZoom >= 16 && isShowBike) {
                        toShowBike()
                    }
                    if (nowZoom >= 16 && isShowPark) {
                        toShowPark()
                    }
                }
            }
        })
        // A tap on empty map closes any open info window.
        map.setOnMapClickListener {
            if (markerInfoWindowShowing != null) {
                markerInfoWindowShowing!!.hideInfoWindow()
            }
        }
        map.setOnMarkerClickListener(FragmentTaskMarkerClickListener)
        map.setInfoWindowAdapter(FragmentTaskInfoWindowAdapter(this))
        // Starts on defaultPoint at zoom 15.5, below the zoom of 16 that the bike and park buttons
        // need.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultPoint, defaultZoom))
        // Registers the location callback under the class's simple name; onDestroyView removes it
        // with removeCurrentCallBack under the same key.
        LocationHelper.addLocationCallback(javaClass.simpleName, getWqLocationCb())
    }

    /**
     * Vibrates for 1000 ms. On API 26 and above a one-shot VibrationEffect with amplitude 100 (of
     * 1–255) is used; older versions use the plain duration call.
     */
    private fun setStock() {
        val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(
                    VibrationEffect.createOneShot(
                            1000, 100))
        } else {
            vibrator.vibrate(1000)
        }

    }

    /**
     * Tasks are not loaded directly here: requestTasks posts an event, and the result comes back
     * as REQUEST_TASK_GET in update().
     */
    private fun initLists() {
        requestTasks()
        task_list
                .setAutoListener(TaskListListener(this))
    }

    /**
     * Toggles task_list between shown and hidden, using isTaskListShow to read the current state.
     */
    fun showTaskList() {
        if (!isTaskListShow()) {
            Visiable(task_list, true)
        } else {
            Visiable(task_list, false)
        }
    }

    /**
     * True while nearby bikes are toggled on; camera moves only refetch them while this is set.
     */
    private var isShowBike = false
    /**
     * The box is sent as two [longitude, latitude] pairs, bottom-left first and top-right second;
     * results land in getAreaModel().allBikeList.
     */
    private fun toShowBike() {
        getAreaModel().requestAllBike(object : IWqCb {
            override fun ok() {
                sendMsg(2000)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2001, reason)
            }
        }, arrayListOf(getLocationLeftDown().longitude, getLocationLeftDown().latitude),
                arrayListOf(getLocationRightUp().longitude, getLocationRightUp().latitude)
        )
    }

    private var isShowPark = false
    private fun toShowPark() {
        getAreaModel().requestAllPark(object : IWqCb {
            override fun ok() {
                sendMsg(2002)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2003, reason)
            }
        }, arrayListOf(getLocationLeftDown().longitude, getLocationLeftDown().latitude),
                arrayListOf(getLocationRightUp().longitude, getLocationRightUp().latitude)
        )
    }

    /**
     * Wires the map buttons. For bikes and parks, turning on needs zoom 16 or more, turning off
     * works at any zoom, and a tap below 16 while off only asks the user to zoom in.
     */
    private fun addListeners() {
        //车型
        refresh_stock_bike.setOnClickListener {
            requestStockType()
        }
        //车辆
        task_btn_refresh_stock.setOnClickListener {
            if (nowZoom >= 16 && !isShowBike) {
                //没显示，要显示
                task_btn_refresh_stock.text = "显示中"
                isShowBike = true
                toShowBike()
            } else if (isShowBike) {
                //已显示要去除
                task_btn_refresh_stock.text = "查看\n车辆"
                removeMarkerStock()
                isShowBike = false
            } else {
                shortT(this, "请放大地图")
            }
        }
        //停车区
        task_btn_refresh_park.setOnClickListener {
            if (nowZoom >= 16 && !isShowPark) {
                //没显示，要显示
                task_btn_refresh_park.text = "显示中"
                isShowPark = true
                toShowPark()
            } else if (isShowPark) {
                //已显示要去除
                task_btn_refresh_park.text = "查看\n停车区"
                removeFeaturePark()
                isShowPark = false
            } else {
                shortT(this, "请放大地图")
            }
        }
        //待考察
        refresh_in_tv.setOnClickListener {
            // The waiting-area toggle sets isShowWaitPark before the request returns; a failed
            // load (1556) clears it again.
            if (!isShowWaitPark) {
                requestArea()
                isShowWaitPark = true
            } else {
                //已显示要去除
                refresh_in_tv.text = "查看待考察停车区"
                isShowWaitPark = false
                removeMarkerArea()
            }
        }
        task_lin_list.setOnClickListener {
            showTaskList()
        }
        task_btn_refresh.setOnClickListener(TaskLoginClickListener(this))
        // The "..." label stays until the next good fix reaches branch 0; a failed fix only calls
        // shortT and leaves the label as it is.
        task_btn_location.setOnClickListener {
            task_btn_location.text = "..."
            isManuallyGetLocation = true
            LocationHelper.startLocation(javaClass.simpleName)
        }
        // Cycles normal → satellite → night → normal. The label names the type the next tap
        // switches to, so in satellite mode it reads "夜间\n地图".
        task_btn_map_type.setOnClickListener {
            when (task_map.map.mapType) {
                AMap.MAP_TYPE_NORMAL -> {
                    task_map.map.mapType = AMap.MAP_TYPE_SATELLITE
                    task_btn_map_type.text = "夜间\n地图"
                }
                AMap.MAP_TYPE_SATELLITE -> {
                    task_map.map.mapType = AMap.MAP_TYPE_NIGHT
                    task_btn_map_type.text = "正常\n地图"
                }
                AMap.MAP_TYPE_NIGHT -> {
                    task_map.map.mapType = AMap.MAP_TYPE_NORMAL
                    task_btn_map_type.text = "卫星\n地图"
                }
            }
        }
        // Both refresh buttons show "..." until their result branch (4/5 or 1201) writes the label
        // again.
        task_btn_refresh_daka.setOnClickListener {
            task_btn_refresh_daka.text = "..."
            requestDaKaPoint()
        }
        task_btn_refresh_case.setOnClickListener {
            task_btn_refresh_case.text = "..."
            requestCasePoint()
        }
    }

    /**
     * The list is stored in TaskListModel.type; 300 opens the popup and 301 reports the failure.
     */
    private fun requestStockType() {
        TaskListModel.requestStockType(object : IWqCb {
            override fun ok() {
                sendMsg(300)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(301, reason)
            }
        })
    }

    /**
     * Builds a vertical list of stock types inside a focusable popup as wide as the change_line
     * view, with an extra "所有车型" entry whose fields are all empty strings. It is shown as a
     * dropdown under refresh_stock_bike, shifted right by half that width.
     */
    private fun showStockTypePop() {
        val tv_pop = activity!!.findViewById<TextView>(R.id.change_line)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        // 创建PopupWindow
        val pop = PopupWindow(context)
        pop.width = tv_pop.width
        pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        pop.contentView = layout
        pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        // The catch-all entry is added to the shared TaskListModel.type list itself on each call,
        // not to a local copy.
        TaskListModel.type.add(StockTypeBean().apply {
            this._id = ""
            this.name = "所有车型"
            this.number = ""
            this.thumbnail = ""
        })
        for (p in TaskListModel.type) {
            val v = LayoutInflater
                    .from(layout.context).inflate(
                            R.layout.layout_task_pop_item2, layout, false)
            val tvMenu = v as TextView
            tvMenu.text = p.name
            // Each row gets its own StockTypeClickListener holding the entry, the layout, this
            // fragment, the anchor button and the popup.
            tvMenu.setOnClickListener(StockTypeClickListener(p, layout, this, refresh_stock_bike, pop))
            layout.addView(tvMenu)
        }

        PopupWindowCompat.showAsDropDown(pop, refresh_stock_bike,
                tv_pop.width / 2, 0, Gravity.BOTTOM)
    }

    /**
     * Null-safe, so it returns false once the view is gone; any running animation on task_list is
     * cleared before the visibility is read.
     */
    fun isTaskListShow(): Boolean {
        task_list?.clearAnimation()
        return task_list != null && task_list.visibility == View.VISIBLE
    }

    fun dismissTaskList() {
        task_list?.clearAnimation()
        task_list?.visibility = View.GONE
    }

    /**
     * Forwards the state bundle to the map view, as the map SDK's lifecycle calls expect.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState!!)
        task_map.onSaveInstanceState(outState)
    }

    fun requestTasks() {
        EventHelper.post(Constant.REQUEST_TASK_MANUALLY)
    }

    /**
     * Task request filtered by a type string; its results use the same codes 2 and 3 as the event
     * path in update().
     */
    fun requestTypeTasks(type: String) {
        showLoading()
        TaskListModel.requestTasks(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(2)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(3, reason)
            }
        }, type)
    }

    /**
     * Shows the activity dialog, which the next message of any code dismisses at the top of
     * wqHandlerMessage.
     */
    private fun requestDaKaPoint() {
        (activity as WqActivity).showWqDialog()
        getDaKaPointListModel().requestDaKaList(object : IWqCb {
            override fun ok() {
                this@FragmentTask.sendMsg(4)
            }

            override fun bad(reason: String?, code: Int) {
                this@FragmentTask.sendMsg(5, reason)
            }
        })
    }

    private fun requestCasePoint() {
        (activity as WqActivity).showWqDialog()
        getCaseListModel().requestICaseList(object : IWqCb {
            override fun ok() {
                this@FragmentTask.sendMsg(1201)
            }

            override fun bad(reason: String?, code: Int) {
                this@FragmentTask.sendMsg(1202, reason)
            }
        })
    }

    //添加周边停车区
    private fun addPolylinePark(bean: List<TaskAllParkBean>) {
        // One point list is reused for every park and cleared at the start of each item; a park's
        // outline and fill are both built from it.
        val list = ArrayList<LatLng>()
        // Old park overlays are removed first, so repeated camera moves replace the parks instead
        // of stacking them.
        removeFeaturePark()
        for (item in bean) {
            list.clear()
            // Missing polygon or geometry objects become empty beans, so a park without geometry
            // yields an empty point list. Each coordinate is [longitude, latitude], and entries
            // with fewer than two numbers are skipped.
            for (list1 in nN(((item.polygon ?: TaskAllParkBean.PathLineBean()).gcj02Geometry
                    ?: TaskAllParkBean.PathLineBean.Gcj02GeometryBean()).coordinates)) {
                for (list2 in list1 as List<List<Number>>) {
                    if (list2 != null && list2.size > 1) {
                        list.add(LatLng(list2[1].toDouble(), list2[0].toDouble()))
                    }
                }
            }
            // Each park gives a textured outline at zIndex 2.2 over a filled polygon at 1.1. Both
            // are tagged with their type so removeFeaturePark can find them.
            val polyLines = getPolyLines()
            val nPolyline = WqPolyline()
            polyLines.add(nPolyline.apply {
                val pl = task_map.map.addPolyline(
                        PolylineOptions().apply {
                            addAll(list)
                            zIndex(2.2f)
                            visible(true)
                            width(resources.getDimension(R.dimen.pd_10))
                            setUseTexture(true)// 设置使用纹理绘制
                            setCustomTexture(BitmapDescriptorFactory
                                    .fromResource(R.drawable.polyline_park_1))// 设置纹理
                        })
                this.polyline = pl
                this.id = pl.id
                this.type = Constant.LINE_NEAR_PARK
            })
            val polygons = getPolygons()
            val nPolygon = WqPolygon()
            polygons.add(nPolygon.apply {
                val pg = task_map.map.addPolygon(PolygonOptions()
                        .apply {
                            addAll(list)
                            zIndex(1.1f)
                            visible(true)
                            fillColor(ContextCompat.getColor(context!!,
                                    R.color.color_50colorPrimary))
                            strokeColor(ContextCompat.getColor(
                                    context!!, R.color.transparent))
                        })
                this.polygon = pg
                this.id = pg.id
                this.type = Constant.POLYON_NEAR_PARK
            })
        }
    }

    /**
     * 清除周边停车区
     */
    private fun removeFeaturePark() {
        removePolyline(arrayOf(Constant.LINE_NEAR_PARK))
        removePolygon(arrayOf(Constant.POLYON_NEAR_PARK))
    }

    /**
     * 添加周围车辆
     *
     * @param stockList
     */
    private fun addMarkerStock(stockList: List<TaskAllBikeBean>) {
        // Each marker is placed at lngLat[1] as latitude and lngLat[0] as longitude; a missing or
        // short lngLat puts the bike at (0, 0).
        removeMarkerStock()
        for (item in stockList) {
            val markers = getMarkers()
            val nMarker = WqMarker()
            val mk = task_map.map.addMarker(MarkerOptions()
                    .apply {
                        var lngLat = (item.location ?: TaskAllBikeBean.Location()).lngLat
                        if (lngLat == null || lngLat.size < 2) {
                            lngLat = arrayListOf(0.0, 0.0)
                        }
                        position(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))
                        zIndex(3.3f)
                        anchor(0.5f, 1f)
                        visible(true)
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.near_stock))
                        title(Constant.MARKER_NEAR_STOCK)
                    })
            nMarker.type = Constant.MARKER_NEAR_STOCK
            nMarker.id = mk.id
            nMarker.marker = mk
            // The scale animation grows the marker from 0 to full size over 206 ms, the same as
            // the other marker kinds.
            nMarker.marker!!.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                setDuration(206L)
                setInterpolator(LinearInterpolator())
            })
            nMarker.marker!!.startAnimation()
            markers.add(nMarker)
        }
    }

    /**
     * Shared list for the typed markers removed through removeMarker, which includes the
     * nearby-bike markers.
     */
    private fun getMarkers(): MutableList<WqMarker> {
        if (markers == null)
            markers = ArrayList<WqMarker>()
        return markers!!
    }

    /**
     * 清除周围车辆
     */
    private fun removeMarkerStock() {
        removeMarker(arrayOf(Constant.MARKER_NEAR_STOCK))
    }

    /**
     * 删除所有符合type名称的地图覆盖物
     *
     * @param type
     */
    private fun removeMarker(type: Array<String>) {
        // For each requested type, collects the matching wrappers, removes their map markers and
        // then drops them from the list; wrappers of other types stay.
        for (type_name in type) {
            val tem = nN(getMarkers().filter {
                it.type.equals(type_name)
            })
            for (item in tem) {
                item.marker?.remove()
            }
            getMarkers().removeAll(tem)
        }
    }

    /**
     * 删除所有符合type名称的地图覆盖物
     *
     * @param type
     */
    private fun removePolygon(type: Array<String>) {
        for (type_name in type) {
            val tem = nN(getPolygons().filter {
                it.type.equals(type_name)
            })
            for (item in tem) {
                item.polygon?.remove()
            }
            getPolygons().removeAll(tem)
        }
    }

    /**
     * 删除所有符合type名称的地图覆盖物
     *
     * @param type
     */
    private fun removePolyline(type: Array<String>) {
        for (type_name in type) {
            val tem = nN(getPolyLines().filter {
                it.type.equals(type_name)
            })
            for (item in tem) {
                item.polyline?.remove()
            }
            getPolyLines().removeAll(tem)
        }
    }

    private fun getPolygons(): MutableList<WqPolygon> {
        if (polygons == null)
            polygons = ArrayList()
        return polygons!!
    }

    private var polyLines: ArrayList<WqPolyline>? = null

    private fun getPolyLines(): MutableList<WqPolyline> {
        if (polyLines == null)
            polyLines = ArrayList()
        return polyLines!!
    }

    /**
     * Rebuilds every task marker from op.stocks. Each WqMarker carries the stock id and an
     * extraMsg map (number, award, sorted task names, locate text, last scan time when present).
     * The icon and zIndex depend on the stock's state and on its highest task order.
     */
    private fun addMarkersTasks(op: OpStock, isAnimate: Boolean) {
        val stockList = nN(op.stocks)
        // Clears the previous task markers, which live in markersNearStock, before any new ones
        // are added.
        removeMarkersNearStocks()
        val markersTmp = ArrayList<WqMarker>()
        for (stock in stockList) {
            val nMarker = WqMarker()
            nMarker.type = Constant.MARKER_STOCK
            nMarker.stockId = iBStr(stock._id)
            val hashMap = HashMap<String, String>()
            hashMap["number"] = iBStr((stock.number ?: NumberBean()).custom)
            hashMap["award"] = stock.bonus
            val str = StringBuilder()
            // The info text lists the tasks highest type order first, as the task list does.
            stock.taskList = stock.taskList?.sortedWith(TaskOrderComparator())
            stock.taskList?.forEach {
                str.append(getStr(Constants.BK_TASK_TYPE_MAP, it.code) + "\n")
            }
            // The task names are joined with newlines and trimmed, so the last entry has no
            // trailing newline.
            hashMap["warnType"] = str.toString().trim()
            hashMap["locate"] = getStr(Constants.BK_LOCATE_MAP, stock.locate)

            // relive_time is set only when latestScannedAt is not empty, so readers of extraMsg
            // must allow the key to be missing.
            if (stock.latestScannedAt.isNotEmpty())
                hashMap["relive_time"] = iBStr(stock.latestScannedAt)
            nMarker.extraMsg = hashMap
            val mk = task_map.map.addMarker(MarkerOptions()
                    .apply {
                        position(LatLng(nN((stock.location ?: Location()).lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                                nN((stock.location ?: Location()).lngLat, arrayListOf(0.0, 0.0))[0].toDouble()))
                        title(Constant.MARKER_STOCK)
                        draggable(false)
                        visible(true)
                        anchor(0.5f, 1f)
                        setFlat(false)
                        // Rented and lost stocks use a locate-based icon with zIndex weight/100 +
                        // 0.6; a weight of 20, for example, gives 0.8.
                        when (stock.locate) {
                            Constants.BK_LOCATE_MAP.在租, Constants.BK_LOCATE_MAP.丢失 -> {
                                //在租,丢失
                                zIndex(Constants.BK_LOCATE_MAP.weight(stock.locate) / 100f + 0.6f)
                                icon(BitmapDescriptorFactory
                                        .fromResource(AppTool.getMarkerByLocate(stock.locate)))
                            }
                            else -> {
                                //正常+休整中
                                if (stock.isMedic) {
                                    //休整中
                                    zIndex(Constants.BK_LOCATE_MAP.weight(stock.locate) / 100f + 0.6f)
                                    icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.yiyong_img))
                                } else {
                                    //按最高优先级的任务显示图标
                                    val i: Int
                                    // Task stocks rank by their highest task order: level/100 +
                                    // 0.7, so order 5 gives 0.75 and sits above order 3 at 0.73. A
                                    // stock with no tasks gets level 10000 (zIndex 100.7) and icon
                                    // code 0.
                                    val level: Int
                                    if (nN(stock.taskList).isEmpty()) {
                                        level = 10000
                                        i = 0
                                    } else {
                                        // The list is sorted again, by descending order, so that
                                        // element 0 is the task whose code picks the icon.
                                        stock.taskList = stock.taskList?.sortedByDescending { Constants.BK_TASK_TYPE_MAP.order(it.code) }
                                        i = stock.taskList!![0].code
                                        level = Constants.BK_TASK_TYPE_MAP.order(stock.taskList!![0].code)// 数值越大,zindex优先级越高
                                    }
                                    zIndex(level / 100f + 0.7f)
                                    // The icon is drawn from an inflated layout. When
                                    // lowPowerTaskPriority is set, the full task icon is used only
                                    // for priority 1 or when op.isLowPowerTaskShowBigIcon is true;
                                    // otherwise a small red circle is shown.
                                    val view2 = activity!!.layoutInflater.inflate(R.layout.layout_marker, null)
                                    if (stock.lowPowerTaskPriority != null) {
                                        val taskPriority = stock.lowPowerTaskPriority
                                        (view2.findViewById<View>(R.id.layout_marker_img_level) as ImageView).setImageResource(
                                                if (taskPriority == 1 || op.isLowPowerTaskShowBigIcon)
                                                    AppTool.getTaskMarker(i)
                                                else R.drawable.bg_circle_red_background_4dp)
                                    } else {
                                        (view2.findViewById<View>(R.id.layout_marker_img_level) as ImageView).setImageResource(AppTool.getTaskMarker(i))
                                    }
                                    icon(BitmapDescriptorFactory.fromView(view2))
                                }
                            }
                        }
                    })
            nMarker.marker = mk
            nMarker.id = mk.id
            mk.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                setDuration(206L)
                setInterpolator(LinearInterpolator())
            })
            mk.startAnimation()
            markersTmp.add(nMarker)
        }

        // New markers are collected in markersTmp and added to the shared list in one call after
        // the loop.
        getMarkersNearStocks().addAll(markersTmp)
        if (isAnimate) {
            // One stock centres the camera on it at the current zoom. For several, points within
            // 0.001° of an already kept point in both latitude and longitude are merged: 30.1000
            // and 30.1005 count as one spot.
            if (stockList.size == 1) {
                task_map.map.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(
                                LatLng(nN((stockList[0].location ?: Location()).lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                                        nN((stockList[0].location ?: Location()).lngLat, arrayListOf(0.0, 0.0))[0].toDouble()), nowZoom))
            } else if (stockList.size > 1) {
                val list_1 = ArrayList<LatLng>()
                for (it in stockList) {
                    val nPoint = LatLng(nN((it.location ?: Location()).lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                            nN((it.location ?: Location()).lngLat, arrayListOf(0.0, 0.0))[0].toDouble())
                    var isIn = false
                    for (list2 in list_1) {
                        if (Math.abs(list2.latitude - nPoint.latitude) < 0.001 && Math.abs(nPoint.longitude - list2.longitude) < 0.001) {
                            isIn = true
                        }
                    }
                    if (!isIn) {
                        list_1.add(nPoint)
                    }
                }
                // If the merging leaves a single spot the camera centres on it; otherwise it fits
                // every spot with 200 px padding on each side. An empty list passes "暂无任务" to
                // shortT.
                if (list_1.size == 1) {
                    task_map.map.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(list_1[0], nowZoom))
                } else if (list_1.size > 1) {
                    val map = task_map.map
                    val boundsBuilder = LatLngBounds.Builder()
                    for (it in list_1) {
                        boundsBuilder.include(it)
                    }
                    map.animateCamera(CameraUpdateFactory
                            .newLatLngBoundsRect(
                                    boundsBuilder.build(), 200, 200, 200, 200))
                } else {
                    shortT(this, "暂无任务")
                }
            } else {
                shortT(this, "暂无任务")
            }
        }
    }

    /**
     * Removes the task markers kept in markersNearStock from the map and empties the list.
     */
    private fun removeMarkersNearStocks() {
        for (marker1 in getMarkersNearStocks()) {
            if (marker1.marker != null)
                marker1.marker!!.remove()
        }
        getMarkersNearStocks().clear()
    }

    fun getMarkersNearStocks(): MutableList<WqMarker> {
        if (markersNearStock == null)
            markersNearStock = ArrayList<WqMarker>()
        return markersNearStock!!
    }

    private var markersNearStock: MutableList<WqMarker>? = null

    private fun removeMarkerCase() {
        for (marker1 in getMarkersCase()) {
            if (marker1.marker != null)
                marker1.marker!!.remove()
        }
        getMarkersCase().clear()
    }

    /**
     * Area markers keep the area id in extraMsg under "id". The wrapper id starts as the area id
     * but is replaced by the map marker's id once the marker exists.
     */
    private fun addMarkerArea(caseList: List<StockAreaListBean>, isAnimate: Boolean) {
        removeMarkerArea()
        val tmpMarkers = ArrayList<WqMarker>()
        for (item in caseList) {
            val nMarker = WqMarker()
            nMarker.type = Constant.MARKER_AREA
            nMarker.id = item._id
            val hashMap = HashMap<String, String>()
            hashMap["id"] = iBStr(item._id)
            nMarker.extraMsg = hashMap
            val mk = task_map.map.addMarker(MarkerOptions()
                    .apply {
                        val geometry = ((item.location ?: StockAreaListBean.AreaLocation()).lngLat
                                ?: StockAreaListBean.AreaLocation.LngLat()).gcj02Geometry
                                ?: StockAreaListBean.AreaLocation.LngLat.GcGeometry()
                        // Without coordinates no position is set, so the marker is added at the
                        // MarkerOptions default position.
                        if (nN(geometry.coordinates).isNotEmpty()) {
                            position(LatLng(nN(geometry.coordinates, arrayListOf(0.0, 0.0))[1].toDouble(),
                                    nN(geometry.coordinates, arrayListOf(0.0, 0.0))[0].toDouble()))
                        }
                        title(Constant.MARKER_AREA)
                        draggable(false)
                        visible(true)
                        anchor(1.0f, 1f)
                        setFlat(false)
                        zIndex(0.6f)
                        icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.in_serach_iv))
                    })
            nMarker.marker = mk
            nMarker.id = mk.id
            mk.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                setDuration(206L)
                setInterpolator(LinearInterpolator())
            })
            mk.startAnimation()
            tmpMarkers.add(nMarker)
        }
        getMarkersArea().addAll(tmpMarkers)
        // Camera logic matches the task markers: one area is centred, several are merged on the
        // 0.001° rule and then centred or fitted with 200 px padding, and none passes "暂无待考察区" to
        // shortT.
        if (isAnimate) {
            if (caseList.size == 1) {
                val geometry = ((caseList[0].location ?: StockAreaListBean.AreaLocation()).lngLat
                        ?: StockAreaListBean.AreaLocation.LngLat()).gcj02Geometry
                        ?: StockAreaListBean.AreaLocation.LngLat.GcGeometry()
                val nLatLng = LatLng(nN(geometry.coordinates, arrayListOf(0.0, 0.0))[1].toDouble(),
                        nN(geometry.coordinates, arrayListOf(0.0, 0.0))[0].toDouble())
                task_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(nLatLng, nowZoom))
            } else if (caseList.size > 1) {
                val list_1 = ArrayList<LatLng>()
                for (item in caseList) {
                    val geometry = ((item.location ?: StockAreaListBean.AreaLocation()).lngLat
                            ?: StockAreaListBean.AreaLocation.LngLat()).gcj02Geometry
                            ?: StockAreaListBean.AreaLocation.LngLat.GcGeometry()
                    val ll = LatLng(nN(geometry.coordinates, arrayListOf(0.0, 0.0))[1].toDouble(),
                            nN(geometry.coordinates, arrayListOf(0.0, 0.0))[0].toDouble())
                    var newLl: Boolean = false
                    for (list2 in list_1) {
                        if (Math.abs(list2.latitude - ll.latitude) < 0.001 && Math.abs(ll.longitude - list2.longitude) < 0.001) {
                            newLl = true
                        }
                    }
                    if (!newLl) {
                        list_1.add(ll)
                    }
                }
                if (list_1.size == 1) {
                    task_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list_1[0], nowZoom))
                } else if (list_1.size > 1) {
                    val map = task_map.map
                    val boundsBuilder = LatLngBounds.Builder()
                    for (item in list_1) {
                        boundsBuilder.include(item)
                    }
                    map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(boundsBuilder.build(), 200, 200, 200, 200))
                } else {
                    shortT(this, "暂无待考察区")
                }
            } else {
                shortT(this, "暂无待考察区")
            }
        }
    }

    private fun removeMarkerArea() {
        for (marker1 in getMarkersArea()) {
            if (marker1.marker != null)
                marker1.marker!!.remove()
        }
        getMarkersArea().clear()
    }

    /**
     * Case markers draw a fixed layout with the text "案" and keep the case id and type in
     * extraMsg. Position comes from stockAccumulationLocation as [longitude, latitude].
     */
    private fun addMarkerCase(caseList: List<CaseListBean>, isAnimate: Boolean) {
        removeMarkerCase()
        val tmpMarkers = ArrayList<WqMarker>()
        for (item in caseList) {
            val nMarker = WqMarker()
            nMarker.type = Constant.MARKER_CASE
            nMarker.id = item._id
            val hashMap = HashMap<String, String>()
            hashMap["id"] = iBStr(item._id)
            hashMap["type"] = item.type.toString()
            nMarker.extraMsg = hashMap
            val mk = task_map.map.addMarker(MarkerOptions().apply {
                val stockAccumulationLocation = (item.location ?: CaseListBean.CaseLocation()).stockAccumulationLocation
                        ?: CaseListBean.CaseLocation.StockAccumulationLocation()
                if (nN(stockAccumulationLocation.lngLat).isNotEmpty()) {
                    position(LatLng(nN(stockAccumulationLocation.lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                            nN(stockAccumulationLocation.lngLat, arrayListOf(0.0, 0.0))[0].toDouble()))
                }
                title(Constant.MARKER_CASE)
                draggable(false)
                visible(true)
                anchor(1.0f, 1f)
                setFlat(false)
                zIndex(0.6f)
                val view2 = layoutInflater.inflate(R.layout.layout_marker_fixed, null)
                val img_cover = view2.findViewById<View>(R.id.layout_marker_fixed_img_cover) as TextView
                img_cover.text = "案"
                icon(BitmapDescriptorFactory.fromView(view2))
            })
            nMarker.marker = mk
            nMarker.id = mk.id
            mk.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                setDuration(206L)
                setInterpolator(LinearInterpolator())
            })
            mk.startAnimation()
            tmpMarkers.add(nMarker)
        }
        getMarkersCase().addAll(tmpMarkers)
        // Runs only while isManuallyRequestTask is true; branch 1201 then also moves the camera to
        // the first case on each load.
        if (isAnimate) {
            if (caseList.size == 1) {
                val stockAccumulationLocation = (caseList[0].location ?: CaseListBean.CaseLocation()).stockAccumulationLocation
                        ?: CaseListBean.CaseLocation.StockAccumulationLocation()
                val nLatLng = LatLng(nN(stockAccumulationLocation.lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                        nN(stockAccumulationLocation.lngLat, arrayListOf(0.0, 0.0))[0].toDouble())
                task_map.map.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(nLatLng, nowZoom))
            } else if (caseList.size > 1) {
                val list_1 = ArrayList<LatLng>()
                for (item in caseList) {
                    val stockAccumulationLocation = (item.location ?: CaseListBean.CaseLocation()).stockAccumulationLocation
                            ?: CaseListBean.CaseLocation.StockAccumulationLocation()
                    val ll = LatLng(nN(stockAccumulationLocation.lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                            nN(stockAccumulationLocation.lngLat, arrayListOf(0.0, 0.0))[0].toDouble())
                    var newLl: Boolean = false
                    for (list2 in list_1) {
                        if (Math.abs(list2.latitude - ll.latitude) < 0.001 && Math.abs(ll.longitude - list2.longitude) < 0.001) {
                            newLl = true
                        }
                    }
                    if (!newLl) {
                        list_1.add(ll)
                    }
                }
                if (list_1.size == 1) {
                    task_map.map
                            .animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(list_1[0], nowZoom))
                } else if (list_1.size > 1) {
                    val map = task_map.map
                    val boundsBuilder = LatLngBounds.Builder()
                    for (item in list_1) {
                        boundsBuilder.include(item)
                    }
                    map.animateCamera(
                            CameraUpdateFactory.newLatLngBoundsRect(
                                    boundsBuilder.build(), 200, 200, 200, 200))
                } else {
                    shortT(this, "暂无案件")
                }
            } else {
                shortT(this, "暂无案件")
            }
        }
    }

    /**
     * Inspection-point markers show an unchecked icon when needPunch is true and a checked icon
     * otherwise. Unlike the other kinds, the camera always moves here, with no flag to turn it
     * off.
     */
    private fun addMarkerDaKa(daKaList: List<OperatorDaKa>) {
        removeMarkerDaKa()
        val tmpMarkers = ArrayList<WqMarker>()
        for (item in daKaList) {
            val nMarker = WqMarker()
            nMarker.type = Constant.MARKER_DAKA
            nMarker.stockId = item._id
            val hashMap = HashMap<String, String>()
            hashMap["lat"] = nN((item.location ?: OperatorDaKa.LocationBean()).lngLat)[0].toDouble().toString()
            hashMap["name"] = iBStr(item.name)
            hashMap["lng"] = nN((item.location ?: OperatorDaKa.LocationBean()).lngLat)[1].toDouble().toString()
            // needPunch is kept as the string "true" or "false", because extraMsg holds only
            // strings.
            hashMap["needPunch"] = if (item.needPunch) "true" else "false"
            hashMap["id"] = iBStr(item._id)
            nMarker.extraMsg = hashMap
            val mk = task_map.map.addMarker(MarkerOptions()
                    .apply {
                        //位置
                        position(LatLng(nN((item.location ?: OperatorDaKa.LocationBean()).lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                                nN((item.location ?: OperatorDaKa.LocationBean()).lngLat, arrayListOf(0.0, 0.0))[0].toDouble()))
                        title(Constant.MARKER_DAKA)
                        draggable(false)
                        visible(true)
                        anchor(1.0f, 1f)
                        setFlat(false)
                        zIndex(0.6f)
                        icon(BitmapDescriptorFactory.fromResource(if (item.needPunch) R.drawable.uncheck else R.drawable.check))
                    })
            nMarker.marker = mk
            nMarker.id = mk.id
            mk.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                setDuration(206L)
                setInterpolator(LinearInterpolator())
            })
            mk.startAnimation()
            tmpMarkers.add(nMarker)
        }
        getMarkersDaKa().addAll(tmpMarkers)
        // Same camera rule as the other marker kinds: centre on one point, merge points within
        // 0.001°, then centre or fit with 200 px padding; an empty list passes "暂无考察点" to shortT.
        if (daKaList.size == 1) {
            task_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(nN((daKaList[0].location ?: OperatorDaKa.LocationBean()).lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                    nN((daKaList[0].location ?: OperatorDaKa.LocationBean()).lngLat, arrayListOf(0.0, 0.0))[0].toDouble()), nowZoom))
        } else if (daKaList.size > 1) {
            //判断是否太过相近，调整到合适界面
            val list_1 = ArrayList<LatLng>()
            for (item in daKaList) {
                val ll = LatLng(nN((item.location ?: OperatorDaKa.LocationBean()).lngLat, arrayListOf(0.0, 0.0))[1].toDouble(),
                        nN((item.location ?: OperatorDaKa.LocationBean()).lngLat, arrayListOf(0.0, 0.0))[0].toDouble())
                var newLl: Boolean = false
                for (list2 in list_1) {
                    if (Math.abs(list2.latitude - ll.latitude) < 0.001 && Math.abs(ll.longitude - list2.longitude) < 0.001) {
                        newLl = true
                    }
                }
                if (!newLl) {
                    list_1.add(ll)
                }
            }
            if (list_1.size == 1) {
                task_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list_1[0], nowZoom))
            } else if (list_1.size > 1) {
                val map = task_map.map
                val boundsBuilder = LatLngBounds.Builder()
                for (item in list_1) {
                    boundsBuilder.include(item)
                }
                map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(boundsBuilder.build(), 200, 200, 200, 200))
            } else {
                shortT(this, "暂无考察点")
            }
        } else {
            shortT(this, "暂无考察点")
        }
    }

    private fun removeMarkerDaKa() {
        for (marker1 in getMarkersDaKa()) {
            if (marker1.marker != null)
                marker1.marker!!.remove()
        }
        getMarkersDaKa().clear()
    }

    /**
     * Draws enabled regions only, as red dotted lines of width 10 at zIndex 0.1; disabled regions
     * add nothing.
     */
    private fun addPolylineRegion(regions: List<Region>) {
        removePolylineRegion()
        for (region in regions) {
            if (region.enable) {
                val points = ArrayList<LatLng>()
                // Each ring of the region path is a list of [longitude, latitude] pairs, and one
                // polyline is added per ring.
                for (lt in nN((region.path ?: Path()).coordinates)) {

                    for (li in lt as List<List<Number>>)
                        points.add(LatLng(li[1].toDouble(), li[0].toDouble()))
                    getPolylineRegions()
                            .add(task_map.map.addPolyline(
                                    PolylineOptions().apply {
                                        addAll(points)
                                        zIndex(0.1f)
                                        width(10f)
                                        setDottedLine(true)
                                        color(ContextCompat.getColor(activity!!, android.R.color.holo_red_light))
                                    }))
                }
            }
        }
    }

    /**
     * Removes every border line from the map and empties the list, so the next addPolylineRegion
     * starts clean.
     */
    private fun removePolylineRegion() {
        for (line in getPolylineRegions()) {
            line.remove()
        }
        getPolylineRegions().clear()
    }

    private var polylineRegions: MutableList<Polyline>? = null

    /**
     * No-ride regions become a half-black fill plus a dotted black outline per ring. Visibility is
     * fixed when drawn: nowZoom must be above 13, so regions drawn at the starting 15.5 show and
     * regions drawn at 13 stay hidden.
     */
    private fun addFeaturesCantRide(parkList: List<Region>) {
        removeFeaturesCantRide()
        val points = ArrayList<LatLng>()
        for (region in parkList) {
            if (region.enable) {
                points.clear()
                for (carId in nN((region.path ?: Path()).coordinates)) {
                    for (point in carId) {
                        // Each coordinate pair goes through nN with a (0.0, 0.0) default before
                        // [1] is read as latitude and [0] as longitude.
                        points.add(LatLng(nN(point, arrayListOf(0.0, 0.0))[1].toDouble(), nN(point, arrayListOf(0.0, 0.0))[0].toDouble()))
                    }
                    getPolygonsCantRide().add(task_map.map.addPolygon(PolygonOptions().apply {
                        addAll(points)
                        zIndex(0f)
                        visible(nowZoom > 13)
                        fillColor(ContextCompat.getColor(activity!!, R.color.color_50black))
                        strokeColor(ContextCompat.getColor(activity!!, R.color.transparent))
                    }))
                    getPolylinesCantRide().add(task_map.map
                            .addPolyline(PolylineOptions().apply {
                                addAll(points)
                                zIndex(0.1f)
                                width(resources.getDimension(R.dimen.pd_4))
                                visible(nowZoom > 13)
                                setDottedLine(true)
                                color(ContextCompat.getColor(activity!!, R.color.color_black_stroke))
                            }))
                }
            }
        }
    }

    /**
     * Removes both the fills and the outlines, since addFeaturesCantRide adds one of each per
     * ring.
     */
    private fun removeFeaturesCantRide() {

        for (line in getPolygonsCantRide()) {
            line.remove()
        }
        getPolygonsCantRide().clear()
        for (line in getPolylinesCantRide()) {
            line.remove()
        }
        getPolylinesCantRide().clear()
    }

    /**
     * Lazily created lists; onDestroyView sets the underlying fields to null, so after a new view
     * they start empty.
     */
    private fun getPolygonsCantRide(): MutableList<Polygon> {
        if (polygonsCantRide == null) {
            polygonsCantRide = ArrayList()
        }
        return polygonsCantRide!!
    }

    private fun getPolylinesCantRide(): MutableList<Polyline> {
        if (polylinesCantRide == null) {
            polylinesCantRide = ArrayList()
        }
        return polylinesCantRide!!
    }

    private fun getPolylineRegions(): MutableList<Polyline> {
        if (polylineRegions == null) {
            polylineRegions = ArrayList()
        }
        return polylineRegions!!
    }

    fun getMarkersDaKa(): MutableList<WqMarker> {
        if (markersDaKa == null)
            markersDaKa = ArrayList<WqMarker>()
        return markersDaKa!!
    }

    fun getMarkersCase(): MutableList<WqMarker> {
        if (markersCase == null)
            markersCase = ArrayList<WqMarker>()
        return markersCase!!
    }

    fun getMarkersArea(): MutableList<WqMarker> {
        if (markersArea == null)
            markersArea = ArrayList<WqMarker>()
        return markersArea!!
    }

    private var polygonsCantRide: MutableList<Polygon>? = null
    private var polylinesCantRide: MutableList<Polyline>? = null

    /**
     * Redraws the own-position overlay: a circle whose radius is the fix accuracy at zIndex 0.55,
     * and an arrow marker just above it at 0.56, anchored at its centre.
     */
    private fun addMarkerNow() {
        removeMarkerNow()
        circleNow = task_map.map.addCircle(CircleOptions()
                .center(getNowLocation())
                .radius(nowAccuracy)
                .zIndex(0.55f)
                .fillColor(ContextCompat.getColor(context!!, R.color.now_circle))
                .strokeColor(ContextCompat.getColor(context!!, R.color.color_transparent))
                .strokeWidth(0f))
        val nMarker = WqMarker().apply {
            this.type = Constant.MARKER_NOW
            val mk = task_map.map.addMarker(MarkerOptions()
                    .position(getNowLocation())
                    .zIndex(0.56f)
                    .title(Constant.MARKER_NOW)
                    .anchor(0.5f, 0.5f)// 锚点在中央
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))// 中心点就是我的位置
            this.marker = mk
            this.id = mk.id
        }
        // The sensor helper gets the new marker on each redraw; onPause sets it back to null.
        if (mSensorHelper != null) {
            mSensorHelper!!.setCurrentMarker(nMarker.marker)
        }
        markerNow = nMarker
    }

    /**
     * Removes the circle and marker from the map but keeps the references; addMarkerNow replaces
     * them right after.
     */
    private fun removeMarkerNow() {
        if (circleNow != null) {
            circleNow!!.remove()
        }
        if (markerNow != null && markerNow!!.marker != null) {
            markerNow!!.marker!!.remove()
        }
    }

    /**
     * Callers must make sure caseList is non-empty; index 0 is read directly. If that case has no
     * coordinates, the previously stored caseLocation is returned, or the current location when
     * none is stored.
     */
    private fun getCaseLocation(): LatLng {
        val stockAccumulationLocation = (getCaseListModel().getCaseList()[0].location ?: CaseListBean.CaseLocation()).stockAccumulationLocation
                ?: CaseListBean.CaseLocation.StockAccumulationLocation()
        if (nN(stockAccumulationLocation.lngLat).isNotEmpty()) {
            caseLocation = LatLng(nN(stockAccumulationLocation.lngLat)[1].toDouble(),
                    nN(stockAccumulationLocation.lngLat)[0].toDouble())
        }
        // Falls back to the current location if no case has ever had coordinates.
        return caseLocation ?: getNowLocation()
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    /**
     * Before the first fix this is defaultPoint, and it then stays fixed until setNowLocation runs
     * on a good fix.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null)
            nowLocation = defaultPoint
        return nowLocation!!
    }

    /**
     * The models are created lazily and kept for the fragment's life; only the locus model is
     * released in onDestroyView.
     */
    private fun getDaKaPointListModel(): DaKaPointListModel {
        if (mDaKaPointListModel == null) {
            mDaKaPointListModel = DaKaPointListModel()
        }
        return mDaKaPointListModel!!
    }

    private fun getCaseListModel(): CaseListModel {
        if (mCaseListModel == null) {
            mCaseListModel = CaseListModel()
        }
        return mCaseListModel!!
    }

    private var mAreaModel: StopAreaModel? = null

    private fun getAreaModel(): StopAreaModel {
        if (mAreaModel == null) {
            mAreaModel = StopAreaModel()
        }
        return mAreaModel!!
    }

    private var mLocusListModel: ILocusList? = null

    private fun getLocusListModel(): ILocusList {
        if (mLocusListModel == null) {
            mLocusListModel = LocusListModel()
        }
        return mLocusListModel!!
    }

    /**
     * Prefers the last point of the latest incremental refresh when its time is not empty,
     * otherwise the last point of the current track. Its time is the start of the next 1106 or
     * final-path request.
     */
    private val lastPoint: LocusPoint
        get() {
            val lastLocusLastPoint = getLocusListModel()
                    .lastLocusLastPoint
            return if (lastLocusLastPoint.time.isEmpty())
                getLocusListModel().currentLocusLastPoint
            else
                lastLocusLastPoint
        }
    /**
     * True while the waiting-area toggle is on or its request is pending; 1556 and the second tap
     * clear it.
     */
    private var isShowWaitPark = false
    /**
     * Track lines and start and end markers are kept apart from the other overlays, so
     * clearLocusMap can remove only the track.
     */
    private var locusLineList: MutableList<Polyline>? = null

    private fun getLocusLineList(): MutableList<Polyline> {
        if (locusLineList == null)
            locusLineList = ArrayList<Polyline>()
        return locusLineList!!
    }

    private var locusMarkerList: MutableList<Marker>? = null

    private fun getLocusMarkerList(): MutableList<Marker> {
        if (locusMarkerList == null)
            locusMarkerList = ArrayList<Marker>()
        return locusMarkerList!!
    }

    /**
     * Posts another account request after 60000 ms only while the operator is off duty
     * (needRefreshWorkingState).
     */
    private fun refreshAccount() {
        //间隔1分刷新
        if (needRefreshWorkingState) {
            handler.postDelayed({ requestAccount() }, refreshTimeDelay)
        }
    }

    /**
     * Schedules the 1106 tick after 60000 ms only while the track is being polled; that branch
     * makes the next incremental request.
     */
    private fun refreshLocus() {
        //间隔1分刷新
        if (needRefreshLocus) {
            handler.sendEmptyMessageDelayed(1106, refreshTimeDelay)
        }
    }

    /**
     * The account result decides between track polling and account polling in branches 1107 and
     * 1108.
     */
    private fun requestAccount() {
        AccountHelper.requestOperationAccount(object : IWqCbForbidden(context) {
            override fun ok() {
                sendMsg(1107)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1108, reason)
            }
        })
    }

    /**
     * Shows the loading view; only the success branch 1555 calls hideLoading.
     */
    private fun requestArea() {
        showLoading()
        getAreaModel().requestArea(object : IWqCb {
            override fun ok() {
                sendMsg(1555)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1556, reason)
            }
        })
    }

    private fun drawHistoryLocus(list: List<List<LatLng>>) {
        clearLocusMap()
        val start = list[0][0]
        val end = list[list.size - 1]
        val end2 = end[end.size - 1]
        val startMarker = MarkerOptions().position(start)
                .draggable(false).setFlat(true).icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.operation_locus_start)))
        val endMarker = MarkerOptions().position(end2)
                .draggable(false).setFlat(true).icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.operation_locus_end)))
        getLocusMarkerList().addAll(task_map.map.addMarkers(
                arrayListOf(startMarker, endMarker), true))
        for (item in list) {
            getLocusLineList()
                    .add(task_map.map
                            .addPolyline(PolylineOptions()
                                    .addAll(item).width(5f).color(Color.RED)))
        }
    }

    /**
     * drawStart clears the old track and marks the first point; drawEnd marks the last point of
     * the last segment. The segments are always appended, so incremental refreshes build on the
     * lines already drawn.
     */
    private fun drawCurrentLocus(drawStart: Boolean,
                                 drawEnd: Boolean,
                                 list: List<List<LatLng>>) {
        if (drawStart) {
            clearLocusMap()
            val start = list[0][0]
            val startMarker = MarkerOptions().position(start)
                    .draggable(false).setFlat(true).icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.operation_locus_start)))
            val marker = task_map.map.addMarker(startMarker)
            getLocusMarkerList().add(marker)
        }
        if (drawEnd) {
            val end = list[list.size - 1]
            val end2 = end[end.size - 1]
            val endMarker = MarkerOptions().position(end2)
                    .draggable(false).setFlat(true).icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.operation_locus_end)))
            val marker = task_map.map.addMarker(endMarker)
            getLocusMarkerList().add(marker)
        }

        for (item in list) {
            getLocusLineList()
                    .add(task_map.map
                            .addPolyline(PolylineOptions()
                                    .addAll(item).width(5f).color(Color.RED)))
        }
    }

    /**
     * 获取历史巡检轨迹
     */

    private fun requestHistoryLocus() {

        // Failures send code and message in a bundle rather than through sendMsg, because branch
        // 1101 checks the numeric code for 400.
        getLocusListModel().requestHistoryLocus(object : IWqCb {
            override fun ok() {
                sendMsg(1100)
            }

            override fun bad(reason: String?, code: Int) {
                val msg = Message.obtain()
                msg.what = 1101
                val bundle = Bundle()
                bundle.putString("msg", reason)
                bundle.putInt("code", code)
                msg.data = bundle
                handler.sendMessage(msg)
            }
        })
    }

    /**
     * 获取当前巡检轨迹
     */

    private fun requestCurrentLocus() {

        // Same bundle form as the history request; branch 1103 reads "code" for 400 and 120.
        getLocusListModel().requestCurrentLocus(object : IWqCb {
            override fun ok() {
                sendMsg(1102)
            }

            override fun bad(reason: String?, code: Int) {
                val msg = Message.obtain()
                msg.what = 1103
                val bundle = Bundle()
                bundle.putString("msg", reason)
                bundle.putInt("code", code)
                msg.data = bundle
                handler.sendMessage(msg)
            }
        })
    }

    /**
     * Requests the points between startTime and endTime for the given box; the result (1104) or
     * failure (1105) keeps the polling going.
     */
    private fun requestLastLocus(startTime: Long, endTime: Long, box: String) {

        getLocusListModel().requestLastLocus(object : IWqCb {
            override fun ok() {
                sendMsg(1104)
            }

            override fun bad(reason: String?, code: Int) {
                val msg = Message.obtain()
                msg.what = 1105
                val bundle = Bundle()
                bundle.putString("msg", reason)
                bundle.putInt("code", code)
                msg.data = bundle
                handler.sendMessage(msg)
            }
        }, startTime, endTime, box)
    }

    /**
     * 获取最后一条轨迹信息
     */

    private fun requestFinalPath(startTime: Long) {
        // Asks for the remaining path from startTime once the operator is off duty; 1109 draws it
        // and 1110 retries after a delay.
        getLocusListModel().requestFinalPath(object : IWqCb {
            override fun ok() {
                sendMsg(1109)
            }

            override fun bad(reason: String?, code: Int) {
                val msg = Message.obtain()
                msg.what = 1110
                val bundle = Bundle()
                bundle.putString("msg", reason)
                bundle.putInt("code", code)
                msg.data = bundle
                handler.sendMessage(msg)
            }
        }, startTime)
    }

    /**
     * Removes the track markers and lines from the map, then empties both lists.
     */
    private fun clearLocusMap() {
        for (item in getLocusMarkerList()) {
            item.remove()
        }
        for (item in getLocusLineList()) {
            item.remove()
        }
        getLocusMarkerList().clear()
        getLocusLineList().clear()
    }

    /**
     * The bus actions this fragment receives in update(): borders, no-ride borders, tasks and
     * cases.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.REQUEST_BORDER_GET,
                Constant.REQUEST_BORDER_CANT_RIDE_GET,
                Constant.REQUEST_TASK_GET,
                Constant.REQUSET_CASE_GET)
    }

    override fun update(action: String, data: EventData) {
        // Actions are handled only while the fragment is visible to the user; actions that arrive
        // while it is hidden are dropped. Task and case actions carry "isGet" and, on failure,
        // "reason", which map to the same codes as the direct requests.
        if (userVisibleHint) {
            if (action.equals(Constant.REQUEST_BORDER_GET)) {//启骑线
                sendMsg(1097)
            } else if (action.equals(Constant.REQUEST_BORDER_CANT_RIDE_GET)) {//禁骑线
                sendMsg(1098)
            } else if (action.equals(Constant.REQUEST_TASK_GET)) {//任务
                if (data.getBoolean("isGet")) {
                    sendMsg(2)
                } else {
                    sendMsg(3, data.getString("reason"))
                }
            } else if (action.equals(Constant.REQUSET_CASE_GET)) {//案件
                if (data.getBoolean("isGet")) {
                    sendMsg(1201)
                } else {
                    sendMsg(1202, data.getString("reason"))
                }
            }
        }
    }
}
