/*
 * Shows the detain points of a chosen region both as map markers and as a pull-to-refresh list,
 * along with the user's own position and an accuracy circle. On create, the map and list are set
 * up and regions are requested. The first region's detain list is then requested. Each network or
 * location result is turned into a message code that wqHandlerMessage applies to the views.
 * DetainListModel holds the regions and the detain list, which both the adapter and the marker
 * builder read, while mRegionId records which region later refreshes use. The class's simple name
 * is the key for every LocationHelper call, so registering, starting, resuming and pausing
 * location all refer to the same entry.
 */
package com.zenbeto.mango_operation.activities.detain

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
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
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.retrofit.IWqCb
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.model.DetainListModel

import kotlinx.android.synthetic.main.activity_detain.*

import java.io.File
import kotlin.math.abs

class DetainActivity : WqUmengTouchActivity() {

    /**
     * Built lazily by getWqLocationCb and registered with LocationHelper in setUpMap; kept so the
     * same instance is reused.
     */
    private var wqLocationCb: LocationCallback? = null
    private val defaultZoom: Float = 15.5f
    /**
     * Updated whenever a camera move finishes, so re-centering on the user or on a single detain
     * point keeps the zoom the user last chose instead of jumping back to 15.5.
     */
    private var nowZoom: Float = defaultZoom
    /**
     * Set only by the location button and cleared by message 0, so only a fix the user asked for
     * moves the camera; automatic fixes just redraw the marker.
     */
    private var isManuallyGetLocation: Boolean = false

    /**
     * Null until the first successful fix; read through getNowLocation, which fills in the default
     * point.
     */
    private var nowLocation: LatLng? = null
    /**
     * Wrappers of the detain markers, used by getInfoWindow to map a clicked Marker back to its
     * name, count and id by marker id.
     */
    private var mDetainMarkerList: MutableList<WqMarker>? = null
    private var markerNow: WqMarker? = null
    /**
     * Used as the circle radius in addMarkerNow; stays 0 until a fix supplies an accuracy.
     */
    private var nowAccuracy: Double = 0.toDouble()//当前位置精度
    private var circleNow: Circle? = null
    private var mSensorHelper: SensorEventHelper? = null
    private var mAdapter: DetainAdapter? = null
    /**
     * The marker whose info window was last built, so a click on the empty map can hide it.
     */
    internal var markerInfoWindowShowing: Marker? = null
    private var mDetainListModel: DetainListModel? = null
    /**
     * Empty means no region is chosen yet; the refresh button and swipe refresh then request
     * regions instead of a detain list.
     */
    internal var mRegionId: String = ""


    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    /**
     * The handler returned here receives the message codes sent from the model and location
     * callbacks, which wqHandlerMessage dispatches.
     */
    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun mContentView(): Int = R.layout.activity_detain

