/*
 * Shows one case's details and its location on a map, and lets the operator start or finish
 * handling it. onWQCreate takes the case id from push custom content, lets a URI "id" query
 * parameter override it, then requests the details, sets up the map and wires the buttons. Network
 * and location callbacks never touch views directly: they post messages (0, 1001, 1002) that
 * wqHandlerMessage turns into view updates. The stored "caseId" and "isSubmit" preferences decide
 * which of the two handling buttons may open HandleCaseActivity. Map, sensor, location callback
 * and push state are released in onDestroy.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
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
import com.tencent.android.tpush.XGPushManager
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.CaseDetailBean
import com.zenbeto.mango_operation.model.CaseListModel
import com.zenbeto.mango_operation.widget.MapNestContainer
import com.zenbeto.mango_operation.widget.PhotoWallAdapter
import com.wq.app.utils.TimeUtil
import org.json.JSONObject

/**********************
 * 案件详情
 **********************/
class CaseDetailsActivity : WqUmengEventActivity(), PhotoWallAdapter.OnItemClickListener {




    /**
     * Created lazily by getCaseListModel; its detailBean is filled by requestICaseDetail and read
     * by setView after message 1001.
     */
    private var mCaseListModel: CaseListModel? = null
    /**
     * Built once by getWqLocationCb, so the same instance is registered with LocationHelper under
     * this class's simple name.
     */
    private var wqLocationCb: LocationCallback? = null
    /**
     * Set by the locate button; message 0 reads it to decide whether to move the camera, then
     * clears it so later fixes leave the camera alone.
     */
    private var isManuallyGetLocation: Boolean = false
    /**
     * Receives the user marker in addMarkerNow and is unregistered in onDestroy.
     */
    private var mSensorHelper: SensorEventHelper? = null
    private var circleNow: Circle? = null
    /**
     * Set together with locationNow by setNowLocation on each successful fix.
     */
    private var nowLocation: LatLng? = null
    /**
     * Read through getLocationNow, which fills it with a default point when no fix has arrived
     * yet.
     */
    private var locationNow: LatLng? = null
    /**
     * Accuracy of the last fix, used as the radius in metres of circleNow.
     */
    private var nowAccuracy = 0.0
    /**
     * Overwritten with the camera target each time a camera move finishes.
     */
    private var locationCameraCenter: LatLng? = null
    /**
     * Starts at 15.5 and follows the user's zoom via onCameraChangeFinish, so later animateCamera
     * calls keep the current zoom level.
     */
    private var nowZoom = 15.5f
    private var adapter: PhotoWallAdapter? = null
    private var markerNow: WqMarker? = null
    private var markerFixed: WqMarker? = null
    /**
     * Case id from the push payload or the launch URI; while it stays empty, no detail request is
     * made.
     */
    private var id = ""
    private var custom = ""




