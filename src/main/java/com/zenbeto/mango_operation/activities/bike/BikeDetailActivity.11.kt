package com.zenbeto.mango_operation.activities.bike

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.imodel.IBike
import com.zenbeto.mango_operation.imodel.IBikeControl
import com.zenbeto.mango_operation.imodel.INearParks
import com.zenbeto.mango_operation.model.BikeControlModel
import com.zenbeto.mango_operation.model.BikeModel
import com.zenbeto.mango_operation.model.BikeVinEditModel
import com.zenbeto.mango_operation.model.NearParksModel
import com.zenbeto.mango_operation.model.UnBindBatteryModel
import com.wq.app.utils.navigation.NavigationHelper
import java.lang.ref.WeakReference

class BikeDetailActivity : WqUmengEventActivity()
{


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
     * Remembers the limit of the last request so the result handler can refer to it; starts at 100
     * until the first request.
     */
    private var nearTimeRouteDays: Int = 100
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
     * Each command below has its own in-flight flag so one command cannot be sent twice before its
     * reply, while different commands may overlap. The handlers for the reply messages must clear
     * the flag, since these functions only set it.
     */
    private var 强制刷新中 = false
    private fun 强制刷新位置(boxId: String)
    {
        if (!强制刷新中)
        {
            强制刷新中 = true
            // Command code "3"; ok posts 110, failure posts 111.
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


    private var 寻车中 = false
    private fun 寻车(boxId: String)
    {
        if (!寻车中)
        {
            寻车中 = true
            findViewById<TextView>(R.id.bike_tv_find).text="..."
            // Command code "2"; replies are 108 on success and 109 on failure.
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

    private var 设防中 = false
    private fun 设防(boxId: String)
    {
        if (!设防中)
        {
            设防中 = true
            // Disarm and arm both write to the same view, so their pending states share the unlock
            // label.
            findViewById<TextView>(R.id.bike_tv_unlock).text="..."
            // Command code "1"; replies are 102 and 103.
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

    private var 撤防中 = false
    private fun 撤防(boxId: String)
    {
        if (!撤防中)
        {
            撤防中 = true
            findViewById<TextView>(R.id.bike_tv_unlock).text="..."
            // Command code "5"; replies are 100 and 101.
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

    private var 启动中 = false
    private fun 启动(boxId: String)
    {
        if (!启动中)
        {
            启动中 = true
            findViewById<TextView>(R.id.bike_tv_start).text="..."
            // Command code "0"; shares the start label with 关闭, replies 104 and 105.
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

    private var 关闭中 = false
    private fun 关闭(boxId: String)
    {
        if (!关闭中)
        {
            关闭中 = true
            findViewById<TextView>(R.id.bike_tv_start).text="..."
            // Command code "4"; replies 106 and 107.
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

    private var 重启中 = false
    private fun 重启device(boxId: String)
    {
        if (!重启中)
        {
            重启中 = true
            // Command code "8"; replies 116 and 117. No label is changed while it is pending.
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
    internal var 开电池锁中 = false
    private fun 开仓(boxId: String)
    {
        // Only shows the confirmation while no open request is pending; the actual guard is
        // repeated in the listener.
        if (!开电池锁中) {
            AlertDialog.Builder(this).setTitle("警告").setMessage("确定真的要打开电池仓锁？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("打开", OpenBatteryLockListener(this, boxId)).show()
        }
    }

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

    private fun requestNearParks(lng: String, lat: String, radius: String) {
        // Parks are fetched only when the setting allows it and the map is zoomed in past 12; at
        // the default zoom of 15.5 this passes, at 12 or below nothing is requested.
        if (MangoSP.getBoolean(Constant.REGION_CANT_STOP_CAN_SHOW) && nowZoom > 12) {
            // The switch is disabled until the result arrives (message 16 or 17), so the user
            // cannot toggle the layer mid-request.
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


    private var mBikeModel: IBike? = null
    /**
     * Created on first access and reused afterwards; the getter never returns null.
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

    private var mBikeControlModel: IBikeControl? = null
    internal val bikeControlModel: IBikeControl
        get()
        {
            if (mBikeControlModel == null)
            {
                mBikeControlModel = BikeControlModel()
            }
            return mBikeControlModel!!
        }

    private var mNearParkModel: INearParks? = null
    private val nearParkModel: INearParks
        get() {
            if (mNearParkModel == null) {
                mNearParkModel = NearParksModel()
            }
            return mNearParkModel!!
        }

    private var mBikeVinEditModel: BikeVinEditModel? = null
    private val bikeVinEditModel: BikeVinEditModel
        get() {
            if (mBikeVinEditModel == null) {
                mBikeVinEditModel = BikeVinEditModel()
            }
            return mBikeVinEditModel!!
        }

    private var locationCameraCenter: LatLng? = null
    private fun setLocationCamera(lat: Double, lng: Double): LatLng {
        locationCameraCenter = LatLng(lat, lng)
        return locationCameraCenter!!
    }

    private var locationRequestStock: LatLng? = null
    private fun setLocationRequest(lat: Double, lng: Double): LatLng {
        locationRequestStock = LatLng(lat, lng)
        return locationRequestStock!!
    }

    /**
     * Falls back to the default point the first time it is read without having been set, and keeps
     * that value from then on.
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
     * Uses the last known device location when there is one, otherwise the fixed coordinate below.
     * The helper is called again for each component rather than read once.
     */
    private fun getDefaultPoint(): LatLng {
        return if (LocationHelper.getLastKnowLocation() == null)
            LatLng(39.908692, 116.397477)
        else
            LatLng(LocationHelper.getLastKnowLocation().latitude, LocationHelper.getLastKnowLocation().longitude)
    }

    internal val markersMaybePoints: MutableList<WqMarker>
        get() {
            if (maybeMarkers == null) {
                maybeMarkers = ArrayList()
            }
            return maybeMarkers!!
        }

    private var nearTimeMarkers: MutableList<Marker>? = null
    private val markersNearTime: MutableList<Marker>
        get() {
            if (nearTimeMarkers == null) {
                nearTimeMarkers = ArrayList()
            }
            return nearTimeMarkers!!
        }

    private var polylineRegions: MutableList<Polyline>? = null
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

    private var nowLocation: LatLng? = null
    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }
    /**
     * The origin is the stored current location, or the default point when none has been recorded
     * yet.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = getDefaultPoint()
        }
        return nowLocation!!
    }

    private var nowZoom = 15.5f

    /**
     * Index 0 of latLng is longitude and index 1 latitude, so the destination is passed as
     * latLng[1], latLng[0] in latitude, longitude order.
     */
    internal fun startNavigation(latLng: List<Double>, pointName: String) {
        val navigationList = ArrayList<String>()
        navigationList.add("高德地图")
        navigationList.add("腾讯地图")
        navigationList.add("百度地图")
        // latLng holds longitude at index 0 and latitude at index 1
        AlertDialog.Builder(this).setItems(navigationList.toTypedArray()) { di, i ->
            when (i) {
                0 -> NavigationHelper.高德地图(this, "当前位置", getNowLocation().latitude.toString(), getNowLocation().longitude.toString(), pointName, latLng[1].toString(), latLng[0].toString())
                1 -> NavigationHelper.腾讯地图(this, "当前位置", getNowLocation().latitude.toString(), getNowLocation().longitude.toString(), pointName, latLng[1].toString(), latLng[0].toString())
                2 -> NavigationHelper.百度地图(this, "当前位置", getNowLocation().latitude.toString(), getNowLocation().longitude.toString(), pointName, latLng[1].toString(), latLng[0].toString())
                else -> {
                }
            }
        }.show()
    }


    private var mUnBindBatteryModel: UnBindBatteryModel? = null
    private val unBindBatteryMode: UnBindBatteryModel
        get() {
            if (mUnBindBatteryModel == null) {
                mUnBindBatteryModel = UnBindBatteryModel()
            }
            return mUnBindBatteryModel!!
        }

    private fun unBindBattery(stock: String) {
        // Exceptions thrown while starting the request are caught by tryCatch; the result still
        // arrives as message 114 or 115.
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

    private var reason: String?=null


    private class OpenBatteryLockListener(acty: BikeDetailActivity, private val deviceId: String) : DialogInterface.OnClickListener {
        /**
         * Holds the activity weakly so a dialog listener outliving the screen does not keep it
         * alive; onClick returns early once the activity has been collected.
         */
        private val acty_w: WeakReference<BikeDetailActivity> = WeakReference(acty)

        override fun onClick(dialog: DialogInterface?, which: Int) {
            val acty = acty_w.get() ?: return
            containsY(deviceId) {
                // The flag is checked again here because the dialog may be confirmed after another
                // open request already started; without it two commands could be sent.
                if (!acty.开电池锁中) {
                    // Set before the request is issued, so a second tap during the round trip is
                    // ignored. Nothing in this listener resets it; the result handling for
                    // messages 118 and 119 has to clear it or the lock can never be opened again.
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
}
