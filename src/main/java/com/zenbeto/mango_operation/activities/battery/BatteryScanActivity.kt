/*
 * Scans a battery QR code and asks the server to change the battery for the stock taken from the
 * launching intent's "stock" query parameter. Scanner callbacks and the change request's callbacks
 * send numbered messages through sendMsg, and wqHandlerMessage turns each code into UI. Code 2
 * opens a confirm dialog, whose confirm button starts the request; code 3 restarts scanning; codes
 * 0 and 1 report the request's result. The camera starts in onResume and is released in onPause.
 */
package com.zenbeto.mango_operation.activities.battery

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.getBatteryCode
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.imodel.IChangeBattery
import com.zenbeto.mango_operation.model.ChangeBatteryModel
import kotlinx.android.synthetic.main.activity_battery_scan.*

class BatteryScanActivity : WqUmengTouchActivity(), QRCodeView.Delegate {
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    private var isOpen = false
    // Stays empty when the intent has no data or the lookup throws inside tryCatch; it is then
    // sent as is in the request and in the input-screen routes.
    private var stock = ""
    private var stockNumber = ""//二维码所扫描到的编号

    private var mChangeBatteryModel: IChangeBattery? = null

    override fun onInitHandler(): Handler = WqHandler(this)

    // Codes 2 and 3 come from onScanQRCodeSuccess, codes 0 and 1 from the change request's
    // callback.
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            //更换成功
            0 -> {
                shortT("更换成功")
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                finish()
            }
            //异常的情况
            1 -> {
                WqDialog(this@BatteryScanActivity)
                        .setTitle("操作失败")
                        .setMessage(msg.data.getString("msg")!!)
                        .setRightButton("重试") {
                            // Retry only restarts scanning and does not resend the request, so the
                            // user must scan and confirm again.
                            battery_scan_zxingview.startCamera()
                            battery_scan_zxingview.showScanRect()
                            battery_scan_zxingview.startSpot()
                        }
                        .setLeftButton("取消") {
                            finish()
                        }
                        .setCanCancel(false)
                        .show()
            }
            //二维码扫描成功
            2 -> {
                // Recognition stops while the dialog is open, so another scan cannot post a second
                // dialog; the camera itself stays on.
                battery_scan_zxingview.stopSpot()
                stockNumber = msg.data.getString("msg")!!
                WqDialog(this@BatteryScanActivity)
                        .setLeftButton("重扫") {
                            battery_scan_zxingview.startCamera()
                            battery_scan_zxingview.showScanRect()
                            battery_scan_zxingview.startSpot()
                        }
                        .setMessage("确定更换电池：\n$stockNumber")
                        .setRightButton("确定") {
                            // Sends the stock from the intent together with the code just scanned.
                            requestChangeBattery(stock, stockNumber)
                        }
                        .show()
            }
            //二维码扫描失败
            3 -> {
                longT(msg.data.getString("msg").iBStr())
                // After an invalid code, the same three steps as onResume restart scanning.
                battery_scan_zxingview.startCamera()
                battery_scan_zxingview.showScanRect()
                battery_scan_zxingview.startSpot()
            }
        }
    }

    override fun mContentView(): Int = R.layout.activity_battery_scan

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("更换电池")
        intent.data?.apply {
            tryCatch {
                // A thrown lookup is swallowed by tryCatch, leaving stock at its initial value.
                stock = getQueryParameter("stock")
            }
        }
        shortT("请扫描换上去的电池二维码")
        battery_scan_zxingview.setDelegate(this)
        addListeners()
    }

    override fun onResume() {
        super.onResume()
        battery_scan_zxingview.startCamera()
        battery_scan_zxingview.showScanRect()
        battery_scan_zxingview.startSpot()
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops spotting, hides the rect and releases the camera; onResume restarts all
        // three steps, so every resume begins a new scan.
        battery_scan_zxingview.stopSpot()
        battery_scan_zxingview.hiddenScanRect()
        battery_scan_zxingview.stopCamera()
    }

    private fun addListeners() {
        battery_scan_lin_light.setOnClickListener {
            switchFlightLight()
        }
        battery_scan_tv_code.setOnClickListener {
            // Code 0 opens the input screen and leaves this scanner open beneath it.
            StartActivity("BatteryInputActivity?stock=$stock&type=0&requestType=0")
        }
        battery_scan_tv_mark.setOnClickListener {
            // Code 1 opens the input screen, and this scanner then finishes.
            StartActivity("BatteryInputActivity?stock=$stock&type=1&requestType=0")
            finish()
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        // The raw result is trimmed before validation, and a non-empty getBatteryCode result is
        // the only check. For example, " AB12 " is stored as "AB12" and is then judged by
        // getBatteryCode.
        stockNumber = result.iBStr().trim()
        if (stockNumber.getBatteryCode().isNotEmpty()) {
            sendMsg(2, stockNumber)
        } else {
            sendMsg(3, "扫描的二维码不正确")
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        shortT("扫码失败")
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    private fun switchFlightLight() {
        // isOpen records the flashlight state on this screen only, and the icon and label are
        // switched along with it.
        if (!isOpen) {
            battery_scan_zxingview.openFlashlight()
            isOpen = true
            battery_scan_img_light.setImageResource(R.drawable.scan_icon_light_on)
            battery_scan_tv_light.text = "关闭灯光"
        } else {
            battery_scan_zxingview.closeFlashlight()
            isOpen = false
            battery_scan_img_light.setImageResource(R.drawable.scan_icon_light_off)
            battery_scan_tv_light.text = "打开灯光"
        }
    }

    override fun onDestroy() {
        // The scanner view is destroyed before the activity's own teardown.
        battery_scan_zxingview.onDestroy()
        super.onDestroy()
        // This goes through the getter, which creates a model if none exists yet, and the
        // reference is then dropped.
        clearRequest(changeBatteryModel)
        mChangeBatteryModel = null
    }

    //实例化请求实例
    private val changeBatteryModel: IChangeBattery
        get() {
            // The model is created lazily on first use, and that one instance is reused for every
            // request until onDestroy.
            if (null == mChangeBatteryModel) {
                mChangeBatteryModel = ChangeBatteryModel()
            }
            return mChangeBatteryModel!!
        }

    /**
     * 请求更换电池
     */
    private fun requestChangeBattery(stockId: String,
                                     qrCode: String) {
        showWqDialog()
        // The arguments are the callback, the scanned code, an empty string and the stock id, in
        // that order. A failure reason reaches the dialog through message 1.
        changeBatteryModel.requestChangeBattery(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }

        }, qrCode, "", stockId)
    }
}
