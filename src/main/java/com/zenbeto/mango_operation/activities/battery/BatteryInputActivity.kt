/*
 * Lets an operator enter a battery identifier for a stock item and either change or confirm that
 * battery. onWQCreate reads stock, type and requestType from the launch URI's query parameters and
 * sets the title, button label and hint to match. Tapping the button builds the input, shows it in
 * a confirmation dialog, and on approval sends it to the change or confirm model. The model
 * callbacks call sendMsg with 0 or 1, and wqHandlerMessage turns these into a success path that
 * closes the screen or an error toast.
 */
package com.zenbeto.mango_operation.activities.battery

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.getBatteryCode
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqTouchActivity
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.ui.edittext.ClearEditText
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.imodel.IChangeBattery
import com.zenbeto.mango_operation.imodel.IConfirmBattery
import com.zenbeto.mango_operation.model.ChangeBatteryModel
import com.zenbeto.mango_operation.model.ConfirmBatteryModel

/**
 * stock, type and requestType keep their defaults unless onWQCreate parses them; a missing or
 * non-numeric parameter leaves the default (empty stock, type 0, requestType 0) and only shows a
 * toast.
 */
class BatteryInputActivity : WqTouchActivity() {

    var requestType: Int = 0//1确认电池 0更换电池
    var type: Int = 0//0二维码编号 1标记号
    var stock = ""
    /**
     * Holds the code built on the last tap; the dialog's confirm button reads this field rather
     * than the edit text, so it acts on exactly the value shown in the message.
     */
    private var input = ""
    /**
     * Both models are created lazily by the getters below and released in onDestroy.
     */
    private var mChangeBatteryModel: IChangeBattery? = null
    private var mConfirmBatteryModel: IConfirmBattery? = null

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView(): Int {
        return R.layout.activity_battery_input
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            // Success from any of the three requests: the toast text depends on requestType, then
            // the event is posted and the "Confirm" preference is set to true before the activity
            // finishes.
            0 -> {
                setContentView()
                if (requestType == 0) {
                    shortT(this, "更换成功")
                } else {
                    shortT(this, "确认成功")
                }
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                MangoSP.setBoolean("Confirm", true)
                finish()
            }

            // Failure: the reason is read from the bundle key "msg" and passed through iBStr
            // before the long toast.
            1 -> {
                longT(this, iBStr(msg.data.getString("msg")))
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {

        tryCatch({
            stock = intent.data!!.getQueryParameter("stock")!!
        }, {
            shortT(this, "参数异常，不能启动界面")
        })

        tryCatch({
            type = intent.data!!.getQueryParameter("type")!!.toInt()
        }, {
            shortT(this, "参数异常，不能启动界面")
        })

        tryCatch({
            requestType = intent.data!!.getQueryParameter("requestType")!!.toInt()
        }, {
            shortT(this, "参数异常，不能启动界面")
        })

        (titleView as TitleBackBtnCenterTvView)
            .setTitleText(if (requestType == 0) "更换电池" else "确认电池")
        findViewById<TextView>(R.id.battery_input_tv).text = if (requestType == 0) "更换" else "确认"
        // Type 0 shows battery_e_tv with the QR-number hint; in this mode the listener also puts
        // "E" in front of the typed text.
        if (type == 0) {
            findViewById<ClearEditText>(R.id.battery_input_edt).hint = "输入电池二维码编号"
            findViewById<TextView>(R.id.battery_e_tv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.battery_e_tv).visibility = View.GONE
            findViewById<ClearEditText>(R.id.battery_input_edt).hint = "输入电池标记号"
        }
        addListener()
    }

    private fun addListener() {
        findViewById<TextView>(R.id.battery_input_tv).setOnClickListener {

            // With type 0 the text is prefixed, so typing "123" gives "E123"; an empty field gives
            // "E", which passes the isEmpty check below and reaches the dialog.
            input =
                if (type == 0) "E".plus(findViewById<ClearEditText>(R.id.battery_input_edt).text) else {
                    findViewById<ClearEditText>(R.id.battery_input_edt).text.toString()
                }

            if (input.isEmpty()) {
                shortT(this, "请输入电池标识")
                return@setOnClickListener
            }

            WqDialog(this)
                .setMessage("确定输入是否正确:\n".plus(input))
                .setLeftButton(
                    "重输"
                ) { findViewById<ClearEditText>(R.id.battery_input_edt).setText("") }
                .setRightButton(
                    "确定"
                ) {
                    // Checks the result of getBatteryCode on the input, not the raw input, so
                    // a prefixed but otherwise blank code can still be rejected here.
                    if (input.getBatteryCode().isEmpty()) {
                        shortT(this, "输入不能为空")
                    } else {
                        // requestType 0 with type 0 sends a code change and with type 1 a mark
                        // change; requestType 1 sends a confirm, which splits code and mark
                        // itself.
                        if (requestType == 0) {
                            if (type == 0) {
                                requestChangeBatteryCode(stock, input)
                            } else {
                                requestChangeBatteryMark(stock, input)
                            }
                        } else {
                            requestConfirmBattery(stock, input)
                        }
                    }
                }
                .show()
        }
    }

    /**
     * A mark goes in the second argument and a code in the first (compare
     * requestChangeBatteryCode); the unused slot gets "" and stock is passed last.
     */
    internal fun requestChangeBatteryMark(stock: String, stockNumber: String) {
        showWqDialog()
        getChangeBatteryModel().requestChangeBattery(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, "", stockNumber, stock)
    }

    internal fun requestChangeBatteryCode(stock: String, stockNumber: String) {
        showWqDialog()
        getChangeBatteryModel().requestChangeBattery(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockNumber, "", stock)
    }

    /**
     * Uses the same argument order as the change requests, choosing the code or mark slot from the
     * type field rather than from a parameter.
     */
    internal fun requestConfirmBattery(stock: String, stockNumber: String) {
        showWqDialog()
        getConfirmBatteryModel().requestConfirmBattery(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, if (type == 0) stockNumber else "", if (type == 0) "" else stockNumber, stock)
    }

    /**
     * Creates the model on first use and returns the cached instance afterwards.
     */
    private fun getChangeBatteryModel(): IChangeBattery {
        if (mChangeBatteryModel == null) {
            mChangeBatteryModel = ChangeBatteryModel()
        }
        return mChangeBatteryModel!!
    }

    private fun getConfirmBatteryModel(): IConfirmBattery {
        if (mConfirmBatteryModel == null) {
            mConfirmBatteryModel = ConfirmBatteryModel()
        }
        return mConfirmBatteryModel!!
    }

    /**
     * The getters create a model if none exists, so clearRequest always receives a non-null model
     * before the reference is dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearRequest(getChangeBatteryModel())
        mChangeBatteryModel = null

        clearRequest(getConfirmBatteryModel())
        mConfirmBatteryModel = null
    }

}
