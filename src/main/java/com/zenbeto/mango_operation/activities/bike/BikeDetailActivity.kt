/*
 * Shows the detail screen for one bike. It reads the bike number, vin and device id from the
 * launching intent's data URI, fetches the bike through bikeModel, and fills the views and an AMap
 * map from the reply. Every network callback, location result, subscribed event and Bluetooth
 * broadcast posts a numeric message; msgIds turns that number into a resource id, and
 * wqHandlerMessage runs the matching branch, so view and map changes happen there. Map overlays
 * come in add/remove pairs that keep their handles in fields or lazily made lists, and most add
 * methods first read a MangoSP switch flag, so that flag must be saved before its add method runs.
 * Commands to the bike's box go through bikeControlModel.requestCommand, each behind its own busy
 * flag that the reply branch clears, and once a box id is known, Bluetooth discovery runs pass
 * after pass looking for a device name that contains part of that id.
 */
package com.zenbeto.mango_operation.activities.bike

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.Polyline
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango.core.util.wheel.CustomDatePicker
import com.zenbeto.mango_operation.app.bean.BTDevice
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.imodel.IBike
import com.zenbeto.mango_operation.imodel.IBikeControl
import com.zenbeto.mango_operation.imodel.INearParks
import com.zenbeto.mango_operation.model.BikeVinEditModel
import com.zenbeto.mango_operation.model.UnBindBatteryModel
import com.zenbeto.mango_operation.widget.DoubtDialog
import com.zenbeto.mango_operation.widget.GPSOtherDialog
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import android.annotation.SuppressLint
import android.os.Message
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.model.RegionModel
import com.wq.app.utils.FormatUtils
import android.os.Bundle
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.application.MangoSP
import kotlinx.android.synthetic.main.activity_bike_detail.*
import kotlin.math.pow
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.ui.shapeview.ShapeView
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.bean.FindStock
import com.zenbeto.mango_operation.bean.OperationBikeRecode
import android.content.Intent
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLngBounds
import com.zenbeto.mango_operation.widget.DialogUtils
import com.wq.app.utils.TimeUtil
import android.support.v4.content.ContextCompat
import android.view.animation.LinearInterpolator
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.zenbeto.mango.core.invoke
import com.zenbeto.mango_operation.app.Constant.BIKE_LATEST_ROUTE_CAN_SHOW
import com.zenbeto.mango_operation.app.Constant.MARKER_GPS
import com.zenbeto.mango_operation.app.Constant.ORDER_ROUTE_CAN_SHOW
import com.zenbeto.mango_operation.bean.AndBean
import android.widget.ImageView
import com.amap.api.maps.model.CircleOptions
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Order
import com.zenbeto.mango.core.bean.Route
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.bean.MaybePoint
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.PolygonOptions
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.bean.LockVinBean
import com.zenbeto.mango.core.bean.Style
import com.zenbeto.mango.core.bean.Task
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.setViewEnable
import com.zenbeto.mango.core.copyUrl
import com.zenbeto.mango.core.doubleClick
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import com.zenbeto.mango.core.retrofit.IWqCb
import android.content.DialogInterface
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango_operation.model.BikeControlModel
import com.zenbeto.mango_operation.model.BikeModel
import com.zenbeto.mango_operation.model.NearParksModel
import com.wq.app.utils.navigation.NavigationHelper
import java.lang.ref.WeakReference
import android.content.BroadcastReceiver
import android.content.Context
import android.util.Log
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.permission.MangoPermissionUtil

/**
 * Holds all state of the screen: overlay handles, busy flags, lazily built models and location
 * points. These are read and changed from wqHandlerMessage and from the click listeners set up in
 * addListeners and setView.
 */
@SuppressLint("SetTextI18n")
class BikeDetailActivity : WqUmengEventActivity() {

    /**
     * The phone's own position, written by the location callback. It stays null until the first
     * successful location, and getNowLocation then falls back to getDefaultPoint.
     */
    private var nowLocation: LatLng? = null
    /**
     * Accuracy of the last good location, used as the radius of the circle drawn by addMarkerNow.
     * It stays 0.0 until a location arrives.
     */
    private var nowAccuracy = 0.0

    private var isSearch = false
    private var mBikeModel: IBike? = null

    private var mConnected: Boolean = false
    private var mClient: BluetoothClient? = null
    private var mServiec: UUID? = null
    private var characteristic: UUID? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var mDevice: BluetoothDevice? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBikeControlModel: IBikeControl? = null
    /**
     * Reason code picked in showUseDialog. commitUse sends it with the bike number, and it stays 0
     * until a choice is made.
     */
    private var use: Int = 0
    private var mUnBindBatteryModel: UnBindBatteryModel? = null
    /**
     * Busy flags, one per box command. Each command method sets its flag before the request and
     * sends nothing while it is already set, and the matching success or failure branch in
     * wqHandlerMessage clears it again, so a second tap during a request is ignored.
     */
    private var 强制刷新中: Boolean = false
    private var 启动中: Boolean = false
    private var 关闭中: Boolean = false
    private var 寻车中: Boolean = false
    internal var 开电池锁中: Boolean = false
    private var 重启中: Boolean = false
    private var 设防中: Boolean = false
    private var 撤防中: Boolean = false
    private var commandType: Int = 0
    /**
     * Starts as the requested number and is replaced in setView by the bike's custom number
     * whenever that is not null.
     */
    internal var carNumber: String = ""
    private var lng: String = ""
    private var lat: String = ""
    /**
     * Radius passed as text to every requestNearParks call.
     */
    private var cantStopRadius: String = "1000"
    private var markerFixed: WqMarker? = null
    internal var markerLock: WqMarker? = null
    private var markerStock: WqMarker? = null
    /**
     * Set true in setView when any task has one of the listed codes. No line in this class sets it
     * back to false, so once true it stays true for the screen's life and is passed as showButton
     * by startOperationActivity.
     */
    private var showChangeBikeLat: Boolean = false
    /**
     * Limit for the latest-track request. requestLastNearTimeLocation overwrites it with its
     * argument, and the track button label shows it after each reply.
     */
    private var nearTimeRouteDays: Int = 100
    /**
     * Centre of the last near-parks request. It is null until first read, when locationRequest
     * fills it from getDefaultPoint; the camera listener moves it only after the camera has
     * drifted far enough.
     */
    private var locationRequestStock: LatLng? = null
    /**
     * Centre of the camera after the last finished move, read through locationCamera.
     */
    private var locationCameraCenter: LatLng? = null
    /**
     * Marker whose info window is open; each tap on the map hides it.
     */
    internal var markerInfoWindowShowing: Marker? = null
    internal var doubtDialog: DoubtDialog? = null
    private var otherDialog: GPSOtherDialog? = null
    private var number: String = ""
    /**
     * Zoom 12 is the cut-off used throughout. Above it, the no-stop and no-ride regions are drawn
     * visible and near parks are requested; at or below it, they are hidden and requestNearParks
     * sends nothing.
     */
    private var nowZoom: Float = 15.5f//上次地图等级

    private var wqLocationCb: LocationCallback? = null
    /**
     * Marks a location request made by the location button. The callback then posts 6 instead of 7
     * and clears the flag, so only the first good location after a tap recentres the camera.
     */
    private var isForceLocation: Boolean = false
    /**
     * Read and written only by the camera listener, to gate near-park requests by time.
     */
    private var lastGetNearTime: Long = 0//上次更新附近车车时间
    /**
     * With 0, the time gate in the camera listener passes whenever the clock has moved on since
     * the last request, so the distance check decides.
     */
    private val GETNEARSTOCKTIMEINTERVAL = 0
    private var mNearParkModel: INearParks? = null
    private var markerNow: WqMarker? = null
    private var vin: String = ""
    private var deviceId: String = ""
    private var deviceAddress: String = ""
    /**
     * Seven characters taken from the box id in setView (indices 8 to 14). The Bluetooth receiver
     * looks for this text in discovered device names, and clearConnect resets it.
     */
    private var deviceAdd: String = ""
    private var mSensorHelper: SensorEventHelper? = null
    private var circleNow: Circle? = null
    private var polylineOrder: Polyline? = null
    private var polylineNearTime: Polyline? = null
    private var mBikeVinEditModel: BikeVinEditModel? = null
    private var mTimerPicker: CustomDatePicker? = null
    /**
     * Full box id, set in setView and appended to the web map URL opened by bike_tv_see_table. It
     * is empty until a bike with a box has been shown.
     */
    private var myDeviced: String = ""
    /**
     * Reason text shared by several dialogs: showUnBindReason and showReasonDialog write it, and
     * commitDoubt sends it. When the picked reason is "其他", commitDoubt first replaces it with the
     * typed text.
     */
    private var reason: String = ""

    /**
     * Last RSSI in dBm from a matching device. The value 100 marks "no reading yet", which the 204
     * branch checks before turning the reading into a percentage.
     */
    private var rssiNum:Short = 100

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvRightTvView(this)
    override fun onInitHandler(): WqHandler<BikeDetailActivity> = WqHandler(this)


    /**
     * RSSI read callback. Code 0 shows a success toast and posts 204, so the signal label is
     * redrawn from rssiNum; any other code only shows a failure toast.
     */
    private val mWriteRsp = object : BleReadRssiResponse {
        override fun onResponse(code: Int, data: Int?) {
            // data是读取到的rssi值
            if (code == 0) {
                shortT(this@BikeDetailActivity, "获取RSSI成功")
                sendMsg(204)
            } else {
                shortT(this@BikeDetailActivity, "获取RSSI失败")
            }

        }
    }

    /**
     * Created by initReceiver on the first setView that has a box id, and unregistered and cleared
     * by clearConnect.
     */
    private var receiver: BluetoothReceiver? = null


    /** The numbers this screen's requests and listeners send, each joined to its branch below. */
    private val msgIds = mapOf(0 to R.id.msg_success, 1 to R.id.msg_fail, 2 to R.id.msg_success_refresh,
            3 to R.id.msg_fail_refresh, 6 to R.id.msg_bmapSDK_init_success, 7 to R.id.msg_bmapSDK_reflash_MyLocation,
            8 to R.id.msg_nearTime_location_success, 9 to R.id.msg_nearTime_location_fail,
            14 to R.id.msg_lastNearTime_location_success, 15 to R.id.msg_lastNearTime_location_fail,
            16 to R.id.msg_parks_success, 17 to R.id.msg_parks_fail, 18 to R.id.msg_changeStock_success,
            19 to R.id.msg_changeStock_fail, 20 to R.id.msg_lock_success, 21 to R.id.msg_lock_fail,
            100 to R.id.msg_unlockStock_success, 101 to R.id.msg_unlockStock_fail, 102 to R.id.msg_lockStock_success,
            103 to R.id.msg_lockStock_fail, 104 to R.id.msg_openStock_success, 105 to R.id.msg_openStock_fail,
            106 to R.id.msg_shutdownStock_success, 107 to R.id.msg_shutdownStock_fail,
            108 to R.id.msg_findStock_success, 109 to R.id.msg_findStock_fail, 110 to R.id.msg_InitStock_success,
            111 to R.id.msg_InitStock_fail, 112 to R.id.msg_openBatteryBox_success, 113 to R.id.msg_openBatteryBox_fail,
            114 to R.id.msg_reopen_reCompleteOperation_success, 115 to R.id.msg_reopen_reCompleteOperation_fail,
            116 to R.id.重启_开启电门_success, 117 to R.id.重启_开启电门_fail, 118 to R.id.msg_openBatteryBox_success,
            119 to R.id.msg_openBatteryBox_fail, 202 to R.id.msg_eBikeScan, 203 to R.id.msg_eBikeScanClear,
            204 to R.id.msg_eBikeScanRssi, 205 to R.id.msg_eBikeScanComplete, 206 to R.id.msg_eBikeWriteData,
            1096 to R.id.msg_getCantRideRegions, 1097 to R.id.msg_refreshBikeDetail, 1098 to R.id.msg_cantRide_regions,
            2020 to R.id.msg_ITask_success, 2021 to R.id.msg_ITask_fail, 2022 to R.id.msg_ITaskSubmit_success,
            2023 to R.id.msg_ITaskSubmit_fail, 2030 to R.id.msg_IBikeControl_success, 2031 to R.id.msg_IBikeControl_fail,
            2041 to R.id.msg_IControlSpeedLimit_success, 2042 to R.id.msg_IControlSpeedLimit_fail,
            2050 to R.id.msg_FBikeStateCheck_success, 2051 to R.id.msg_FBikeStateCheck_fail)

