/*
 * Reads a bike stock number, either by QR scan or by typing it into a nine-box entry panel, then
 * acts on it in one of three modes set by query parameters on the launching intent's URI. In place
 * mode it returns the number to the caller with result code 200 and finishes. In continuous mode
 * it gathers unique numbers and posts them as a JSON event when the user backs out. Otherwise it
 * opens BikeDetailActivity. Scan results travel as handler messages 1096 and 1097 to
 * wqHandlerMessage, and the visibility of activity_input_code decides whether resuming or pressing
 * back restarts recognition.
 */
package com.zenbeto.mango_operation.activities.index

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Vibrator
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.getStockNumber
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_station.constant.ConstantValues
import kotlinx.android.synthetic.main.activity_scan.*

class ScanActivity : WqUmengTouchActivity(),QRCodeView.Delegate {

    // True while the flashlight is on; switchFlightLight flips it, and the 1096 branch reads it to
    // turn the light off before leaving for the detail screen.
    private var isOpen = false//闪光灯

    //变量
    private var isSearch = false
    // The three mode flags are read once in onWQCreate; isSearch is also changed later by the
    // entry-panel buttons.
    private var isContinuous = false
    // Checked before isContinuous everywhere, so place mode wins if both flags are set.
    private var isPlace = false
    // Null until first use; always go through getResultList, which creates it.
    private var resultList: MutableList<String>? = null
    // Last typed number, overwritten by both the auto-submit watcher and the done button.
    private var stock = ""

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun onInitHandler() = WqHandler<ScanActivity>(this)

