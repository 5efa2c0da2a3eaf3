package com.zenbeto.mango_operation.activities.bike

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.BTDevice

class BikeDetailActivity : WqUmengEventActivity() {

    private var number: String = ""
    private lateinit var deviceId: String
    private lateinit var deviceAdd: String
    private var rssiNum: Short = 0

    private inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val btDevice: BluetoothDevice? = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    // Every found device is recorded, named or not. The finish handler then checks
                    // this list for a match.
                    devices.add(BTDevice().apply {
                        this.name = btDevice?.name.iBStr()
                    })
                    // A match is a substring test of the device name against deviceAdd. A device
                    // with no name becomes iBStr() of null and is compared the same way.
                    if (btDevice?.name.iBStr().contains(deviceAdd)) {
                        //搜索到蓝牙设备，获取相关指定信息
                        rssiNum = intent.extras!!
                            .getShort(BluetoothDevice.EXTRA_RSSI)

                        sendMsg(204)
                        //停止搜索
                        bluetoothAdapter.cancelDiscovery()
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    Log.e("asd", "结束")
                    // Discovery ran to the end without a name match, so code 203 is sent first and
                    // then 202 is always sent, even when 203 was skipped.
                    if (devices.filter { it.name.contains(deviceAdd) }.isEmpty())
                        sendMsg(203)
                    sendMsg(202)
                }
            }
        }
    }

    override fun addActions() = arrayOf(
        Constant.REQUEST_BORDER_GET,
        Constant.REQUEST_BORDER_CANT_RIDE_GET,
        Constant.BIKE_DETAIL_OPERATION_OK,
        Constant.CACHE_NEED_REFRESH_BIKE_DETAIL
    )

    override fun update(action: String, data: EventData) {
        when (action) {
            Constant.REQUEST_BORDER_GET -> sendMsg(1096)
            Constant.REQUEST_BORDER_CANT_RIDE_GET -> sendMsg(1098)
            Constant.BIKE_DETAIL_OPERATION_OK -> sendMsg(1097)
            Constant.CACHE_NEED_REFRESH_BIKE_DETAIL -> {
                // A missing "device" key leaves deviceId empty rather than uninitialised. The
                // refresh still uses the current number.
                deviceId = data.getString("device", "")
                showWqDialog()
                refreshBikeDetail(number)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults means the request was interrupted, and it takes the failure
            // branch like a denial. Only the first result is checked.
            1096 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryStartScan()
            } else {
                longT(this, "加载失败，请提供相关权限！")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun formatAngle(angle: Double): String {
        // Each sector is 45° wide. An exact boundary such as 22.5 or 67.5 fits no open range and
        // falls through to the error text. For example, 90 gives 东.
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

    override fun mContentView() = R.layout.activity_bike_detail_new
}