    /**
     * Turns msg.what into a resource id through msgIds and runs that branch. A number missing from
     * msgIds gives null, matches no branch and is dropped. For example, a Bluetooth match posts
     * 204, which maps to R.id.msg_eBikeScanRssi and redraws the signal label.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msgIds[msg.what]) {
            R.id.msg_success -> {
                setContentView()

                setView(bikeModel.bike)
                addFeaturesMaybePoints(bikeModel.maybePoints)
                setViewOrder(bikeModel.lastOrder, bikeModel.lastOrderPath)
                // After the first load, the screen is redrawn from bikeModel and the latest track
                // is requested with nearTimeRouteDays as limit. The box id comes from the stock,
                // or from a fresh instance when the bike has none.
                requestLastNearTimeLocation((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(), nearTimeRouteDays)
            }
            R.id.msg_fail -> {
                // The error view's retry shows the progress dialog and requests the same number
                // again; that reply comes back here as 0 or 1.
                setErrorView("请求失败，${msg.data.getString("msg").iBStr()}，点击重试")
                setErrorClickListener(View.OnClickListener {
                    showWqDialog()
                    requestBikeDetail(number)
                })
                longT(this@BikeDetailActivity, "请求失败，" + msg.data.getString("msg").iBStr())
            }
            //刷新
            R.id.msg_success_refresh -> {
                setContentView()

                setView(bikeModel.bike)
                addFeaturesMaybePoints(bikeModel.maybePoints)
                setViewOrder(bikeModel.lastOrder, bikeModel.lastOrderPath)
                requestLastNearTimeLocation((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(), nearTimeRouteDays)
                // Only the refresh path also sends the position refresh command. Its success (110)
                // calls requestBikeDetail, whose reply lands in msg_success, which does not send
                // the command again, so the two never loop.
                强制刷新位置((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr())
            }
            R.id.msg_fail_refresh -> longT(this@BikeDetailActivity, "刷新失败，" + msg.data.getString("msg").iBStr())
            // Reached after a location asked for by the location button. Redraws the own-position
            // marker, centres on it at the current zoom, restores the button and asks for near
            // parks around locationRequest, not around the new position.
            R.id.msg_bmapSDK_init_success -> {
                addMarkerNow()
                findViewById<TextureMapView>(R.id.bike_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(nowLocation, nowZoom))
                findViewById<TextView>(R.id.bike_btn_location).isEnabled = true
                findViewById<TextView>(R.id.bike_btn_location).text = "我的\n位置"
                requestNearParks(
                        locationRequest.longitude.toString(),
                        locationRequest.latitude.toString(),
                        cantStopRadius
                )
            }
            // Ordinary location results only move the own-position marker and circle; the camera
            // stays where it is.
            R.id.msg_bmapSDK_reflash_MyLocation -> addMarkerNow()
            R.id.msg_nearTime_location_success -> {
                // Reply to a custom time range from showOtherDialog. The track is drawn from
                // nearTimeLocation, a different list from the latest-track reply below.
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "GPS轨迹"
                setNearTimeRoute(bikeModel.nearTimeLocation)
            }
            R.id.msg_nearTime_location_fail -> {
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "GPS轨迹"
                longT(this@BikeDetailActivity, "获取车辆最近路径失败，" + msg.data.getString("msg").iBStr())
            }
            //锁存位置
            R.id.msg_lastNearTime_location_success -> {
                // The label gets back the nearTimeRouteDays text that requestLastNearTimeLocation
                // replaced with "...".
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "$nearTimeRouteDays \n轨迹"
                setNearTimeRoute(bikeModel.lastNearTimeLocation)
            }
            R.id.msg_lastNearTime_location_fail -> {
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "$nearTimeRouteDays \n轨迹"
                longT(this@BikeDetailActivity, "获取车辆最近路径失败，" + msg.data.getString("msg").iBStr())
            }
            R.id.msg_parks_success -> {
                // requestNearParks disables the switch while a request is in flight, and both
                // reply branches enable it again.
                findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).isEnabled = true
                addFeaturesCantStop(nearParkModel.nearParks)
            }
            R.id.msg_parks_fail -> findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).isEnabled = true
            // A changed VIN is confirmed by fetching the bike again.
            R.id.msg_changeStock_success -> {
                shortT(this@BikeDetailActivity, "请求更换车架号成功")
                requestBikeDetail(number)
            }
            R.id.msg_changeStock_fail -> longT(this@BikeDetailActivity, "请求更换车架号失败，" + msg.data["msg"])
            // After a lock, the lock button is disabled and relabelled and the edit button is
            // hidden and disabled, matching what setView does when lockVin reports locked.
            R.id.msg_lock_success -> {
                shortT(this@BikeDetailActivity, "请求锁定车架号成功")
                findViewById<TextView>(R.id.bike_detail_lin_lock).isEnabled = false
                findViewById<TextView>(R.id.bike_detail_lin_lock).text = "已锁定"
                findViewById<TextView>(R.id.bike_detail_lin_edit).visibility = View.GONE
                findViewById<TextView>(R.id.bike_detail_lin_edit).isEnabled = false
            }
            R.id.msg_lock_fail -> longT(this@BikeDetailActivity, "请求锁定车架号失败，" + msg.data["msg"])
            //控制
            //撤防
            R.id.msg_unlockStock_success -> {
                // A reply that arrives here can still carry a failed command; command.success
                // decides. When the box info's dataSource is 5, the refetch and label change wait
                // 5000 ms, and 撤防中 stays set through that wait, so the button ignores taps. A
                // failed command puts back the label of the action still to do.
                if (bikeControlModel.command.success)
                    // A missing box or info falls back to fresh instances, whose dataSource is
                    // compared the same way; only 5 takes the delayed path.
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            撤防中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = false //撤防
                        }, 5000)
                    } else {
                        撤防中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = false //撤防
                    }
                else {
                    撤防中 = false
                    findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
                    longT(this@BikeDetailActivity, "撤防失败")
                }

            }
            // A request failure clears the flag, puts back the label and fetches the bike again to
            // read its real state.
            R.id.msg_unlockStock_fail -> {
                longT(this@BikeDetailActivity, "撤防失败，" + msg.data.getString("msg").iBStr())
                撤防中 = false
                requestBikeDetail(number)
                findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
            }
            //设防
            R.id.msg_lockStock_success -> {
                // Same shape as the 撤防 branch. Here lockOn is also set locally and setView runs at
                // once, so the screen shows the new state before the fetched bike arrives.
                if (bikeControlModel.command.success)
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            设防中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = true //设防
                            setView(bikeModel.bike)
                        }, 5000)
                    } else {
                        设防中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = true //设防
                        setView(bikeModel.bike)
                    }
                else {
                    设防中 = false
                    findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
                    longT(this@BikeDetailActivity, "设防失败")
                }
            }
            // This failure branch clears the flag and restores the label without fetching the bike
            // again.
            R.id.msg_lockStock_fail -> {
                longT(this@BikeDetailActivity, "设防失败，" + msg.data.getString("msg").iBStr())
                设防中 = false
                findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
            }
            //开启
            R.id.msg_openStock_success -> {
                // Same pattern for 启动: accOn is set true locally, the screen is redrawn, and the
                // fetch confirms the state.
                if (bikeControlModel.command.success)
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            启动中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = true //开启
                            setView(bikeModel.bike)
                        }, 5000)
                    } else {
                        启动中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = true //开启
                        setView(bikeModel.bike)
                    }
                else {
                    启动中 = false
                    findViewById<TextView>(R.id.bike_tv_start).text = "启动"
                    longT(this@BikeDetailActivity, "启动失败")
                }

            }
            R.id.msg_openStock_fail -> {
                longT(this@BikeDetailActivity, "启动失败，" + msg.data.getString("msg").iBStr())
                启动中 = false
                findViewById<TextView>(R.id.bike_tv_start).text = "启动"
            }
            //关闭
            R.id.msg_shutdownStock_success -> {
                // Same pattern for 关闭, with accOn set false.
                if (bikeControlModel.command.success)
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            关闭中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_start).text = "启动"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = false //关闭
                            setView(bikeModel.bike)
                        }, 5000)
                    } else {
                        关闭中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_start).text = "启动"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = false //关闭
                        setView(bikeModel.bike)
                    }
                else {
                    关闭中 = false
                    findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
                    longT(this@BikeDetailActivity, "关闭失败")
                }
            }
            R.id.msg_shutdownStock_fail -> {
                longT(this@BikeDetailActivity, "关闭失败，" + msg.data.getString("msg").iBStr())
                关闭中 = false
                findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
            }
            //寻车
            R.id.msg_findStock_success -> {
                // Success needs no redraw; it clears the flag and restores the label.
                寻车中 = false
                findViewById<TextView>(R.id.bike_tv_find).text = "寻车"
            }
            R.id.msg_findStock_fail -> {
                longT(this@BikeDetailActivity, "播放寻车声失败，" + msg.data.getString("msg").iBStr())
                寻车中 = false
                findViewById<TextView>(R.id.bike_tv_find).text = "寻车"
            }
            R.id.msg_InitStock_success -> {
                // After the position refresh command succeeds, the bike is fetched again through
                // requestBikeDetail, whose reply goes through msg_success.
                强制刷新中 = false
                requestBikeDetail(number)
            }
            R.id.msg_InitStock_fail -> {
                longT(this@BikeDetailActivity, "刷新车辆位置失败，" + msg.data.getString("msg").iBStr())
                强制刷新中 = false
            }
            // Reached for both 112 and 118, because msgIds maps both to this id;
            // OpenBatteryLockListener posts 118. batteryLockOn is cleared locally and setView
            // redraws before any new fetch.
            R.id.msg_openBatteryBox_success -> {
                shortT(this@BikeDetailActivity, "打开电池仓锁成功")
                开电池锁中 = false
                findViewById<TextView>(R.id.bike_tv_battery_lock).text = "开仓"
                (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).batteryLockOn = false //开启
                setView(bikeModel.bike)
            }
            R.id.msg_openBatteryBox_fail -> {
                longT(this@BikeDetailActivity, "开启电池仓锁失败，" + msg.data.getString("msg").iBStr())
                开电池锁中 = false
                findViewById<TextView>(R.id.bike_tv_battery_lock).text = "开仓"
            }
            //操作
            R.id.msg_reopen_reCompleteOperation_success -> {
                // Messages 114 and 115 come from the battery unbind requests. Success posts
                // BIKE_DETAIL_OPERATION_OK, which this screen also subscribes to in addActions;
                // update turns it into 1097, which refreshes the bike.
                shortT(this@BikeDetailActivity, "操作完成")
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
            }
            R.id.msg_reopen_reCompleteOperation_fail -> longT(this@BikeDetailActivity, "操作失败，" + msg.data.getString("msg").iBStr())
            // Clears 重启中, set by 重启device; no redraw follows.
            R.id.重启_开启电门_success -> {
                重启中 = false
                shortT(this@BikeDetailActivity, "操作完成")
            }
            R.id.重启_开启电门_fail -> {
                重启中 = false
                longT(this@BikeDetailActivity, "操作失败，" + msg.data["msg"])
            }
            // Starts one discovery pass with an empty device list, unless a pass is already
            // running. The receiver's finished branch posts 202 again, so passes keep following
            // one another.
            R.id.msg_eBikeScan -> if (!getBluetoothAdapter().isDiscovering) {
                getDevices().clear() //清空列表
                getBluetoothAdapter().startDiscovery()  //搜索蓝牙设备
            } else {
                shortT(this@BikeDetailActivity, "搜索中，请等待...")
            }
            R.id.msg_eBikeScanClear -> {
                getDevices().clear() //清空列表
                // Posted by the receiver when a pass ended without any device name containing
                // deviceAdd.
                findViewById<TextView>(R.id.rssi_tv).text = "未扫描到蓝牙，扫描中..."
            }
            // The signal is shown as rssiNum plus 100, so a reading of -65 dBm becomes "35%". The
            // value 100 means no matching device has been seen yet.
            R.id.msg_eBikeScanRssi -> if (rssiNum != 100.toShort()) findViewById<TextView>(R.id.rssi_tv).text = "持续扫描车辆蓝牙，在附近50m内，信号：" + (rssiNum + 100) + "%" else findViewById<TextView>(R.id.rssi_tv).text = "持续扫描车辆蓝牙获取信号值中..."
            R.id.msg_eBikeScanComplete -> shortT(this@BikeDetailActivity, "搜索完毕")
            // Posted once a second by the task from getTimerTask; it starts another discovery pass
            // through truyScan.
            R.id.msg_eBikeWriteData -> truyScan()
            // 1096 and 1098 come from update when region events arrive, and redraw the regions
            // from RegionModel. The permission request also uses 1096 as its request code, but
            // that result reaches onRequestPermissionsResult, not this handler.
            R.id.msg_getCantRideRegions -> addPolylineRegion(RegionModel.regions)
            R.id.msg_refreshBikeDetail -> {
                showWqDialog()
                // Posted through update after BIKE_DETAIL_OPERATION_OK.
                refreshBikeDetail(number)
            }
            R.id.msg_cantRide_regions -> addFeaturesCantRide(RegionModel.cantRideRegions)
            // Reply to requestReason: offers the reasons in bikeModel.rea for picking.
            R.id.msg_ITask_success -> showReasonDialog(bikeModel.rea)
            R.id.msg_ITask_fail -> shortT(this@BikeDetailActivity, "获取原因失败，" + msg.data["msg"])
            // Submitting a doubt or use report refreshes the bike, so its panels are redrawn from
            // the new reply.
            R.id.msg_ITaskSubmit_success -> {
                shortT(this@BikeDetailActivity, "提交成功")
                refreshBikeDetail(number)
            }
            R.id.msg_ITaskSubmit_fail -> shortT(this@BikeDetailActivity, "提交失败，" + msg.data["msg"])
            // 2030 and 2031 are shared by the sponge add and remove requests and by deleteGPS, so
            // these toasts do not tell which one ran.
            R.id.msg_IBikeControl_success -> {
                shortT(this@BikeDetailActivity, "操作成功")
                refreshBikeDetail(number)
            }
            R.id.msg_IBikeControl_fail -> shortT(this@BikeDetailActivity, "操作失败，" + msg.data["msg"])
            R.id.msg_IControlSpeedLimit_success -> {
                shortT(this@BikeDetailActivity, "限速成功")
                refreshBikeDetail(number)
            }
            // A failed speed limit still refreshes the bike before the toast.
            R.id.msg_IControlSpeedLimit_fail -> {
                refreshBikeDetail(number)
                shortT(this@BikeDetailActivity, "限速失败，请联系线上")
            }
            R.id.msg_FBikeStateCheck_success -> {
                dismissDialog()
                // Reply to requestIsLock. The stock's coordinates come as [lng, lat] and are
                // passed in that order as stockLng and stockLat. The reason text joins the offline
                // label and the power-cut label, and is empty for an online bike with power.
                val stock = bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
                //定位
                val latLng: List<Double> = nN((stock.location ?: Location::class.java.newInstance()).lngLat, arrayListOf(0.0, 0.0))
                //原因
                val strReason = (if (stock.isOnline) "" else "离线") + if (stock.powerUnlink) "断电" else ""
                //换电时间，用于判断是否已超过48小时
                val sendTime = ((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).brakeCheck
                        ?: Bike.BrakeStoke.BrakeCheck::class.java.newInstance()).time
                //获取当前时间
                val currentTime = System.currentTimeMillis()
                // The lockBean flags are checked in this order, and only the first true one shows
                // a dialog. Each dialog's confirm button, or the final else without any dialog,
                // opens OperationActivity. shouldCheck is true when more than 48 hours
                // (1000*60*60*48 = 172,800,000 ms, which fits in an Int) have passed since
                // brakeCheck.time as read by FormatUtils.getLong_1.
                if (bikeControlModel.lockBean.showLockedChecked) {
                    WqDialog(this@BikeDetailActivity)
                            .setMessage("仓盖未锁定，请检查！如已确认锁定，请拍摄仓盖照片！", R.color.color_red)
                            .setLeftButton("再检查")
                            .setRightButton("确认锁仓拍照") {
                                startOperationActivity(
                                        stock.locate,
                                        Constant.Operation电池仓找车打卡,
                                        latLng[0].toString(),
                                        latLng[1].toString(),
                                        currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                                        strReason
                                )
                            }
                            .show()
                } else if (bikeControlModel.lockBean.showWrongBattery) {
                    // In this dialog the left button opens ConfirmBatteryActivity for this stock
                    // instead of a check-in.
                    WqDialog(this@BikeDetailActivity)
                            .setMessage("本次换电为错误换电！请扫码更换后车辆中的电池！", R.color.color_red)
                            .setLeftButton("确认电池") { StartActivity(this@BikeDetailActivity, "ConfirmBatteryActivity?stockId=" + (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()) }
                            .setRightButton("仍然打卡") {
                                startOperationActivity(
                                        stock.locate,
                                        Constant.Operation找车打卡,
                                        latLng[0].toString(),
                                        latLng[1].toString(),
                                        currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                                        strReason)
                            }
                            .show()
                } else if (bikeControlModel.lockBean.showInvalidChange) {
                    WqDialog(this@BikeDetailActivity)
                            .setMessage("该换电任务为无效换电！请仔细检查！", R.color.color_red)
                            .setLeftButton("再检查")
                            .setRightButton("仍然打卡") {
                                startOperationActivity(
                                        stock.locate,
                                        Constant.Operation找车打卡,
                                        latLng[0].toString(),
                                        latLng[1].toString(),
                                        currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                                        strReason)
                            }
                            .show()
                } else {
                    // No flag is set, so the check-in opens straight away with the ordinary
                    // operation type.
                    startOperationActivity(
                            stock.locate,
                            Constant.Operation找车打卡,
                            latLng[0].toString(),
                            latLng[1].toString(),
                            currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                            strReason)
                }
            }
            R.id.msg_FBikeStateCheck_fail -> shortT(this@BikeDetailActivity, "请求失败，" + msg.data["msg"])
        }
    }


    /**
     * Distance in metres the camera must move from the last near-park request before another is
     * sent: 17·2^(20−zoom). At zoom 20 that is 17 m; at the default 15.5 it is 17·2^4.5 ≈ 385 m.
     * The distance doubles with each zoom level out.
     */
    private fun getNearStockDistanceInterval(zoom: Float) = 17 * 2.toDouble().pow((20 - zoom).toDouble())