    // Code 1096 carries a decoded stock number under the key "msg", and code 1097 carries an error
    // text to show.
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            1096 -> {
                if (isPlace){
                    val data = intent
                    val sn = msg.data.getString("msg")
                    // The number is put on the activity's own launching intent, which is then
                    // returned as the result data.
                    data.putExtra("stock", sn.iBStr())
                    setResult(200, data)  //设置返回数据为200
                    finish()
                }else if (isContinuous) {
                    val sn = msg.data.getString("msg").iBStr()
                    // Duplicates get a toast from checkRepeat and are not added; in both cases
                    // startSpot re-arms recognition so scanning can continue.
                    if (!checkRepeat(sn)) {
                        getResultList().add(sn)
                        shortT("添加成功")
                    }
                    activity_scan_zxingview.startSpot()
                } else {
                    // The flashlight is turned off before navigating, so it does not stay lit
                    // behind the detail screen.
                    if (isOpen) activity_scan_zxingview.closeFlashlight()
                    StartActivity("BikeDetailActivity?number=${msg.data.getString("msg").iBStr()}")
                }
            }
            // Invalid-code path: shows the message, then restarts the preview, the scan frame and
            // recognition in that order.
            1097 -> {
                longT(msg.data.getString("msg").iBStr())
                activity_scan_zxingview.startCamera()
                activity_scan_zxingview.showScanRect()
                activity_scan_zxingview.startSpot()
            }
        }
    }

    override fun mContentView() = R.layout.activity_scan

    override fun onWQCreate(savedInstanceState: Bundle?) {
        // If the intent has no data URI, all three flags stay false and the default detail-screen
        // mode applies.
        val data = intent.data
        data?.let {
            isSearch = data.getBooleanQueryParameter("isSearch", false)
            isPlace = data.getBooleanQueryParameter("isPlace", false)
            isContinuous = data.getBooleanQueryParameter("isContinuous", false)
        }
        if (isContinuous) {
            // The done button is relabelled for continuous mode, where each entry adds to the list
            // rather than leaving.
            input_code_tv_done.text = "添加"
            //判断进入时是否传入列表 有则添加进resultList
            val list = data?.getQueryParameter(ConstantValues.Base.DATA_LIST)
            if (!list.isNullOrEmpty()) {
                // Parses a JSON string array; the second lambda yields an empty list for the case
                // where parsing gives no result.
                val result: List<String> = tryCatch({
                    Gson().fromJson<List<String>>(list, object : TypeToken<List<String>>() {}.type)
                }, { arrayListOf<String>() })!!
                // Preloaded numbers count for checkRepeat, so scanning a number that was passed in
                // is rejected as a duplicate.
                getResultList().addAll(result)
            }
        }
        // Sets the delegate before addListener, which starts recognition when the screen does not
        // open in search mode.
        activity_scan_zxingview.setDelegate(this)
        addListener()
    }

    /**
     * 二维码扫描成功回调
     */
    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        // getStockNumber extracts the number from the raw QR text; a null or empty result becomes
        // message 1097.
        val stock = getStockNumber(result!!)
        if (!stock.isNullOrEmpty()) sendMsg(1096, stock) else sendMsg(1097, "扫描二维码不正确请重试")
    }

    /**
     * 打开相机错误回调
     */
    override fun onScanQRCodeOpenCameraError() {
        shortT("扫码失败")
    }

    /**
     * 震动
     */
    private fun vibrate() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    // Ambient brightness changes are ignored.
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    // The preview restarts on every resume, but recognition restarts only when the manual-entry
    // panel is hidden.
    override fun onResume() {
        super.onResume()
        activity_scan_zxingview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        if (activity_input_code.visibility == View.GONE){
            activity_scan_zxingview.showScanRect()
            activity_scan_zxingview.startSpot()        // 显示扫描框，并开始识别
        }
    }

    // When isSearch is false, back first closes a visible entry panel and returns to scanning. A
    // second back leaves the screen. When isSearch is true, back leaves at once, even if the panel
    // is showing.
    override fun onBackPressed() {
        if (!isSearch) {
            if (activity_input_code.visibility != View.GONE) {
                input_code_edt.setText("")
                (titleView as TitleBackBtnCenterTvView).setTitleText("扫码")
                activity_input_code.visibility = View.GONE
                qrcode_damage_text.visibility = View.GONE

                activity_scan_zxingview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
                activity_scan_zxingview.showScanRect()
                activity_scan_zxingview.startSpot()        // 显示扫描框，并开始识别
            } else {
                // The event is posted only for a non-empty list, so an empty continuous session
                // sends nothing.
                if (isContinuous && !getResultList().isEmpty()){
                    EventHelper.post(ConstantValues.ScanResult.EVENT_CONTINUOUS_SCAN
                            ,EventData().addExtra(ConstantValues.ScanResult.CONTINUOUS_SCAN_RESULT,Gson().toJson(getResultList()))
                    )
                }
                super.onBackPressed()
            }
        } else {
            if (isContinuous && !getResultList().isEmpty()){
                EventHelper.post(ConstantValues.ScanResult.EVENT_CONTINUOUS_SCAN
                        ,EventData().addExtra(ConstantValues.ScanResult.CONTINUOUS_SCAN_RESULT,Gson().toJson(getResultList()))
                )
            }
            super.onBackPressed()
        }
    }

    override fun onStop() {
        // The camera stops before super.onStop, while the view is still in a usable state.
        activity_scan_zxingview.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scanner view releases its resources after the activity's own teardown.
        activity_scan_zxingview.onDestroy()
    }

    private fun addListener() {
       qrcode_damage_text.setOnClickListener {
           StartActivity("InputCodeActivity")
       }

        input_code_tv_clear.setOnClickListener {
            input_code_edt.setText("")
            input_code_edt.performClick()
        }
        input_code_tv_paste.setOnClickListener {
            tryCatch {
                val et = input_code_edt
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Uses the first clip item's text; setting it fires the watcher below, so pasting
                // exactly nine characters submits right away.
                val item = cmb.primaryClip.getItemAt(0)
                et.setText(item.text.toString())
            }
        }
        input_code_tv_scan.setOnClickListener {
            // Clearing isSearch sends onBackPressed down the panel-closing branch instead of
            // exiting the screen.
            isSearch = false
            onBackPressed()
        }
        //开启/关闭闪光灯
        scan_lin_light.setOnClickListener {
            switchFlightLight()
        }
        //输入车辆编号
        scan_lin_enter_code.setOnClickListener {
            // With isSearch set, the next back press exits directly instead of returning to
            // scanning.
            isSearch = true
            //停止扫码
            activity_input_code.visibility = View.VISIBLE
            qrcode_damage_text.visibility = View.VISIBLE
            // stopSpot halts recognition but leaves the camera preview running behind the panel.
            activity_scan_zxingview.stopSpot()
            (titleView as TitleBackBtnCenterTvView).setTitleText("车辆编号")
        }
        //打开/关闭闪光灯
        input_code_lin_light.setOnClickListener {
            // switchFlightLight flips isOpen and updates the scan-view controls; the assignment
            // after it keeps the same value, and the panel's own icon and label are updated to
            // match.
            if (!isOpen) {
                switchFlightLight()
                isOpen = true
                input_code_img_light.setImageResource(R.drawable.scan_icon_light_on)
                input_code_tv_light.text = "关闭灯光"
            } else {
                switchFlightLight()
                isOpen = false
                input_code_img_light.setImageResource(R.drawable.scan_icon_light_off)
                input_code_tv_light.text = "打开灯光"
            }
        }

        input_code_edt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(msg: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each of the nine boxes shows one character. Box i is filled in the primary colour
            // once the length is at least i, grey when it is next to be filled (length i-1), and
            // stroke1 otherwise. Example, length 3: boxes 1-3 are primary, box 4 is grey, boxes
            // 5-9 are stroke1.
            override fun afterTextChanged(text: Editable?) {
                if (text != null) {
                    input_code_tv_1.text = if (text.length > 0) text[0].toString() else ""
                    input_code_tv_2.text = if (text.length > 1) text[1].toString() else ""
                    input_code_tv_3.text = if (text.length > 2) text[2].toString() else ""
                    input_code_tv_4.text = if (text.length > 3) text[3].toString() else ""
                    input_code_tv_5.text = if (text.length > 4) text[4].toString() else ""
                    input_code_tv_6.text = if (text.length > 5) text[5].toString() else ""
                    input_code_tv_7.text = if (text.length > 6) text[6].toString() else ""
                    input_code_tv_8.text = if (text.length > 7) text[7].toString() else ""
                    input_code_tv_9.text = if (text.length > 8) text[8].toString() else ""
                    input_code_tv_1.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 0) R.color.stroke1
                    else if (text.length < 1) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_2.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 1) R.color.stroke1
                    else if (text.length < 2) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_3.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 2) R.color.stroke1
                    else if (text.length < 3) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_4.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 3) R.color.stroke1
                    else if (text.length < 4) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_5.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 4) R.color.stroke1
                    else if (text.length < 5) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_6.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 5) R.color.stroke1
                    else if (text.length < 6) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_7.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 6) R.color.stroke1
                    else if (text.length < 7) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_8.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 7) R.color.stroke1
                    else if (text.length < 8) R.color.color_gray else R.color.color_oldColorPrimary))
                    input_code_tv_9.setBackgroundColor(ContextCompat.getColor(this@ScanActivity, if (text.length < 8) R.color.stroke1
                    else if (text.length < 9) R.color.color_gray else R.color.color_oldColorPrimary))
                    // Auto-submits only at exactly nine characters; a tenth character stops
                    // auto-submission, and only the done button can submit it.
                    if (text.length == 9) {
                        stock = input_code_edt.text.toString()
                        if (stock.isEmpty()) shortT("请输入车辆编号") else {
                            if (stock.length < 9) {
                                shortT("请输入正确的车辆编号")
                            } else {
                                if (isPlace) {
                                    intent.putExtra("stock", stock)
                                    setResult(200, intent)  //设置返回数据为200
                                    finish()
                                }else if (isContinuous) {
                                    if (!checkRepeat(stock)) {
                                        getResultList().add(stock)
                                        shortT("添加成功")
                                        // Clearing the field re-runs this watcher with empty text,
                                        // which resets every box for the next entry.
                                        input_code_edt.setText("")
                                    }
                                } else {
                                    // In default mode this screen stays on the back stack under
                                    // the detail screen.
                                    StartActivity("BikeDetailActivity?number=${stock}")
                                }
                            }
                        }
                    }
                }
            }
        })
        input_code_tv_done.setOnClickListener {
            // Same three-way routing as the watcher, but it accepts nine or more characters, so a
            // ten-character entry is submitted here.
            stock = input_code_edt.text.toString()
            if (stock.isEmpty()) shortT("请输入车辆编号") else {
                if (stock.length < 9) {
                    shortT("请输入正确的车辆编号")
                } else {
                    if (isPlace) {
                        val data = intent
                        data.putExtra("stock", stock)
                        setResult(200, data)  //设置返回数据为200
                        finish()
                    }else if (isContinuous) {
                        if (!checkRepeat(stock)) {
                            getResultList().add(stock)
                            shortT("添加成功")
                            input_code_edt.setText("")
                        }
                    } else {
                        StartActivity("BikeDetailActivity?number=${stock}")
                    }
                }
            }
        }
        // Sets the starting panel and title from isSearch, which may have been set from the
        // launching URI.
        if (isSearch){
            qrcode_damage_text.visibility = View.VISIBLE
            activity_input_code.visibility = View.VISIBLE
            activity_scan_zxingview.stopSpot()
            (titleView as TitleBackBtnCenterTvView).setTitleText("车辆编号")
        }else{
            input_code_edt.setText("")
            (titleView as TitleBackBtnCenterTvView).setTitleText("扫码")
            qrcode_damage_text.visibility = View.GONE
            activity_input_code.visibility = View.GONE
            activity_scan_zxingview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
            activity_scan_zxingview.showScanRect()
            activity_scan_zxingview.startSpot()// 显示扫描框，并开始识别
        }
    }

    /**
     *开启->关闭-开启
     */
    private fun switchFlightLight() {
        // isOpen is flipped first, so the branch below applies the new state.
        isOpen = !isOpen
        if (isOpen) {
            activity_scan_zxingview.openFlashlight() // 打开闪光灯
            scan_img_light.setImageResource(R.drawable.scan_icon_light_on)
            scan_tv_light.text = "关闭灯光"
        } else {
            activity_scan_zxingview.closeFlashlight() // 关闭闪光灯
            scan_img_light.setImageResource(R.drawable.scan_icon_light_off)
            scan_tv_light.text = "打开灯光"
        }
    }

    private fun getResultList(): MutableList<String> {
        // Creates the list on first call; every read and add goes through here, so the !! below
        // cannot meet null.
        if (resultList == null) resultList = arrayListOf()
        return resultList!!
    }

    /**
     *判断是否重复添加
     */
    private fun checkRepeat(str: String): Boolean {
        // Shows the duplicate toast here; callers add the number only when this returns false.
        if (getResultList().contains(str)) {
            shortT("列表中已经存在该车")
            return true
        } else return false
    }

    private fun closeLight() {
    }

    private fun openLight() {
    }

}
