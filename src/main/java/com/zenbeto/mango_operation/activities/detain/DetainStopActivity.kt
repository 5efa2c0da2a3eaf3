/*
 * Runs a parking-area management screen on an AMap map view. It draws region borders and no-ride
 * areas, tracks and marks the device position, loads parking areas for the visible map once the
 * user zooms in far enough, and toggles markers for out-of-area orders and bikes. Network work
 * goes through lazily created model objects. Their IWqCb callbacks only post numbered messages,
 * and wqHandlerMessage then reads the model's stored results and updates the map and views. Drawn
 * overlays are kept in lists so each group can be removed before it is redrawn. Camera changes
 * supply the zoom and visible corners that the parking request uses.
 */
package com.zenbeto.mango_operation.activities.detain

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.Projection
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.event.bean.EventData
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
import com.zenbeto.mango_operation.bean.MyRegionBean
import com.zenbeto.mango_operation.bean.TaskAllParkBean
import com.zenbeto.mango_operation.body.BodyPostRegion
import com.zenbeto.mango_operation.model.DetainDetailModel
import com.zenbeto.mango_operation.model.DetainListModel
import com.zenbeto.mango_operation.model.RegionModel
import com.zenbeto.mango_operation.model.StopAreaModel
import com.zenbeto.mango_operation.widget.MarkSizeView

import java.io.File
import java.util.HashMap

/**
 * 停车区管理
 */

class DetainStopActivity : WqUmengEventActivity() {

    private var detainId =""
    //定位回调
    private var wqLocationCb:LocationCallback?=null
    /**
     * The initial camera uses this zoom. Because 15.5 is below the threshold of 16 checked in
     * onCameraChangeFinish, parking areas are not requested until the user zooms in.
     */
    private val defaultZoom = 15.5f
    /**
     * Overwritten on every finished camera move. The location button animates to this zoom, and
     * addFeaturesCantRide compares it against 13 when it decides whether to show the no-ride
     * overlays.
     */
    var nowZoom = defaultZoom
    private var nowLocation: LatLng? = null
    /**
     * Corners of the visible map, written in onCameraChangeFinish. They stay null until the first
     * camera move finishes, and their getters fall back to the default point.
     */
    private var locationRightUp: LatLng? = null
    private var locationLeftDown: LatLng? = null
    /**
     * Accuracy of the last successful fix, used as the radius of the circle drawn by addMarkerNow.
     * It is 0.0 until a fix arrives.
     */
    private var nowAccuracy = 0.0

    private var mSensorHelper: SensorEventHelper? = null

    private var mDetainListModel: DetainListModel? = null

    private var mDetainDetailModel: DetainDetailModel?=null

    private var mAreaModel: StopAreaModel?=null
    /**
     * Holds the single area drawn by paintElec. Each call removes the previous one, so at most one
     * is on the map at a time.
     */
    private var polygon:Polygon?=null
    private var circleNow:Circle?=null//绘制精度圈
    private var markerNow: WqMarker?=null//当前定位Marker

    /**
     * Only read in this class: a tap on the map hides the info window of whatever marker is stored
     * here. If it is null, nothing happens.
     */
    internal var markerInfoWindowShowing:Marker?=null

    /**
     * Overlays tagged with a type string, so removePolygon and removePolyline can take down one
     * group without touching the others.
     */
    private var polygons:ArrayList<WqPolygon>?=null//当前绘制的所有polygon
    private var polyLines:ArrayList<WqPolyline>?=null//当前绘制的线

    /**
     * Every WqMarker group shares this list, told apart by type: the nearby-stock constant,
     * "order" and "bike". removeMarker filters on that type. The current-location marker is kept
     * separately in markerNow.
     */
    private var markers: MutableList<WqMarker>?=null//当前图上的marker

    /**
     * Plain overlay lists with no type tag. Each is emptied by its own remove function before a
     * redraw, and set to null in onDestroy.
     */
    private var polylineRegions:MutableList<Polyline>?=null
    private var polygonsCantRide: MutableList<Polygon>?=null
    private var polylinesCantRide:MutableList<Polyline>?=null

    /**
     * Gates the out-of-area order and bike buttons. While it is empty, pressing either button only
     * shows a toast.
     */
    internal var mRegionId: String =""
    internal var regionText: String=""
    /**
     * Corner coordinates of the area to submit. requestPostRegion sends them as a closed ring. Any
     * list still empty at that point is sent empty.
     */
    var topLefList = ArrayList<Double>()
    var topRightList = ArrayList<Double>()
    var bottomLeftList = ArrayList<Double>()
    var bottomRightList = ArrayList<Double>()
    /**
     * Toggle states of the two out-of-area buttons. They are set to true when the request is sent,
     * before its result is known.
     */
    private var isShowWaitPark:Boolean = false
    private var isShowWaitBike:Boolean = false
    private var isManuallyGetLocation = false//是否由于点击按钮去获取的定位，默认为否。

    //地图投影
    internal var projection: Projection? = null

    override fun mContentView() = R.layout.activity_detain_stop

    override fun mToolBarLayout() = TitleBackBtnCenterTvView(this)

    override fun onInitHandler()= WqHandler(this)

    /**
     * Shows a two-button dialog. Only the right-hand button does anything: it opens WebActivity
     * through a route string with a title and the tutorial URL taken from Config.
     */
    private fun showToastDialog(){
        WqDialog(this)
            .setTitle("提示")
            .setMessage("请查看详细教程")
            .setLeftButton("取消")
            .setRightButton("确定"){
                StartActivity("WebActivity?title=使用说明&url=${Config.停车区管理教程}")
            }
            .show()


    }