    /**
     * Setup order matters. The map view gets onCreate first, then listeners and map callbacks are
     * set, and only then does requestBikeInfo restore the switches and start requests, so replies
     * and switch changes find their listeners in place.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvRightTvView).setTitleText("车辆详情")
                .setRightTvText("刷新页面")
        // AMap's map view must receive onCreate with the saved state before its map is used.
        bike_map.onCreate(savedInstanceState)
        addListeners()
        setUpMap()
        mSensorHelper = SensorEventHelper(this)
        mSensorHelper?.registerSensorListener()

        // Each query parameter is read in its own tryCatch block. A field that is not read keeps
        // its empty default, and all three go to requestBike as they are.
        tryCatch { number = intent.data.getQueryParameter("number") }
        tryCatch { vin = intent.data.getQueryParameter("vin") }
        tryCatch { deviceId = intent.data.getQueryParameter("deviceId") }
        // carNumber starts as the requested number; setView later replaces it with the bike's
        // custom number.
        carNumber = number
        bike_detail_map_container.setScrollView(bike_detail_scroll)
        bike_detail_tv_bike_number.paint.isFakeBoldText = true
        bike_detail_tv_locate.paint.isFakeBoldText = true
        bike_detail_tv_locate_top.paint.isFakeBoldText = true
        bike_detail_tv_cap_battery.paint.isFakeBoldText = true
        bike_detail_tv_cap_find.paint.isFakeBoldText = true
        bike_detail_tv_cap_condition.paint.isFakeBoldText = true
        bike_detail_tv_cap_locate.paint.isFakeBoldText = true
        bike_detail_cap_special.paint.isFakeBoldText = true
        // The loading view stays until a reply branch calls setContentView or setErrorView.
        setLoadingView()
        requestBikeInfo()
    }


    /**
     * Starts the detail request, draws whatever region data RegionModel already holds, and asks
     * for near parks around locationRequest. Restoring the switches from MangoSP fires the change
     * listener of any switch whose state changes, so a restored switch can draw from bikeModel
     * before the detail reply arrives.
     */
    private fun requestBikeInfo() {
        showWqDialog()
        requestBikeDetail(number)
        addPolylineRegion(RegionModel.regions)
        addFeaturesCantRide(RegionModel.cantRideRegions)
        requestNearParks(locationRequest.longitude.toString(), locationRequest.latitude.toString(),
                cantStopRadius)
        // Each listener writes the same value back to MangoSP, so restoring leaves the saved flags
        // unchanged.
        bike_detail_switch_route_latest.isChecked = MangoSP.getBoolean(Constant.BIKE_LATEST_ROUTE_CAN_SHOW)
        bike_detail_switch_route_order.isChecked = MangoSP.getBoolean(Constant.ORDER_ROUTE_CAN_SHOW)
        bike_detail_switch_region_cant_stop.isChecked = MangoSP.getBoolean(Constant.REGION_CANT_STOP_CAN_SHOW)
        bike_detail_switch_region_maybe_point.isChecked = MangoSP.getBoolean(Constant.MAYBE_POINT_CAN_SHOW)
        bike_detail_battery_point.isChecked = MangoSP.getBoolean(Constant.REGION_BATTEERY_SHOW)
        // isMeTwoLogIn decides whether the callback runs; when it does, judgeIsMeTwo shows the two
        // extra buttons.
        com.zenbeto.mango.auth.app.AppTool.isMeTwoLogIn { judgeIsMeTwo() }
    }

    private fun judgeIsMeTwo() {
        // Makes the find-record and dispatch-record buttons visible; no line here hides them
        // again.
        bike_detail_btn_find_bike_list.visibility = View.VISIBLE
        bike_detail_btn_dispatch_record.visibility = View.VISIBLE

    }


