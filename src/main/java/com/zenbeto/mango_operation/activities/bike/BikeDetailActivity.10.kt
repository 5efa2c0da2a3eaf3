package com.zenbeto.mango_operation.activities.bike

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.inuker.bluetooth.library.BluetoothClient
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.bean.Order
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.BTDevice
import com.zenbeto.mango_operation.bean.AndBean
import com.zenbeto.mango_operation.widget.DoubtDialog
import com.wq.app.utils.TimeUtil
import java.util.Timer
import java.util.TimerTask

class BikeDetailActivity : WqUmengEventActivity() {
    /** 选择解绑车机原因的dialog */
    private fun showUnBindReason() {
        // The list is fetched again in the click callback so the index maps onto the same items
        // that were shown.
        AlertDialog.Builder(this)
            .setTitle("请选择解绑车机原因")
            .setItems(AppTool.getInspectionGPSChangeReason()) { _, which ->
                reason = AppTool.getInspectionGPSChangeReason()[which].toString()
            }
            .show()
    }

    //答疑中的原因选择
    private var reason: String? = null
    private fun showReasonDialog(strs: List<String>) {
        AlertDialog.Builder(this)
            .setTitle("选择原因")
            .setItems(strs.toTypedArray()) { di, i ->
                reason = strs[i]
                doubtDialog?.searchUpload?.setText(reason)
                // Only the "其他" choice shows the text field; every other choice hides it again, so
                // switching away from "其他" removes the field.
                if (reason == "其他") {
                    doubtDialog?.showET?.Visiable(true)
                } else {
                    doubtDialog?.showET?.Visiable(false)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    internal var doubtDialog: DoubtDialog? = null

    //使用详情中的原因选择
    private var use = 0
    internal fun showUseDialog() {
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
        // HashMap iteration order is not insertion order, so the menu order is unspecified; strs
        // and useList are filled in the same pass, which keeps strs[i] paired with useList[i]
        // whatever the order turns out to be.
        for ((key, value) in map) {
            strs.add(key)
            useList.add(value)
        }
        AlertDialog.Builder(this)
            .setTitle("选择原因")
            .setItems(strs.toTypedArray()) { di, i ->
                doubtDialog?.searchUpload?.setText(strs[i])
                // The code for the picked label is stored here and sent later by commitUse; it
                // stays 0 until an item is chosen.
                use = useList[i]
            }
            .setNegativeButton("取消", null)
            .show()
    }

    //显示最后一笔订单的轨迹和信息
    private fun setViewOrder(order: Order, orderPath: List<List<Number>>) {
        val route = ArrayList<LatLng>()
        // Because the loop sits inside tryCatch, one bad point drops every point after it, while
        // the polyline and markers below are still drawn from the partial route.
        tryCatch {
            for (index in orderPath) {
                // Each path point is read as [longitude, latitude], so index 1 becomes the LatLng
                // latitude. A point with fewer than two entries throws, and tryCatch then stops
                // the loop, keeping only the points already added.
                route.add(LatLng(index[1].toDouble(), index[0].toDouble()))
            }
        }
        addPolylineOrder(route)
        addMarkersOrder(route)
        addMarkerLock(order)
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
        val route = ArrayList<LatLng>()
        // Same rule as the order path: a coordinate that fails to convert ends the loop, so the
        // route may be shorter than locations, yet both are passed on below.
        tryCatch {
            for (index in locations) {
                route.add(LatLng(index.lat.toDouble(), index.lng.toDouble()))
            }
        }
        addPolylineNearTime(route, locations)
        addMarkerGPS(locations)
    }

    private fun startOperationActivity(locate: Int, operationType: String, stockLng: String, stockLat: String,
                                       shouldCheck: Boolean = false, reason: String = "") {
        val stoke = bikeModel.bike.stock
        // Values are put into the route string as they are, without encoding, so a reason
        // containing & or = would break the query string.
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
            // Scanning continues once the enable prompt closes, whatever resultCode it returns.
            sendMsg(202)
        }
    }

    /** 蓝牙接收广播 */
    private var receiver: BluetoothReceiver? = null

    private var showChangeBikeLat = false

    /** 动态注册广播，扫描结束、找到设备  */
    private fun initReceiver() {
        receiver = BluetoothReceiver()
        registerReceiver(receiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        })
    }

    private fun checkPermission() {
        // The request fires if any of the three checked permissions is missing, and asks for all
        // five at once; the result for 1096 is handled elsewhere.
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

    private fun tryStartScan() {
        // getBluetoothAdapter force-unwraps getDefaultAdapter, so a device without Bluetooth
        // throws here.
        if (!getBluetoothAdapter().isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Constant.REQUEST_CODE_BLUETOOTH)
        } else {
            sendMsg(202)
        }
    }

    /** 继续开始查找蓝牙设备  */
    private fun truyScan() {
        sendMsg(202)
    }

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var devices: MutableList<BTDevice>? = null

    private var deviceAdd: String? = null
    /**
     * Created lazily; clearConnect sets it back to null, so the next call starts an empty list.
     */
    private fun getDevices(): MutableList<BTDevice> {
        if (devices == null) {
            devices = ArrayList()
        }
        return devices!!
    }

    private fun getBluetoothAdapter(): BluetoothAdapter {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        }
        return mBluetoothAdapter!!
    }

    private fun startTimer() {
        // The task runs immediately and then every 1000 ms, posting 206 from the Timer thread.
        getTimer().schedule(getTimerTask(), 0, 1000)
    }

    /**
     * Both references are nulled after cancel because a cancelled Timer or TimerTask cannot be
     * scheduled again; the next startTimer therefore builds fresh ones.
     */
    private fun stopTimer() {
        getTimerTask().cancel()
        getTimer().cancel()
        timerTask = null
        timer = null
    }

    private var timerTask: TimerTask? = null
    private var timer: Timer? = null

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

    private var mClient: BluetoothClient? = null

    /**
     * Creates the client lazily, once per activity instance.
     */
    fun Instance(): BluetoothClient {
        if (mClient == null) {
            mClient = BluetoothClient(this)
        }
        return mClient!!
    }

    fun clearConnect() {
        // The receiver is unregistered only when one was registered, so calling this twice, or
        // before initReceiver, does not unregister something that isn't there.
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
        getBluetoothAdapter().cancelDiscovery()
        receiver = null
        getDevices().clear()
        devices = null
        // deviceAdd is reset to an empty string here, not null.
        deviceAdd = ""
    }

    /** 电子卡回传  */
    private fun requestSponge() {
        showWqDialog()
        bikeModel.requestCommitSponge(object : IWqCb {
            override fun ok() {
                sendMsgMulti(2030)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(2031, reason)
            }
        }, bikeModel.bike.stock?._id)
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
        }, bikeModel.bike.stock?._id)
    }

    /** 获取答疑原因  */

    internal fun requestReason() {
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
        // When "其他" is picked, the free text typed into showET replaces the reason before it is
        // submitted; for any other label, reason keeps the value set in showReasonDialog.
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
        }, bikeModel.bike.stock?._id, reason)
    }

    /** 提交使用情况  */
    internal fun commitUse() {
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
        // Clearing the earlier request comes before the new one, and the result uses codes 2/3
        // rather than the 0/1 used for the first load.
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
        bikeVinEditModel.requestChangeVin(object : IWqCb {
            override fun ok() {
                sendMsg(18)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(19, reason)
            }
        }, stockId, vinNumber)
    }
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
    private var lng = ""
    private var lat = ""

    private var number: String = ""//车辆编号
    private var vin: String? = null//车辆编码
    private var deviceId: String? = null//设备号

}