    /**
     * Runs on the handler for every numbered message posted by the callbacks. Each success code
     * reads its data from the model, which the request has already filled. Each failure code shows
     * the "msg" entry of the message data. Unknown codes are ignored.
     */
    override fun wqHandlerMessage(msg: Message) {
        if (msg.what == 0) {
            findViewById<TextView>(R.id.detain_btn_location).text = "我的\n位置"
           // The previous position circle and marker are removed and redrawn at the new fix.
           addMarkerNow()//添加标记当前位置Marker
            if (isManuallyGetLocation){//若真的是用户手动定位的，就移动地图
                // Only a fix requested from the location button moves the camera. Fixes from the
                // location request started in setUpMap just redraw the marker.
                findViewById<MapView>(R.id.detain_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(getNowLocation(), nowZoom))
            }
            // The flag is reset after every fix, so later automatic fixes leave the camera alone
            // until the button is pressed again.
            isManuallyGetLocation = false
        }else if (msg.what == 1097){
            // Codes 1097 and 1098 come from update() when border events arrive. They redraw from
            // the shared RegionModel lists, replacing whatever was drawn before.
            addPolylineRegion(RegionModel.regions)
        }else if (msg.what == 1098){
            addFeaturesCantRide(RegionModel.cantRideRegions)
       }else   if (msg.what == 2002){
            // Markers and outlines are both rebuilt from the same allParkList. Each helper first
            // removes its own earlier group, so repeated camera moves do not stack overlays.
            addMarkerStock(getAreaModel().allParkList)
            addPolylinePark(getAreaModel().allParkList)
        }else   if (msg.what == 2003){
            shortT("获取周围停车区失败，${msg.data["msg"]}")
        }else  if (msg.what==3){
            // The label shows the first region's name when the list is non-empty. This does not
            // change mRegionId.
            if (getDetainListModel().regionBeanList.size>0){
                findViewById<TextView>(R.id.detain_tv_filter_region).text = getDetainListModel().regionBeanList[0].name

            }else {
                findViewById<TextView>(R.id.detain_tv_filter_region).text = "当前没有所属大区"
            }
        }else if (msg.what == 4){
            longT("获取大区信息失败，${msg.data["msg"]}")
        }else if (msg.what == 10){
            shortT("获取区外订单成功")
            // addMarkerOutOrder clears the earlier "order" markers first, so a repeated success
            // replaces the set instead of adding to it.
            addMarkerOutOrder(getDetainListModel().outOrderList)
        }else if (msg.what == 11){
            longT("获取区外订单失败，${msg.data["msg"]}")
        }else if (msg.what == 12){
            shortT("获取区外车辆成功")
            addMarkerOutBike(getDetainListModel().outBikeList)
        }else if (msg.what == 13){
            longT("获取区外车辆失败，${msg.data["msg"]}")
        }else if (msg.what == 14){
            setTopView()
        }else if (msg.what == 15){
            longT("获取大区综合信息失败，${msg.data["msg"]}")
        }else if (msg.what == 16){
            shortT("提交成功")
            // Success and failure restore the same UI state: the new button is shown, the action
            // buttons, size view and tips are hidden, and the drawn area is removed.
            findViewById<TextView>(R.id.detain_new).Visiable(true)
            findViewById<LinearLayout>(R.id.detain_btn_lay).Visiable(false)

            findViewById<MarkSizeView>(R.id.mark_size).Visiable(false)
            findViewById<AppCompatTextView>(R.id.capture_tips).Visiable(false)
            removePoly()
        }else if (msg.what == 17){
            shortT("提交失败，${msg.data["msg"]}")
            findViewById<TextView>(R.id.detain_new).Visiable(true)
            findViewById<LinearLayout>(R.id.detain_btn_lay).Visiable(false)
            findViewById<MarkSizeView>(R.id.mark_size).Visiable(false)
            findViewById<AppCompatTextView>(R.id.capture_tips).Visiable(false)

            removePoly()
        }else if (msg.what == 20){
            // An empty inspection-area list leaves the camera where it is.
            if (getDetainListModel().myRegionBean.inspectionAreas.nN().isEmpty()){
            }else {
                // The first vertex of the first ring of the first inspection area is read. The
                // element read into "lat" is the first coordinate. If path is null, an instance is
                // created reflectively, and nN() then supplies the coordinates.
                val lat  = (getDetainListModel().myRegionBean.inspectionAreas.nN()[0].path?:MyRegionBean.InspetionArea.Path::class.java.newInstance()).coordinates.nN()[0][0][0]
                val lng  = (getDetainListModel().myRegionBean.inspectionAreas.nN()[0].path?:MyRegionBean.InspetionArea.Path::class.java.newInstance()).coordinates.nN()[0][0][1]
                Log.e("ddds","$lat---$lng")
                // The pair goes to LatLng in reversed order, so the first coordinate is used as
                // longitude. This matches the [longitude, latitude] order that the other drawing
                // functions in this class use.
                findViewById<MapView>(R.id.detain_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lng,lat), nowZoom))
            }
        }else if (msg.what == 21){
            shortT("获取巡检区失败，${msg.data["msg"]}")
        }
    }

    /**
     * The MapView must receive onCreate before setUpMap reads its map. The cached RegionModel
     * borders are drawn right away, and drawn again when the border events reach update().
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("停车区管理")
        findViewById<MapView>(R.id.detain_map).onCreate(savedInstanceState)
        setUpMap()
        mSensorHelper = SensorEventHelper(this)
        addListener()
        requestRegion()
        requestMyRegion()
        addPolylineRegion(RegionModel.regions)
        addFeaturesCantRide(RegionModel.cantRideRegions)
    }

    /**
     * 初始化基础地图设置
     */
    private fun setUpMap() {
        // The size-selection overlay starts hidden. paintElec and the submit results also hide it.
        findViewById<MarkSizeView>(R.id.mark_size).Visiable(false)
        val map = findViewById<MapView>(R.id.detain_map).map
        map.isMyLocationEnabled = false//去除我的位置的Marker图标
        map.uiSettings.isMyLocationButtonEnabled = false// 设置默认定位按钮是否显示
        map.uiSettings.isRotateGesturesEnabled = true// 设置地图是否可以旋转
        map.uiSettings.isZoomControlsEnabled = false//设置地图默认的缩放按钮是否显示
        map.uiSettings.isTiltGesturesEnabled = false//设置地图是否可以倾斜
        map.uiSettings.isCompassEnabled = true//设置地图是否显示指北罗盘
        map.uiSettings.isScaleControlsEnabled = true//设置地图是否显示比例尺

        // The custom style is read from a fixed file under the external storage cache path. Custom
        // styling is then switched on.
        map.setCustomMapStylePath(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH + File.separator + "style.data")

        map.setMapCustomEnable(true)
        map.setRenderMode(0)

        //地图状态变化的监听
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // A null position is ignored. Otherwise the zoom and the visible corners are refreshed
            // on every finished move, whether or not parking areas are then loaded.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (cameraPosition != null) {
                    nowZoom = cameraPosition.zoom

                    // The projection works in map pixels, so the two corners below are measured
                    // from the map's own top-left corner.
                    // Top-right corner: x shifted by the measured width, y unchanged.
                    val pointRight = Point(findViewById<MapView>(R.id.detain_map).measuredWidth,0)
                    val pointLeft =  Point(0,findViewById<MapView>(R.id.detain_map).measuredHeight)

                    // fromScreenLocation turns the two pixel corners into map coordinates. For
                    // example, on a 1080×1920 view it converts the points (1080, 0) and (0, 1920).
                    var latLngRight = findViewById<MapView>(R.id.detain_map).map.projection.fromScreenLocation(pointRight)
                    var latLngLeft = findViewById<MapView>(R.id.detain_map).map.projection.fromScreenLocation(pointLeft)
                    Log.e("asd",""+latLngRight.latitude+latLngRight.longitude+"")
                    Log.e("asdd",""+latLngLeft.latitude+latLngLeft.longitude+"")

                    // These corners become the bounding box that toShowPark sends, as [longitude,
                    // latitude] pairs.
                    setLocationRightUp(latLngRight.latitude,latLngRight.longitude)
                    setLocationLeftDown(latLngLeft.latitude,latLngLeft.longitude)

                    // Parking areas are loaded only at zoom 16 or above. At the default 15.5
                    // nothing is requested, and every finished move at 16 or above sends a new
                    // request.
                    if (nowZoom >= 16){
                        toShowPark()
                    }
                }
            }

            override fun onCameraChange(position: CameraPosition?) {}
        })
        map.setOnMapClickListener {
            markerInfoWindowShowing?.hideInfoWindow()
        }
        // Marker taps and info-window content are handled by separate classes. Both work with the
        // markers kept in this activity's lists.
        map.setOnMarkerClickListener(DetainMarkerClickListener())//点击了地图上某个marker
        map.setInfoWindowAdapter(DetainInfoWindowAdapter(this))

        //设置展示的地图初始状态
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), defaultZoom))
        // The projection is captured once, at setup.
        projection = this.findViewById<MapView>(R.id.detain_map).map.projection

        // Callback registration and location requests are keyed by the class's simple name. The
        // location button (through javaClass.simpleName) and onDestroy (removal) use the same key.
        LocationHelper.addLocationCallback(this::class.java.simpleName,getWqLocationCb())//添加定位回调
        LocationHelper.startLocation(this::class.java.simpleName)//请求定位
    }

    /**
     * Wires up all the buttons. The two out-of-area buttons are toggles, the map-type button
     * cycles, and the rest hand off to listener classes or to requestPostRegion.
     */
    private fun addListener() {
        findViewById<TextView>(R.id.detain_btn_qw_order)
            .setOnClickListener {
                // The first press requests data and changes the label. The second press removes
                // the markers without any network call. If the request fails, the flag stays true,
                // so the next press only clears.
                if (!isShowWaitPark) {
                    if (mRegionId.isNotEmpty()) {
                        requestOrder()
                        isShowWaitPark = true
                        findViewById<TextView>(R.id.detain_btn_qw_order)
                            .text = "显示中"
                    } else {
                        shortT("请选择大区")
                    }
                } else {
                    isShowWaitPark = false
                    findViewById<TextView>(R.id.detain_btn_qw_order)
                        .text = "区外\n订单"
                    removeMarkerOutOrder()
                }
            }
        findViewById<TextView>(R.id.detain_btn_qw_bike)
            .setOnClickListener {
                if (!isShowWaitBike) {
                    if (mRegionId.isNotEmpty()) {
                        requestBike()
                        isShowWaitBike = true
                        findViewById<TextView>(R.id.detain_btn_qw_bike)
                            .text = "显示中"
                    } else {
                        shortT("请选择大区")
                    }
                } else {
                    isShowWaitBike = false
                    findViewById<TextView>(R.id.detain_btn_qw_bike)
                        .text = "区外\n车辆"
                    removeMarkerOutBike()
                }
            }
        // The label shows "..." until the next fix is handled under message 0, which restores it.
        // The flag makes that fix move the camera.
        findViewById<TextView>(R.id.detain_btn_location)
            .setOnClickListener {
                findViewById<TextView>(R.id.detain_btn_location).text = "..."
                isManuallyGetLocation = true
                LocationHelper.startLocation(javaClass.simpleName)
            }
        findViewById<TextView>(R.id.detain_new)
            .setOnClickListener (DetainNewClickListener (this))
        findViewById<TextView>(R.id.detain_btn_cancel)
            .setOnClickListener(DetainCancelClickListener(this))
        findViewById<TextView>(R.id.detain_btn_com).
            setOnClickListener {
                // Submits whatever the four corner lists hold at the moment of the press.
                requestPostRegion()
            }
        findViewById<TextView>(R.id.detain_tv_filter_region)
            .setOnClickListener(DetainFilterRegionClickListener(this))
        findViewById<TextView>(R.id.detain_btn_map_type)
            .setOnClickListener {

                // The map type cycles 1→2→3→1, and the label is updated on each step. A type
                // outside these three matches no branch, so the press does nothing.
                when (findViewById<MapView>(R.id.detain_map).map.mapType){
                    1 ->
                    {
                        findViewById<MapView>(R.id.detain_map).map.mapType = 2
                        findViewById<TextView>(R.id.detain_btn_map_type)
                            .text = "夜间\n地图"
                    }
                    2 ->
                    {
                        findViewById<MapView>(R.id.detain_map).map.mapType = 3
                        findViewById<TextView>(R.id.detain_btn_map_type)
                            .text = "正常\n地图"
                    }
                    3 ->
                    {
                        findViewById<MapView>(R.id.detain_map).map.mapType = 1
                        findViewById<TextView>(R.id.detain_btn_map_type)
                            .text = "卫星\n地图"
                    }
                }
            }
    }

    /**
     * Fills the two summary texts from parkingInfo, which the park-info request has already
     * stored. The list click reads mRegionId and regionText when it is pressed, not when it is set
     * up.
     */
    private fun setTopView (){
        val parkingInfoBean = getDetainListModel().parkingInfo
        findViewById<TextView>(R.id.detain_tv_task_zb)
            .text = "停车区占比：${parkingInfoBean.parkingLotsRate}%"
        findViewById<TextView>(R.id.detain_tv_task_md)
            .text = "停车区密度：${parkingInfoBean.paringLotDensity}个/千米"
        findViewById<LinearLayout>(R.id.detain_lin_list)
            .setOnClickListener{
                StartActivity("DetainStopDetailActivity?"+
                        "id=$mRegionId&"+
                        "name=$regionText")
            }
    }

    //绘制电子围栏
    fun paintElec(leftTop: LatLng, rightTop: LatLng, bottomRight:LatLng, bottomLeft:LatLng){
        // Hides the size-selection view and redraws the area as a red outlined, translucent red
        // polygon. Corners are joined in the order given: left top, right top, bottom right,
        // bottom left.
        findViewById<MarkSizeView>(R.id.mark_size).visibility = View.GONE

        polygon?.remove()
        val polygonOptions = PolygonOptions()
        polygonOptions.add(leftTop, rightTop, bottomRight,bottomLeft)
            .strokeWidth(1f)
            .strokeColor(Color.RED).fillColor(Color.parseColor("#3FFF0000"))
        polygon= findViewById<MapView>(R.id.detain_map).map.addPolygon(polygonOptions)
    }

    //删除电子围栏
    fun removePoly(){
        polygon?.remove()
    }

    //停车区列表model
    fun getDetainListModel(): DetainListModel {
        // Lazy creation: the first call creates the model and stores it. Later calls return the
        // same instance, so results stored by one request can be read by later handler messages.
        val model = mDetainListModel
        return if (model == null) {
            DetainListModel().also {
                mDetainListModel = it
            }
        } else {
            model
        }
    }

    /**
     * The callback is created on first use and cached in wqLocationCb, so the same object is
     * registered with LocationHelper.
     */
    private fun getWqLocationCb(): LocationCallback = wqLocationCb?: object :WqLocationCallback(){
        override fun locationSuccess(aMapLocation: AMapLocation?) {
            // Only errorCode 0 counts as a fix. A non-null location with any other error code is
            // dropped without a toast. The toast appears only through locationFailed.
            if (aMapLocation!=null && aMapLocation.errorCode == 0){
                setNowLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude())
                nowAccuracy = aMapLocation.accuracy.toDouble()
                // The map is updated through message 0 on the handler, not directly inside the
                // callback.
                sendMsgMulti(0)
            }
        }

        override fun locationFailed() {
            shortT("定位失败，请检查网络设置")
        }

    }.also { wqLocationCb = it }

    //默认当前点
    private fun getDefaultPoint() :LatLng{
        // If there is a last known location, its latitude and longitude are copied into a new
        // LatLng. Otherwise the fixed fallback point is used.
        return  if (LocationHelper.getLastKnowLocation() ==null){
             LatLng(39.908692, 116.397477)//默认当前中心点是北京
         }else {
            var latLng = LatLng(LocationHelper.getLastKnowLocation().latitude,
                LocationHelper.getLastKnowLocation().longitude
            )
            latLng
        }
    }

    //设置当前精确定位点
    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    //获取当前精确定位点
    private fun getNowLocation() = nowLocation ?: getDefaultPoint().also { nowLocation = it }

    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()

    }