    private fun addListeners() {
        findViewById<TextView>(R.id.bike_tv_see_table).setOnClickListener {
            // The URL ends in myDeviced, so before a bike with a box has been shown it ends with
            // the Config value alone.
            StartActivity("WebActivity?title=\u536b\u661f\u5730\u56fe&url=" + Config.卫星地图 + myDeviced)
        }
        initTimerPicker()
        findViewById<TextView>(R.id.bike_tv_scan).setOnClickListener {
            showScanDialog()
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_photo).setOnClickListener {
            // Opens the photo of the latest find record; with no record, the photo comes from
            // fresh instances.
            val record = getBikeModel().bike.latestFindStockRecord
                    ?: OperationBikeRecode::class.java.newInstance()
            StartActivity("PhotoViewerActivity?url=" +
                    (record.findStock ?: FindStock::class.java.newInstance()).photo)
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_more).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            // Opens the more-list screen keyed by the stock _id.
            StartActivity("BikeDetailMoreListActivity?number=" + stock._id)
        }
        (titleView as TitleBackBtnCenterTvRightTvView).setRightTvClickListener(View.OnClickListener {
            // The title refresh uses the refresh path: reply 2 redraws and also sends the position
            // refresh command.
            showWqDialog()
            refreshBikeDetail(number)
        })
        // Each switch saves its flag before drawing, and this order matters: the add methods read
        // that same flag and draw nothing when it is off.
        findViewById<SwitchCompat>(R.id.bike_detail_switch_route_latest).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.BIKE_LATEST_ROUTE_CAN_SHOW, isChecked)
            if (isChecked) {
                setNearTimeRoute(getBikeModel().lastNearTimeLocation)
                animateToNearTimeMarkers()
            } else {
                removePolylineNearTime()
                removeMarkersNearTime()
            }
        }
        // Turning the switch on redraws the last order from bikeModel and frames its markers;
        // turning it off removes the markers and the line.
        findViewById<SwitchCompat>(R.id.bike_detail_switch_route_order).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.ORDER_ROUTE_CAN_SHOW, isChecked)
            if (isChecked) {
                setViewOrder(getBikeModel().lastOrder, getBikeModel().lastOrderPath)
                animateToOrderMarkers()
            } else {
                removeMarkersOrder()
                removePolylineOrder()
            }
        }
        // On asks for near parks, which requestNearParks still skips at zoom 12 or below. Off
        // removes the drawn regions at once.
        findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.REGION_CANT_STOP_CAN_SHOW, isChecked)
            if (isChecked) {
                requestNearParks(locationRequest.longitude.toString(),
                        locationRequest.latitude.toString(),
                        cantStopRadius)
            } else {
                removeFeaturesCantStop()
            }
        }
        // Uses bike.batteryLocation, or an empty one; addBatteryPoint skips a location without two
        // coordinates.
        findViewById<SwitchCompat>(R.id.bike_detail_battery_point).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.REGION_BATTEERY_SHOW, isChecked)
            if (isChecked) {
                addBatteryPoint(getBikeModel().bike.batteryLocation
                        ?: Bike.BatteryLocation::class.java.newInstance())
            } else {
                removeBatteryGps()
            }
        }
        // One switch drives two flags, MAYBE_POINT_CAN_SHOW and LOCK_POINT_CAN_SHOW, read by
        // addFeaturesMaybePoints and addMarkerLock.
        findViewById<SwitchCompat>(R.id.bike_detail_switch_region_maybe_point).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.MAYBE_POINT_CAN_SHOW, isChecked)
            MangoSP.setBoolean(Constant.LOCK_POINT_CAN_SHOW, isChecked)
            if (isChecked) {
                addFeaturesMaybePoints(getBikeModel().maybePoints)
                addMarkerLock(getBikeModel().lastOrder)
                animateToMayBePoint()
            } else {
                removeFeaturesMaybePoints()
                removeMarkerLock()
            }
        }
        // Stock coordinates arrive as [lng, lat], the order startNavigation expects.
        findViewById<TextView>(R.id.bike_btn_navi).setOnClickListener {
            val stoke = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            val custom = (stoke.number ?: NumberBean::class.java.newInstance()).custom.iBStr()
            val lngLat = (stoke.location ?: Location::class.java.newInstance()).lngLat.nN(arrayListOf(0.0, 0.0))
            startNavigation(lngLat, custom)
        }
        // Disables the button until a good location arrives. isForceLocation makes that result
        // post 6, whose branch enables the button again and recentres; if no good location
        // arrives, the button stays disabled.
        findViewById<TextView>(R.id.bike_btn_location).setOnClickListener {
            findViewById<TextView>(R.id.bike_btn_location).isEnabled = false
            findViewById<TextView>(R.id.bike_btn_location).text = "..."
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }
        findViewById<TextView>(R.id.bike_btn_map_type).setOnClickListener {
            // Cycles the map type 1 -> 2 -> 3 -> 1; the label names the type the next tap switches to
            when (findViewById<TextureMapView>(R.id.bike_map).map.mapType) {
                1 -> {
                    findViewById<TextureMapView>(R.id.bike_map).map.mapType = 2
                    findViewById<TextView>(R.id.bike_btn_map_type).text = "\u591c\u95f4\n\u5730\u56fe"
                }
                2 -> {
                    findViewById<TextureMapView>(R.id.bike_map).map.mapType = 3
                    findViewById<TextView>(R.id.bike_btn_map_type).text = "\u6b63\u5e38\n\u5730\u56fe"
                }
                3 -> {
                    findViewById<TextureMapView>(R.id.bike_map).map.mapType = 1
                    findViewById<TextView>(R.id.bike_btn_map_type).text = "\u536b\u661f\n\u5730\u56fe"
                }
                else -> {
                }
            }
        }
        // Does nothing until a stock with an id has loaded. The [lng, lat] list is turned round
        // into LatLng(lat, lng).
        findViewById<TextView>(R.id.bike_btn_return_to_stock_location).setOnClickListener {
            val stoke = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            if (stoke._id.isNotEmpty()) {
                val lngLat = (stoke.location ?: Location::class.java.newInstance()).lngLat.nN(arrayListOf(0.0, 0.0))
                findViewById<TextureMapView>(R.id.bike_map).map
                        .animateCamera(CameraUpdateFactory.newLatLng(LatLng(lngLat[1], lngLat[0])))
            }
        }
        findViewById<TextView>(R.id.bike_btn_histroy_route).setOnClickListener(NearTimeOptionsClickListener(this))
        // These buttons read the stock at tap time, so they use the latest bikeModel. setView
        // later sets its own listeners on the find and battery lock buttons, replacing these two.
        findViewById<TextView>(R.id.bike_tv_find).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            寻车(stock.box.iBStr())
        }
        findViewById<TextView>(R.id.bike_tv_battery_lock).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            开仓(stock.box.iBStr())
        }
        findViewById<TextView>(R.id.bike_tv_restart_gps).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            重启device(stock.box.iBStr())
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_old).setOnClickListener {
            requestIsLock()
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_bike_list).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            StartActivity("FindStockListActivity?stockId=" + stock._id.iBStr())
        }
        findViewById<TextView>(R.id.bike_detail_btn_dispatch_record).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            StartActivity("DisPatchRecordActivity?stockId=" + stock._id.iBStr())
        }
        findViewById<TextView>(R.id.bike_detail_lin_edit).setOnClickListener(BikeVinInputClickListener(this))
        findViewById<TextView>(R.id.bike_detail_lin_lock).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            val stockId = stock._id.iBStr()
            // Shows the progress dialog and asks to lock the VIN; the reply comes back as 20 or
            // 21.
            showWqDialog()
            requestLockBikeVin(stockId)
        }
        // Both this button and the speed set button lead to requestSpeed; this one goes through a
        // confirmation dialog first.
        findViewById<ShapeView>(R.id.bike_doubt_speed_bt).setOnClickListener {
            showSpeedDialog()
        }
        findViewById<TextView>(R.id.bike_m5_set).setOnClickListener {
            requestSpeed()
        }
    }

    companion object {
        const val BIKE = "bike"
    }


    private var timeType = 0  // 0表示开始，1表示结束


    private val markersAll = ArrayList<Marker>()
    private val iconGood = BitmapDescriptorFactory.fromResource(R.drawable.marker_point_blue)


    /**
     * The confirm button opens OrderDetailActivity with request code 666. onActivityResult reads
     * lng and lat from its result and drops an order marker there.
     */
    private fun showScanDialog() {
        val dialog = WqDialog(this)
        dialog.setTitle("提示").setMessage("确认需要查看用户扫码记录信息", R.color.color_red)
                .setCanCancel(false)
                .setLeftButton("取消") { dialog.dismiss() }
                .setRightButton("确认") {
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("stock", bikeModel.getBike().stock.nN()._id)
                    startActivityForResult(intent, 666)
                }.show()
    }

    /**
     * The sponge flag picks the request: without a sponge, the confirm button adds one; with one,
     * it removes it. Both requests report through 2030 and 2031, and 2030 refreshes the bike.
     */
    private fun showSpongeDialog(bike: Bike) {
        val stock = bike.stock.nN()

        val battery = stock.battery.nN()
        val needSponge = battery.spongeMat
        val dialog = WqDialog(this)
        dialog.setTitle("").setMessage(if (!needSponge) "是否添加海绵垫？" else "是否取出/丢失海绵垫")
                .setCanCancel(false)
                .setLeftButton("取消") { dialog.dismiss() }
                .setRightButton("确认") {
                    if (!needSponge) {
                        requestSponge()
                    } else {
                        requestSpongeDel()
                    }
                }.show()
    }


    /**
     * Builds a new range dialog on each call. The start and end fields share one date picker, and
     * timeType records which field the next picked time goes to.
     */
    fun showOtherDialog() {
        otherDialog = GPSOtherDialog(this)
        otherDialog.nN().setStart {
            mTimerPicker.nN().show("2018-01-01 00:00")
            timeType = 0
        }.setEnd({
            mTimerPicker.nN().show("2018-01-01 00:00")
            timeType = 1
        }).setCommit {
            // Returns only when both fields are empty, so a range with one end filled is sent with
            // the other end as ":00".
            if (otherDialog.nN().getStart().text.isEmpty()) {
                if (otherDialog.nN().getEnd().text.isEmpty()) {
                    shortT(this, "请选择时间")
                    return@setCommit
                }
            }

            // The picked times stop at minutes, so ":00" is added for seconds before they are sent
            // with the box id.
            requestNearTimeLocation(iBStr(bikeModel.getBike().stock.nN().box), otherDialog.nN().getStart().text.toString() + ":00",
                    otherDialog.nN().getEnd().text.toString() + ":00")
        }.show()
    }


    /**
     * The lambda given to showDoubtDialog calls requestSpeed.
     */
    private fun showSpeedDialog() {
        DialogUtils.showDoubtDialog(this) {

            requestSpeed()

        }
    }

    /**
     * One picker is built for the screen's life, with its end bound taken from the clock when the
     * listeners were set up. Its callback writes the chosen time into otherDialog's start or end
     * field according to timeType.
     */
    private fun initTimerPicker() {
        val beginTime = "2017-00-00 00:00"
        val endTime = TimeUtil.longToString_8(System.currentTimeMillis())

        mTimerPicker = CustomDatePicker(this, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                if (timeType == 0) {
                    otherDialog.nN().getStart().setText(TimeUtil.longToString_8(timestamp))
                } else {
                    otherDialog.nN().getEnd().setText(TimeUtil.longToString_8(timestamp))
                }
            }
        }, beginTime, endTime)
        // 允许点击屏幕或物理返回键关闭
        mTimerPicker.nN().setCancelable(true)
        // 显示时和分
        mTimerPicker.nN().setCanShowPreciseTime(true)
        // 不允许循环滚动
        mTimerPicker.nN().setScrollLoop(false)
        // 允许滚动动画
        mTimerPicker.nN().setCanShowAnim(true)
    }


    //轨迹
    private fun animateToNearTimeMarkers() {
        // Frames the near-time markers. One marker centres on it at the current zoom. With
        // several, points within 0.001° of a kept point in both latitude and longitude count as
        // one; then one kept point centres the map, and two or more fit a bounds box with 150 px
        // padding. No markers gives a toast.
        val markers = ArrayList<Marker>()
        markers.addAll(markersNearTime)
        if (markers.size == 1) {
            tryCatch({
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].position, nowZoom));
            })
        } else if (markers.size > 1) {
            val list = ArrayList<LatLng>()
            for (marker in markers) {
                var isAdd = false
                for (latLng in list) {
                    // Example: (30.0000, 120.0000) and (30.0008, 120.0004) differ by less than
                    // 0.001 in both, so only one is kept; a point 0.002 away is kept as well.
                    val isFlag = Math.abs(latLng.latitude - marker.position.latitude) < 0.001 && Math.abs(latLng.longitude - marker.position.longitude) < 0.001
                    if (isFlag) isAdd = true
                }
                if (!isAdd) {
                    list.add(marker.position)
                }
            }
            if (list.size == 1) {
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
            } else {
                val builder = LatLngBounds.Builder()
                for (latlng in list) {
                    builder.include(latlng);
                }
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 150, 150, 150, 150))
            }
        } else {
            shortT(this, "没有车机轨迹点")
        }
    }

    //订单
    private fun animateToOrderMarkers() {
        // Same framing as animateToNearTimeMarkers, over the markers of the last order's route.
        val markers = ArrayList<Marker>()
        markers.addAll(markersOrder)
        if (markers.size == 1) {
            tryCatch({
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].position, nowZoom));
            })
        } else if (markers.size > 1) {
            val list = ArrayList<LatLng>()
            for (marker in markers) {
                var isAdd = false
                for (latLng in list) {
                    val isFlag = Math.abs(latLng.latitude - marker.position.latitude) < 0.001 && Math.abs(latLng.longitude - marker.position.longitude) < 0.001
                    if (isFlag) isAdd = true
                }
                if (!isAdd) {
                    list.add(marker.position)
                }
            }
            if (list.size == 1) {
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
            } else {
                val builder = LatLngBounds.Builder()
                for (latlng in list) {
                    builder.include(latlng);
                }
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 150, 150, 150, 150))
            }
        } else {
            shortT(this, "没有订单轨迹点")
        }
    }

    //可疑点
    private fun animateToMayBePoint() {
        // Same framing over the maybe-point markers, plus the lock marker whenever markerLock is
        // set. WqMarker.marker is asserted non-null for each.
        val markers = ArrayList<WqMarker>()
        markers.addAll(markersMaybePoints)
        if (markerLock != null) {
            markers.add(markerLock!!)
        }
        if (markers.size == 1) {
            tryCatch({
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].marker!!.position, nowZoom));
            })
        } else if (markers.size > 1) {
            val list = ArrayList<LatLng>()
            for (marker in markers) {
                var isAdd = false
                for (latLng in list) {
                    val isFlag = Math.abs(latLng.latitude - marker.marker!!.position.latitude) < 0.001
                            && Math.abs(latLng.longitude - marker.marker!!.position.longitude) < 0.001
                    if (isFlag) isAdd = true
                }
                if (!isAdd) {
                    list.add(marker.marker!!.position)
                }
            }
            if (list.size == 1) {
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
            } else {
                val builder = LatLngBounds.Builder()
                for (latlng in list) {
                    builder.include(latlng);
                }
                bike_map.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 150, 150, 150, 150))
            }
        } else {
            shortT(this, "没有可疑点")
        }
    }


    // 地图覆盖物

    private var markersGPS: MutableList<WqMarker>? = null
    /**
     * GPS track markers drawn by addMarkerGPS and removed by removeMarkersNearTime; the list is
     * made on first use.
     */
    internal fun getMarkersGPS(): MutableList<WqMarker> = markersGPS
            ?: mutableListOf<WqMarker>().also { markersGPS = it }

    private var batteryGPS: MutableList<WqMarker>? = null
    private fun getBatteryGPS(): MutableList<WqMarker> = batteryGPS
            ?: mutableListOf<WqMarker>().also { batteryGPS = it }


    /**
     * Lifecycle calls are forwarded to the map view. The sensor listener and the location key are
     * added here and taken off in onPause.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.bike_map).apply { onResume() }
        // 定位初始化
        mSensorHelper?.apply { registerSensorListener() }
        LocationHelper.addCurrentKey(localClassName)

    }

    /**
     * Also detaches the own-position marker from the sensor helper; addMarkerNow hands it over
     * again on the next location result.
     */
    override fun onPause() {
        super.onPause()

        findViewById<TextureMapView>(R.id.bike_map).apply { onPause() }
        // 定位销毁
        mSensorHelper?.apply {
            unRegisterSensorListener()
            setCurrentMarker(null)
        }
        LocationHelper.removeCurrentKey(localClassName)
    }

    /**
     * Pending requests of the three models are cleared and the models dropped; a later access
     * through their getters builds new ones. clearConnect unregisters the Bluetooth receiver and
     * stops discovery.
     */
    override fun onDestroy() {

        super.onDestroy()
        findViewById<TextureMapView>(R.id.bike_map).apply { onDestroy() }
        LocationHelper.removeCurrentCallBack(localClassName)
        getBikeModel().clearRequest()
        mBikeModel = null

        bikeControlModel.clearRequest()
        mBikeControlModel = null

        nearParkModel.clearRequest()
        mNearParkModel = null

        clearConnect()

    }

    /**
     * The map view's state is saved along with the activity's.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.bike_map).apply { onSaveInstanceState(outState) }

    }

    /**
     * Registers this screen's location callback under localClassName; onDestroy removes it. Turns
     * off AMap's own location layer and its rotate and zoom controls, and wires the camera, tap,
     * marker and info window listeners.
     */
    private fun setUpMap() {
        LocationHelper.addLocationCallback(localClassName, getWqLocationCb())
        // set up map
        findViewById<TextureMapView>(R.id.bike_map).apply {
            map.apply {
                // The own position is drawn by addMarkerNow instead of AMap's location layer.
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
                    // Runs when a camera move ends: stores the zoom and centre, may ask for near
                    // parks, and shows or hides the region overlays by zoom.
                    override fun onCameraChangeFinish(position: CameraPosition?) {
                        if (position != null) {
                            nowZoom = position.zoom
                            setLocationCamera(position.target.latitude, position.target.longitude)
                            val now = System.currentTimeMillis()
                            // Example: at zoom 15.5 the threshold is about 385 m, so dragging 500
                            // m from the last request point moves locationRequest to the new
                            // centre and asks again, while dragging 300 m does not.
                            if (AMapUtils.calculateLineDistance(locationCamera, locationRequest).toDouble() > getNearStockDistanceInterval(position.zoom) && now - lastGetNearTime > GETNEARSTOCKTIMEINTERVAL) {
                                setLocationRequest(locationCamera.latitude, locationCamera.longitude)
                                requestNearParks((locationRequest.longitude).toString(), (locationRequest.latitude).toString(), cantStopRadius)
                                lastGetNearTime = now
                            }
                            // Hiding only changes visibility, so zooming back in past 12 shows the
                            // same overlays without needing another request.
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
                    // Any tap on the map closes the open info window.
                    override fun onMapClick(lng: LatLng) {
                        markerInfoWindowShowing?.hideInfoWindow()
                    }
                })

                // 标志物点击事件
                setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
                    // Dispatches on the marker's title; returning true tells AMap the click is
                    // handled.
                    override fun onMarkerClick(marker: Marker?): Boolean {
                        marker?.apply {
                            // "stock" and "fixed" open the navigation picker, to the stock
                            // location or the fixed location. The other listed titles open their
                            // info window, drawn by the adapter set below. A title not listed,
                            // such as "now", does nothing.
                            when (iBStr(marker.title)) {
                                "stock" -> {
                                    getBikeModel().bike.stock().apply {
                                        val pointName = iBStr(number().custom)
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
                                    // Markers from addMarkerOrder also carry the title "fixed", so
                                    // tapping them navigates to the stock's fixed location too.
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
        // Replaces the last order's line only while its switch is on. With the switch off, nothing
        // is removed here; the switch listener does the removal.
        if (MangoSP.getBoolean(ORDER_ROUTE_CAN_SHOW)) {
            removePolylineOrder()
            findViewById<TextureMapView>(R.id.bike_map).map.apply {
                polylineOrder = addPolyline(PolylineOptions().apply {
                    addAll(route)
                    width(24f)
                    // Layering on the map: accuracy circles sit near 0.9999 and 1.9999, region
                    // fills and outlines between 1 and 2.2, track lines at 2.3 and 2.4, and most
                    // markers from 3 upward. The stock marker's range is set in addMarkerStock.
                    zIndex(2.4f)
                    setUseTexture(true)
                    customTexture = BitmapDescriptorFactory.fromResource(R.drawable.order_route)
                })
            }
        }
    }

    /**
     * One marker per route point. The old markers are removed first, so repeated calls do not
     * stack.
     */
    private fun addMarkersOrder(route: MutableList<LatLng>) {
        if (MangoSP.getBoolean(ORDER_ROUTE_CAN_SHOW)) {
            removeMarkersOrder()
            route.forEach {
                markersOrder.add(findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions().apply {
                    position(it)
                    zIndex(3.01f)
                    anchor(0.5f, 0.5f)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_order_location))
                }))

            }
        }
    }

    /**
     * Removes the line from the map; the field keeps the removed handle until the next add
     * replaces it.
     */
    private fun removePolylineOrder() {
        polylineOrder?.apply { remove() }
    }

    /**
     * Removes every order marker from the map, then empties the list.
     */
    private fun removeMarkersOrder() {
        markersOrder.forEach {
            it.remove()
        }
        markersOrder.clear()
    }

    /**
     * 添加最近行程的折线
     */
    private fun addPolylineNearTime(route: MutableList<LatLng>, andBean: List<AndBean>) {
        // Same switch-gated replacement as addPolylineOrder, for the GPS track line.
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

    /**
     * One animated marker per track point, each tagged with its time for the info window. Then the
     * camera frames the points: one point centres the map; several are merged by 0.001° as in
     * animateToNearTimeMarkers and fitted with 200 px padding; none gives a toast.
     */
    private fun addMarkerGPS(andBean: List<AndBean>) {
        if (MangoSP.getBoolean(BIKE_LATEST_ROUTE_CAN_SHOW)) {
            removeMarkersNearTime()
            val list = mutableListOf<WqMarker>().also { list ->
                andBean.forEach {
                    WqMarker().apply {
                        type = MARKER_GPS
                        extraMsg = hashMapOf("time" to it.time)
                        val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions().apply {
                            if (nN(it.lngLat).isNotEmpty())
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
                        id = mk.id
                        mk.apply {
                            // Grows the marker from zero to full size over 206 ms.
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
            // Kept so that removeMarkersNearTime can take them off later.
            getMarkersGPS().addAll(list)


            if (andBean.size == 1) findViewById<TextureMapView>(R.id.bike_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(nN(andBean[0].lngLat,arrayListOf(0.0,0.0))[1], nN(andBean[0].lngLat,arrayListOf(0.0,0.0))[0]), nowZoom))
            else if (andBean.size > 1) {
                val lngLatSet = mutableListOf<LatLng>()
                andBean.forEach {
                    var isRepeat = false
                    val curLngLat = LatLng(nN(it.lngLat, arrayListOf(0.0, 0.0))[1], nN(it.lngLat, arrayListOf(0.0, 0.0))[0])
                    lngLatSet.forEach {
                        if (Math.abs(it.latitude - curLngLat.latitude) < 0.001 && Math.abs(curLngLat.longitude - it.longitude) < 0.001) {
                            isRepeat = true
                        }
                    }
                    if (!isRepeat) {
                        lngLatSet.add(curLngLat)
                    }
                }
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

    /**
     * Removes every GPS track marker from the map and empties the list.
     */
    private fun removeMarkersNearTime() {
        getMarkersGPS().forEach { marker -> marker.marker().remove() }
        getMarkersGPS().clear()


    }

    /**
     * Takes the battery marker off the map; markerGPS keeps its handle.
     */
    private fun removeBatteryGps() {
        markerGPS?.apply {
            marker?.apply {
                remove()
            }
        }
    }

    /**
     * Battery position marker, set by addBatteryPoint and taken off by removeBatteryGps.
     */
    var markerGPS: WqMarker? = null

    /**
     * 添加备选停车点，最多5个备选停车点 扫车数据
     */
    @Suppress("UNCHECKED_CAST")
    private fun addFeaturesMaybePoints(points: List<MaybePoint>) {
        // Draws up to five maybe points, newest scannedAt first, each as a numbered marker with a
        // circle of its accuracy radius. Nothing is drawn while the switch flag is off.
        if (!MangoSP.getBoolean(Constant.MAYBE_POINT_CAN_SHOW)) return
        removeFeaturesMaybePoints()
        val maybePoints = points.sortedByDescending { it.scannedAt }
        for ((i, maybePoint) in maybePoints.withIndex()) {
            // Only indices 0 to 4 are drawn, so the sixth and later points are dropped.
            if (i > 4) break
            getMarkersMaybePoints().add(WqMarker().apply {
                type = "maybePoint"
                extraMsg = hashMapOf("index" to (i + 1).toString(), "snappedAt" to TimeUtil.stringToString_1_5(maybePoint.scannedAt.iBStr()))
                // The z-index 3.2 + (10 − i)/100 puts newer points above older ones: i = 0 gives
                // 3.30, i = 4 gives 3.26. The icon shows i + 1.
                val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                        .title("maybePoint")
                        .position(LatLng(maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[1],
                                maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[0]))
                        .zIndex(3.2f + (10 - i) / 100f)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker_1, null)
                                .apply { findViewById<TextView>(R.id.layout_marker_1_tv).text = (i + 1).toString() })))
                marker = mk
                id = mk.id
                mk.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                    setDuration(206)
                    setInterpolator(LinearInterpolator())
                })
                mk.startAnimation()
            })
            // The matching accuracy circle is kept in its own list, so removeFeaturesMaybePoints
            // can take markers and circles away together.
            getPolygonsMaybePoints().add(findViewById<TextureMapView>(R.id.bike_map).map.addCircle(CircleOptions()
                    .center(LatLng(maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[1],
                            maybePoint.lngLat.nN(arrayListOf(0.0, 0.0))[0]))
                    .radius(maybePoint.accuracy)
                    .fillColor(ContextCompat.getColor(this, R.color.color_7blue))
                    .zIndex(0.9999f)
                    .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                    .strokeWidth(0f)))
        }
    }

    /**
     * Removes the markers and circles from the map, then empties both lists.
     */
    private fun removeFeaturesMaybePoints() {
        for (wqMarker in getMarkersMaybePoints()) wqMarker.marker?.remove()
        for (polygonsMaybePoint in getPolygonsMaybePoints()) polygonsMaybePoint.remove()
        getMarkersMaybePoints().clear()
        getPolygonsMaybePoints().clear()
    }

    /**
     * The stock marker's icon and z-index depend on locate, isMedic and the top task. A stock with
     * a null taskList gets an empty one first; when bike.stock is null, the fresh instance is
     * changed instead and the model stays as it was.
     */
    private fun addMarkerStock(latLng: LatLng) {
        removeMarkerStock()
        val stoke = (getBikeModel().bike.stock
                ?: Bike.BrakeStoke::class.java.newInstance()).apply {
            if (taskList == null) taskList = ArrayList()
        }
        markerStock = WqMarker().apply {
            type = "stock"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(latLng)
                    .title("stock")
                    .anchor(0.5f, 1f)
                    .apply {
                        when {
                            // locate 在租 or 丢失 uses the locate icon at z-index 3.1.
                            stoke.locate == Constants.BK_LOCATE_MAP.在租 || stoke.locate == Constants.BK_LOCATE_MAP.丢失 -> {
                                zIndex(3.1f)
                                icon(BitmapDescriptorFactory.fromResource(AppTool.getMarkerByLocate(stoke.locate)))
                            }

                            // isMedic bikes sink below the line layers, at 0.6 plus the locate
                            // weight divided by 100.
                            stoke.isMedic -> {
                                zIndex(0.6f + Constants.BK_LOCATE_MAP.weight(stoke.locate) / 100f)
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.yiyong_img))
                            }

                            else -> {
                                // the icon shows the first task after sorting, or code 0 when there is none
                                var code = 0
                                // The z-index is 3.1 + n/1000, where n is the top task's order, or
                                // 10000 when there are no tasks. Order 500 gives 3.6; no tasks
                                // gives 13.1, which puts that marker above every other one drawn
                                // here.
                                zIndex(3.1f + (if (stoke.taskList.nN().isEmpty()) 10000 else {
                                    // The sorted list replaces the bike's own taskList, so the
                                    // highest-order task stays first for later readers too.
                                    stoke.taskList = stoke.taskList?.sortedByDescending { Constants.BK_TASK_TYPE_MAP.order(it.code) }
                                    code = stoke.taskList!![0].code
                                    Constants.BK_TASK_TYPE_MAP.order(code)
                                }) / 1000f)
                                icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker, null).apply {
                                    findViewById<ImageView>(R.id.layout_marker_img_level).setImageResource(AppTool.getTaskMarker(code))
                                }))
                            }
                        }
                    })
            marker = mk
            id = mk.id
        }
    }

    /**
     * Removes the marker and clears the field.
     */
    private fun removeMarkerStock() {
        markerStock?.marker?.remove()
        markerStock = null
    }

    /**
     * Draws the own-position circle (radius nowAccuracy) and the arrow marker, replacing earlier
     * ones, and hands the marker to mSensorHelper.
     */
    private fun addMarkerNow() {
        removeMarkerNow()
        circleNow = findViewById<TextureMapView>(R.id.bike_map).map.addCircle(CircleOptions()
                .center(getNowLocation())
                .radius(nowAccuracy)
                .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                .zIndex(1.9999f)
                .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                .strokeWidth(0f))
        markerNow = WqMarker().apply {
            type = "now"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(getNowLocation())
                    .zIndex(3.4f)
                    .title("now")
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))
            marker = mk
            id = mk.id
            mSensorHelper?.setCurrentMarker(marker)
        }
    }

    /**
     * Takes both off the map; the fields keep the removed handles until the next add.
     */
    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    @Suppress("UNCHECKED_CAST")
    private fun addMarkerLock(order: Order) {
        // Draws the lock point from the last order's userCapture location. It needs at least two
        // coordinates, and the label uses the lease end time, with lease asserted non-null inside
        // tryCatch.
        if (!MangoSP.getBoolean(Constant.LOCK_POINT_CAN_SHOW)) return
        removeMarkerLock()
        val route = order.route ?: Route::class.java.newInstance()
        val userCapture = route.userCapture ?: Location::class.java.newInstance()
        if (userCapture.lngLat.isNullOrEmpty() || userCapture.lngLat!!.size <= 1) return
        val lockPoint = userCapture.lngLat
        tryCatch({
            val maybePoint = MaybePoint().apply {
                lngLat = lockPoint
                scannedAt = order.lease!!.endTime.iBStr()
            }
            markerLock = WqMarker().apply {
                type = "lock"
                extraMsg = hashMapOf("snappedAt" to TimeUtil.stringToString_1_5(maybePoint.scannedAt.iBStr()))
                val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                        .position(LatLng(maybePoint.lngLat!![1], maybePoint.lngLat!![0]))
                        .zIndex(3.39f)
                        .title("lock")
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker_2, null))))
                marker = mk
                id = mk.id
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun addBatteryPoint(batteryLocation: Bike.BatteryLocation) {
        // Needs the switch flag and at least two coordinates in [lng, lat] order; the marker
        // carries the location time for its info window.
        if (!MangoSP.getBoolean(Constant.REGION_BATTEERY_SHOW)) return
        removeBatteryGps()
        if (batteryLocation.lngLat.isNullOrEmpty() || batteryLocation.lngLat!!.size <= 1) return
        val lockPoint = batteryLocation.lngLat!!
        tryCatch({
            markerGPS = WqMarker().apply {
                type = "battery"
                extraMsg = hashMapOf("time" to batteryLocation.time)
                val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                        .position(LatLng(lockPoint[1], lockPoint[0]))
                        .zIndex(3.39f)
                        .title("battery")
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker_battery, null))))
                marker = mk
                id = mk.id
            }
        })
    }

    private fun removeMarkerLock() {
        markerLock?.marker?.remove()
    }

    /**
     * Fixed-location marker with the "拖" label, at z-index 3.99999.
     */
    private fun addMarkerFixed(latLng: LatLng) {
        removeMarkerFixed()
        markerFixed = WqMarker().apply {
            type = "fixed"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(latLng)
                    .title("fixed")
                    .anchor(0.5f, 0.5f)
                    .zIndex(3.99999f)
                    .icon(BitmapDescriptorFactory.fromView(layoutInflater
                            .inflate(R.layout.layout_marker_fixed, null)
                            .apply { findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "拖" })))
            marker = mk
            id = mk.id
        }
    }

    /**
     * Shares markerFixed with addMarkerFixed, so an order marker and a fixed marker replace each
     * other. Its type is "order", but its title is "fixed".
     */
    private fun addMarkerOrder(latLng: LatLng) {
        removeMarkerFixed()
        markerFixed = WqMarker().apply {
            type = "order"
            val mk = findViewById<TextureMapView>(R.id.bike_map).map.addMarker(MarkerOptions()
                    .position(latLng)
                    .title("fixed")
                    .anchor(0.5f, 0.5f)
                    .zIndex(3.99999f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_order_location)))
            marker = mk
            id = mk.id
        }
    }

    /**
     * Takes the marker off the map; markerFixed keeps its handle.
     */
    private fun removeMarkerFixed() {
        markerFixed?.marker?.remove()
    }


    /**
     * Overlay lists are created on first use by their getters and emptied by their remove methods,
     * so they can be read before anything is drawn.
     */
    private var polygonsMaybePoints: MutableList<Circle>? = null

    private var polylinesCantRide: MutableList<Polyline>? = null
    private var polygonsCantRide: MutableList<Polygon>? = null
    private var polylinesCantStop: MutableList<Polyline>? = null
    private var polygonsCantStop: MutableList<Polygon>? = null


    /**
     * Draws every enabled border region as dashed red lines, one polyline per coordinate ring,
     * after removing the earlier lines.
     */
    private fun addPolylineRegion(regions: List<Region>) {
        removePolylineRegion()
        for (region in regions) {
            if (region.enable) {
                val latLngs = ArrayList<LatLng>()
                for (list in (region.path ?: Path::class.java.newInstance()).coordinates.nN()) {
                    // coordinates are stored as [lng, lat]
                    for (latlng in list) {
                        latLngs.add(LatLng(latlng[1].toDouble(), latlng[0].toDouble()))
                    }
                    getPolylineRegions().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolyline(
                            PolylineOptions()
                                .addAll(latLngs)
                                .zIndex(1f)
                                .width(10F)
                                .setDottedLine(true)
                                .color(ContextCompat.getColor(this, android.R.color.holo_red_light))
                        )
                    )
                }
            }
        }
    }

    private fun removePolylineRegion() {
        for (polyline in getPolylineRegions()) {
            polyline.remove()
        }
        getPolylineRegions().clear()
    }

    /**
     * Draws every enabled no-ride region as a dark fill plus a dashed outline, one pair per
     * coordinate ring. Both start visible only above zoom 12 and are then shown or hidden by the
     * camera listener.
     */
    private fun addFeaturesCantRide(parkList: List<Region>) {
        removeFeaturesCantRide()
        val latLngs = ArrayList<LatLng>()
        for (bikeRegion in parkList) {
            if (bikeRegion.enable) {
                latLngs.clear()
                for (list in (bikeRegion.path ?: Path::class.java.newInstance()).coordinates.nN()) {
                    for (latlng in list) {
                        latLngs.add(
                            LatLng(
                                latlng.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                                latlng.nN(arrayListOf(0.0, 0.0))[0].toDouble()
                            )
                        )
                    }
                    getPolygonsCantRide().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolygon(
                            PolygonOptions()
                                .addAll(latLngs)
                                .zIndex(1.2f)
                                .visible(nowZoom > 12)
                                .fillColor(ContextCompat.getColor(this, R.color.color_50black))
                                .strokeColor(ContextCompat.getColor(this, R.color.transparent))
                        )
                    )
                    getPolylinesCantRide().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolyline(
                            PolylineOptions()
                                .addAll(latLngs)
                                .zIndex(2.2f)
                                .width(resources.getDimension(R.dimen.pd_4))
                                .visible(nowZoom > 12)
                                .setDottedLine(true)
                                .color(ContextCompat.getColor(this, R.color.color_black_stroke))
                        )
                    )
                }
            }
        }
    }

    /**
     * Removes the no-ride fills and outlines from the map and empties both lists.
     */
    private fun removeFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.remove()
        }
        getPolygonsCantRide().clear()

        for (polygon in getPolylinesCantRide()) {
            polygon.remove()
        }
        getPolylinesCantRide().clear()
    }

    /**
     * Lazily made list of no-ride fills.
     */
    private fun getPolygonsCantRide(): MutableList<Polygon> {
        if (polygonsCantRide == null) {
            polygonsCantRide = ArrayList()
        }
        return polygonsCantRide!!
    }


    private fun getPolygonsMaybePoints(): MutableList<Circle> {
        if (polygonsMaybePoints == null) {
            polygonsMaybePoints = ArrayList()
        }
        return polygonsMaybePoints!!
    }


    private fun getPolylinesCantRide(): MutableList<Polyline> {
        if (polylinesCantRide == null) {
            polylinesCantRide = ArrayList()
        }
        return polylinesCantRide!!
    }

    /**
     * Same drawing as addFeaturesCantRide, for the near no-stop regions: red instead of dark, with
     * the outline at 2.1 and the fill at 1.1.
     */
    private fun addFeaturesCantStop(nearParks: List<Region>) {
        removeFeaturesCantStop()
        val latLngs = ArrayList<LatLng>()
        for (bikeRegion in nearParks) {
            if (bikeRegion.enable) {
                latLngs.clear()
                for (list in (bikeRegion.path ?: Path::class.java.newInstance()).coordinates.nN()) {
                    for (latlng in list) {
                        latLngs.add(
                            LatLng(
                                latlng.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                                latlng.nN(arrayListOf(0.0, 0.0))[0].toDouble()
                            )
                        )
                    }
                    getPolylinesCantStop().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolyline(
                            PolylineOptions()
                                .addAll(latLngs)
                                .zIndex(2.1f)
                                .width(resources.getDimension(R.dimen.pd_2))
                                .visible(nowZoom > 12)
                                .setDottedLine(true)
                                .color(ContextCompat.getColor(this, R.color.color_75red))
                        )
                    )
                    getPolygonsCantStop().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolygon(
                            PolygonOptions()
                                .addAll(latLngs)
                                .zIndex(1.1f)
                                .visible(nowZoom > 12)
                                .strokeWidth(0f)
                                .fillColor(ContextCompat.getColor(this, R.color.color_13p3red))
                                .strokeColor(ContextCompat.getColor(this, android.R.color.transparent))
                        )
                    )
                }
            }
        }
    }

    /**
     * Removes the no-stop fills and outlines from the map and empties both lists.
     */
    private fun removeFeaturesCantStop() {
        for (polygon in getPolygonsCantStop()) {
            polygon.remove()
        }
        getPolygonsCantStop().clear()

        for (polygon in getPolylinesCantStop()) {
            polygon.remove()
        }
        getPolylinesCantStop().clear()
    }

    private fun getPolygonsCantStop(): MutableList<Polygon> {
        if (polygonsCantStop == null) {
            polygonsCantStop = ArrayList()
        }
        return polygonsCantStop!!
    }

    private fun getPolylinesCantStop(): MutableList<Polyline> {
        if (polylinesCantStop == null) {
            polylinesCantStop = ArrayList()
        }
        return polylinesCantStop!!
    }

    /**
     * Hide and show only set visibility, so the camera listener can switch the same overlays on
     * either side of zoom 12.
     */
    private fun hideFeaturesCantStop() {
        for (polygon in getPolygonsCantStop()) {
            polygon.isVisible = false
        }
        for (polygon in getPolylinesCantStop()) {
            polygon.isVisible = false
        }
    }

    private fun hideFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.isVisible = false
        }
        for (polygon in getPolylinesCantRide()) {
            polygon.isVisible = false
        }
    }

    private fun showFeaturesCantStop() {
        for (polygon in getPolygonsCantStop()) {
            polygon.isVisible = true
        }
        for (polygon in getPolylinesCantStop()) {
            polygon.isVisible = true
        }
    }

    private fun showFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.isVisible = true
        }
        for (polygon in getPolylinesCantRide()) {
            polygon.isVisible = true
        }
    }


    /**
     * Built once and kept in wqLocationCb, so the same object is registered whenever setUpMap
     * runs.
     */
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    // errorCode 0 is AMap's success code; other results are ignored here, and
                    // locationFailed shows a toast. A location the button asked for posts 6 and
                    // clears isForceLocation; any other posts 7.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        if (isForceLocation) {
                            sendMsgMulti(6, "", 0)
                            isForceLocation = false
                        } else {
                            sendMsgMulti(7, "", 0)
                        }
                    }
                }

                override fun locationFailed() {
                    shortT("定位失败，请检查网络设置")
                }
            }
        }
        return wqLocationCb!!
    }

    // Fills the detail screen from the given bike
    private fun setView(bike: Bike) {
        // A missing stock is replaced by a fresh instance, so the reads below never hit null. When
        // the stock is present, changes to s below, such as the sorted taskList, are made on
        // bikeModel's own bike.
        val s = bike.stock?: Bike.BrakeStoke::class.java.newInstance()
        val locate = s.locate
        val number = s.number?: NumberBean::class.java.newInstance()
        // Only a non-null custom number replaces carNumber.
        number.custom?.let { carNumber = it }
        val latLng = (s.location ?: Location::class.java.newInstance()).lngLat.nN(
                arrayListOf(
                        0.0, 0.0
                )
        )
        val working = bike.isWorking
        val findLog = bike.latestFindStockRecord?: OperationBikeRecode::class.java.newInstance()
        // A box id turns on the Bluetooth search. The receiver is registered only while none is
        // held, and every setView with a box checks permissions, which can start a new discovery
        // pass.
        if (s.box.isNotEmpty()) {
            val box = s.box
            // Takes characters 8 to 14, so a box "ABCDEFGH1234567" gives "1234567". A box shorter
            // than 15 characters makes substring throw.
            deviceAdd = box.substring(8, 15)
            myDeviced = s.box
            bike_tv_see_table.Visiable(true)
            if (receiver == null) initReceiver()
            checkPermission()
        }
        // The more-list button is visible only for accounts whose inspection type is 骑行.
        bike_detail_btn_find_more.Visiable(AccountHelper.getOperationAccount().inspectionType== Constants.AC_OPERATOR_INSPECTION_TYPE.骑行)
        bike_cj.text = "车机号：" + s.boxAppVersion
        bike_tv_battery_sponge.text = if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance())
                        .battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance())
                        .spongeMat) "有" else "无"
        bike_btn_battery_sponge.text = if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance())
                        .battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance())
                        .spongeMat) "取出/丢失海绵垫" else "添加海绵垫"
        bike_tv_battery_sponge.textColor =
                ContextCompat.getColor(
                        this,
                        if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance())
                                        .battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance())
                                        .spongeMat) R.color.color_green else R.color.color_red
                )
        bike_btn_battery_sponge.setOnClickListener { showSpongeDialog(getBikeModel().getBike()) }
        val msg = s.bonus
        // The award line is written only for a non-empty bonus other than "0"; otherwise its text
        // is left as it was.
        if (msg.isNotEmpty() && msg != "0") {
            award_tv.text = "难寻车辆,找到奖励${FormatUtils.getMoneyYuan2Point(s.bonus)}元"
        }
        // The unused-reason panel needs a working bike and a reason other than 0 and 2; its button
        // appears only for reason 1.
        bike_doubt_use_lin.Visiable(
                working && s.unUseReason != 2 && s.unUseReason != 0
        )
        bike_doubt_use_bt.Visiable(s.unUseReason == 1)
        bike_doubt_use_tv1.text = getStr(Constants.BK_STOCK_UNUSE_REASON, s.unUseReason)
        bike_doubt_use_bt.setOnClickListener(BikeDoubtClickListener(this))
        // Reason codes 10 and 11 share a prompt; codes not listed get the prompt in the else
        // branch.
        when (s.unUseReason) {
            1 -> bike_doubt_use_tv2.text = "车辆近期未被用户下单，请考察未被下单的原因"
            11 -> bike_doubt_use_tv2.text = "请找到车辆并打卡"
            10 -> bike_doubt_use_tv2.text = "请找到车辆并打卡"
            16 -> bike_doubt_use_tv2.text = "请修复车辆或添加损坏并打卡"
            14 -> bike_doubt_use_tv2.text = "请清洁车辆并打卡"
            15 -> bike_doubt_use_tv2.text = "请处理车况并打卡"
            else -> bike_doubt_use_tv2.text = "请调度到合适的投放区"
        }
        // The brake-check row needs both shouldCheck and a working bike.
        rl_brake.Visiable((s.shouldCheck && working))
        bike_doubt_damage_lin.Visiable(
                (s.isSuspectedDamage && working)
        )
        // This panel shows for that one style id when M5HighestSpeed is above 25 or below 16. The
        // placement button further down uses 22 as its upper bound, so a top speed of 23 to 25
        // hides this panel but still opens the speed dialog there.
        bike_doubt_speed_lin.Visiable(
                (s.style == "1901311416000" && (s.M5HighestSpeed > 25 || s
                        .M5HighestSpeed < 16))
        )
        // The brake-check time and checker name are written only when present; otherwise the old
        // text stays.
        val time = (s.brakeCheck ?: Bike.BrakeStoke.BrakeCheck::class.java.newInstance()).time
        if (time != null) {
            brake_data.text = FormatUtils.getStandardTimeStr1(time)
        }
        val checker = (s.brakeCheck ?: Bike.BrakeStoke.BrakeCheck::class.java.newInstance()).checker
        if (checker != null) {
            brake_men.text = (checker.cert ?: Bike.BrakeStoke.BrakeCheck.Checker.Cert::class.java.newInstance()).name
        }
        // A bike that is not working disables the vin, control, operation and photo areas.
        bike_detail_lin_stock_vin.setViewEnable(working)
        bike_btn_container.setViewEnable(working)
        bike_detail_lin_operations.setViewEnable(working)
        bike_detail_btn_find_photo.setViewEnable(working)
        bike_detail_tv_inspector.text = "当前巡检人员：[" + s.inspectorName.iBStr("---") + "] " + s.inspectorTel.iBStr("---")
        bike_detail_lin_tasks.removeAllViews()
        // Tasks are listed newest issuedAt first, and the sorted list is written back to
        // s.taskList; addMarkerStock later sorts it again by task order.
        s.taskList = s.taskList.nN().sortedByDescending { it.issuedAt }
        s.taskList.nN().forEach { item ->
            bike_detail_lin_tasks.addView(
                    layoutInflater.inflate(
                            R.layout.layout_task_item_2, bike_detail_lin_tasks, false
                    ).apply {
                        find<TextView>(R.id.layout_task_item_2_tv_1)
                                .apply {
                                    text = getStr(Constants.BK_TASK_TYPE_MAP, item.code)
                                    paint.isFakeBoldText = true
                                }

                        find<TextView>(R.id.layout_task_item_2_tv_3).text = ""
                        find<TextView>(R.id.layout_task_item_2_tv_2)
                                .apply {
                                    // Each row looks up the first task with its code, so two tasks
                                    // with the same code both show the age of the newer one.
                                    val time = (s.taskList.nN().firstOrNull { task -> task.code == item.code }
                                                    ?: Task::class.java.newInstance()).issuedAt.iBStr()
                                    if (time.isEmpty()) {
                                        text = "---"
                                    } else {
                                        // Shows the time since issue (now minus issuedAt, in ms)
                                        // as formatted by AppTool.getDayHourMinute.
                                        text = AppTool.getDayHourMinute(
                                                System.currentTimeMillis() -
                                                        TimeUtil.StringToLong_1(time)
                                        )
                                    }
                                }
                    }
            )
            item.code.run {
                if (this == Constants.BK_TASK_TYPE_MAP.无定位) {
                    bike_tv_restart_gps_lin.Visiable(true)
                }
                // Any of these task codes makes showChangeBikeLat true, which becomes showButton
                // for OperationActivity.
                if (this == 605 || this == 1401 || this == 1402 || this == 1403 || this == 1404 || this == 1405 || this == 501 || this == 502 || this == 503 || this == 504 || this == 505 || this == 506) {
                    showChangeBikeLat = true
                }
            }
        }
        // The stock marker goes at the [lng, lat] pair turned round into LatLng(lat, lng).
        addMarkerStock(
                LatLng(latLng[1], latLng[0])
        )
        val fixedLocation = s.fixedLocation
        // A bike in locate 待拖回 with at least two fixed coordinates gets the fixed marker, and the
        // camera centres there. Any other bike centres on its stock location.
        if (locate == Constants.BK_LOCATE_MAP.待拖回 && fixedLocation != null && fixedLocation.lngLat != null && fixedLocation.lngLat!!.size >= 2) {
            if (fixedLocation.lngLat.isNullOrEmpty() || fixedLocation.lngLat!!.size < 2) {
                fixedLocation.lngLat = arrayListOf(0.0, 0.0)
            }
            val fixedLatLng = LatLng(fixedLocation.lngLat!![1], fixedLocation.lngLat!![0])
            addMarkerFixed(
                    fixedLatLng
            )
            bike_map.map
                    .animateCamera(
                            CameraUpdateFactory.newLatLngZoom(fixedLatLng, nowZoom))
        } else {
            //设置中心
            bike_map.map
                    .animateCamera(CameraUpdateFactory.newLatLngZoom(
                            LatLng(latLng[1], latLng[0]), nowZoom))
        }
        bike_detail_tv_address.text = "${((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).location ?: Location::class.java.newInstance()).address.iBStr()}"
        bike_detail_tv_address_1.text =
                if (s.outsideRegion) "[围栏外]" else "[围栏内]"
        bike_detail_tv_address_1.textColor =
                ContextCompat.getColor(
                        this,
                        if (s.outsideRegion) R.color.color_red else R.color.color_black
                )
        // The prohibited-area label wins over the forbidden-area one, and either one turns the
        // label red.
        bike_detail_tv_address_2.text =
                if (s.insideProhibitedArea) "[禁行区]" else if (s.insideForbiddenArea) "[禁停区]" else "[骑行区]"
        bike_detail_tv_address_2.textColor =
                ContextCompat.getColor(
                        this,
                        if (s.insideForbiddenArea || s.insideProhibitedArea) R.color.color_red else R.color.color_black
                )
        bike_detail_tv_address_time.text = "最近定位时间：${TimeUtil.stringToString_1_5(((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).location ?: Location::class.java.newInstance()).locatedAt.iBStr())}"
        
        bike_detail_tv_bike_number.text = "${number.custom.iBStr()}"
        bike_detail_tv_custom_number.text = "[${number.license.iBStr()}]"
        bike_detail_tv_locate.text = "${getStr(Constants.BK_LOCATE_MAP, locate)}"
        bike_detail_tv_locate_top.text = "${getStr(Constants.BK_LOCATE_MAP, locate)}"
        
        m5_lin.Visiable(true)
        bike_m5_tv.text = "${s.M5HighestSpeed}km/h"
        
        // Without a VIN, lock is hidden, edit is shown and the text is "---". With a VIN, the lock
        // button shows and the edit button's visibility is left as it was.
        if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).number ?: NumberBean::class.java.newInstance()).vin.isEmpty()) {
            bike_detail_lin_lock.visibility = View.GONE
            bike_detail_lin_edit.visibility = View.VISIBLE
            bike_detail_lin_vin_number.text = "---"
            
        } else {
            bike_detail_lin_lock.visibility = View.VISIBLE
            bike_detail_lin_vin_number.text = ((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).number ?: NumberBean::class.java.newInstance()).vin ?: String::class.java.newInstance()
        }
        // A locked VIN disables both buttons, whichever branch ran above.
        if ((s.lockVin?: LockVinBean::class.java.newInstance()).isLocked) {
            bike_detail_lin_lock.text = "已锁定"
            bike_detail_lin_edit.visibility = View.GONE
            bike_detail_lin_lock.isEnabled = false
            bike_detail_lin_edit.isEnabled = false
        }
        
        bike_btn_battery_number.text = bike.battery.iBStr("---")
        
        // The confirm-battery button appears when the battery text contains "占"; the unbind button
        // below refuses in that same case.
        bike_btn_battery_confirm.visibility = if (bike.battery.iBStr().contains("占")) View.VISIBLE else View.GONE
        
        bike_detail_tv_damage.text = getStr(Constants.BK_STATE, s.state)
        bike_detail_tv_damage.textColor =
                ContextCompat.getColor(
                        this,
                        if (s.state == 2 || s.state == 30) R.color.color_red else R
                                .color.color_black
                )
        
        // x is the box id, or a dash string when empty. It is shown in bike_detail_gps and also
        // handed to MaskedTextProvider for the controller number label.
        val x = s.box.iBStr("---------")
        bike_detail_gps.text = x
        bike_detail_tv_controller_number.text = "编号：${tryCatch(MaskedTextProvider(x)).iBStr(x)}"
        
        
