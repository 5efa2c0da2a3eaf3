/*
 * Shows the operator's account screen, with profile, work status, carried stock and charges, and
 * handles logout, going off duty and returning to the station. Network results from AccountHelper
 * and TokenModel are not applied directly. Each callback posts a numbered message, and
 * wqHandlerMessage updates the views by reading shared state from AccountHelper and TokenModel.
 * After the account loads (case 0), setView draws the profile, then BackFactoryModel is asked for
 * charge data, which comes back through backChargeMoney. The back-factory and off-duty flows go
 * through the model's checkBackTasks, which calls back into the checkBackTasks override to show
 * the confirmation dialog.
 */
package com.zenbeto.mango_operation.activities.light

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeto.mango.auth.app.AppTool
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.activity.WqActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango.core.wegdit.WqDialogVertical
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.activities.index.IndexActivity
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.backChargeMoneyBean
import com.zenbeto.mango_operation.model.BackFactoryModel
import com.zenbeto.mango_operation.reciever.XGPushHelper
import com.zenbeto.mango_operation.view.BackFactoryView
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.WqUtil

/**
 * Acts as the BackFactoryView for its own BackFactoryModel, so the model reports results through
 * the overrides below.
 */
class FragmentLightAccount : WqFragmentLazyEvent(), BackFactoryView {
    /**
     * Holds the unfinished urgent-task vehicle count, taken from bean.riderOrder in
     * backChargeMoney and used only in that label.
     */
    private var task_stocks = 0
    private var rootView: View? = null
    /**
     * Created on first use by getBackFactoryModel and set to null in onDestroy.
     */
    private var backFactoryModel: BackFactoryModel? = null
    override fun onInitHandler(): WqHandlerInFragment<FragmentLightAccount> {
        return WqHandlerInFragment(this)
    }

    /**
     * Every message first stops the swipe spinner and dismisses the progress dialog, whether it
     * reports success or failure. Codes: 0 account loaded, 1 account failed, 2 logout done, 3
     * logout failed, 4 off duty done, 5 off-duty or back-to-station error. The -1 sent from the
     * refresh listener matches no case, so it only clears the spinner and dialog.
     */
    override fun wqHandlerMessage(msg: Message) {
        requireView().findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.account_swipe)
                .isRefreshing = false
        (activity as WqActivity).dismissDialog()
        when (msg.what) {
            0 -> {
                setView()

                // Runs after setView, so the money and task labels that backChargeMoney sets are
                // filled in after the profile fields.
                this.getBackFactoryModel().requestChargeMoney()

                XGPushHelper.bindOneSDK(null)
                // Parses the text that requestAccount sent with code 0. Only the text "true"
                // enables the off-duty check, and only the working button asks for that.
                val canOffDuty = msg.data.getString("msg").toBoolean()
                if (canOffDuty) {
                    checkTotalCarriedCanOffDuty()
                }
            }
            1 -> {
                longT(this, "获取账户信息失败，" + msg.data.getString("msg"))
            }
            2 -> {
                setView()
                // The stored account is removed and SMS_TIME is reset to 0 before the login screen
                // is opened.
                AccountHelper.removeOperationAccount()
                MangoSP.setLong(Config.SMS_TIME, 0)
                XGPushHelper.unbindOneSDK(null)
                shortT(this, "登出成功")
                StartActivity(this, "LoginActivity")
            }
            3 -> {
                longT(this, "登出失败，" + msg.data.getString("msg").iBStr())
            }
            4 -> {
                shortT(this, "下班成功")
                // Disables the button and sets the label locally, without fetching the account
                // again, so a second off-duty request cannot be started from this button.
                requireView().findViewById<TextView>(R.id.account_tv_working).isEnabled = false
                requireView().findViewById<TextView>(R.id.account_tv_working).text = ("下班中")
            }
            5 -> {
                longT(this, msg.data.getString("msg").iBStr())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_fragment_light_account, container, false)
        return rootView
    }

