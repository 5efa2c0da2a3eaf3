/*
 * Shows where one battery has been, reading its number from the launching intent's "number" query
 * parameter and drawing its reported GPS points on an AMap view. A request through the
 * battery-track model, the music request and the location callback all post message codes to the
 * handler, and wqHandlerMessage is where the screen reacts to them: code 0 builds the whole view
 * through setView, which draws the route, the point markers, the latest-fix marker and the detail
 * fields. Map overlays are kept in the markers and polylines lists, tagged by type, so each redraw
 * first removes the old overlays of its own type. The seek bar's progress caps how many points are
 * drawn, and nowZoom keeps the user's last zoom for later camera moves.
 */
package com.zenbeto.mango_operation.activities.track

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.SeekBar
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
import com.amap.api.maps.model.PolylineOptions
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.bean.WqPolyline
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.imodel.IBatteryTrack
import com.zenbeto.mango_operation.model.BatteryTrackModel
import com.wq.app.utils.TimeUtil
import com.wq.app.utils.navigation.NavigationHelper
import kotlinx.android.synthetic.main.activity_battery_track.*

class BatteryTrackActivity : WqUmengTouchActivity() {
    // Created lazily by getBatterTrackModel and set to null in onDestroy, so a later call would
    // build a new model.
    private var mBatteryTrackModel   :IBatteryTrack?= null
    private val MARKER_LOCATION_NOW  = "marker_location_now"
    private val MARKER_BATTERY_LATEST= "marker_battery_latest"
    private val MARKER_BATTERY_TRACK = "marker_battery_track"
    private val POLYLINE_BATTERY_TRACK="polyline_battery_track"
    // Every overlay this screen adds, tagged with one of the MARKER_ types, so removeMarkers can
    // clear one kind without touching the others.
    private var markers         : MutableList<WqMarker> ?= null
    private var polylines       : MutableList<WqPolyline> ?= null
    private var nowLocation     : LatLng                ?= null
    private var wqLocationCb    : LocationCallback      ?= null
    // Accuracy of the latest location fix, used as the radius of the circle drawn around the
    // current-position marker.
    private var nowAccuracy     : Double                =   0.0
    private var circleNow       : Circle                ?= null
    // Set only by the location button, so just that one requested fix moves the camera; automatic
    // fixes only move the marker.
    private var isForceLocation : Boolean = false
    private var number          : String = ""
    // Updated whenever a camera move finishes, so later animateCamera calls keep the zoom the user
    // chose instead of snapping back to the start value.
    private var nowZoom         : Float = 15.5f
    // Starts true, so refresh clicks are ignored until the first request answers; if the number is
    // empty no request is sent and refresh stays disabled.
    private var isRefreshing    : Boolean = true
    override fun mContentView(): Int = R.layout.activity_battery_track
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)
    // Codes: 0 and 1 answer the battery request, 2 and 3 come from the location callback, 5 and 6
    // answer the music request; the failure reasons are read from the message's "msg" data.
    override fun wqHandlerMessage(msg: Message) {
        when(msg.what){
            0->{    isRefreshing = false
                    battery_track_btn_refresh.text = "刷新\n电池"
                    // The model has to hold the fetched battery by now, because code 0 is only
                    // sent from the request's ok callback.
                    setView(getBatterTrackModel().battery)
            }
            1->{    isRefreshing = false
                    battery_track_btn_refresh.text = "刷新\n电池"
                    longT("请求失败，${iBStr(msg.data.getString("msg"))}")
            }
            2->{    battery_track_location.text = "我的\n位置"
                    addMarkerNow(getLocationNow())
                    if (isForceLocation){
                        isForceLocation = false
                        battery_track_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(getLocationNow(),nowZoom))
                    }
            }
            3->{    battery_track_location.text = "我的\n位置"
                    shortT("定位失败，请检查网络设置")
                    // The flag is cleared on failure too, so a later automatic fix will not move
                    // the camera unexpectedly.
                    isForceLocation = false
            }
            5->{    shortT("播放成功")}
            6->{    shortT("播放失败，${iBStr(msg.data.getString("msg"))}")}
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("被盗追踪")
        val url = intent.data
        // A malformed URI or a missing parameter leaves number empty, which the next check turns
        // into the error view.
        if (url!=null){tryCatch({
            number = url.getQueryParameter("number")
        }) }
        // With no number, no request is made, but the map is still set up below so the screen can
        // still locate the user.
        if (number.isEmpty())setErrorView("输入的电池编号有误")
        else{   showWqDialog()
                requestBatteryTrack() }

        battery_track_number.text = number
        // The MapView must get onCreate before setupMap touches battery_track_map.map; the other
        // lifecycle methods forward onResume, onPause, onSaveInstanceState and onDestroy the same
        // way.
        battery_track_map.onCreate(savedInstanceState)
        setupMap()
        addListeners()
    }

    private fun addListeners() {
        battery_track_btn_nav.setOnClickListener {
            // lngLat is stored as [longitude, latitude]; startNavigation reads index 1 as the
            // latitude.
            val lngLat = getBatterTrackModel().battery.btBox.nN().gpsLocation.nN().lngLat
            if (lngLat == null || lngLat.size < 2) shortT("最近定位点有误")
            else startNavigation(lngLat,number)
        }
        // Flips the stored preference and redraws the track markers, switching between time labels
        // and plain icons; the choice persists because it lives in MangoSP.
        battery_track_btn_time.setOnClickListener {
            MangoSP.setBoolean(Constant.CACHE_MARKER_SHOW,!MangoSP.getBoolean(Constant.CACHE_MARKER_SHOW))
            addMarkersTrack(nN(getBatterTrackModel().battery.points))
        }
        battery_track_btn_refresh.setOnClickListener {
            if (!isRefreshing)  requestBatteryTrack()
        }
        battery_track_location.setOnClickListener {
            battery_track_location.text = "..."
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }
        // cycles map types 1 -> 2 -> 3 -> 1, the label names the next type
        battery_track_map_type.setOnClickListener {
            when(battery_track_map.map.mapType){
                1->{ battery_track_map.map.mapType=2
                                        battery_track_map_type.text = "夜间\n地图" }
                2->{  battery_track_map.map.mapType=3
                                        battery_track_map_type.text = "正常\n地图" }
                3->{                 battery_track_map.map.mapType=1
                                        battery_track_map_type.text = "卫星\n地图" }
            }
        }
        battery_track_seek.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label updates live while dragging, but the costly redraw of polyline and
                // markers waits for onStopTrackingTouch.
                val nssize = nN(getBatterTrackModel().battery.points).size
                battery_track_seek_count.text = "显示点位数量${seekBar!!.progress}（共$nssize）"
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val nssize = nN(getBatterTrackModel().battery.points).size
                addPolylinesTrack(nN(getBatterTrackModel().battery.points))
                addMarkersTrack(   nN(getBatterTrackModel().battery.points))
                battery_track_seek_count.text = "显示点位数量${seekBar!!.progress}（共$nssize）"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun setupMap() {
        battery_track_map.map.isMyLocationEnabled = false
        battery_track_map.map.uiSettings.isMyLocationButtonEnabled  = false
        battery_track_map.map.uiSettings.isRotateGesturesEnabled    = true
        battery_track_map.map.uiSettings.isZoomControlsEnabled      = false
        battery_track_map.map.uiSettings.isTiltGesturesEnabled      = true
        battery_track_map.map.uiSettings.isCompassEnabled           = true
        battery_track_map.map.uiSettings.isScaleControlsEnabled     = true
        // Location fixes come from LocationHelper through the callback registered at the end, not
        // from the map's own location layer, which is turned off here.
        battery_track_map.getMap().setRenderMode(0)
        battery_track_map.map.setOnCameraChangeListener(object:AMap.OnCameraChangeListener{
            override fun onCameraChange(position: CameraPosition?) { }
            override fun onCameraChangeFinish(position: CameraPosition?) {
                if (position!=null)nowZoom = position.zoom }
        })
        // Returning true consumes marker clicks, so tapping a marker never triggers AMap's default
        // click handling.
        battery_track_map.map.setOnMarkerClickListener {e -> true }
        battery_track_map.map.setInfoWindowAdapter(object :AMap.InfoWindowAdapter{
            override fun getInfoWindow(p0: Marker?): View? = null
            override fun getInfoContents(p0: Marker?): View? = null
        })
        // Starts on the last known location, or on fixed coordinates when there is none, until
        // real data or a fix moves the camera.
        battery_track_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(),nowZoom))
        // Registered under localClassName; onResume and onPause add and remove that key, and
        // onDestroy drops the callback.
        LocationHelper.addLocationCallback(localClassName,getWqLocationCb())
    }

    private fun setView(battery: BatteryOperation) {
        // The play-sound button is shown only when the box has a non-empty id, and that id is what
        // requestMu sends.
        track_music.Visiable(battery.btBox.nN()._id.length > 0)
        track_music.setOnClickListener {requestMu(battery.btBox.nN()._id)}
        val lngPoints = nN(battery.points)
        battery_track_seek.max= lngPoints.size
        // Shows at least 50 points by default: a progress of 30 becomes 50, while a user-chosen 80
        // stays 80.
        val selectedPoints = if ( battery_track_seek.progress <= 50 ) 50 else battery_track_seek.progress
        battery_track_seek.progress = selectedPoints
        battery_track_seek_count.text = "显示点位数量$selectedPoints（共${lngPoints.size}）"
        battery_track_btn_time.isEnabled = true
        addPolylinesTrack(lngPoints)
        addMarkersTrack(   lngPoints)
        addMarkerLatest(   battery.btBox.nN())
        val lngLat = battery.btBox.nN().gpsLocation.nN().lngLat
        // Without a valid latest fix the camera frames all track points instead; animateToPoints
        // does nothing when fewer than two are valid.
        if (lngLat == null || lngLat.size < 2){
            val latLngs = arrayListOf<LatLng>()
            lngPoints.forEach {
                val ll = it.gpsLocation.nN().lngLat
                if (ll != null && ll.size>=2)latLngs.add(LatLng(ll[1],ll[0]))
            }
            animateToPoints(latLngs)
        } else {
            animateToPoint(LatLng(lngLat[1],lngLat[0]))
        }
        val tb = battery.btBox.nN()
        battery_trace_tv_id.text                = iBStr(tb._id,"---")
        battery_trace_tv_version.text           = iBStr(tb.appVersion,"---")
        battery_trace_tv_voltage.text           = tb.voltage.toString()
        battery_trace_tv_signal.text            = tb.signal.toString()
        battery_trace_tv_latest_online.text     = if (tb.latestOnlineAt.isEmpty()) "---" else TimeUtil.stringToString_1_5(tb.latestOnlineAt)
        battery_trace_tv_online_state.text      = if (tb.isOnline) "是" else "否"
        battery_trace_tv_mode.text              = getStr(Constants.BK_BOX_WORK_MODE,tb.mode)
        battery_trace_tv_latest_gpslocation.text= if (tb.gpsLocation.nN().time.isEmpty()) "---" else TimeUtil.stringToString_1_5(tb.gpsLocation.nN().time)
    }

    // Replaces the previous current-position marker and accuracy circle, so only one of each
    // exists; z-index 3.99 keeps it above the track markers (3), the latest marker (3.9), the
    // route (2.4) and the circle (1.9).
    private fun addMarkerNow(aLocation: LatLng) {
        removeMarkers(arrayOf(MARKER_LOCATION_NOW))
        circleNow?.remove()
        val latLng = LatLng(aLocation.latitude,aLocation.longitude)
        circleNow = battery_track_map.map.addCircle(
            CircleOptions().center(latLng).radius(nowAccuracy).zIndex(1.9f)
                .fillColor(   ContextCompat.getColor(this, R.color.now_circle))
                .strokeColor( ContextCompat.getColor(this, R.color.color_transparent))
                .strokeWidth(0f))

        getMarkers() += WqMarker().apply {
            val mk = battery_track_map.map.addMarker(
                MarkerOptions().apply {
                    position(latLng)
                    zIndex(3.99f)
                    anchor(0.5f,0.5f)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker))
                    title(MARKER_LOCATION_NOW)
                }
            )
            type = MARKER_LOCATION_NOW
            id = mk.id
            marker = mk
        }
    }

    // Anchored at its bottom centre, so the inflated time label sits above the point; with no
    // valid fix it only shows a toast and adds no marker.
    private fun addMarkerLatest(btBox: BatteryOperation.BtBox) {
        removeMarkers(arrayOf(MARKER_BATTERY_LATEST))
        val lngLat = btBox.gpsLocation.nN().lngLat
        if (lngLat == null || lngLat.size < 2) shortT("无最近定位点")
        else {  getMarkers() += WqMarker().apply {
            val mk = battery_track_map.map.addMarker(
                MarkerOptions().apply {
                    position(LatLng(lngLat[1],lngLat[0]))
                    zIndex(3.9f)
                    anchor(0.5f,1f)
                    val view =  this@BatteryTrackActivity.layoutInflater.inflate(R.layout.layout_battery_track_marker,null)
                    view.findViewById<TextView>(R.id.layout_battery_track_now_tv).text = if (btBox.gpsLocation.nN().time.isEmpty()) "---" else TimeUtil.stringToString_1_5(btBox.gpsLocation.nN().time)
                    icon(BitmapDescriptorFactory.fromView(view))
                    title(MARKER_BATTERY_LATEST)
                }
            )
            type = MARKER_BATTERY_LATEST
            id = mk.id
            marker = mk
        } }
    }

    // Only the first battery_track_seek.progress points are drawn, and points whose lngLat has
    // fewer than two values are skipped without counting against that limit.
    private fun addMarkersTrack(points: List<BatteryOperation.Points>) {
        removeMarkers(arrayOf(MARKER_BATTERY_TRACK))
        points.take(battery_track_seek.progress).forEach {
            val nn = it.gpsLocation.nN()
            val lngLat = nn.lngLat
            if (lngLat != null && lngLat.size>=2)getMarkers() += WqMarker().apply {
                val mk = battery_track_map.map.addMarker(
                    MarkerOptions().apply {
                        position(LatLng(lngLat[1],lngLat[0]))
                        zIndex(3f)
                        visible(true)
                        // The preference chooses between an inflated view showing the point's time
                        // and a small centred icon, so every marker is rebuilt when it changes.
                        if (MangoSP.getBoolean(Constant.CACHE_MARKER_SHOW)) {
                            anchor(0.5f,1f)
                            val view =  this@BatteryTrackActivity.layoutInflater.inflate(R.layout.layout_battery_track_infowindow,null)
                            view.findViewById<TextView>(R.id.layout_battery_track_window_tv).text = if (it.gpsLocation.nN().time.isEmpty()) "---" else TimeUtil.stringToString_1_5(it.gpsLocation.nN().time)
                            icon(BitmapDescriptorFactory.fromView(view))
                        } else {
                            anchor(0.5f,0.5f)
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_order_location))
                        }
                        title(MARKER_BATTERY_TRACK)
                    }
                )
                type = MARKER_BATTERY_TRACK
                id = mk.id
                marker = mk
            }
        }
    }

    private fun addPolylinesTrack(points: List<BatteryOperation.Points>) {
        removePolylines(arrayOf(POLYLINE_BATTERY_TRACK))
        val latLngs = arrayListOf<LatLng>()
        points.take(battery_track_seek.progress).forEach {
            val lngLat = it.gpsLocation.nN().lngLat
            // Inserting at index 0 reverses the order: points A, B, C become the polyline C, B, A;
            // the drawn shape is the same either way.
            if (lngLat != null && lngLat.size>=2)latLngs.add(0,LatLng(lngLat[1],lngLat[0]))
        }
        // A polyline is added even when no point is valid, leaving an empty line that the next
        // removePolylines call clears.
        getPolylines() += WqPolyline().apply {
            val pl = battery_track_map.map.addPolyline(
                PolylineOptions().apply {
                    addAll(latLngs)
                    width(24f)
                    zIndex(2.4f)
                    setUseTexture(true)
                    setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.order_route))
                })
            polyline = pl
            id = pl.id
            type = POLYLINE_BATTERY_TRACK
        }
    }

    private fun animateToPoint(latLng: LatLng) {
        battery_track_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,nowZoom))
    }

    private fun animateToPoints(latLngList: ArrayList<LatLng>) {
        if (latLngList.size>=2) {
            val b= LatLngBounds.Builder()
            latLngList.forEach { b.include(it) }
            // Fits every point inside the map with 150 pixels of padding on each side, ignoring
            // nowZoom.
            battery_track_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(b.build(),150,150,150,150))
        }
    }

    override fun onResume() { super.onResume()
        battery_track_map.onResume()
        LocationHelper.addCurrentKey(localClassName)
    }
    override fun onPause() { super.onPause()
        battery_track_map.onPause()
        LocationHelper.removeCurrentKey(localClassName)
    }
    override fun onSaveInstanceState(outState: Bundle?) { super.onSaveInstanceState(outState)
        battery_track_map.onSaveInstanceState(outState) }
    override fun onDestroy() { super.onDestroy()
        battery_track_map.onDestroy()
        LocationHelper.removeCurrentCallBack(localClassName)
        // Cancels any pending model requests so their callbacks do not post to a finished screen,
        // then drops the model.
        getBatterTrackModel().clearRequest()
        mBatteryTrackModel=null}


    private fun requestBatteryTrack() {
        // Blocks further refresh clicks until the handler gets code 0 or 1 and clears the flag.
        isRefreshing = true
        battery_track_btn_refresh.text = "..."
        getBatterTrackModel().requestBattery(object :IWqCbForbidden(this){
            override fun ok() { sendMsg(0) }
            override fun error(reason: String, code: Int) { sendMsg(1,reason) }
        },number)
    }

    // The result only shows a toast through codes 5 and 6; no screen state changes.
    private fun requestMu(s:String) {
        getBatterTrackModel().requestMusic(object :IWqCbForbidden(this){
            override fun ok() { sendMsg(5) }
            override fun error(reason: String, code: Int) { sendMsg(6,reason) }
        },s)
    }

    private fun getMarkers(): MutableList<WqMarker> { if (markers==null)markers=arrayListOf() ;return markers!!  }
    private fun getPolylines(): MutableList<WqPolyline> { if (polylines==null)polylines=arrayListOf() ;return polylines!!  }
    // filter makes a separate list, so removing its entries from getMarkers() while walking it is
    // allowed; every entry of a matching type is removed from the map and from the list.
    private fun removeMarkers(array: Array<String>) {array.forEach {
        getMarkers().filter { e -> e.type == it }.run {
            nN(this).forEach {e-> e.marker?.remove() }
            getMarkers().removeAll(this)
        }
    } }
    private fun removePolylines(array: Array<String>) {array.forEach {
        getPolylines().filter { e -> e.type == it }.run {
            nN(this).forEach {e-> e.polyline?.remove() }
            getPolylines().removeAll(this)
        }
    } }
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb==null)wqLocationCb= object :WqLocationCallback(){
            override fun locationFailed() { }
            // Only stores the fix here and posts code 2 or 3, so every UI change happens in
            // wqHandlerMessage; a null location or a non-zero errorCode counts as failure.
            override fun locationSuccess(_aMapLocation: AMapLocation?) {
                if (_aMapLocation!=null&&_aMapLocation.errorCode==0){
                    nowAccuracy = _aMapLocation.accuracy.toDouble()
                    setLocationNow(_aMapLocation.latitude,_aMapLocation.longitude)
                    sendMsgMulti(2)
                } else sendMsgMulti(3)
            }
        }
        return wqLocationCb!!
    }
    private fun setLocationNow(lat: Double, lng: Double) { nowLocation = LatLng(lat, lng) }
    // Before the first fix this falls back to getDefaultPoint and keeps that value, so navigation
    // can start from the last known or fixed coordinates.
    private fun getLocationNow(): LatLng { if (nowLocation==null) nowLocation = getDefaultPoint() ;return nowLocation!! }
    private fun getDefaultPoint(): LatLng = if (LocationHelper.getLastKnowLocation()==null) LatLng(39.908692,116.397477) else LatLng(LocationHelper.getLastKnowLocation().latitude,LocationHelper.getLastKnowLocation().longitude)
    private fun startNavigation(latLng: List<Double>, pointName: String) {
        val list = arrayListOf("高德地图", "腾讯地图", "百度地图")
        // The dialog index picks one of the three navigation apps in list order; each gets the
        // current position as start and the battery's latest fix as target, latitude first.
        AlertDialog.Builder(this).setItems(list.toTypedArray()) { dialog: DialogInterface?, which: Int ->
            when (which) {
                0 -> NavigationHelper.高德地图(this, "当前位置", "${getLocationNow().latitude}", "${getLocationNow().longitude}", pointName, "${latLng[1]}", "${latLng[0]}")
                1 -> NavigationHelper.腾讯地图(this, "当前位置", "${getLocationNow().latitude}", "${getLocationNow().longitude}", pointName, "${latLng[1]}", "${latLng[0]}")
                2 -> NavigationHelper.百度地图(this, "当前位置", "${getLocationNow().latitude}", "${getLocationNow().longitude}", pointName, "${latLng[1]}", "${latLng[0]}")
            }
        }.show()
    }

    // Lazily creates the model so listeners and handler code can call it at any time, including
    // after onDestroy has cleared it.
    private fun getBatterTrackModel(): IBatteryTrack {
        if (mBatteryTrackModel == null ) mBatteryTrackModel = BatteryTrackModel()
        return mBatteryTrackModel!!
    }
}
