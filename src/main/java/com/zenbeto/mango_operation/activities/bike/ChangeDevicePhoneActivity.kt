/*
 * Scans a QR code for a replacement device number and submits it as the new device for the stock
 * item named by the "stockId" query parameter in the launching intent. On create it asks for a
 * change reason, sets this activity as the ZXing scanner delegate and reads stockId. A scanned
 * text passes through getGpsNumberSN; a nonempty result is stored in code and sent as message 3,
 * which opens a confirm dialog whose submit button calls requestEnterBike. Model callbacks answer
 * through sendMsg, and wqHandlerMessage either posts a refresh event and finishes or shows a
 * message and restarts scanning.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialogVertical
import com.zenbeto.mango.core.getGpsNumberSN
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.model.BikeVinEditModel

class ChangeDevicePhoneActivity :WqUmengTouchActivity(), QRCodeView.Delegate {

    /**
     * Flashlight state, flipped on each tap by switchFlightLight so the icon, label and light stay
     * in step.
     */
    private var isOpen = false
    private var mEnterBikeModel: BikeVinEditModel? = null

    /**
     * Last parsed device number, read by the confirm dialog, the submit call and the success
     * event.
     */
    private var code = ""
    private var sim = ""
    private var batch = ""
    private var stockId = ""

    /**
     * Used until the user picks an item in the reason dialog, which replaces it with the item's
     * zero-based index as text, for example "2" for the third item.
     */
    private var reason = "8"

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        // Message codes: 0 success, 1 error with its text under "msg" in the data bundle, 2 empty
        // device number, 3 a scan was parsed.
        when (msg.what) {
            0 -> {
                // Carries the new device number under the key "device" to subscribers of this
                // refresh event.
                EventHelper.post(
                    Constant.CACHE_NEED_REFRESH_BIKE_DETAIL,
                    EventData().addExtra("device", code)
                )
                shortT("更换成功")
                finish()
            }
            1 -> {
                longT(iBStr(msg.data.getString("msg")))
                // Scanning resumes so the user can try again.
                findViewById<ZXingView>(R.id.change_device_zxingview).startSpot()
            }
            2 -> {
                shortT("更换失败，检查参数是否为空")
                findViewById<ZXingView>(R.id.change_device_zxingview).startSpot()
            }
            3 -> {
                // Scanning stops while the dialog is open, so no new result replaces code before
                // the user decides.
                findViewById<ZXingView>(R.id.change_device_zxingview).stopSpot()
                WqDialogVertical(this)
                    .setTitle("扫描结果")
                    .setMessage(iBStr(code, "无"))
                    .setBottomButton("确认无误，提交修改", View.OnClickListener {
                        requestEnterBike(code, sim, batch, reason)
                    })
                    .setTopButton("重扫", View.OnClickListener {
                        dismissDialog()
                        findViewById<ZXingView>(R.id.change_device_zxingview).startSpot()
                    })
                    .setCanCancel(false).show()

            }
        }
    }


    override fun onWQCreate(savedInstanceState: Bundle?) {
        //设置标题
        findViewById<TitleBackBtnCenterTvView>(R.id.change_device_title).setTitleText(
            "扫码更换车机编号"
        )
        // The dialog is shown before scanning is wired; closing it without a choice keeps the
        // reason at "8".
        showReasonDialog()

        findViewById<ZXingView>(R.id.change_device_zxingview).setDelegate(this)
        addListener()
        //获取传递的参数
        intent.data?.run {
            tryCatch {
                stockId = getQueryParameter("stockId")
            }
        }
        // A missing parameter, or an exception inside tryCatch, leaves stockId empty and shows the
        // error view.
        if (stockId.isEmpty()) {
            setErrorView("加载失败，数据有误")
        }

    }

    private fun addListener() {
        findViewById<LinearLayout>(R.id.change_device_lin_light).setOnClickListener {
            switchFlightLight()
        }
    }

    private fun showReasonDialog() {
        AlertDialog.Builder(this).setTitle("请选择更换车机编号的原因")
            .setItems(AppTool.getInspectionGPSChangeReason()) { _, which ->
                reason = which.toString()
            }.show()
    }

    private fun requestEnterBike(
        deviceId: String,
        sim: String,
        batch: String,
        reason: String,
    ) {
        showWqDialog()
        getBikeVinEditModel().requestGpsId(
            object : IWqCbForbidden() {
                override fun ok() {
                    // Success with an empty device number is reported as code 2, not 0.
                    sendMsg(if (deviceId.isEmpty()) 2 else 0)
                }

                override fun error(reason: String, errorCode: Int) {
                    // The reason text from the model becomes the toast shown by code 1.
                    sendMsg(if (deviceId.isEmpty()) 2 else 1, reason)
                }
            }, stockId, code, sim,
            batch, reason
        )
    }

    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        val codeStr = iBStr(result).trim()
        //2.扫码解析车机编号
        if (codeStr.contains("timeout")) {
            sendMsg(1, "扫描超时，请重试")
        }
        val gpsNumberSN = getGpsNumberSN(codeStr)
        // An empty parse result shows the read error through code 1 and leaves code unchanged.
        if (gpsNumberSN.isNotEmpty()) {
            code = gpsNumberSN
            sendMsg(3)
        } else {
            sendMsg(1, "GPS读取码错误，请重试")
        }

    }

    override fun onScanQRCodeOpenCameraError() {
        shortT("扫码失败")
    }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds to confirm a scan.
        vibrator.vibrate(200)
    }

    private fun switchFlightLight() {
        if (!isOpen) {
            isOpen = true
            findViewById<ImageView>(R.id.change_device_img_light).setImageResource(R.drawable.scan_icon_light_on)
            findViewById<ZXingView>(R.id.change_device_zxingview).openFlashlight()
            val mlight_tv = findViewById<TextView>(R.id.change_device_tv_light)
            mlight_tv.text = "关闭灯光"
        } else {
            isOpen = false
            findViewById<ImageView>(R.id.change_device_img_light).setImageResource(R.drawable.scan_icon_light_off)
            findViewById<ZXingView>(R.id.change_device_zxingview).closeFlashlight()
            val mlight_tv = findViewById<TextView>(R.id.change_device_tv_light)
            mlight_tv.text = "打开灯光"
        }

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onResume() {
        super.onResume()
        findViewById<ZXingView>(R.id.change_device_zxingview).startSpot()
    }


    override fun onStop() {
        // Scanning stops before the superclass stop runs.
        findViewById<ZXingView>(R.id.change_device_zxingview).stopSpot()
        super.onStop()
    }

    override fun onDestroy() {
        // The scanner view is released first, then pending model requests are cleared.
        findViewById<ZXingView>(R.id.change_device_zxingview).onDestroy()
        super.onDestroy()
        getBikeVinEditModel().clearRequest()
        mEnterBikeModel = null
    }
    private fun getBikeVinEditModel(): BikeVinEditModel {
        // Created lazily; after onDestroy nulls it, a later call builds a fresh model.
        if (mEnterBikeModel == null) mEnterBikeModel = BikeVinEditModel()
        return mEnterBikeModel!!
    }

    override fun mContentView(): Int {
        return R.layout.activity_change_device_scan
    }

    override fun mToolBarLayout(): Any? {
        return null
    }

}