// 车机在线
        bike_tv_chejizaixian.text = if (!s.isOnline) "离线" else "在线"
        bike_tv_chejizaixian.setTextColor(ContextCompat.getColor(this, if (!s.isOnline) R.color.color_red else R.color.color_black))
// 车机断电
        bike_tv_chejiduandian.text = if (s.powerUnlink) "断电" else "接电"
        bike_tv_chejiduandian.setTextColor(ContextCompat.getColor(this, if (s.powerUnlink) R.color.color_red else R.color.color_black))
//风格
        bike_tv_style_name.text = ((s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).style ?: Style::class.java.newInstance()).name.iBStr("")
//续航
        bike_tv_mileage.text = "续航${AppTool.getMileage("${(s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).mileage}")}km"
        bike_tv_battery_remain.text = "电量${AppTool.getElectric("${(s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).truePower}")}%"
        bike_tv_battery_voltage.text = "电压${(s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).voltage}V"
        // Low power, or its warning, turns both mileage and charge red.
        val l =
                ((s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).isLowPower || (s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).isLowPowerWarning)
        bike_tv_mileage.setTextColor(ContextCompat.getColor(this, if (l) R.color.color_red else R.color.color_black))
        bike_tv_battery_remain.setTextColor(ContextCompat.getColor(this, if (l) R.color.color_red else R.color.color_black))
        // The find-time row is hidden when the latest find record has no time.
        if (findLog.operatedAt.isNotEmpty()) {
            bike_detail_btn_find_time.text = FormatUtils.getStandardTimeStr1(findLog.operatedAt.iBStr())
        } else {
            bike_detail_btn_find_time.visibility = View.GONE
        }
        if (findLog.operatorName.isNotEmpty()) {
            bike_tv_find_who.text = "${findLog.operatorName.iBStr()}  ${if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind ?: false) "找到" else "未找到"}"
        } else {
            bike_tv_find_who.text = "无"
        }
        if ((findLog.findStock?: FindStock::class.java.newInstance()).photo.isEmpty()) {
            bike_detail_btn_find_photo.visibility = View.GONE
        }
        bike_tv_find_who.text = "${findLog.operatorName.iBStr()}  ${if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind
                        ?: false) "找到" else "未找到"}"
        if (findLog.operateRemark.isNotEmpty()) {
            bike_detail_btn_find_message.visibility = View.VISIBLE
        } else {
            bike_detail_btn_find_message.visibility = View.GONE
        }
        bike_detail_btn_find_message.text = findLog.operateRemark.iBStr().toString()
        
        // The special-task button needs at least one special task and a working bike.
        val special = s.specialTasks.nN().size
        
        bike_detail_tv_special_number.text = if (special == 0) "无" else "有"
        
        bike_detail_btn_special.isEnabled = special != 0 && working
        
        // For that style, a top speed above 22 or below 16 opens the speed dialog first; otherwise
        // OperationActivity opens with the stock's coordinates.
        bike_detail_tv_set_locate_1.setOnClickListener {
            if (s.style == "1901311416000" && (s.M5HighestSpeed > 22 || s
                            .M5HighestSpeed < 16)) {
                showSpeedDialog()
            } else {
                startOperationActivity(locate, Constant.Operation投放车辆, latLng[0].toString(), latLng[1].toString())
            }
        }
        
        // The 开始调度 and 设置为待拖回 operations both need the latest find record to say the bike was
        // found.
        bike_detail_tv_set_locate_2.setOnClickListener {
            if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind ?: false) {
                startOperationActivity(locate, Constant.Operation开始调度, latLng[0].toString(), latLng[1].toString())
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        
        bike_detail_tv_set_locate_3.setOnClickListener {
            if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind ?: false) {
                startOperationActivity(locate, Constant.Operation设置为待拖回, latLng[0].toString(), latLng[1].toString())
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
// 信号
        bike_rating_signal.rating = s.signal.toFloat()
// 车速
        bike_tv_chesu.text = "${s.speed} km/h"
// 方向
        bike_tv_fangxiang.text = "${formatAngle(s.direction)} (${s.direction}°)"
// 海拔
        bike_tv_haiba.text = "海拔${s.alt}米"
// 电门
        bike_tv_dianmen.text = "电门${if (s.accOn) "开" else "关"}"
        bike_tv_dianmen.setTextColor(ContextCompat.getColor(this, if (s.accOn) R.color.color_red else R.color.font2))
// 电池仓
        bike_tv_battery_lock_state.text = if (s.batteryLockOn) "电池仓锁定" else "电池仓未锁定"
        bike_tv_battery_lock_state.setTextColor(ContextCompat.getColor(this, if (!s.batteryLockOn) R.color.color_red else R.color.font2))
// 警报
        bike_tv_jingbao.text = if (s.lockOn) "已设防" else "未设防"
        bike_tv_jingbao.setTextColor(ContextCompat.getColor(this, if (!s.lockOn) R.color.color_red else R.color.font2))
// start/close
        bike_tv_start.text = if (s.accOn) "关闭" else "启动"
// lock/unlock
        bike_tv_unlock.text = if (s.lockOn) "撤防" else "设防"
// clicks
        bike_tv_find.setOnClickListener { 寻车((getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr()) }
        // These decide from s as captured in this setView call, so a later local flag change takes
        // effect here only after setView runs again.
        bike_tv_start.setOnClickListener {
            if (s.accOn) 关闭(s.box.iBStr()) else 启动(s.box.iBStr())
        }
        bike_tv_unlock.setOnClickListener {
            if (s.lockOn) 撤防(s.box.iBStr()) else 设防(s.box.iBStr())
        }
        bike_tv_battery_lock.setOnClickListener { 开仓((getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr()) }
// enables
        bike_tv_find.isEnabled = working && locate != Constants.BK_LOCATE_MAP.在租
        bike_tv_start.isEnabled = working && s.isOnline && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约
        bike_tv_unlock.isEnabled = working && s.isOnline && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约
        bike_tv_battery_lock.isEnabled = working && locate != Constants.BK_LOCATE_MAP.在租
// backgrounds
        bike_tv_start.setBackgroundDrawable(ContextCompat.getDrawable(this, if (s.accOn) R.drawable.bg_red_circle_sel else R.drawable.bg_black_circle_sel))
        bike_tv_unlock.setBackgroundDrawable(ContextCompat.getDrawable(this, if (!s.lockOn) R.drawable.bg_red_circle_sel else R.drawable.bg_black_circle_sel))
        
        // All three need a working bike outside 仓库, 在租 and 预约. The first also excludes 空闲 and 扣押,
        // the second 调度, and the third 待拖回.
        bike_detail_tv_set_locate_1.isEnabled = working && locate != Constants.BK_LOCATE_MAP.仓库 && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约 && locate !=
                Constants.BK_LOCATE_MAP.空闲 && locate != Constants.BK_LOCATE_MAP.扣押
        bike_detail_tv_set_locate_2.isEnabled = working && locate != Constants.BK_LOCATE_MAP.仓库 && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约 && locate !=
                Constants.BK_LOCATE_MAP.调度
        bike_detail_tv_set_locate_3.isEnabled = working && locate != Constants.BK_LOCATE_MAP.仓库 && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约 && locate !=
                Constants.BK_LOCATE_MAP.待拖回
        // The old-find button is off when the bike is not working or is in 调度.
        bike_detail_btn_find_old.isEnabled = if (!working || locate == Constants.BK_LOCATE_MAP.调度) false else true
        // For locate 待拖回, the remark of the latest locate change is shown as the reason.
        if (locate == Constants.BK_LOCATE_MAP.待拖回) {
            bike_detail_lin_reason.visibility = View.VISIBLE
            bike_detail_tv_reason.text = (bike.latestUpdatedLocateRecord ?: OperationBikeRecode::class.java.newInstance()).operateRemark.iBStr("---")
        } else {
            bike_detail_lin_reason.visibility = View.GONE
        }
// clicks
        bike_btn_battery_check.setOnClickListener(BikeBatteryClickListener(this, findLog, number))
        // Confirm battery, damage details, unbind and special tasks all need the latest find
        // record to say the bike was found; otherwise each shows the same toast.
        bike_btn_battery_confirm.setOnClickListener {
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                StartActivity(this, "ConfirmBatteryActivity?stockId=${(getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()}")
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        bike_detail_lin_bike_damage.setOnClickListener {
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                StartActivity(this, "DamageDetailActivity?stockId=${(getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()}")
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        // Unbinding is refused while the battery text contains "占", so the confirm-battery step
        // must come first.
        bike_btn_battery_unbind.setOnClickListener {
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                if (getBikeModel().getBike().battery.iBStr().contains("占")) {
                    longT(this, "请先执行确认电池操作")
                } else {
                    UnBindBatteryAction(this, (getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr())()
                }
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        // The special-task list gets the custom number and the stock's [lng, lat], split into
        // stockLat and stockLng.
        bike_detail_btn_special.setOnClickListener {
            val stockLngLat = ((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).location ?: Location::class.java.newInstance()).lngLat.nN(arrayListOf(0.0, 0.0))
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                StartActivity(this, "SpecialTaskListActivity?number=${number.custom}&stockLat=${stockLngLat[1]}&stockLng=${stockLngLat[0]}")
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        //复制
        detail_fz.doubleClick {
            // A double tap copies the shown bike number.
            copyUrl(this, bike_detail_tv_bike_number.text.toString())
        }
        // A double tap asks for an unbind reason before UnBindReasonClickListener runs.
        bike_detail_gps_delete.doubleClick {
            showUnBindReason()
        }
        bike_detail_gps_became.doubleClick {
            StartActivity(this, "ChangeDevicePhoneActivity?stockId=${(getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id}")
        }
        brake_way.setOnClickListener {
            StartActivity(this, "WebActivity?title=检查方法&url=${Config.巡检刹车检测方法}")
        }
        check_brake.setOnClickListener(CheckBrakeClickListener(this))
        // 疑似损坏反馈
        bike_doubt_damage_bt.setOnClickListener(DoubtDialogClickListener(this))
        brake_detial.setOnClickListener {
            startActivity<BrakeListActivity>("id" to s._id)
        }
    }
    
    /** 选择解绑车机原因的dialog */
    private fun showUnBindReason() {
        AlertDialog.Builder(this)
            .setTitle("请选择解绑车机原因")
            .setItems(AppTool.getInspectionGPSChangeReason()) { di, which ->
                reason = AppTool.getInspectionGPSChangeReason()[which].toString()
                // reason is written before the listener runs.
                UnBindReasonClickListener(this).onClick(di, which)
            }
            .show()
    }

    //答疑中的原因选择
    private fun showReasonDialog(strs: List<String>) {
        // Picking fills the dialog's text field and shows the free-text box only for "其他";
        // commitDoubt later reads from one or the other.
        AlertDialog.Builder(this)
            .setTitle("选择原因")
            .setItems(strs.toTypedArray()) { di, i ->
                reason = strs[i]
                doubtDialog?.searchUpload?.setText(reason)
                if (reason == "其他") {
                    doubtDialog?.showET?.Visiable(true)
                } else {
                    doubtDialog?.showET?.Visiable(false)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }


    //使用详情中的原因选择
    internal fun showUseDialog() {
        // HashMap iteration order is not fixed, but strs and useList are filled in the same pass,
        // so index i picks a matching text and code. If "难寻" lands at index 3, useList[3] is 11.
        val strs = ArrayList<String>()
        val useList = ArrayList<Int>()
        val map = HashMap<String, Int>()
        map.put("已处理", 2)
        map.put("边界积压", 3)
        map.put("修路施工", 4)
        map.put("围栏外", 5)
        map.put("园区内", 6)
        map.put("竞争地点", 7)
        map.put("停车点不合适", 8)
        map.put("停在非停车区", 9)
        map.put("流量过小但有订单", 10)
        map.put("难寻", 11)
        map.put("应设置禁停区", 13)
        map.put("车辆不干净", 14)
        map.put("车辆被掩埋", 15)
        map.put("车辆损坏", 16)
        map.put("积压需调度", 17)
        for ((key, value) in map) {
            strs.add(key)
            useList.add(value)
        }
        AlertDialog.Builder(this)
            .setTitle("选择原因")
            .setItems(strs.toTypedArray()) { di, i ->
                doubtDialog?.searchUpload?.setText(strs[i])
                use = useList[i]
            }
            .setNegativeButton("取消", null)
            .show()
    }

    //显示最后一笔订单的轨迹和信息
    private fun setViewOrder(order: Order, orderPath: List<List<Number>>) {
        // orderPath points are [lng, lat] and are turned into LatLng(lat, lng). The whole loop
        // sits in one tryCatch.
        val route = ArrayList<LatLng>()
        tryCatch {
            for (index in orderPath) {
                route.add(LatLng(index[1].toDouble(), index[0].toDouble()))
            }
        }
        addPolylineOrder(route)
        addMarkersOrder(route)
        addMarkerLock(order)
        // The call button's dialog shows the order's lease end time.
        findViewById<TextView>(R.id.bike_tv_call).setOnClickListener {
            WqDialog(this).setTitle("最后一笔订单信息")
                .setMessage("结束时间：${TimeUtil.stringToString_1_5(iBStr(order.lease?.endTime))}")
                .setRightButton("")
                .setLeftButton("确定")
                .show()
        }
    }

    // 近期轨迹
    private fun setNearTimeRoute(locations: List<AndBean>) {
        // Each track point's [lng, lat] becomes LatLng(lat, lng). The line and the markers are
        // both drawn from the same locations.
        val route = ArrayList<LatLng>()
        tryCatch {
            for (index in locations) {
                route.add(LatLng(index.lngLat.nN(arrayListOf(0.0, 0.0))[1], index.lngLat.nN(arrayListOf(0.0, 0.0))[0]))
            }
        }
        addPolylineNearTime(route, locations)
        addMarkerGPS(locations)
    }

    /**
     * Opens OperationActivity through a route string. number and stockId come from the current
     * bikeModel stock, while locate and the coordinates come from the caller; shouldCheck defaults
     * to false and reason to "".
     */
    private fun startOperationActivity(locate: Int, operationType: String, stockLng: String, stockLat: String,
                                       shouldCheck: Boolean = false, reason: String = "") {
        val stoke = bikeModel.bike.stock
        StartActivity("OperationActivity?locate=$locate&stockLng=$stockLng&stockLat=$stockLat" +
                "&number=${iBStr(stoke?.number?.custom)}&operationType=$operationType" +
                "&stockId=${iBStr(stoke?._id)}&reason=$reason&shouldCheck=$shouldCheck" +
                "&showButton=$showChangeBikeLat")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 666) {
            if (data != null) {
                lng = data.getStringExtra("lng")
                lat = data.getStringExtra("lat")
                addMarkerOrder(LatLng(lat.toDouble(), lng.toDouble()))
                findViewById<TextureMapView>(R.id.bike_map).map
                    .animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat.toDouble(), lng.toDouble())))
            }
        } else if (requestCode == Constant.REQUEST_CODE_BLUETOOTH) {
            sendMsg(202)
        }
    }


    /** 动态注册广播，扫描结束、找到设备  */
    private fun initReceiver() {
        // Listens for found devices and for the end of each discovery pass.
        receiver = BluetoothReceiver()
        registerReceiver(receiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        })
    }

    /**
     * Checks three permissions but requests five, with code 1096. When all three are held, it goes
     * straight to tryStartScan.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE)
            requestPermissions(permissions, 1096)
        } else {
            tryStartScan()
        }
    }

    /**
     * With Bluetooth off, it asks the user to turn it on, and onActivityResult then starts the
     * scan; with Bluetooth on, it starts at once.
     */
    private fun tryStartScan() {
        if (!getBluetoothAdapter().isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Constant.REQUEST_CODE_BLUETOOTH)
        } else {
            sendMsg(202)
        }
    }

    /** 继续开始查找蓝牙设备  */
    private fun truyScan() {
        // Runs for message 206 and posts 202, the same start that tryStartScan uses.
        sendMsg(202)
    }

    private var devices: MutableList<BTDevice>? = null

    /**
     * Holds the devices found in the current pass; it is emptied at the start of each pass and by
     * clearConnect.
     */
    private fun getDevices(): MutableList<BTDevice> {
        if (devices == null) {
            devices = ArrayList()
        }
        return devices!!
    }

    /**
     * The default adapter, fetched once and asserted non-null, so on a device without Bluetooth
     * this call throws.
     */
    private fun getBluetoothAdapter(): BluetoothAdapter {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        }
        return mBluetoothAdapter!!
    }

    /**
     * Runs the task now and then every 1000 ms; each run posts 206.
     */
    private fun startTimer() {
        getTimer().schedule(getTimerTask(), 0, 1000)
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both fields are nulled and the
     * next startTimer builds new ones.
     */
    private fun stopTimer() {
        getTimerTask().cancel()
        getTimer().cancel()
        timerTask = null
        timer = null
    }


    /**
     * The task is made once and kept until stopTimer.
     */
    private fun getTimerTask(): TimerTask {
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    sendMsgMulti(206)
                }
            }
        }
        return timerTask!!
    }

    private fun getTimer(): Timer {
        if (timer == null) {
            timer = Timer()
        }
        return timer!!
    }


    /**
     * The BluetoothClient is made on first use and reused.
     */
    fun Instance(): BluetoothClient {
        if (mClient == null) {
            mClient = BluetoothClient(this)
        }
        return mClient!!
    }

    /**
     * Unregisters the receiver if one is held, stops discovery and drops the device list and
     * deviceAdd, so a later setView registers and scans anew.
     */
    fun clearConnect() {
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
        getBluetoothAdapter().cancelDiscovery()
        receiver = null
        getDevices().clear()
        devices = null
        deviceAdd = ""
    }

    /** 电子卡回传  */
    private fun requestSponge() {
        // Adds the sponge for the stock _id; the reply comes back as 2030 or 2031.
        showWqDialog()
        bikeModel.requestCommitSponge(object : IWqCb {
            override fun ok() {
                sendMsgMulti(2030)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2031, reason)
            }
        }, iBStr(bikeModel.bike.stock?._id))
    }

    /** 删除电子卡回传  */
    private fun requestSpongeDel() {
        showWqDialog()
        bikeModel.requestDelSponge(object : IWqCb {
            override fun ok() {
                sendMsgMulti(2030)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2031, reason)
            }
        }, iBStr(bikeModel.bike.stock?._id))
    }

    /** 获取答疑原因  */

    internal fun requestReason() {
        // Reasons fetched here arrive as 2020 and are shown by showReasonDialog.
        bikeModel.requestDoubtReason(object : IWqCb {
            override fun ok() {
                sendMsgMulti(2020)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2021, reason)
            }
        })
    }

    /** 提交答疑结果  */
    internal fun commitDoubt() {
        // When "其他" was picked, the typed text replaces reason before sending.
        if (doubtDialog?.searchUpload?.text == "其他") {
            reason = doubtDialog?.showET?.text.toString()
        }
        bikeModel.requestCommitDoubt(object : IWqCb {
            override fun ok() {
                sendMsgMulti(2022)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2023, reason)
            }
        }, iBStr(bikeModel.bike.stock?._id), reason)
    }

    /** 提交使用情况  */
    internal fun commitUse() {
        // Sends the number and the code from showUseDialog, sharing replies 2022 and 2023 with
        // commitDoubt.
        bikeModel.requestCommitUse(object : IWqCb {
            override fun ok() {
                sendMsgMulti(2022)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2023, reason)
            }
        },number, use)
    }

    /** 获取车辆详情  */
    private fun requestBikeDetail(number: String) {
        // Replies post 0 or 1, the first-load branches. The number argument goes out with the vin
        // and deviceId fields read from the intent.
        bikeModel.requestBike(object : IWqCb {
            override fun ok() {
                sendMsgMulti(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, number , vin , deviceId)
    }

    /** 刷新车辆详情  */
    internal fun refreshBikeDetail(number: String) {
        // Drops any pending request first, then posts 2 or 3; the 2 branch also sends the position
        // refresh command.
        bikeModel.clearRequest()
        bikeModel.requestBike(object : IWqCb {
            override fun ok() {
                sendMsg(2)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(3, reason)
            }
        }, number, vin, deviceId)
    }

    internal fun requestChangeBikeVin(stockId: String, vinNumber: String) {
        // Reply 18 fetches the bike again; 19 shows the reason.
        bikeVinEditModel.requestChangeVin(object : IWqCb {
            override fun ok() {
                sendMsg(18)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(19, reason)
            }
        }, stockId, vinNumber)
    }
    /**
     * Reply 20 disables the lock and edit buttons; 21 shows the reason.
     */
    private fun requestLockBikeVin(stockId: String) {
        bikeVinEditModel.requestLockVin(object : IWqCb {
            override fun ok() {
                sendMsg(20)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(21, reason)
            }
        }, stockId)
    }


    /**
     * Asks for the track of a chosen time range. The label shows "..." until reply 8 or 9 puts its
     * text back.
     */
    private fun requestNearTimeLocation(boxId: String, start: String, end: String)
    {
        val tvDay = findViewById<TextView>(R.id.bike_btn_histroy_route)
        tvDay.text = "..."
        bikeModel.requestNearTimeLocation(object : IWqCb
        {
            override fun ok()
            {
                sendMsgMulti(8, "", 0)
            }

            override fun bad(reason: String?, code: Int)
            {
                sendMsgMulti(9, reason, 0)
            }

        }, boxId, start, end)
    }

    /**
     * Stores limit in nearTimeRouteDays before the request, so the label written by replies 14 and
     * 15 shows the value that was used.
     */
    internal fun requestLastNearTimeLocation(boxId: String, limit: Int)
    {
        nearTimeRouteDays = limit
        findViewById<TextView>(R.id.bike_btn_histroy_route).text = "..."
        bikeModel.requestLastNearTimeLocation(object : IWqCb
        {
            override fun ok()
            {
                sendMsgMulti(14, "", 0)
            }

            override fun bad(reason: String?, code: Int)
            {
                sendMsgMulti(15, reason, 0)
            }

        }, boxId, limit.toString())
    }

    /**
     * Sends the reason code as text with three empty strings. Reply 2030 refreshes the bike; 2031
     * shows a toast.
     */
    internal fun deleteGPS(stockId: String,reason: Int) {
        showWqDialog()
        bikeVinEditModel.requestGpsId(object : IWqCbForbidden() {
            override fun error(reason: String, code: Int) {
                sendMsg(2031)
            }

            override fun ok() {
                sendMsg(2030)
            }
        }, stockId, "", "", "",reason.toString())
    }


    /**
     * Sends command "3" unless one is already pending. Reply 110 fetches the bike again; 111 shows
     * the reason.
     */
    private fun 强制刷新位置(boxId: String)
    {
        if (!强制刷新中)
        {
            强制刷新中 = true
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(110, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(111, reason, 0)
                }

            }, boxId, "3")
        }
    }


    /**
     * Sends command "2" and shows "..." on the find button until reply 108 or 109.
     */
    private fun 寻车(boxId: String)
    {
        if (!寻车中)
        {
            寻车中 = true
            findViewById<TextView>(R.id.bike_tv_find).text="..."
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(108, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(109, reason, 0)
                }

            }, boxId, "2")
        }
    }

    /**
     * Sends command "1" and shows "..." on the lock button until reply 102 or 103.
     */
    private fun 设防(boxId: String)
    {
        if (!设防中)
        {
            设防中 = true
            findViewById<TextView>(R.id.bike_tv_unlock).text="..."
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(102, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(103, reason, 0)
                }

            }, boxId, "1")
        }
    }

    /**
     * Sends command "5" on the same button as 设防, guarded by its own flag; replies are 100 and
     * 101.
     */
    private fun 撤防(boxId: String)
    {
        if (!撤防中)
        {
            撤防中 = true
            findViewById<TextView>(R.id.bike_tv_unlock).text="..."
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(100, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(101, reason, 0)
                }

            }, boxId, "5")
        }
    }

    /**
     * Sends command "0" and shows "..." on the start button until reply 104 or 105.
     */
    private fun 启动(boxId: String)
    {
        if (!启动中)
        {
            启动中 = true
            findViewById<TextView>(R.id.bike_tv_start).text="..."
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(104, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(105, reason, 0)
                }

            }, boxId, "0")
        }
    }

    /**
     * Sends command "4" on the same button as 启动; replies are 106 and 107.
     */
    private fun 关闭(boxId: String)
    {
        if (!关闭中)
        {
            关闭中 = true
            findViewById<TextView>(R.id.bike_tv_start).text="..."
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(106, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(107, reason, 0)
                }

            }, boxId, "4")
        }
    }

    /**
     * Sends command "8" without changing any label; replies 116 and 117 clear the flag.
     */
    private fun 重启device(boxId: String)
    {
        if (!重启中)
        {
            重启中 = true
            bikeControlModel.requestCommand(object : IWqCb
            {
                override fun ok()
                {
                    sendMsgMulti(116, "", 0)
                }

                override fun bad(reason: String?, code: Int)
                {
                    sendMsgMulti(117, reason, 0)
                }

            }, boxId, "8")
        }
    }
    /**
     * Shows the confirmation only when no battery lock request is pending; OpenBatteryLockListener
     * sends the command once the user confirms.
     */
    private fun 开仓(boxId: String)
    {
        if (!开电池锁中) {
            AlertDialog.Builder(this).setTitle("警告").setMessage("确定真的要打开电池仓锁？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("打开", OpenBatteryLockListener(this, boxId)).show()
        }
    }

    /**
     * Asks for the lock state of the stock _id; reply 2050 leads to the check-in dialogs.
     */
    private fun requestIsLock() {
        showWqDialog()
        bikeControlModel.requestBikeLock(object:IWqCb{
            override fun ok() {
                sendMsgMulti(2050, "", 0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsgMulti(2051, reason, 0)
            }

        },(bikeModel.bike.stock?:Bike.BrakeStoke::class.java.newInstance())._id)
    }

    /**
     * Runs only with the no-stop switch on and zoom above 12. The switch stays disabled until
     * reply 16 or 17, and lat is passed before lng to requestNearPark.
     */
    private fun requestNearParks(lng: String, lat: String, radius: String) {
        if (MangoSP.getBoolean(Constant.REGION_CANT_STOP_CAN_SHOW) && nowZoom > 12) {
            findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).isEnabled=false
            nearParkModel.requestNearPark(object : IWqCbForbidden(this) {
                override fun error(reason: String, code: Int) {
                    sendMsg(17, reason)
                }

                override fun ok() {
                    sendMsg(16)
                }
            }, lat, lng, radius)
        }
    }
    /**
     * Sends the stock's box and _id; replies 2041 and 2042 both refresh the bike.
     */
    private fun requestSpeed() {
        showWqDialog()
        bikeModel.requestSpeed(object : IWqCb {
            override fun ok() {
                sendMsg(2041)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2042, reason)
            }
        }, (bikeModel.bike.stock?: Bike.BrakeStoke::class.java.newInstance()).box,
                (bikeModel.bike.stock?:Bike.BrakeStoke::class.java.newInstance())._id)
    }


    /**
     * Short accessors used by the listeners; getBikeModel returns the same lazily built bikeModel.
     */
    private fun getBikeModel() = bikeModel
    private fun getMarkersMaybePoints() = markersMaybePoints
    /**
     * Built on first access. onDestroy nulls the field, so any access after that builds a new
     * BikeModel.
     */
    internal val bikeModel: IBike
        get()
        {
            if (mBikeModel == null)
            {
                mBikeModel = BikeModel()
            }
            return mBikeModel!!

        }

    /**
     * Built on first access and dropped in onDestroy, like bikeModel.
     */
    internal val bikeControlModel: IBikeControl
        get()
        {
            if (mBikeControlModel == null)
            {
                mBikeControlModel = BikeControlModel()
            }
            return mBikeControlModel!!
        }

    /**
     * Built on first access and dropped in onDestroy, like bikeModel.
     */
    private val nearParkModel: INearParks
        get() {
            if (mNearParkModel == null) {
                mNearParkModel = NearParksModel()
            }
            return mNearParkModel!!
        }

    /**
     * Built on first access.
     */
    private val bikeVinEditModel: BikeVinEditModel
        get() {
            if (mBikeVinEditModel == null) {
                mBikeVinEditModel = BikeVinEditModel()
            }
            return mBikeVinEditModel!!
        }

    /**
     * Stores and returns the new camera centre.
     */
    private fun setLocationCamera(lat: Double, lng: Double): LatLng {
        locationCameraCenter = LatLng(lat, lng)
        return locationCameraCenter!!
    }

    /**
     * Stores and returns the new near-park request centre.
     */
    private fun setLocationRequest(lat: Double, lng: Double): LatLng {
        locationRequestStock = LatLng(lat, lng)
        return locationRequestStock!!
    }

    /**
     * Falls back to getDefaultPoint when read before any camera move.
     */
    private val locationCamera: LatLng
        get() {
            if (locationCameraCenter == null) {
                locationCameraCenter = getDefaultPoint()
            }
            return locationCameraCenter!!
        }

    private val locationRequest: LatLng
        get() {
            if (locationRequestStock == null) {
                locationRequestStock = getDefaultPoint()
            }
            return locationRequestStock!!
        }

    private var maybeMarkers: MutableList<WqMarker>? = null
    /**
     * Returns the last known location from LocationHelper, or a fixed coordinate when there is
     * none.
     */
    private fun getDefaultPoint(): LatLng {
        return if (LocationHelper.getLastKnowLocation() == null)
            LatLng(39.908692, 116.397477)
        else
            LatLng(LocationHelper.getLastKnowLocation()!!.latitude, LocationHelper.getLastKnowLocation()!!.longitude)
    }

    /**
     * Maybe-point markers; the list is made on first use.
     */
    internal val markersMaybePoints: MutableList<WqMarker>
        get() {
            if (maybeMarkers == null) {
                maybeMarkers = ArrayList()
            }
            return maybeMarkers!!
        }

    private var nearTimeMarkers: MutableList<Marker>? = null
    /**
     * Made on first use; animateToNearTimeMarkers reads it.
     */
    private val markersNearTime: MutableList<Marker>
        get() {
            if (nearTimeMarkers == null) {
                nearTimeMarkers = ArrayList()
            }
            return nearTimeMarkers!!
        }

    private var polylineRegions: MutableList<Polyline>? = null
    /**
     * Border region lines; made on first use and emptied by removePolylineRegion.
     */
    private fun getPolylineRegions(): MutableList<Polyline> {
        if (polylineRegions == null) {
            polylineRegions = ArrayList()
        }
        return polylineRegions!!
    }

    private var orderMarkers: MutableList<Marker>? = null
    private val markersOrder: MutableList<Marker>
        get() {
            if (orderMarkers == null) {
                orderMarkers = ArrayList()
            }
            return orderMarkers!!
        }

    /**
     * Called from the location callback for each good location.
     */
    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }
    /**
     * Before the first good location, this stores and returns getDefaultPoint.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = getDefaultPoint()
        }
        return nowLocation!!
    }


    /**
     * Offers three navigation apps; indices 0, 1 and 2 call the matching NavigationHelper method,
     * with the phone's position as start and the given point as end.
     */
    internal fun startNavigation(latLng: List<Double>, pointName: String) {
        val navigationList = ArrayList<String>()
        navigationList.add("高德地图")
        navigationList.add("腾讯地图")
        navigationList.add("百度地图")
        // latLng holds longitude at index 0 and latitude at index 1
        AlertDialog.Builder(this).setItems(navigationList.toTypedArray()) { di, i ->
            when (i) {
                // The start point is getNowLocation, which can be the default point before any
                // location has arrived.
                0 -> NavigationHelper.高德地图(this, "当前位置", getNowLocation().latitude.toString(), getNowLocation().longitude.toString(), pointName, latLng[1].toString(), latLng[0].toString())
                1 -> NavigationHelper.腾讯地图(this, "当前位置", getNowLocation().latitude.toString(), getNowLocation().longitude.toString(), pointName, latLng[1].toString(), latLng[0].toString())
                2 -> NavigationHelper.百度地图(this, "当前位置", getNowLocation().latitude.toString(), getNowLocation().longitude.toString(), pointName, latLng[1].toString(), latLng[0].toString())
                else -> {
                }
            }
        }.show()
    }


    /**
     * Built on first use.
     */
    private val unBindBatteryMode: UnBindBatteryModel
        get() {
            if (mUnBindBatteryModel == null) {
                mUnBindBatteryModel = UnBindBatteryModel()
            }
            return mUnBindBatteryModel!!
        }

    private fun unBindBattery(stock: String) {
        tryCatch({
            unBindBatteryMode.requestUnBindBattery(object : IWqCbForbidden() {
                override fun error(reason: String, code: Int) {
                    sendMsg(115, reason)
                }

                override fun ok() {
                    sendMsg(114)
                }
            }, stock)
        })
    }

    /**
     * stockId is asserted non-null; reply 114 or 115 goes to the reopen branches.
     */
    internal fun requestUnBindBattery(stockId: String?) {
        unBindBatteryMode.requestUnBindBattery(object : IWqCbForbidden() {
            override fun error(reason: String, code: Int) {
                sendMsg(115, reason)
            }

            override fun ok() {
                sendMsg(114)
            }
        },stockId!!)

    }


    /**
     * A nested class that keeps only a WeakReference, so the dialog does not hold the activity; if
     * the activity has been collected, the click does nothing.
     */
    private class OpenBatteryLockListener(acty: BikeDetailActivity, private val deviceId: String) : DialogInterface.OnClickListener {
        private val acty_w: WeakReference<BikeDetailActivity> = WeakReference(acty)

        override fun onClick(dialog: DialogInterface?, which: Int) {
            val acty = acty_w.get() ?: return
            // The command is sent only for ids containing "Y", and only if no battery lock request
            // is pending. Reply 118 or 119 shares the branches of 112 and 113.
            containsY(deviceId) {
                if (!acty.开电池锁中) {
                    acty.开电池锁中 = true
                    acty.bikeControlModel.requestCommand(object : IWqCb {
                        override fun ok() {
                            acty.sendMsgMulti(118, "", 0)
                        }

                        override fun bad(reason: String?, code: Int) {
                            acty.sendMsgMulti(119, reason, 0)
                        }

                    }, deviceId, BikeCommands.OPEN_BATTERY_BOX)
                }
            }
        }
    }


    /**
     * An inner class, so it can reach getDevices, deviceAdd and rssiNum.
     */
    private inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val btDevice: BluetoothDevice? = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    // Every found device is listed by name, matching or not, so the finished
                    // branch can check whether any matched.
                    getDevices().add(BTDevice().apply {
                        this.name = btDevice?.name.iBStr()
                    })
                    // A name containing deviceAdd stores the RSSI, posts 204 and cancels the pass
                    // early; the pass then ends, and the finished branch starts the next one.
                    if (btDevice?.name.iBStr().contains(deviceAdd)) {
                        //搜索到蓝牙设备，获取相关指定信息
                        rssiNum = intent.extras!!
                            .getShort(BluetoothDevice.EXTRA_RSSI)

                        sendMsg(204)
                        //停止搜索
                        getBluetoothAdapter().cancelDiscovery()
                    }
                }
                // Runs at the end of each pass, whether it ran out or was cancelled.
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    Log.e("asd", "结束")
                    // With no match in the pass, 203 clears the list and shows the scanning label;
                    // 202 then starts the next pass in either case.
                    if (getDevices().filter { it.name.contains(deviceAdd) }.isEmpty())
                        sendMsg(203)
                    sendMsg(202)
                }
            }
        }
    }

    /**
     * Events this screen subscribes to; update turns each into handler work.
     */
    override fun addActions() = arrayOf(
        Constant.REQUEST_BORDER_GET,
        Constant.REQUEST_BORDER_CANT_RIDE_GET,
        Constant.BIKE_DETAIL_OPERATION_OK,
        Constant.CACHE_NEED_REFRESH_BIKE_DETAIL
    )

    /**
     * Three events only post a message. The cache refresh event also takes a new deviceId from its
     * data, empty if absent, before refreshing.
     */
    override fun update(action: String, data: EventData) {
        when (action) {
            Constant.REQUEST_BORDER_GET -> sendMsg(1096)
            Constant.REQUEST_BORDER_CANT_RIDE_GET -> sendMsg(1098)
            Constant.BIKE_DETAIL_OPERATION_OK -> sendMsg(1097)
            Constant.CACHE_NEED_REFRESH_BIKE_DETAIL -> {
                deviceId = data.getString("device", "")
                showWqDialog()
                refreshBikeDetail(number)
            }
        }
    }

    /**
     * Passes the result to MangoPermissionUtil first. For 1096, only the first entry,
     * ACCESS_COARSE_LOCATION, decides whether scanning starts.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1096 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryStartScan()
            } else {
                longT(this, "加载失败，请提供相关权限！")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Maps degrees to one of eight 45° sectors, with north spanning 337.5 to 22.5. For example,
     * 100° lies between 67.5 and 112.5 and gives "东".
     */
    fun formatAngle(angle: Double): String {
        return if (angle < 22.5 || angle > 337.5) {
            "北"
        } else if (angle > 22.5 && angle < 67.5) {
            "东北"
        } else if (angle > 67.5 && angle < 112.5) {
            "东"
        } else if (angle > 112.5 && angle < 157.5) {
            "东南"
        } else if (angle > 157.5 && angle < 202.5) {
            "南"
        } else if (angle > 202.5 && angle < 247.5) {
            "西南"
        } else if (angle > 247.5 && angle < 292.5) {
            "西"
        } else if (angle > 292.5 && angle < 337.5) {
            "西北"
        } else {
            "方向角错误"
        }
    }

    /**
     * Layout inflated for the screen.
     */
    override fun mContentView() = R.layout.activity_bike_detail_new
}

/** Runs action only for a device id with the "Y" model marker, whose box has a battery lock to open. */
private fun containsY(deviceId: String, action: () -> Unit) {
    if (deviceId.contains("Y")) action()
}

/** The Java-style form of IBike.bike that the code above calls. */
private fun IBike.getBike() = bike
