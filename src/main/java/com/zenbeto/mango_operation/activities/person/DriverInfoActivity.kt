/*
 * Shows a driver's verification profile (bank details, marital status, address, vehicle data and
 * document photos) and lets each field be changed. A load starts with requestOperationAccount,
 * whose callback posts a message code; wqHandlerMessage then reads the account from AccountHelper
 * and fills the views in setView. Each edit goes either through ModifyInfoActivity, with the
 * result arriving in onActivityResult, or through an in-page picker that calls requestModifyInfo.
 * Both routes end in message 4, which reloads the account with flag 2 so the page redraws with the
 * saved values.
 */
package com.zenbeto.mango_operation.activities.person

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.StartActivityForResult
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.bean.Driver
import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.bean.Photo
import com.zenbeto.mango.core.bean.StockInAccount
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.imodel.IDriverVerify
import com.zenbeto.mango_operation.model.DriverVerifyModel
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_driver_info.*
import java.util.Calendar

/**
 * Message codes come in pairs from requestOperationAccount(flag): flag on success, flag + 1 on
 * failure. Flag 0 is the first load (1 shows the full-screen error) and flag 2 is a refresh (3
 * only toasts). Codes 4 and 5 are the success and failure of a save.
 */
class DriverInfoActivity : WqUmengTouchActivity() {

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun mContentView(): Int = R.layout.activity_driver_info

    override fun onInitHandler(): Handler = WqHandler(this)