    /**
     * Success branches restore the button label that was set to "..." when the request began;
     * failure branches only show a long toast with the reason stored under "msg" in the message
     * data.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0//自身位置获取完成
            -> {
                detain_btn_location.text = "我的\n位置"
                // Runs for every fix, replacing the previous marker and circle.
                addMarkerNow()
                if (isManuallyGetLocation) {
                    isManuallyGetLocation = false
                    detain_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(getNowLocation(), nowZoom))
                }
            }
            1//获取列表信息成功
            -> {
                // The adapter is not given a new list here; it was built over the model's
                // detainList and is only told to redraw.
                getDetainAdapter().notifyDataSetChanged()
                detain_btn_refresh.text = "刷新\n扣押"
                detain_tv_task_count.text = "当前${getDetainListModel().detainList.size}个扣押点"
                // Markers are rebuilt from the same list, so the map and the list show the same
                // set of points.
                addMarkersDetainPoi(getDetainListModel().detainList)
            }
            2//获取列表信息失败
            -> longT("获取扣押点失败，${msg.data.get("msg")}")
            3//获取大区完成
            -> if (getDetainListModel().regionBeanList.size > 0) {
                requestDetain(getDetainListModel().regionBeanList[0]._id)
                mRegionId = getDetainListModel().regionBeanList[0]._id
                detain_tv_filter_region.text = getDetainListModel().regionBeanList[0].name
            } else {
                detain_btn_refresh.text = "刷新\n扣押"
                longT("当前没有所属大区")
            }
            4//获取大区失败
            -> longT("获取大区信息失败，${msg.data.get("msg")}")
            else -> {
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("扣押详情")
        // The map view must receive onCreate before setUpMap configures its map; the other
        // lifecycle calls are forwarded in onResume, onPause and onDestroy.
        detain_map.onCreate(savedInstanceState)
        initList()
        setUpMap()
        mSensorHelper = SensorEventHelper(this)
        if (mSensorHelper != null) {
            mSensorHelper!!.registerSensorListener()
        }
        addListener()
        // Starts the chain: region list, then message 3, then the detain list for the first
        // region, then message 1.
        requestRegion()
    }

    private fun addListener() {
        detain_lin_list.setOnClickListener(object : View.OnClickListener {
            // Any running animation on the list is cleared before it is shown, matching
            // dismissDetainList, which hides it the same way; the release button appears only when
            // at least one detain point is loaded.
            override fun onClick(v: View?) {
                detain_list.clearAnimation()
                detain_list.visibility = View.VISIBLE
                if (getDetainListModel().detainList.size > 0) {
                    detain_btn_release.visibility = View.VISIBLE
                }
            }

        })
        detain_btn_release.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StartActivity(this@DetainActivity, "RemoveDetainActivity?detainId=null")
            }

        })
        detain_btn_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "..." marks a pending request until message 1 or 3 restores the label.
                detain_btn_refresh.text = "..."
                if (mRegionId.length > 0) {
                    requestDetain(mRegionId)
                } else {
                    requestRegion()
                }
            }
        })
        detain_btn_location.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                detain_btn_location.text = "..."
                isManuallyGetLocation = true
                // Uses the same key as the callback registered in setUpMap.
                LocationHelper.startLocation(this@DetainActivity::class.java.simpleName)
            }
        })

        // 普通 -> 卫星 -> 夜间 -> 普通 循环切换，按钮显示下一种地图
        detain_btn_map_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any other map type falls into the empty branch, and the button then does
                // nothing.
                when (detain_map.map.mapType) {
                    AMap.MAP_TYPE_NORMAL -> {
                        detain_map.map.mapType = AMap.MAP_TYPE_SATELLITE
                        detain_btn_map_type.text = "夜间\n地图"
                    }
                    AMap.MAP_TYPE_SATELLITE -> {
                        detain_map.map.mapType = AMap.MAP_TYPE_NIGHT
                        detain_btn_map_type.text = "正常\n地图"
                    }
                    AMap.MAP_TYPE_NIGHT -> {
                        detain_map.map.mapType = AMap.MAP_TYPE_NORMAL
                        detain_btn_map_type.text = "卫星\n地图"
                    }
                    else -> {
                    }
                }
            }

        })
        detain_tv_filter_region.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new popup is built on each click from the current region list, so regions
                // loaded later appear the next time it opens.
                val window = PopupWindow(this@DetainActivity)
                window.width = ViewGroup.LayoutParams.WRAP_CONTENT
                window.height = resources.getDimension(R.dimen.height_256).toInt()
                window.contentView = layoutInflater.inflate(R.layout.layout_pop_battery_time, null, false)
                val lin = (window.contentView as ViewGroup).findViewById<View>(R.id.layout_pop_battery_lost_container) as LinearLayout
                for (bean in getDetainListModel().regionBeanList) {
                    // Items are inflated against the content view for their layout params but
                    // added to the inner container lin.
                    val item = layoutInflater.inflate(R.layout.layout_item_battery_losttime, window.contentView as ViewGroup, false)
                    val itemtv = item.findViewById<View>(R.id.layout_tv_battery_lost) as TextView
                    itemtv.text = bean.name
                    itemtv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Picking a region stores it for later refreshes, requests its detain
                            // list and then closes the popup.
                            mRegionId = bean._id
                            detain_tv_filter_region.text = bean.name
                            detain_btn_refresh.text = "..."
                            requestDetain(bean._id)
                            window.dismiss()
                        }

                    })
                    lin.addView(item)
                }
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.isOutsideTouchable = false
                window.isFocusable = true
                window.showAsDropDown(detain_tv_filter_region)
            }

        })
    }

    private fun requestRegion() {
        // Success and failure map to messages 3 and 4; the reason string travels with message 4.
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
     * Takes the region id explicitly and does not update mRegionId itself, so callers must store
     * the selection when it changes.
     */
    internal fun requestDetain(regionId: String) {
        // Results arrive as messages 1 and 2.
        getDetainListModel().requestDetain(object : IWqCb {
            override fun ok() {
                sendMsg(1)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2, reason)
            }

        }, regionId)
    }

    private fun setUpMap() {
        // AMap's own location layer and button are off; the own position is drawn by addMarkerNow
        // instead.
        detain_map.map.isMyLocationEnabled = false
        detain_map.map.uiSettings.isMyLocationButtonEnabled = false
        detain_map.map.uiSettings.isRotateGesturesEnabled = true
        detain_map.map.uiSettings.isZoomControlsEnabled = false
        detain_map.map.uiSettings.isTiltGesturesEnabled = false
        detain_map.map.uiSettings.isCompassEnabled = true
        detain_map.map.uiSettings.isScaleControlsEnabled = true
        // The custom style is read from a file named style.data in the app cache folder on
        // external storage.
        detain_map.map.setCustomMapStylePath("${Environment.getExternalStorageDirectory()}${File.separator}${Constant.CACHE_PATH}${File.separator}style.data")
        detain_map.map.isMapCustomEnable = true
        detain_map.map.setRenderMode(0)
        // Only the finished camera position is tracked; intermediate changes are ignored.
        detain_map.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(camera: CameraPosition?) {
                if (camera != null) {
                    nowZoom = camera.zoom
                }
            }

            override fun onCameraChange(camera: CameraPosition?) {
            }

        })
        detain_map.map.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(click: LatLng?) {
                // Clicking empty map hides the info window that was last shown, if any.
                markerInfoWindowShowing?.hideInfoWindow()
            }

        })
        detain_map.map.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            // Returning true marks the click as handled, so the map's default marker-click
            // handling does not run; the info window is opened here instead.
            override fun onMarkerClick(marker: Marker?): Boolean {
                if (marker != null) {
                    marker.showInfoWindow()
                }
                return true
            }

        })
        detain_map.map.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker?): View? {
                return null
            }

            // Returning a view here supplies the whole window, so getInfoContents is not used. The
            // marker is matched by id against the detain marker list. For an unmatched marker,
            // such as the own-position marker, the inflated layout is returned with no text and no
            // click action.
            override fun getInfoWindow(marker: Marker?): View? {
                if (marker == null) return null
                markerInfoWindowShowing = marker
                var wqmarker = getMarkerDetainList().filter { it.id == marker.id }
                val view = layoutInflater.inflate(R.layout.layout_detain_infowindow, null, false)
                if (wqmarker.size > 0) {
                    val name = wqmarker[0].extraMsg?.get("name")
                    val count = wqmarker[0].extraMsg?.get("count")
                    (view.findViewById<View>(R.id.layout_info_detain_tv_name) as TextView).text = name
                    (view.findViewById<View>(R.id.layout_info_detain_tv_count) as TextView).text = count
                    (view.findViewById<View>(R.id.layout_info_detain_root) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Opens the detail screen for the detain id stored in the marker's
                            // extra map.
                            StartActivity(this@DetainActivity, "DetainDetailActivity?detainId=${wqmarker[0].extraMsg?.get("id")}")
                        }

                    })
                }
                return view
            }
        })
        // Starts at the last known location, or at a fixed default, before any fix arrives.
        detain_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), defaultZoom))
        // Registered under the class's simple name, the same key used by startLocation,
        // addCurrentKey and removeCurrentKey.
        LocationHelper.addLocationCallback(this::class.java.simpleName, getWqLocationCb())
    }

    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    // Only errorCode 0 counts as a fix; other codes are ignored silently, and only
                    // locationFailed shows a toast.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        sendMsgMulti(0)
                    }
                }

                override fun locationFailed() {
                    shortT("定位失败，请检查网络设置")
                }
            }
        }
        return wqLocationCb!!
    }

    private fun addMarkerNow() {
        // The old circle and marker are removed first, so each fix leaves one of each on the map.
        removeMarkerNow()
        // The radius is the fix accuracy. The circle's z of 0.55 and the marker's z of 0.56 keep
        // both below the detain markers at 0.6.
        circleNow = detain_map.map.addCircle(CircleOptions().center(getNowLocation()).radius(nowAccuracy).zIndex(0.55f).fillColor(ContextCompat.getColor(this, R.color.now_circle)).strokeColor(ContextCompat.getColor(this, R.color.color_transparent)).strokeWidth(0f))
        val wqMarker = WqMarker()
        wqMarker.type = Constant.MARKER_NOW
        // Anchored at its center, so the arrow sits on the exact position.
        val mk = detain_map.map.addMarker(MarkerOptions().position(getNowLocation())
                .zIndex(0.56f)
                .title(Constant.MARKER_NOW)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))
        wqMarker.marker = mk
        wqMarker.id = mk.id
        // The marker is handed to the sensor helper; onPause hands it null.
        mSensorHelper?.setCurrentMarker(wqMarker.marker)
        markerNow = wqMarker
    }

    private fun addMarkersDetainPoi(detainList: List<DetainBean>) {
        // Removes the previous detain markers from the map before the new set is drawn.
        removeMarkerDetainPoi()
        val wqMarkers = mutableListOf<WqMarker>()
        for (detain in detainList) {
            val wqmarker = WqMarker()
            wqmarker.stockId = detain._id
            // These extras feed the info window: the name, the number of stocks, and the id used
            // to open the detail screen.
            val map = HashMap<String, String>()
            map.set("name", iBStr(detain.name))
            map.set("count", nN(detain.stocks).size.toString())
            map.set("id", iBStr(detain._id))
            wqmarker.extraMsg = map
            detain_map.map.addMarker(MarkerOptions().apply {
                // 坐标为 [经度, 纬度]
                val point = nN(detain.lngLat, arrayListOf(0.0, 0.0))
                position(LatLng(point[1], point[0]))
                title(Constant.MARKER_DETAIN)
                draggable(false)
                visible(true)
                // Anchored at bottom center, so the icon's lower tip marks the point.
                anchor(0.5f, 1f)
                isFlat = false
                zIndex(0.6f)
                icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_beikouya))
            }).let {
                wqmarker.marker = it
                wqmarker.id = it.id
                // Each marker grows from zero to full size over 206 ms.
                val markerAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
                markerAnimation.setDuration(206)
                markerAnimation.setInterpolator(LinearInterpolator())
                it.setAnimation(markerAnimation)
                it.startAnimation()
            }
            wqMarkers.add(wqmarker)
        }
        getMarkerDetainList().addAll(wqMarkers)
        // The camera move depends on the point count: one point is centered at the current zoom,
        // several are deduplicated and fitted, and none shows a toast.
        if (detainList.size == 1) {
            val first = nN(detainList[0].lngLat, arrayListOf(0.0, 0.0))
            detain_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(first[1], first[0]), nowZoom))
        } else if (detainList.size > 1) {
            // 合并相距很近的点，避免缩放范围计算异常
            val latlnglist = mutableListOf<LatLng>()
            for (detain in detainList) {
                val first = nN(detain.lngLat, arrayListOf(0.0, 0.0))
                val point = LatLng(first[1], first[0])
                var ishave = false
                latlnglist.forEach {
                    // A point within 0.001 degrees of any kept point on both axes counts as a
                    // duplicate. With (30.0000, 120.0000) kept, (30.0004, 120.0009) differs by
                    // less than 0.001 on both axes and is dropped, while (30.0020, 120.0000)
                    // differs by 0.002 in latitude and is kept.
                    if (abs(it.latitude - point.latitude) < 0.001 && abs(point.longitude - it.longitude) < 0.001) {
                        ishave = true
                    }
                }
                if (!ishave) {
                    latlnglist.add(point)
                }
            }
            // If every point collapsed into one, for example several detain points at one site,
            // the camera centers on it at nowZoom instead of building bounds.
            if (latlnglist.size == 1) {
                detain_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlnglist[0], nowZoom))
            } else if (latlnglist.size > 1) {
                val builder = LatLngBounds.Builder()
                latlnglist.forEach(fun(it) {
                    builder.include(it)
                })
                val bound = builder.build()
                // A 200 px margin on every side keeps the edge markers inside the view.
                val padding = 200
                detain_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bound, padding, padding, padding, padding))
            } else {
                shortT("暂无扣押点")
            }
        } else {
            shortT("暂无扣押点")
        }
    }

    private fun removeMarkerDetainPoi() {
        for (marker in getMarkerDetainList()) {
            marker.marker?.remove()
        }
    }

    /**
     * Created on first use, so callers never receive null.
     */
    internal fun getMarkerDetainList(): MutableList<WqMarker> {
        if (mDetainMarkerList == null) {
            mDetainMarkerList = mutableListOf()
        }
        return mDetainMarkerList!!
    }

    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    /**
     * Falls back to getDefaultPoint until a fix arrives, so addMarkerNow always has a position.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = getDefaultPoint()
        }
        return nowLocation!!
    }

    private fun initList() {
        detain_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        detain_list.setLayoutManager(LinearLayoutManager(this))
        // The 1 passed is DividerItemDecoration.VERTICAL.
        detain_list.addItemDecoration(DividerItemDecoration(this, 1))
        (detain_list.emptyView.findViewById<View>(R.id.empty_tv) as TextView).text = "暂无扣押点"
        detain_list.setAdapter(getDetainAdapter())
        // Pull-to-refresh follows the same rule as the refresh button: it loads the detain list
        // for the selected region, or loads regions first when none is selected.
        detain_list.setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (mRegionId.length > 0) {
                    requestDetain(mRegionId)
                } else {
                    requestRegion()
                }
            }
        })
    }

    /**
     * Not private, so it can be called from outside this class; the list is shown again by
     * detain_lin_list's click.
     */
    fun dismissDetainList() {
        detain_list?.clearAnimation()
        detain_list?.visibility = View.GONE
    }

    private fun getDefaultPoint(): LatLng {
        // Uses LocationHelper's last known location when available, otherwise a fixed coordinate.
        return if (LocationHelper.getLastKnowLocation() == null) {
            LatLng(39.908692, 116.397477)
        } else {
            LatLng(LocationHelper.getLastKnowLocation().latitude, LocationHelper.getLastKnowLocation().longitude)
        }
    }

    private fun getDetainAdapter(): DetainAdapter {
        if (mAdapter == null) {
            // Built once, over the model's detainList as it is at the first call.
            mAdapter = DetainAdapter(getDetainListModel().detainList, R.layout.item_detain)
        }
        return mAdapter!!
    }

    inner class DetainAdapter(ds: List<DetainBean>, lt: Int) : WqRecyclerViewAdapter<DetainBean>(ds, lt) {
        /**
         * Item and holder are asserted non-null. The index column is position plus one, so row 0
         * shows "1". A missing region is replaced by a new RegionBean so its name can still be
         * read. The count column is the number of stocks, and tapping the row opens the detail
         * screen for item._id.
         */
        override fun bindDataToItemView(holder: WqViewHolder?, item: DetainBean?, position: Int) {
            item!!.let {
                holder!!.setTextViewText(R.id.item_detain_index, (position + 1).toString())
                        .setTextViewText(R.id.item_detain_name, iBStr(item.name))
                        .setTextViewText(R.id.item_detain_region, iBStr((item.region ?: DetainBean.RegionBean::class.java.newInstance()).name))
                        .setTextViewText(R.id.item_detain_address, iBStr(item.address))
                        .setTextViewText(R.id.item_detain_count, nN(item.stocks).size.toString())
                        .setOnClickListener(R.id.item_detain_root, object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                StartActivity(this@DetainActivity, "DetainDetailActivity?detainId=${item._id}")
                            }
                        })
            }
        }
    }

    /**
     * Created on first call and kept for the activity's life; onDestroy calls clearRequest on it.
     */
    internal fun getDetainListModel(): DetainListModel {
        if (mDetainListModel == null) {
            mDetainListModel = DetainListModel()
        }
        return mDetainListModel!!
    }

    override fun onResume() {
        super.onResume()
        detain_map.onResume()
        if (mSensorHelper != null) {
            mSensorHelper!!.registerSensorListener()
        }
        // Marks this screen's key as current with LocationHelper while the screen is visible;
        // onPause removes it.
        LocationHelper.addCurrentKey(this::class.java.simpleName)
    }

    override fun onPause() {
        super.onPause()
        detain_map.onPause()
        mSensorHelper?.unRegisterSensorListener()
        // Detaches the marker from the sensor helper while paused; addMarkerNow hands it a marker
        // again on the next fix.
        mSensorHelper?.setCurrentMarker(null)
        LocationHelper.removeCurrentKey(this::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // map.onDestroy is forwarded only when both the view and its map exist.
        if (detain_map != null) {
            if (detain_map.map != null) {
                detain_map.onDestroy()
            }
        }
        // Asks the model to clear its requests when the screen goes away.
        getDetainListModel().clearRequest()
    }
}