    /**
     * The spinner is switched on here, and only a handler message switches it off. That message
     * comes once requestAccount returns, which setUserVisibleHint or a refresh starts.
     */
    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        requireView().findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.account_swipe)
                .setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.colorAccent))
        requireView().findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.account_swipe)
                .isRefreshing = true
        addListeners()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Fetches the account again each time the fragment becomes visible. It passes false, so
        // becoming visible never starts the off-duty check.
        if (isVisibleToUser) {
            requestAccount(false)
        }
    }

    private fun addListeners() {
        requireView().findViewById<TextView>(R.id.account_tv_back_factory).setOnClickListener {
            // Goes through the model, which calls the checkBackTasks override with the task counts
            // before any back-to-station request is made.
            this@FragmentLightAccount.getBackFactoryModel().checkBackTasks()
        }
        requireView().findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.account_swipe)
                .setOnRefreshListener {
                    // When loginJudge runs the second lambda, code -1 is posted only so the
                    // handler clears the spinner.
                    AppTool.loginJudge(activity!!, {
                        requestAccount(false)
                    }) {
                        sendMsg(-1)
                    }
                }
        requireView().findViewById<TextView>(R.id.account_tv_logout).setOnClickListener {
            activity?.let {
                AppTool.loginJudge(it) {
                    WqDialog(activity!!).setMessage("确定退出登录？").setLeftButton("取消")
                            .setRightButton("确定") {
                                requestLogout()
                            }.show()
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.account_lin_verify).setOnClickListener {
            StartActivity(this, "VerifyActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_verify).setOnClickListener {
            StartActivity(this, "VerifyActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_work_statistics).setOnClickListener {
            StartActivity(this, "InspectInDayActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_work_operation).setOnClickListener {
            StartActivity(this, "OperationLogActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_work_check_update).setOnClickListener {
            // If the cast to IndexActivity or requestConfig throws, the second block shows a short
            // toast instead.
            tryCatch({ (activity as IndexActivity).requestConfig(false) }, {
                shortT(this, "已是最新版")
            })

        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_work_description).setOnClickListener {
            StartActivity(this, "WebActivity?title=使用说明&url=${Config.巡检端使用说明}")
        }


        requireView().findViewById<LinearLayout>(R.id.account_lin_driver).setOnClickListener {
            StartActivity(this, "DriverInfoActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_operation).setOnClickListener {
            StartActivity(this, "OperationOrderListActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_rider).setOnClickListener {
            StartActivity(this, "RiderOrderListActivity")
        }

        requireView().findViewById<TextView>(R.id.account_tv_working).setOnClickListener {
            // Fetches fresh account data first. The off-duty checks run in case 0 against that
            // data, not against what is already on screen.
            requestAccount(true)
        }
        requireView().findViewById<LinearLayout>(R.id.account_lin_carry).setOnClickListener {
            StartActivity(this, "CarrySupplyActivity")
        }
    }

    /**
     * A null carriedBikes is replaced by a StockBag built through reflection, which needs a
     * no-argument constructor. A positive total blocks going off duty with a one-button dialog.
     * Otherwise the 骑行 inspection type goes through the model's task check, and every other type
     * gets a plain confirmation dialog that calls offDuty.
     */
    fun checkTotalCarriedCanOffDuty() {
        if ((AccountHelper.carriedBikes ?: OperationAccount.StockBag::class.java.newInstance()).total > 0) {
            WqDialogVertical(activity)
                    .setTitle("无法下班")
                    .setMessage("您有携带的车辆，请入库后再下班。如携带的车辆都已经入库或投放，请联系线上运营处理。")
                    .setTopButton("确定", null)
                    .setBottomButton("", null)
                    .show()
        } else {
            if (AccountHelper.operationAccount.inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行) {
                getBackFactoryModel().checkBackTasks()
            } else {
                WqDialog(this.context!!)
                        .setTitle("警告")
                        .setMessage("确定下班？")
                        .setLeftButton("取消")
                        .setRightButton("下班") {
                            offDuty()
                        }.show()
            }
        }

    }


    /**
     * Shows the progress dialog before the request. The result comes back as code 4 or 5, and the
     * handler dismisses the dialog in both cases.
     */
    fun offDuty() {
        (activity as WqActivity).showWqDialog()
        AccountHelper.requestOperationOffWork(object : IWqCb {
            override fun ok() {
                sendMsg(4)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(5, reason)
            }
        })
    }

    /**
     * Reads only cached state, so it shows current data only after a successful account request.
     * The back-factory button is hidden for the 骑行 type and enabled only while working. The
     * working button needs both getIsWorking() and enableOffDuty. For example, working with
     * enableOffDuty false shows 上班中 with the button disabled.
     */
    private fun setView() {
        requireView().findViewById<TextView>(R.id.account_tv_back_factory)
            .Visiable(AccountHelper.operationAccount.inspectionType != Constants.AC_OPERATOR_INSPECTION_TYPE.骑行)
        requireView().findViewById<TextView>(R.id.account_tv_version).text = ("V" + WqUtil.getVersionName(activity))
        requireView().findViewById<TextView>(R.id.account_tv_name).text = (AccountHelper.accountRealName.iBStr("姓名：---"))
        requireView().findViewById<TextView>(R.id.account_tv_tel).text = (TokenModel.tel.iBStr("手机号：-----------"))
        requireView().findViewById<TextView>(R.id.account_tv_logout).text = (if (TokenModel.hasLogin()) "切换账号" else "点击登录")
        requireView().findViewById<TextView>(R.id.account_tv_working).text = if (AccountHelper.getIsWorking()) "上班中" else "下班中"
        requireView().findViewById<TextView>(R.id.account_tv_back_factory).isEnabled = AccountHelper.getIsWorking()
        requireView().findViewById<TextView>(R.id.account_tv_working).isEnabled =
            AccountHelper.getIsWorking() && AccountHelper.enableOffDuty
        requireView().findViewById<TextView>(R.id.account_tv_verify_driver).text = getStr(Constants.AC_DRIVER_STATUS, AccountHelper.operationAccount.checkStatus)

        // Fills the counts into format-string resources. A null bag is replaced by a reflected
        // instance, as with the vehicle count below.
        requireView().findViewById<TextView>(R.id.account_carry_battery).text = activity!!.resources.getString(R.string.str_carry_battery)
                .format((AccountHelper.carriedBattery ?: OperationAccount.BatteryBag::class.java.newInstance()).total)

        requireView().findViewById<TextView>(R.id.account_carry_vehicle).text = activity!!.resources.getString(R.string.str_carry_vehicle)
                .format((AccountHelper.carriedBikes ?: OperationAccount.StockBag::class.java.newInstance()).total)

        // Once verified, the verify row is disabled and its arrow is hidden, so VerifyActivity can
        // no longer be opened from it.
        if (TokenModel.hasVerified()) {
            requireView().findViewById<TextView>(R.id.account_tv_verify).text = ("已认证")
            requireView().findViewById<ImageView>(R.id.account_img_verify).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.account_lin_verify).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.account_tv_verify).text = ("未认证")
            requireView().findViewById<ImageView>(R.id.account_img_verify).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.account_lin_verify).isEnabled = true
        }

    }

    /**
     * Callbacks only post messages, so all view changes happen in wqHandlerMessage. The flag
     * travels as text with code 0.
     */
    fun requestAccount(canOffDuty: Boolean) {
        AccountHelper.requestOperationAccount(object : IWqCbForbidden(activity) {
            override fun ok() {
                sendMsg(0, canOffDuty.toString())
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        })
    }

    /**
     * Shows the progress dialog, then reports 2 or 3 to the handler, which dismisses it.
     */
    fun requestLogout() {
        (activity as WqActivity).showWqDialog()
        TokenModel.requestLogout(object : IWqCbForbidden(activity) {
            override fun ok() {
                sendMsg(2)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(3, reason)
            }
        })
    }

    /**
     * Called back by BackFactoryModel. Only stocks affects the dialog: with 0 the title colour,
     * icon and message colour are null, and with a positive count they turn red with an arrow.
     * Tapping the title opens the task list through IndexActivity. The 骑行 type confirms going off
     * duty. Other types confirm backToStation, and a positive stocks value, say 3, selects the
     * message about deductions.
     */
    override fun checkBackTasks(taskAcount: Int, stocks: Int) {
        if (AccountHelper.operationAccount.inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行) {
            WqDialog(activity)
                .setTitle("未完成紧急任务车辆数：$stocks",
                    if (stocks == 0) null else R.color.color_red,
                    { (activity as IndexActivity).openTaskList() },
                    if (stocks == 0) null else R.drawable.next)
                .setMessage("下班后，将会清理所有任务，确认下班吗?", if (stocks == 0) null else R.color.color_red)
                .setLeftButton("下班") {
                    offDuty()
                }
                .setRightButton("取消").show()
        } else {
            WqDialog(activity)
                .setTitle("未完成紧急任务车辆数：$stocks",
                    if (stocks == 0) null else R.color.color_red,
                    { (activity as IndexActivity).openTaskList() },
                    if (stocks == 0) null else R.drawable.next)
                .setMessage(if (stocks > 0) "回仓后，会对未完成的紧急任务车辆扣款,并清除所有任务，确认回仓吗?" else "回仓后，将清除所有任务，确认回仓吗？", if (stocks == 0) null else R.color.color_red)
                .setLeftButton("回仓") {
                    backToStation()
                }
                .setRightButton("取消").show()
        }

    }

    /**
     * On success this only shows a toast, with no handler message, so no labels are refreshed. A
     * failure reuses code 5 to show the reason.
     */
    fun backToStation() {
        getBackFactoryModel().backToStation(object : IWqCbForbidden(activity) {

            override fun ok() {
                shortT(this@FragmentLightAccount, "回仓成功")
            }

            override fun error(reason: String, code: Int) {
                sendMsg(5, reason)
            }

        })
    }

    /**
     * Example: riderOrder 2 stores task_stocks = 2 and shows the task label. An inspectionOrder of
     * 0 clears the money text. A sumBonus of "" or "0" hides the bonus label, and any other value
     * is formatted in yuan.
     */
    override fun backChargeMoney(bean: backChargeMoneyBean) {
        task_stocks = bean.riderOrder.toInt()
        if (bean.inspectionOrder.toInt() > 0) {
            requireView().findViewById<TextView>(R.id.account_tv_money).text =
                "待确认订单紧急任务车辆扣款：${FormatUtils.getMoneyYuan2Point(bean.inspectionOrder)}"
        } else {
            requireView().findViewById<TextView>(R.id.account_tv_money).text = ""
        }
        if (bean.riderOrder > 0) {
            requireView().findViewById<TextView>(R.id.account_rider_task).Visiable(true)
            requireView().findViewById<TextView>(R.id.account_rider_task).text = "未完成紧急任务车辆数：${task_stocks}"
        } else {
            requireView().findViewById<TextView>(R.id.account_rider_task).Visiable(false)
        }
        if (bean.sumBonus != "" && bean.sumBonus != "0") {
            requireView().findViewById<TextView>(R.id.award_add).Visiable(true)
            requireView().findViewById<TextView>(R.id.award_add).text =
                "找到难寻车奖励：${FormatUtils.getMoneyYuan2Point(bean.sumBonus)}元"
        } else {
            requireView().findViewById<TextView>(R.id.award_add).Visiable(false)
        }

    }

    /**
     * Creates the model on first call, passing this fragment both as owner and as BackFactoryView.
     * After onDestroy has cleared it, the next call builds a new model.
     */
    private fun getBackFactoryModel(): BackFactoryModel {
        if (this.backFactoryModel == null) {
            this.backFactoryModel = BackFactoryModel(this, this@FragmentLightAccount)
        }

        return this.backFactoryModel!!
    }

    /**
     * Subscribes to BIKE_DETAIL_OPERATION_OK. When it arrives, update reloads the account and
     * shows the spinner until the handler answers.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.BIKE_DETAIL_OPERATION_OK)
    }

    override fun update(action: String, data: EventData) {
        if (action == Constant.BIKE_DETAIL_OPERATION_OK) {
            requestAccount(false)
            requireView().findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.account_swipe)
                    .isRefreshing = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the model so it no longer holds this fragment once the fragment is destroyed.
        backFactoryModel = null
    }

}