/**
 * 删完再添加，会添加一个精度圈和一个定位图标
 */
    private fun addMarkerNow() {
        // Draws the accuracy circle (transparent stroke, radius = nowAccuracy) and an arrow marker
        // anchored at its center. Their zIndex values 0.55 and 0.56 place them above the borders
        // and below the parking overlays and markers.
        removeMarkerNow()//删完再加
        val aMap = findViewById<MapView>(R.id.detain_map).map
        circleNow = aMap.addCircle(
            CircleOptions()
                .center(getNowLocation())
                .radius(nowAccuracy)
                .zIndex(0.55f)
                .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                .strokeWidth(0f)
        )
        val marker = WqMarker()
        marker.type = Constant.MARKER_NOW
        val poiMarker = findViewById<MapView>(R.id.detain_map).map.addMarker(
            MarkerOptions()
                .position(getNowLocation())
                .zIndex(0.56f)
                .title(Constant.MARKER_NOW)
                .anchor(0.5f, 0.5f)
              .icon(
                    BitmapDescriptorFactory
                        .fromResource(R.drawable.marker_now_arrow)
                )
        )
        marker.marker = poiMarker
        marker.id = poiMarker.id
        // The sensor helper gets the new marker because the old one has just been removed from the
        // map.
        mSensorHelper?.setCurrentMarker(marker.marker)
        markerNow = marker
    }

    //添加区外订单标记
    private fun addMarkerOutOrder(stockList: List<List<Double>>){
        // The earlier "order" markers are removed first. Each point is a [longitude, latitude]
        // pair: for example [116.39, 39.90] is placed at LatLng(39.90, 116.39). A point with fewer
        // than two entries throws.
        removeMarkerOutOrder()
        for (pointLL in stockList) {
            val wqMarker = getMarkers()
            val marker = WqMarker()
            val poiMarker = findViewById<MapView>(R.id.detain_map)
                .map
                .addMarker(MarkerOptions().apply {
                    position(LatLng(pointLL[1],pointLL[0]))
                    zIndex(3.3f)
                    anchor(0.5f, 1f)
                    visible(true)
                    icon(
                        BitmapDescriptorFactory
                            .fromResource(R.drawable.near_stock)
                    )
                    title("order")
                })
            marker.type = "order"
            marker.id = poiMarker.id
            marker.marker = poiMarker

            // Each marker scales from 0 to full size over 206 ms with a linear interpolator.
            val animation = ScaleAnimation(0f, 1f, 0f, 1f)
            animation.duration = 206
            animation.interpolator = LinearInterpolator()
            marker.marker!!.setAnimation(animation)
            marker.marker!!.startAnimation()

            // The marker's "order" type lets removeMarkerOutOrder find it again later.
            wqMarker.add(marker)
        }
    }

    //添加区外车辆标记
    private fun addMarkerOutBike(stockList: List<List<Double>>){
        // Same steps as addMarkerOutOrder, but tagged "bike" so the two sets can be cleared
        // independently. Both sets use the same icon.
        removeMarkerOutBike()
        for (pointLL in stockList) {
            val wqMarker = getMarkers()
            val marker = WqMarker()
            val poiMarker = findViewById<MapView>(R.id.detain_map)
                .map
                .addMarker(MarkerOptions().apply {
                    position(LatLng(pointLL[1],pointLL[0]))
                    zIndex(3.3f)
                    anchor(0.5f, 1f)
                    visible(true)
                    icon(
                        BitmapDescriptorFactory
                            .fromResource(R.drawable.near_stock)
                    )
                    title("bike")
                })
            marker.type = "bike"
            marker.id = poiMarker.id
            marker.marker = poiMarker

            val animation = ScaleAnimation(0f, 1f, 0f, 1f)
            animation.duration = 206
            animation.interpolator = LinearInterpolator()
            marker.marker!!.setAnimation(animation)
            marker.marker!!.startAnimation()
            wqMarker.add(marker)
        }
    }

    //附近停车区，使用动画Marker。收到了TaskAllParkBean的结果后做显示
    private fun addMarkerStock(stockList: List<TaskAllParkBean>){
        // One marker per parking area, placed at the first vertex of its first ring. The area's
        // _id is stored under the "id" key of extraMsg.
        removeMarkerStock()
        for (pointLL in stockList) {
            val wqMarker = getMarkers()
            val marker = WqMarker()
            // Null at any level (polygon, geometry, coordinates, first ring or first point) gives
            // null. A point with fewer than two numbers is also replaced.
            var firstPoint = pointLL.polygon?.gcj02Geometry?.coordinates?.getOrNull(0)?.getOrNull(0)
            // Areas with no usable first point get a marker at (0.0, 0.0) instead of being
            // skipped.
            if (firstPoint == null || firstPoint.size < 2) {
                firstPoint = arrayListOf(0.0, 0.0)
            }
            val poiMarker = findViewById<MapView>(R.id.detain_map)
                .map
                .addMarker(MarkerOptions().apply {
                    position(LatLng(firstPoint[1],firstPoint[0]))
                    zIndex(3.3f)
                    anchor(0.5f, 1f)
                    visible(true)
                    icon(
                        BitmapDescriptorFactory
                            .fromResource(R.drawable.mk_stop_no_big)
                    )
                    title(Constant.MARKER_NEAR_STOCK)
                })
            marker.type = Constant.MARKER_NEAR_STOCK
            marker.id = poiMarker.id
            marker.marker = poiMarker
            val hashMap = HashMap<String, String>()
            hashMap["id"] = pointLL._id
            marker.extraMsg = hashMap
            val animation = ScaleAnimation(0f, 1f, 0f, 1f)
            animation.duration = 206
            animation.interpolator = LinearInterpolator()
            marker.marker!!.setAnimation(animation)
            marker.marker!!.startAnimation()
            wqMarker.add(marker)
        }

    }

    private fun removeMarkerStock(){
        removeMarker(
            arrayOf(
                Constant.MARKER_NEAR_STOCK
            )
        )
    }
    private fun removeMarkerOutOrder(){
        removeMarker(
            arrayOf("order"
            )
        )
    }
    private fun removeMarkerOutBike(){
        removeMarker(
            arrayOf("bike"
            )
        )
    }

    /**
     * Draws enabled regions only, one dotted red polyline per ring. A null path becomes a
     * reflectively created Path, whose coordinates go through nN().
     */
    private fun addPolylineRegion(regions: List<Region>){
        removePolylineRegion()
        regions.forEach {
            if (it.enable){
                val list = ArrayList<LatLng>()
                // The same point list is used for every ring of a region. It is not reset between
                // rings.
                for (i in (it.path?:Path::class.java.newInstance()).coordinates.nN()){
                    for (j in i){
                        // Coordinates are stored as [longitude, latitude], so index 1 becomes the
                        // latitude.
                        list.add(LatLng(j[1],j[0]))
                    }
                    val cantRidePolyLineGroup = getPolylineRegions()
                    val polyline = findViewById<MapView>(R.id.detain_map).map.addPolyline(PolylineOptions().apply {
                        this.addAll(list)
                        zIndex(0.1f)
                        width(10f)
                        setDottedLine(true)
                        color(ContextCompat.getColor(this@DetainStopActivity,android.R.color.holo_red_light))
                    })
                    cantRidePolyLineGroup.add(polyline)
                }
            }
        }
    }

    /**
     * Each enabled region gets a dark filled polygon and a dotted outline per ring. The point list
     * is cleared once per region, and a null point is replaced with [0.0, 0.0] by nN.
     */
    private fun addFeaturesCantRide(parkList:List<Region>){
        removeFeaturesCantRide()
        val list = ArrayList<LatLng>()
        parkList.forEach {

            if (it.enable){
                list.clear()
                for (i in (it.path?:Path::class.java.newInstance()).coordinates.nN()){
                    list.addAll(i.map { point -> LatLng(point.nN(arrayListOf(0.0,0.0))[1],point.nN(arrayListOf(0.0,0.0))[0])})
                    val cantRidePolygonGroup = getPolygonsCantRide()
                    val polygon = findViewById<MapView>(R.id.detain_map).map.addPolygon(PolygonOptions().apply {
                        this.addAll(list)
                        zIndex(0f)
                        // Visibility is decided once, when the overlay is drawn, from the current
                        // zoom. At the default 15.5 the overlays are visible. The camera listener
                        // in this class does not change them later.
                        visible(nowZoom>13)
                        fillColor(ContextCompat.getColor(this@DetainStopActivity,R.color.color_50black))
                        strokeColor(ContextCompat.getColor(this@DetainStopActivity,R.color.transparent))
                    })
                    cantRidePolygonGroup.add(polygon)
                    val cantRidePolyLineGroup = getPolylinesCantRide()
                    val polyline = findViewById<MapView>(R.id.detain_map).map.addPolyline(PolylineOptions().apply {
                        this.addAll(list)
                        zIndex(0.1f)
                        width(resources.getDimension(R.dimen.pd_4))
                        visible(nowZoom>13)
                        setDottedLine(true)
                        color(ContextCompat.getColor(this@DetainStopActivity,R.color.color_black_stroke))
                    })
                    cantRidePolyLineGroup.add(polyline)
                }
            }
        }

    }

    //画出区域
    private fun addPolylinePark(parkList:List<TaskAllParkBean>){
        // Draws each parking area twice: a textured outline at zIndex 2.2 and a filled polygon at
        // 1.1. Both use the point list collected for that area, and both are tagged so
        // removeFeaturePark can remove them together.
        val list = ArrayList<LatLng>()
        removeFeaturePark()
        parkList.forEach {
            list.clear()
            // A missing polygon or geometry is replaced with a reflectively created instance, and
            // nN() supplies the coordinates. Null points and points with fewer than two numbers
            // are skipped.
            for (i in ((it.polygon?: TaskAllParkBean.PathLineBean::class.java.newInstance())
                .gcj02Geometry?:TaskAllParkBean.PathLineBean.Gcj02GeometryBean::class.java.newInstance())
                .coordinates.nN()) {
                for (j in i) {
                    if (j != null) {
                        if (j.size>1)
                        list.add(LatLng(j[1], j[0]))
                    }
                }
            }
            val polyLineGroupLine = getPolyLines()
            val wqPolyLine = WqPolyline()
            val polyline = findViewById<MapView>(R.id.detain_map)
                .map
                .addPolyline(PolylineOptions().apply {
                    this.addAll(list)
                    zIndex(2.2f)
                    visible(true)
                    width(resources.getDimension(R.dimen.pd_10))
                    setUseTexture(true)
                    setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.polyline_park_1))
                })
            wqPolyLine.polyline = polyline
            wqPolyLine.id = polyline.id
            setTitle("detain_stop_area")
            wqPolyLine.type = Constant.LINE_NEAR_PARK
            polyLineGroupLine.add(wqPolyLine)

            val polygonGroup = getPolygons()
            val wqPolygon = WqPolygon()
            val polygon = findViewById<MapView>(R.id.detain_map)
                .map
                .addPolygon(PolygonOptions().apply {
                    this.addAll(list)
                    zIndex(1.1f)
                    visible(true)
                    fillColor(ContextCompat.getColor(this@DetainStopActivity,R.color.color_50colorPrimary))
                    strokeColor(ContextCompat.getColor(this@DetainStopActivity,R.color.transparent))
                })
            wqPolygon.polygon = polygon
            wqPolygon.id = polygon.id
            setTitle("detain_stop_area")
            wqPolygon.type = Constant.POLYON_NEAR_PARK
            polygonGroup.add(wqPolygon)
        }
    }

    /**
     * Removes every polyline from the map and then empties the list, so the next addPolylineRegion
     * starts from zero.
     */
    private fun removePolylineRegion() {
        for (polyLine in getPolylineRegions()) {
            polyLine.remove()
        }
        getPolylineRegions().clear()
    }

    /**
     * Polygons and outlines are kept in two separate lists and are both emptied here.
     */
    private fun removeFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.remove()
        }
        getPolygonsCantRide().clear()

        for (polyline in getPolylinesCantRide()) {
            polyline.remove()
        }
        getPolylinesCantRide().clear()
    }

    /**
     * Removes only overlays tagged with the two near-park types. Other typed overlays stay.
     */
    private fun removeFeaturePark() {
        removePolyline(
            arrayOf(
                Constant.LINE_NEAR_PARK
            )
        )
        removePolygon(
            arrayOf(
                Constant.POLYON_NEAR_PARK
            )
        )
    }

    /**
     * 根据传入的类型数组删除对应类型的Marker
     */
    private fun removeMarker(array: Array<String>) {
        // For each type, the matching markers are collected first and only then removed from the
        // map and the list. Removing while iterating the list would throw a
        // ConcurrentModificationException. An empty array removes nothing.
        for (type in array) {
            val wqMarkerGroup = getMarkers()
            val wqMarkerList = ArrayList<WqMarker>()
            for (wqMarker in wqMarkerGroup) {
                if (wqMarker.type == type)
                    wqMarkerList.add(wqMarker)
            }
            for (it in wqMarkerList) {
                it.marker?.remove()
            }
            // The shared list shrinks in place, so later lookups through getMarkers see the
            // smaller list.
            getMarkers().removeAll { it in wqMarkerList }
        }
    }

    /**
     * Created on first use and kept for the life of the activity. onDestroy does not reset it.
     */
    internal fun getMarkers(): MutableList<WqMarker> {
        var wqMarkerGroup = markers
        return if (wqMarkerGroup == null) {
            wqMarkerGroup = arrayListOf()
            markers = wqMarkerGroup
            wqMarkerGroup
        } else {
            wqMarkerGroup
        }
    }

    /**
     * Same collect-then-remove pattern as removeMarker, applied to tagged polygons.
     */
    private fun removePolygon(array: Array<String>) {
        for (type in array) {
            val wqPolygonGroup = getPolygons()
            val wqPolygonList = ArrayList<WqPolygon>()
            for (wqPolygon in wqPolygonGroup) {
                if (wqPolygon.type == type)
                    wqPolygonList.add(wqPolygon)
            }
            for (it in wqPolygonList) {
                it.polygon?.remove()
            }
            getPolygons().removeAll {it in wqPolygonList }
        }
    }

    /**
     * Same collect-then-remove pattern, applied to tagged polylines.
     */
    private fun removePolyline(array: Array<String>) {
        for (type in array) {
            val wqPolyLineGroup = getPolyLines()
            val wqPolyLineList = ArrayList<WqPolyline>()
            for (wqPolyLine in wqPolyLineGroup) {
                if (wqPolyLine.type == type)
                    wqPolyLineList.add(wqPolyLine)
            }
            for (it in wqPolyLineList) {
                it.polyline?.remove()
            }
            getPolyLines().removeAll { it in wqPolyLineList }
        }
    }

    /**
     * Lazy list creation, following the same pattern as getMarkers.
     */
    private fun getPolygons(): ArrayList<WqPolygon> {
        var wqPolygonGroup = polygons
        return if (wqPolygonGroup == null) {
            wqPolygonGroup = arrayListOf()
            polygons = wqPolygonGroup
            wqPolygonGroup
        } else {
            wqPolygonGroup
        }
    }

    private fun getPolyLines(): ArrayList<WqPolyline> {
        var wqPolyLineGroup = polyLines
        return if (wqPolyLineGroup == null) {
            wqPolyLineGroup = arrayListOf()
            polyLines = wqPolyLineGroup
            wqPolyLineGroup
        } else {
            wqPolyLineGroup
        }
    }

    private fun getPolygonsCantRide(): MutableList<Polygon> {
        var polygonGroup = polygonsCantRide
        return if (polygonGroup == null) {
            polygonGroup = arrayListOf()
            polygonsCantRide = polygonGroup
            polygonGroup
        } else {
            polygonGroup
        }
    }
    private fun getPolylinesCantRide(): MutableList<Polyline> {
        var polyLine = polylinesCantRide
        return if (polyLine== null) {
            polyLine = arrayListOf()
            polylinesCantRide = polyLine
            polyLine
        } else {
            polyLine
        }
    }

    private fun getPolylineRegions(): MutableList<Polyline> {
        var wqPolyLine = polylineRegions
        return if (wqPolyLine== null) {
            wqPolyLine = arrayListOf()
            polylineRegions = wqPolyLine
            wqPolyLine
        } else {
            wqPolyLine
        }
    }

    //请求大区信息
    private fun requestRegion() {
        // Loads the region list into the model. Success posts 3 (label update) and failure posts 4
        // with the reason.
        getDetainListModel().requestRegion(object : IWqCb {
            override fun ok() {
                sendMsg(3)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(4, reason)
            }
        })
    }

    /**
     * Success posts 20, which moves the camera to the first inspection area. Failure posts 21 with
     * the reason.
     */
    private fun requestMyRegion(){
        getDetainListModel().requestMyRegion(object :IWqCb{
            override fun ok() {
                sendMsg(20)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(21,reason)
            }
        })
    }

    /**
     * Calls the model's requestRegion with the given id. Its results are reported as 14 (fill the
     * top summary) or 15.
     */
    internal fun requestParkInfo(id: String){
        getDetainListModel().requestRegion(object : IWqCb {
            override fun ok() {
                sendMsg(14)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(15, reason)
            }
        },id)
    }

    /**
     * Builds a single closed ring in the order top-left, top-right, bottom-right, bottom-left, and
     * back to top-left. The first corner is repeated so the ring ends where it starts. For
     * example, four filled corners give five points.
     */
    private fun requestPostRegion(){
        val listRegion = ArrayList<ArrayList<ArrayList<Double>>>()
        val listRegionChild = ArrayList<ArrayList<Double>>()
        listRegionChild.clear()
        listRegionChild.add(topLefList)
        listRegionChild.add(topRightList)
        listRegionChild.add(bottomRightList)
        listRegionChild.add(bottomLeftList)
        listRegionChild.add(topLefList)
        listRegion.clear()
        listRegion.add(listRegionChild)
        // Success posts 16 and failure posts 17. Both reset the drawing UI in wqHandlerMessage.
        getDetainListModel().reusestPostRegion(object : IWqCb {
            override fun ok() {
                sendMsg(16)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(17, reason)
            }
        },BodyPostRegion().apply { coordinates = listRegion })
    }

    /**
     * Requests out-of-area orders for mRegionId. The buttons ensure the id is non-empty before
     * this is called.
     */
    private fun requestOrder(){
        getDetainListModel().requestOutOrder(object : IWqCb {
            override fun ok() {
                sendMsg(10)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(11, reason)
            }
        },mRegionId)
    }

    /**
     * Same as requestOrder for bikes, reporting 12 or 13.
     */
    private fun requestBike(){
        getDetainListModel().requestOutBike(object : IWqCb {
            override fun ok() {
                sendMsg(12)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(13, reason)
            }
        },mRegionId)
    }

    private fun toShowPark(){
        // Sends the visible box as two [longitude, latitude] pairs: lower-left, then upper-right.
        // For example, it sends [116.38, 39.89] and [116.41, 39.92].
        getAreaModel().requestAllPark(object :IWqCb{
            override fun ok() {
                sendMsg(2002)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2003,reason)
            }

        },listOf(getLocationLeftDown().longitude ,getLocationLeftDown().latitude) as List<Number>,listOf(getLocationRightUp().longitude,getLocationRightUp().latitude) as List<Number>)
    }

    /**
     * These fall back to the default point if no camera move has finished yet. In that case both
     * corners are the same point.
     */
    private fun getLocationLeftDown(): LatLng = locationLeftDown?:getDefaultPoint().also { locationLeftDown = it }

    private fun getLocationRightUp(): LatLng = locationRightUp?:getDefaultPoint().also { locationRightUp = it }

    /**
     * Each setter also returns the new value. The camera listener ignores it.
     */
    private fun setLocationRightUp(lat: Double, lng: Double):LatLng {
        locationRightUp = LatLng(lat, lng)
        return locationRightUp!!
    }
    private fun setLocationLeftDown(lat: Double, lng: Double):LatLng {
        locationLeftDown = LatLng(lat, lng)
        return locationLeftDown!!
    }


    /**
     * Lazy creation, following the same pattern as the other model getters. onDestroy uses it to
     * clear that model's requests.
     */
    private fun getDetainDetailModel():DetainDetailModel{
        return  if (mDetainDetailModel==null){
            DetainDetailModel().also {
                mDetainDetailModel = it
            }
        }else{
            mDetainDetailModel!!
        }
    }

    private fun getAreaModel():StopAreaModel{
        return  if (mAreaModel==null){
            StopAreaModel().also {
                mAreaModel = it
            }
        }else{
            mAreaModel!!
        }
    }

    /**
     * The MapView follows the activity lifecycle: resume and pause are passed on after super.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.detain_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.detain_map).onPause()
    }

    override fun onDestroy() {
        // The map is destroyed first. Then the location callback is removed under the same
        // class-name key used at registration, the detail model's requests are cleared, and the
        // plain overlay lists are dropped.
        findViewById<MapView>(R.id.detain_map).onDestroy()
        super.onDestroy()
        LocationHelper.removeCurrentCallBack(this::class.java.simpleName)
        getDetainDetailModel().clearRequest()
        polylineRegions = null
        polygonsCantRide = null
        polylinesCantRide = null

    }

    /**
     * Border events can arrive off the UI thread, so they only post 1097 or 1098. The handler then
     * redraws from RegionModel. Actions not listed here are ignored.
     */
    override fun update(action: String, data: EventData) {
        when (action) {

            Constant.REQUEST_BORDER_GET ->{
                sendMsg(1097)
            }
            Constant.REQUEST_BORDER_CANT_RIDE_GET ->{
                sendMsg(1098)
            }
        }
    }

    /**
     * The subscribed actions. They must match the branches in update(), or an event will never be
     * delivered or never handled.
     */
    override fun addActions(): Array<String> = arrayOf(

        Constant.REQUEST_BORDER_GET,
        Constant.REQUEST_BORDER_CANT_RIDE_GET
    )

    /**
     * 权限请求统一处理
     */

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permission result is handed to the shared permission utility before the default
        // handling runs.
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