    /**     标题栏     */
    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvRightTvView(this)
    }


    override fun onInitHandler(): WqHandler<CaseDetailsActivity> {
        return WqHandler(this)
    }


    /**     消息队列     */
    override fun wqHandlerMessage(msg: Message) {
        // Message 0 comes from a location fix, 1001 from a successful detail request, 1002 from a
        // failed one.
        when (msg.what) {

            0 -> {
                (findViewById<TextView>(R.id.activity_case_details_my_location)).text = "我的\n位置"
                addMarkerNow()
                if (isManuallyGetLocation)
                    (findViewById<TextureMapView>(R.id.case_map)).map.animateCamera(CameraUpdateFactory.newLatLngZoom(getLocationNow(), nowZoom))
                isManuallyGetLocation = false
            }


            1001 -> {

                setView()

                dismissDialog()

            }


            1002 -> {

                dismissDialog()
                // Reads the failure reason that requestDetail passed with message 1002.
                msg.data.apply {
                    this.get("msg").let {
                        longT("获取详情失败，$it")
                    }
                }
            }

        }
    }


    /**    初始化页面     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvRightTvView).setTitleText("案件详情")
        (findViewById<TextureMapView>(R.id.case_map)).onCreate(savedInstanceState)
        (findViewById<MapNestContainer>(R.id.bike_case_map_container)).setScrollView(findViewById<NestedScrollView>(R.id.bike_case_map_scroll))
        // Non-null when the activity was opened from a push notification click; its custom content
        // is expected to be a JSON object.
        val result = XGPushManager.onActivityStarted(this)
        if (result != null) {
            custom = result.customContent
            if (custom.length > 0) {
                // JSONObject throws if the custom content is not valid JSON.
                var json = JSONObject(custom)
                if (json.isNull("caseId")) {
                    // When the push JSON has no caseId, the id stays empty. The sensor listener,
                    // the map setup and the button listeners are still installed.
                    id = ""
                } else {
                    // The cast throws if caseId arrives as a number rather than a string.
                    id = json.get("caseId") as String
                }
            }
        }
        val intent = getIntent()
        var uri = intent.data
        if (uri != null) {
            // A URI parameter wins over the push id; when the parameter is absent the push id is
            // kept, e.g. "...?id=42" gives id "42".
            id = uri.getQueryParameter("id") ?: id
        }
        mSensorHelper = SensorEventHelper(this)
        if (mSensorHelper !== null) {
            mSensorHelper?.registerSensorListener()
        }
        // Without an id there is nothing to request; the map and listeners are still set up.
        if (id.length > 0)
            requestDetail()
        // Besides configuring the map, this registers the location callback that later feeds
        // message 0.
        setUpMap()
        addListeners()
    }


    /**    设置详情页面     */
    private fun setView() {

        // Runs only after message 1001, so detailBean holds the response.
        getCaseListModel().detailBean.let {

            //案件类型
            findViewById<TextView>(R.id.activity_case_details_type).text =
                (Constants.CT_CASE_TYPE.getStr(it.type) + "   " +
                    Constants.CT_CASE_RANDOM_STOCK_TYPE.getStr(it.randomStopType)).iBStr()

            //报警时间
            findViewById<TextView>(R.id.activity_case_details_time).text = TimeUtil.stringToString_1_3(it.reportTime)

            //报警人
            val reporter = it.reporter ?: CaseDetailBean.Reporter::class.java.newInstance()
            // Missing reporter parts are replaced by instances built through reflection, so the
            // chain below needs no null checks.
            val cert = reporter.cert ?: CaseDetailBean.Reporter.Certs::class.java.newInstance()
            // Shows the certified name, or the auth phone number when the name is empty.
            findViewById<TextView>(R.id.activity_case_details_person).text = if (cert.name.isNotEmpty()) cert.name else (reporter.auth ?: CaseDetailBean.Reporter.DetailAuth::class.java.newInstance()).tel

            //案件描述
            findViewById<TextView>(R.id.activity_case_details_message).text = it.description.iBStr()
            // An empty description hides its whole row.
            if (it.description.isEmpty())
                (findViewById<LinearLayout>(R.id.activity_case_details_message_layout)).visibility = View.GONE

            //案件图片
            if (it.photos.nN().isNotEmpty()) {
                adapter = PhotoWallAdapter(this, it.photos, 3, 1)
                (findViewById<RecyclerView>(R.id.activity_case_details_list)).apply {
                    // Photos are laid out in a grid of four columns.
                    layoutManager = GridLayoutManager(this@CaseDetailsActivity, 4)
                    adapter = this@CaseDetailsActivity.adapter
                }
                // Clicks go to onItemClick below.
                adapter!!.setOnItemClickListener(this)
            } else
                (findViewById<LinearLayout>(R.id.activity_case_details_photo_lin)).visibility = View.GONE

            //地图展示
            ((it.location ?: CaseDetailBean.DetailLocation::class.java.newInstance()).stockAccumulationLocation
                ?: CaseDetailBean.DetailLocation.StockAccumulationLocation::class.java.newInstance()).let { data ->

                if (data.lngLat.nN().isNotEmpty()) {

                    // lngLat is ordered longitude then latitude, e.g. ["116.4", "39.9"] becomes
                    // LatLng(39.9, 116.4); fewer than two entries would throw.
                    data.lngLat.nN().let { array ->
                        LatLng(array[1].toDouble(), array[0].toDouble())
                    }.let { latLng ->

                        addMarkerFixed(latLng)

                        (findViewById<TextureMapView>(R.id.case_map)).map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, nowZoom))

                    }
                }
            }

        }
    }


    /**    配置地图     */
    private fun setUpMap() {

        (findViewById<TextureMapView>(R.id.case_map)).map.apply {

            //是否开启显示我的位置
            isMyLocationEnabled = false

            //设置是否显示定位按钮
            uiSettings.isMyLocationButtonEnabled = false

            //是否支持旋转手势
            uiSettings.isRotateGesturesEnabled = false

            //设置是否显示缩放按钮
            uiSettings.isZoomControlsEnabled = false

            //是否支持倾斜手势
            uiSettings.isTiltGesturesEnabled = true

            //设置指南针
            uiSettings.isCompassEnabled = true

            //设置比例尺
            uiSettings.isScaleControlsEnabled = true

            //设置渲染模式
            setRenderMode(0)

            // Only the finished-move callback matters here; it keeps nowZoom and
            // locationCameraCenter in step with the user's gestures.
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {

                //地图改变 的回调
                override fun onCameraChange(position: CameraPosition?) {}


                //地图改变完成后 的回调
                override fun onCameraChangeFinish(position: CameraPosition?) {
                    // A null position leaves the stored zoom and centre unchanged.
                    if (position != null) {
                        nowZoom = position.zoom
                        setLocationCamera(position.target.latitude, position.target.longitude)
                    }
                }
            })

            //注册定位回调
            LocationHelper.addLocationCallback(this@CaseDetailsActivity.javaClass.simpleName, getWqLocationCb())
        }
    }


    private fun addListeners() {

        // isSubmit is true only when the stored caseId equals this case's id, e.g. stored "42"
        // with id "42" enables "finish" and blocks "start".
        if (MangoSP.getString("caseId") != id)
            MangoSP.setBoolean("isSubmit", false)
        else
            MangoSP.setBoolean("isSubmit", true)

        //处理中
        findViewById<TextView>(R.id.activity_case_details_start_button).setOnClickListener {
            // Starting is allowed only while this case is not the stored one.
            if (!MangoSP.getBoolean("isSubmit"))
                StartActivity("HandleCaseActivity?caseId=${id}&state=1")
            else
                shortT("请提交处理完成案件")
        }

        //处理完成
        findViewById<TextView>(R.id.activity_case_details_button).setOnClickListener {
            // Finishing is allowed only while this case is the stored one.
            if (MangoSP.getBoolean("isSubmit"))
                StartActivity("HandleCaseActivity?caseId=${id}&state=2")
            else
                shortT("请提交处理中案件")
        }

        //定位
        findViewById<TextView>(R.id.activity_case_details_my_location).setOnClickListener {
            // The placeholder stays until message 0 puts the label back.
            findViewById<TextView>(R.id.activity_case_details_my_location).text = "..."
            isManuallyGetLocation = true
            // Uses the same key as the callback registration, so the fix reaches getWqLocationCb's
            // callback.
            LocationHelper.startLocation(javaClass.simpleName)
        }
    }


    /**     获取相机实际位置LatLng对象     */
    private fun setLocationCamera(lat: Double, lng: Double): LatLng {
        locationCameraCenter = LatLng(lat, lng)
        // The assignment just above guarantees the non-null result.
        return locationCameraCenter!!
    }


    /**     定位成功后的实际位置LatLng对象     */
    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
        locationNow = nowLocation
    }


    /**     当前用户的LatLng，定位完后，使用实际位置的LatLng对象，没有则使用默认的LatLng对象     */
    private fun getLocationNow(): LatLng {
        // Once filled with the default, this point is kept until setNowLocation replaces it.
        if (locationNow == null) {
            locationNow = getDefaultPoint()
        }
        return locationNow!!
    }


    /**     最近一次定位的位置，没有则使用北京市中心的经纬度     */
    private fun getDefaultPoint(): LatLng = if (LocationHelper.getLastKnowLocation() == null)
        /**
         * getLastKnowLocation is called again for each coordinate rather than stored once.
         */
        LatLng(39.908692, 116.397477) else LatLng(LocationHelper.getLastKnowLocation().latitude, LocationHelper.getLastKnowLocation().longitude)


    /**     添加 当前用户的位置标记     */
    private fun addMarkerNow() {
        // Removing first keeps repeated fixes from stacking circles and markers.
        removeMarkerNow()
        circleNow = (findViewById<TextureMapView>(R.id.case_map)).map.addCircle(CircleOptions().center(getLocationNow())
            .radius(nowAccuracy)
            .fillColor(ContextCompat.getColor(this, R.color.now_circle))
            .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
            .zIndex(0.55F)
            .strokeWidth(0F))
        // The circle sits at z 0.55 just below this arrow at 0.56, and both stay under the case
        // marker at 3.99999.
        val nowMarker = WqMarker().apply {
            this.type = Constant.MARKER_NOW
            val mk = (this@CaseDetailsActivity.findViewById<TextureMapView>(R.id.case_map)).map.addMarker(MarkerOptions().position(getLocationNow())
                .title(Constant.MARKER_NOW)
                .anchor(0.5F, 0.5F)
                .zIndex(0.56F)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))
            marker = mk
            // Inside apply, id resolves to the WqMarker's id, not the activity's case id.
            id = mk.id
        }
        // Hands the sensor helper the new marker, since the previous one was just removed.
        mSensorHelper?.setCurrentMarker(nowMarker.marker)
        markerNow = nowMarker
    }


    /**     添加 案件位置标记     */
    private fun addMarkerFixed(latLng: LatLng) {

        // This dialog is closed by the dismissDialog call in message 1001, which runs right after
        // setView.
        showWqDialog()

        removeMarkerFixed()

        val fixedMarker = WqMarker()

        // The inflated view is never attached; fromView renders it to a bitmap for the marker
        // icon.
        layoutInflater.inflate(R.layout.layout_marker_fixed, null)
            .apply {
                this.findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "案"
            }.let {
                val option = MarkerOptions()
                val map = (findViewById<TextureMapView>(R.id.case_map)).map
                option.position(latLng)
                option.anchor(0.5F, 0.5F)
                option.zIndex(3.99999F)
                option.icon(BitmapDescriptorFactory.fromView(it))
                val mk = map.addMarker(option)
                fixedMarker.marker = mk
                fixedMarker.id = mk.id
            }

        markerFixed = fixedMarker
    }


    /**     移除固定的案件位置Marker     */
    private fun removeMarkerFixed() {
        // Removes the marker from the map; markerFixed itself is replaced by the next
        // addMarkerFixed call.
        markerFixed?.marker?.remove()
    }


    /**     移除当前用户的位置标记     */
    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }


    /**     获取我的位置的回调     */
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null)
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    // Only fixes with error code 0 update the position; other results are ignored
                    // here.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        // Handled as message 0, which redraws the user's circle and marker.
                        sendMsgMulti(0)
                    }
                }

                override fun locationFailed() {
                    shortT("定位失败，请检查网络设置")
                }
            }
        return wqLocationCb!!
    }


    /**     请求此案件详情     */
    private fun requestDetail() {
        // Closed by either message 1001 or 1002, whichever the callback posts.
        showWqDialog()
        getCaseListModel().requestICaseDetail(object : IWqCb {
            override fun ok() {
                sendMsg(1001)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1002, reason)
            }
        }, id)
    }


    /**
     * Lazily creates the model so requestDetail and setView share the same instance and its
     * detailBean.
     */
    private fun getCaseListModel(): CaseListModel {
        if (mCaseListModel == null) {
            mCaseListModel = CaseListModel()
        }
        return mCaseListModel!!
    }


    /**     图片点击     */
    override fun onItemClick(v: View?, position: Int) {
    }




    /************************************************* 更新Action的数据 *************************************************/




    override fun addActions(): Array<String> = arrayOf(
        Constant.REQUEST_BORDER_GET,
        Constant.REQUEST_BORDER_CANT_RIDE_GET,
        Constant.BIKE_DETAIL_OPERATION_OK
    )


    override fun update(action: String, data: EventData) {}




    /************************************************* 视图生命周期 *************************************************/




    override fun mContentView(): Int = R.layout.activity_case_details


    /**
     * TextureMapView must receive the activity lifecycle calls to render and pause correctly.
     */
    override fun onResume() {
        super.onResume()
        (findViewById<TextureMapView>(R.id.case_map)).onResume()
    }


    override fun onPause() {
        super.onPause()
        (findViewById<TextureMapView>(R.id.case_map)).onPause()
    }


    /**
     * Tears down in reverse of setup: map, sensor listener, the location callback keyed by class
     * name, then push tracking.
     */
    override fun onDestroy() {
        super.onDestroy()
        (findViewById<TextureMapView>(R.id.case_map)).onDestroy()
        mSensorHelper?.unRegisterSensorListener()
        LocationHelper.removeCurrentCallBack(javaClass.simpleName)
        XGPushManager.onActivityStoped(this)
    }


}
