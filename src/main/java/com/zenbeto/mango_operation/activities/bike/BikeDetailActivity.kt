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

class BikeDetailActivity : WqUmengEventActivity() {

    private var nowLocation: LatLng? = null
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
    private var use: Int = 0
    private var mUnBindBatteryModel: UnBindBatteryModel? = null
    /**
     * One in-progress flag per bike command, so the same command can be tracked independently
     * while another is running.
     */
    private var 强制刷新中: Boolean = false
    private var 启动中: Boolean = false
    private var 关闭中: Boolean = false
    private var 寻车中: Boolean = false
    /**
     * Internal rather than private so code outside this class in the same module can read or reset
     * it.
     */
    internal var 开电池锁中: Boolean = false
    private var 重启中: Boolean = false
    private var 设防中: Boolean = false
    private var 撤防中: Boolean = false
    private var commandType: Int = 0
    internal var carNumber: String = ""
    private var lng: String = ""
    private var lat: String = ""
    /**
     * Kept as a string, default radius 1000, in the same form as the other text fields such as lng
     * and lat.
     */
    private var cantStopRadius: String = "1000"
    private var markerFixed: WqMarker? = null
    internal var markerLock: WqMarker? = null
    private var markerStock: WqMarker? = null
    private var showChangeBikeLat: Boolean = false
    /**
     * Default span for the recent-time route query, 100 days, until the user picks another value.
     */
    private var nearTimeRouteDays: Int = 100
    private var timeType: Int = 0
    private var locationRequestStock: LatLng? = null
    private var locationCameraCenter: LatLng? = null
    internal var markerInfoWindowShowing: Marker? = null
    /**
     * Lateinit: reading it before assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var markerGPS: WqMarker
    internal var doubtDialog: DoubtDialog? = null
    private var otherDialog: GPSOtherDialog? = null
    private var number: String = ""
    private var batteryGPS: List<WqMarker>? = null
    private var markersGPS: List<WqMarker>? = null
    private var maybeMarkers: List<WqMarker>? = null
    private var polygonsCantRide: List<Polygon>? = null
    private var polygonsCantStop: List<Polygon>? = null
    private var polygonsMaybePoints: List<Circle>? = null
    private var polylineRegions: List<Polyline>? = null
    private var polylinesCantRide: List<Polyline>? = null
    private var polylinesCantStop: List<Polyline>? = null
    private var nowZoom: Float = 15.5f//上次地图等级

    private var wqLocationCb: LocationCallback? = null
    private var isForceLocation: Boolean = false
    /**
     * Epoch millis of the last nearby-bike request; starting at 0 means the first check always
     * passes the interval.
     */
    private var lastGetNearTime: Long = 0//上次更新附近车车时间
    /**
     * Minimum gap in milliseconds between nearby-bike requests, compared against lastGetNearTime.
     */
    private val GETNEARSTOCKTIMEINTERVAL = 1236//请求周边车
    private var mNearParkModel: INearParks? = null
    private var markerNow: WqMarker? = null
    private var vin: String = ""
    private var deviceId: String = ""
    private var deviceAddress: String = ""
    private var deviceAdd: String = ""
    private var mSensorHelper: SensorEventHelper? = null
    private var circleNow: Circle? = null
    private var orderMarkers: List<Marker>? = null
    private var polylineOrder: Polyline? = null
    private var polylineNearTime: Polyline? = null
    private var nearTimeMarkers: List<Marker>? = null
    private var mBikeVinEditModel: BikeVinEditModel? = null
    private var mTimerPicker: CustomDatePicker? = null
    private var myDeviced: String = ""
    private var reason: String = ""
    private var devices: List<BTDevice>? = null

    /**
     * Starts at 100 until an RSSI value is read.
     */
    private var rssiNum:Short = 100

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvRightTvView(this)
    override fun onInitHandler(): WqHandler<BikeDetailActivity> = WqHandler(this)


    /**
     * Callback for BluetoothClient RSSI reads; it is invoked off this activity, so the toast uses
     * the qualified activity reference as context.
     */
    private val mWriteRsp = object : BleReadRssiResponse {
        // A code of 0 means the RSSI read succeeded; any other code is treated as failure and only
        // a toast is shown, with no message sent.
        override fun onResponse(code: Int, data: Int?) {
            // data是读取到的rssi值
            if (code == 0) {
                // The RSSI value in data is not stored or forwarded here; only success or failure
                // is reported, and message 204 is sent to the handler on success.
                shortT(this@BikeDetailActivity, "获取RSSI成功")
                sendMsg(204)
            } else {
                shortT(this@BikeDetailActivity, "获取RSSI失败")
            }

        }
    }

    private var receiver: BluetoothReceiver? = null

}