    override fun wqHandlerMessage(msg: Message) {
        // Runs before the switch, so the pull-to-refresh spinner stops after every outcome,
        // including save results.
        drive_swipe.isRefreshing = false
        when (msg.what) {
            0 -> {//获取账户信息成功
                // Swaps the loading or error view for the content layout before filling it; the
                // data is read from AccountHelper, not from the message.
                setContentView()
                setView(AccountHelper.getOperationAccount())
            }
            1 -> {//获取账户信息失败
                setErrorView("请求失败，${msg.data.getString("msg").iBStr()}，点击重试")
                // Retry repeats the first-load path: back to the loading view and flag 0, so
                // another failure shows this error view again.
                setErrorClickListener(View.OnClickListener {
                    setLoadingView()
                    requestOperationAccount(0)
                })
            }
            // A successful refresh reuses the first-load success path, so content is rebuilt the
            // same way.
            2 -> sendMsg(0)
            // A failed refresh keeps the current content on screen and only shows a toast, unlike
            // code 1.
            3 -> longT("获取账户信息失败，${msg.data.getString("msg")}")
            4 -> {//保存成功
                shortT("保存成功")
                // Reached both after an in-page picker save and after ModifyInfoActivity returns;
                // the reload uses flag 2 so a reload failure does not replace the page with the
                // error view.
                showWqDialog()
                requestOperationAccount(2)
            }
            5 -> longT("保存失败，${msg.data.getString("msg")}")
            else -> {
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("司机认证")
        drive_swipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // Pulling down reloads with flag 2, which keeps existing content if the request fails.
        drive_swipe.setOnRefreshListener { requestOperationAccount(2) }

        // Listeners are attached before loading, so taps work as soon as content appears; the
        // loading view stays up until message 0 or 1 arrives.
        addListeners()

        setLoadingView()
        requestOperationAccount(0)
    }

    private fun setView(operationAccount: OperationAccount) {
        // Missing sub-objects are replaced by default instances, so every field below can be read
        // without null checks.
        val driver = operationAccount.accountInfo ?: Driver()
        val stock = operationAccount.stockInfo ?: StockInAccount()

        drive_lin_bank_account_result.text = driver.accountNumber.iBStr()
        drive_lin_bank_which_result.text = driver.bank.iBStr()
        drive_lin_bank_account_name_result.text = driver.accountName.iBStr()
        // Null means the value was never set. The picker sends index 0 for unmarried and 1 for
        // married, which matches true here.
        drive_lin_married_result.text = when (driver.hasMarried) {
            null -> "未知"
            true -> "已婚"
            else -> "未婚"
        }
        drive_lin_address_result.text = driver.address.iBStr()
        // Codes 0–2 map to the first three picker entries; any other value, including 3, shows the
        // fourth type.
        drive_lin_car_type_result.text = when (stock.type) {
            0 -> "金杯"
            1 -> "面包车"
            2 -> "厢货"
            else -> "平板车"
        }
        // Both expiry dates pass through iBStr() and are then reformatted by TimeUtil before
        // display.
        drive_lin_driver_license_deadline_result.text =
                TimeUtil.stringToString_1_10(stock.driverAvailable.iBStr())
        drive_lin_car_license_deadline_result.text =
                TimeUtil.stringToString_1_10(stock.stockAvailable.iBStr())
        drive_lin_car_number_result.text = stock.number.iBStr()
        drive_lin_available_result.text = stock.enableTime.iBStr()
        // outCount is the number of days per week; the picker below stores the chosen index plus
        // one.
        drive_lin_week_time_result.text = stock.outCount.toString() + "天"
        // limit and enableToSecondRing follow the picker order, where index 1 is the "yes" entry.
        drive_lin_day_limit_result.text = if (stock.limit) "出" else "不出"
        drive_lin_can_two_ring_result.text = if (stock.enableToSecondRing) "可以" else "不可以"
        // Only source 0 shows the first label; any other code shows the freelance label, matching
        // picker indices 0 and 1.
        drive_lin_where_from_result.text = if (stock.source == 0) "五八司机" else "自由兼职司机"

        // Each photo falls back to an empty Photo when absent; glideLoad then shows the camera
        // placeholder for it.
        glideLoad(drive_lin_id_card_positive_img, (driver.idCard ?: Photo()).positivePhoto.iBStr())
        glideLoad(drive_lin_id_card_negative_img, (driver.idCard ?: Photo()).negativePhoto.iBStr())
        glideLoad(
            drive_lin_id_card_with_hand_img,
            (driver.cardWithHand ?: Photo()).positivePhoto.iBStr()
        )
        glideLoad(drive_lin_real_avatar_img, driver.avator.iBStr())
        glideLoad(drive_lin_bank_card_img, (driver.bankCard ?: Photo()).positivePhoto.iBStr())
        glideLoad(drive_lin_car_photo_img, stock.stockPhoto.iBStr())
        glideLoad(
            drive_lin_driver_license_positive_img,
            (driver.license ?: Photo()).positivePhoto.iBStr()
        )
        glideLoad(
            drive_lin_driver_license_negative_img,
            (driver.license ?: Photo()).negativePhoto.iBStr()
        )
        glideLoad(
            drive_lin_car_license_positive_img,
            (stock.stockLicense ?: Photo()).positivePhoto.iBStr()
        )
        glideLoad(
            drive_lin_car_license_negative_img,
            (stock.stockLicense ?: Photo()).negativePhoto.iBStr()
        )
    }

    /**
     * Loads one image with the camera icon as placeholder. It skips Glide's memory cache, disables
     * the fade animation and applies GlideRoundTransform with 8.
     */
    private fun glideLoad(view: ImageView, url: String) {
        Glide.with(this).load(url)
            .placeholder(R.drawable.icon_camera)
            .skipMemoryCache(true)
            .dontAnimate()
            .bitmapTransform(GlideRoundTransform(this, 8))
            .into(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without an Intent are ignored. Only the modify-request and modify-result pair
        // triggers a reload.
        if (data != null) {
            if (requestCode == Constant.MODIFY_DRIVER_REQUEST && resultCode == Constant.MODIFY_DRIVER_RESULT) {
                // Posts the save-success message, so a change made in ModifyInfoActivity reloads
                // the page like an in-page save.
                sendMsg(4)
            }
        }
    }

    private fun addListeners() {
        // Free-text and photo fields open ModifyInfoActivity through a route string whose type
        // names the field. Each uses MODIFY_DRIVER_REQUEST, so onActivityResult handles all of
        // them the same way.
        drive_lin_id_card_positive.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.身份证正面照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_id_card_negative.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.身份证反面照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_id_card_with_hand.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.手持身份证照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_real_avatar.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.真实头像}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_bank_card.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.银行卡照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_bank_account.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.银行卡号}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_bank_which.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.开户行}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_bank_account_name.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.开户名}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        // Saves the item index as a string, so "0" means unmarried and "1" means married.
        drive_lin_married.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("婚否")
                .setItems(
                    arrayOf("未婚", "已婚")
                ) { _, which -> requestModifyInfo(Constant.婚否, which.toString()) }
                .show()
        }
        drive_lin_address.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.现居地址}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_car_photo.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.车辆照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_driver_license_positive.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.驾驶证正面照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_driver_license_negative.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.驾驶证反面照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_car_license_positive.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.行驶证正面照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_car_license_negative.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.行驶证反面照片}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_driver_license_deadline.setOnClickListener {
            // The date picker opens on today. DatePicker months start at 0, hence month + 1.
            // Values are not zero-padded, so year Y, month index 2, day 5 is sent as "Y-3-5".
            val calendar = Calendar.getInstance()
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, day ->
                requestModifyInfo(Constant.驾照有效期, "$year-${month + 1}-$day")
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
                .show()
        }
        drive_lin_car_license_deadline.setOnClickListener {
            val calendar = Calendar.getInstance()
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, day ->
                requestModifyInfo(Constant.行驶证有效期, "$year-${month + 1}-$day")
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
                .show()
        }
        // Sends the index 0–3, which setView maps back with its when on stock.type.
        drive_lin_car_type.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("车辆类型")
                .setItems(arrayOf("金杯", "面包车", "箱货", "平板车"))
                { _, which ->
                    requestModifyInfo(Constant.车辆类型, which.toString())
                }
                .show()
        }
        drive_lin_car_number.setOnClickListener {
            StartActivityForResult(
                "ModifyInfoActivity?type=${Constant.车牌号}&oldValue=",
                Constant.MODIFY_DRIVER_REQUEST
            )
        }
        drive_lin_available.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("出车时间")
                .setItems(arrayOf("8：00 - 18：00", "20：00 - 06：00", "全天")) { _, which ->
                    requestModifyInfo(
                        Constant.可出车时间,
                        if (which == 0) "8：00 - 18：00" else if (which == 1) "20：00 - 06：00" else "全天"
                    )
                }
                .show()
        }
        drive_lin_week_time.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("每周出车天数")
                .setItems(
                    arrayOf("1天", "2天", "3天", "4天", "5天", "6天", "7天")
                ) { _, which -> requestModifyInfo(Constant.周出车天数, (which + 1).toString()) }
                .show()
        }
        drive_lin_day_limit.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("限行日是否出车")
                .setItems(
                    arrayOf("不出", "出")
                ) { _, which -> requestModifyInfo(Constant.限行日是否出车, which.toString()) }
                .show()
        }
        drive_lin_can_two_ring.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("是否可进二环")
                .setItems(
                    arrayOf("不可以", "可以")
                ) { _, which -> requestModifyInfo(Constant.是否可进二环, which.toString()) }
                .show()
        }
        drive_lin_where_from.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("信息来源")
                .setItems(
                    arrayOf("五八司机", "自由兼职司机")
                ) { _, which -> requestModifyInfo(Constant.来源类型, which.toString()) }
                .show()
        }
    }

    /**
     * The flag picks the message pair: success posts flag and failure posts flag + 1 with the
     * reason in the data under "msg", which the handler reads.
     */
    private fun requestOperationAccount(flag: Int) {
        AccountHelper.requestOperationAccount(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(flag)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(flag + 1, reason)
            }
        })
    }

    /**
     * Shows the progress dialog before the request. Success posts code 4, which triggers a reload;
     * failure posts code 5 with the reason for a toast.
     */
    internal fun requestModifyInfo(type: String, newValue: String) {
        showWqDialog()
        getModifyModel().requestVerify(object : IWqCbForbidden(this) {
            override fun ok() {
                sendMsgMulti(4)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(5, reason)
            }
        }, type, newValue)
    }

    /******************************数据处理结束 */
    override fun onDestroy() {
        super.onDestroy()
        // Clears pending requests on the model. getModifyModel creates a model here if none was
        // made yet, so that call never sees null.
        getModifyModel().clearRequest()
        mModifyModel = null
    }

    /**
     * Mvp相关
     */
    private var mModifyModel: IDriverVerify? = null
    /**
     * Builds the DriverVerifyModel lazily on first use and keeps it until onDestroy sets the field
     * back to null.
     */
    private fun getModifyModel(): IDriverVerify =
        if (mModifyModel == null) DriverVerifyModel().also { mModifyModel = it } else mModifyModel!!
}
