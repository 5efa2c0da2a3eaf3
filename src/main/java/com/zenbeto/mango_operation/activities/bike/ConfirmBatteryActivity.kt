/*
 * Runs a camera QR scanner that confirms which battery is in a stock item and sends that
 * confirmation to the server. Scan results and request outcomes all become handler messages, and
 * wqHandlerMessage turns them into UI steps: message 2 asks the user to confirm a scanned code, 3
 * rejects it, 0 reports success and 1 reports failure. Scanning stops while a code awaits
 * confirmation and restarts on rescan, retry, rejection or resume. The stock id read in onWQCreate
 * is shared by the confirmation request and by the manual-entry shortcuts.
 */
package com.zenbeto.mango_operation.activities.bike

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
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.imodel.IConfirmBattery
import com.zenbeto.mango_operation.model.ConfirmBatteryModel
import kotlinx.android.synthetic.main.activity_battery_confirm_scan.*

class ConfirmBatteryActivity : WqUmengTouchActivity(), QRCodeView.Delegate {

    // Tracks whether the flashlight is on, so switchFlightLight knows which way to toggle.
    private var isOpen = false
    private var mConfirmBatteryModel: IConfirmBattery? = null
    // Stays empty unless onWQCreate finds a stockId query parameter in the intent's data URI.
    private var stock = ""
    // The last scanned code; message 2 overwrites it with the message text before the confirmation
    // dialog uses it.
    private var stockNumber = ""

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        // Message codes come from onScanQRCodeSuccess (2 for an accepted code, 3 for a rejected
        // one) and from the requestChangeBattery callbacks (0 for success, 1 for an error carrying
        // the reason under "msg").
        when (msg.what) {
            0 -> {
                shortT("确认成功")
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                finish()
            }

            1 -> WqDialog(this)
                    .setTitle("操作失败")
                    .setMessage(msg.data.getString("msg"))
                    .setRightButton("重试") {
                        battery_confirm_scan_zxingview.startCamera()
                        battery_confirm_scan_zxingview.showScanRect()
                        battery_confirm_scan_zxingview.startSpot()
                    }
                    .setLeftButton("取消") {
                        finish()
                    }
                    .setCanCancel(false)
                    .show()

            2 -> {
                // Continuous decoding is halted so further scans don't stack more dialogs while
                // the user decides.
                battery_confirm_scan_zxingview.stopSpot()
                stockNumber = msg.data.getString("msg").iBStr()
                battery_confirm_scan_tv_cap_qrcode.text = stockNumber
                WqDialog(this)
                        .setLeftButton("重扫") {
                            battery_confirm_scan_zxingview.startCamera()
                            battery_confirm_scan_zxingview.showScanRect()
                            battery_confirm_scan_zxingview.startSpot()
                        }
                        .setMessage("确定电池：\n" + stockNumber)
                        .setRightButton("确定") {
                            requestChangeBattery(stock, stockNumber)
                        }
                        .show()
            }

            3 -> {
                longT(msg.data.getString("msg").iBStr())
                battery_confirm_scan_zxingview.startCamera()
                battery_confirm_scan_zxingview.showScanRect()
                battery_confirm_scan_zxingview.startSpot()
            }
        }
    }

    override fun mContentView(): Int {
        return R.layout.activity_battery_confirm_scan
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }


    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("确认电池")
        tryCatch({
            stock = intent.data.getQueryParameter("stockId")
        })
        shortT("请扫描车上的电池二维码")
        battery_confirm_scan_zxingview.setDelegate(this)
        addListeners()
    }

    override fun onResume() {
        super.onResume()
        tryCatch({
            // When the stored "Confirm" flag is true, the screen closes and the flag is reset to
            // false, so it triggers only once.
            if (MangoSP.getBoolean("Confirm")) {
                finish()
                MangoSP.setBoolean("Confirm", false)
            }
        })
        //启动相机预览
        battery_confirm_scan_zxingview.startCamera()
        // 显示扫描框
        battery_confirm_scan_zxingview.showScanRect()
        //不停输出扫码结果
        battery_confirm_scan_zxingview.startSpot()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onPause() {
        super.onPause()

        // Scanning, the scan frame and the camera stop while paused. onResume turns them back on.
        battery_confirm_scan_zxingview.stopSpot()
        battery_confirm_scan_zxingview.hiddenScanRect()
        battery_confirm_scan_zxingview.stopCamera()
    }

    // 控件加监听
    private fun addListeners() {
        battery_confirm_scan_lin_light.setOnClickListener {
            switchFlightLight()
        }
        battery_confirm_scan_tv_code.setOnClickListener {
            // Manual entry routes pass the same stock id, with type 0 for this button and 1 for
            // the mark button, both with requestType=1.
            StartActivity("BatteryInputActivity?stock=$stock&type=0&requestType=1")
        }
        battery_confirm_scan_tv_mark.setOnClickListener {
            StartActivity("BatteryInputActivity?stock=$stock&type=1&requestType=1")
        }
    }

    /**
     * 处理二维码扫描结果
     *
     * @param result
     */
    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        // The trimmed text is checked with getBatteryCode. Any non-empty result accepts the full
        // trimmed string, not the extracted code.
        stockNumber = result.iBStr().trim()
        if (stockNumber.getBatteryCode().isNotEmpty()) {
            sendMsg(2, stockNumber)
        } else {
            sendMsg(3, "扫描的二维码不正确")
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        shortT("扫码失败")
    }

    // 震动
    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds as feedback that a code was read.
        vibrator.vibrate(200)
    }

    // 切换灯光
    private fun switchFlightLight() {
        if (!isOpen) {
            battery_confirm_scan_zxingview.openFlashlight()
            isOpen = true
            battery_confirm_scan_img_light.setImageResource(R.drawable.scan_icon_light_on)
            battery_confirm_scan_tv_light.text = "关闭灯光"
        } else {
            battery_confirm_scan_zxingview.closeFlashlight()
            isOpen = false
            battery_confirm_scan_img_light.setImageResource(R.drawable.scan_icon_light_off)
            battery_confirm_scan_tv_light.text = "打开灯光"
        }
    }

    /**
     * The method that is called when the activity is finishing or being destroyed
     * by the system.
     */
    override fun onDestroy() {
        // The scanner view is released before super.onDestroy runs.
        battery_confirm_scan_zxingview.onDestroy()
        super.onDestroy()
        // getConfirmBatteryModel creates a model if none exists, so clearRequest always gets a
        // non-null model. The field is then set to null.
        clearRequest(getConfirmBatteryModel())
        mConfirmBatteryModel = null
    }

    // Creates the model on first use and reuses it afterwards, until onDestroy sets it back to
    // null.
    private fun getConfirmBatteryModel(): IConfirmBattery {
        if (mConfirmBatteryModel == null)
            mConfirmBatteryModel = ConfirmBatteryModel()
        return mConfirmBatteryModel!!
    }


    /**
     * 请求确认电池
     *
     * @param stockId
     * @param qrCode
     */
    private fun requestChangeBattery(stockId: String, qrCode: String) {
        // Shows a waiting dialog while the request runs. The callbacks only post messages, so all
        // UI work happens in wqHandlerMessage.
        showWqDialog()
        getConfirmBatteryModel().requestConfirmBattery(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, qrCode, "", stockId)
    }
}
