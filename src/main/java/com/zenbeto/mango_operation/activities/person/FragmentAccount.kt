/*
 * Shows the operator's account screen and runs its work-state actions: clocking in and out, going
 * off duty, returning to the warehouse and logging out. Requests start from clicks,
 * pull-to-refresh, a visibility change or a bus event, and each callback only posts a numeric code
 * through sendMsg. wqHandlerMessage turns each code into view updates, toasts or follow-up
 * requests. Code 0 redraws everything through setView from shared AccountHelper and TokenModel
 * state, then asks BackFactoryModel for the charge summary, which returns through backChargeMoney.
 * Going off duty is chained: requestAccount(true), the carried-vehicle check, then either a
 * confirmation or the task check answered in checkBackTasks.
 */
package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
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
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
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
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.activities.index.IndexActivity
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.backChargeMoneyBean
import com.zenbeto.mango_operation.imodel.ILight
import com.zenbeto.mango_operation.model.BackFactoryModel
import com.zenbeto.mango_operation.model.LightModel
import com.zenbeto.mango_operation.reciever.XGPushHelper
import com.zenbeto.mango_operation.view.BackFactoryView
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.WqUtil

/**
 * Implements BackFactoryView so BackFactoryModel can call checkBackTasks and backChargeMoney back
 * on this fragment.
 */
class FragmentAccount  : WqFragmentLazyEvent(), BackFactoryView  {

    private var rootView: View?=null
    private var backFactory: BackFactoryModel? = null
    /**
     * Builds the model on first access, passing this fragment as both arguments, and caches it in
     * backFactory so later calls reuse the same instance.
     */
    private val backFactoryModel: BackFactoryModel
        get() = this.backFactory ?: BackFactoryModel(this, this).also { backFactory = it }
    private var mBikeModel: LightModel? = null
    /**
     * Created on first use and kept in mBikeModel; unlike backFactory, it is not cleared in
     * onDestroy.
     */
    private val lightModel: ILight
        get() = this.mBikeModel ?: LightModel().also { mBikeModel = it }

    /**
     * The handler is bound to this fragment; codes posted by sendMsg in the callbacks below are
     * handled in wqHandlerMessage.
     */
    override fun onInitHandler()= WqHandlerInFragment(this)

    /**
     * The inflated view is also kept in rootView, but every other lookup in this class goes
     * through requireView(), so it needs a created view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_fragment_account, container,false)
        return rootView
    }

    /**
     * Every message first stops the pull-to-refresh spinner and dismisses the blocking dialog,
     * even for codes with no branch below, such as the -1 posted when the refresh login check
     * fails.
     */
    override fun wqHandlerMessage(msg: Message) {
        (requireView().findViewById<SwipeRefreshLayout>(R.id.account_swipe)).isRefreshing = (false)
        (activity as WqActivity).dismissDialog()
        when (msg.what) {
            // Account data loaded: redraw, fetch the charge summary, bind push and, if requested,
            // continue into the off-duty check.
            0 -> {
                setView()
                backFactoryModel.requestChargeMoney()
                XGPushHelper.bindOneSDK(null)
                // The text holds the canOffDuty flag that requestAccount passed as a string;
                // toBoolean is true only for "true" in any case, so null or other text skips the
                // check.
                if (msg.data.getString("msg").toBoolean()) {
                    checkTotalCarriedCanOffDuty()
                }
            }
            1 -> longT("获取账户信息失败，" + msg.data.getString("msg"))
            // Logout succeeded: the views are redrawn before the stored account is removed, then
            // the saved SMS time is reset to 0 and push is unbound before the login screen opens.
            2 -> {
                setView()
                AccountHelper.removeOperationAccount()
                MangoSP.setLong(Config.SMS_TIME, 0)
                XGPushHelper.unbindOneSDK(null)
                shortT("登出成功")
                StartActivity("LoginActivity")
            }
            3 -> longT("登出失败，" + iBStr(msg.data.getString("msg")))
            // Off duty succeeded: the working label is disabled until the next setView, which
            // enables it again only if the account is still working and off duty is allowed.
            4 -> {
                shortT("下班成功")
                (requireView().findViewById<TextView>(R.id.account_tv_working)).run{isEnabled = false}
                (requireView().findViewById<TextView>(R.id.account_tv_working)).run{text = "下班中"}
            }
            5 -> longT(iBStr(msg.data.getString("msg")))
            // Clock-in succeeded: the button text changes at once, and the account is fetched
            // again so setView redraws from fresh AccountHelper state.
            1107 -> {
                shortT("上班成功")
                (requireView().findViewById<TextView>(R.id.account_tv_working_up)).run{text = "下班打卡"}
                requestAccount(false)
            }
            // Clock-in and clock-out failures carry a reason, but only a fixed toast is shown.
            1108 -> shortT("上班失败")
            1109 -> {
                shortT("下班成功")
                (requireView().findViewById<TextView>(R.id.account_tv_working_up)).run{text = "上班打卡"}
                requestAccount(false)
            }
            1110 -> shortT("下班失败")
        }
    }

    /**
     * The spinner is switched on here and stays on until the first handler message arrives.
     */
    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        (requireView().findViewById<SwipeRefreshLayout>(R.id.account_swipe)).setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
        (requireView().findViewById<SwipeRefreshLayout>(R.id.account_swipe)).isRefreshing = (true)
        addListeners()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the fragment becomes visible the account is fetched again, without starting
        // the off-duty check.
        if (isVisibleToUser) requestAccount(false)
    }

    private var isWorking = false

    private fun addListeners() {
        (requireView().findViewById<TextView>(R.id.account_tv_working_up)).setOnClickListener {
            // The button toggles on the shared AccountHelper working flag, not on anything stored
            // in this fragment.
            if (AccountHelper.isWorking){
                requestEndWorkPunch()
            }else{
                requestStartWorkPunch()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.account_lin_light).setOnClickListener {
            StartActivity("LightListActivity")
        }
        (requireView().findViewById<TextView>(R.id.account_tv_back_factory)).setOnClickListener {
            // The result returns through checkBackTasks, which shows the warehouse-return dialog
            // unless the account is of the riding inspection type.
            backFactoryModel.checkBackTasks()
        }
        (requireView().findViewById<SwipeRefreshLayout>(R.id.account_swipe)).setOnRefreshListener {
                // When the login check does not pass, -1 is posted only so the handler stops the
                // spinner.
                AppTool.loginJudge(requireActivity(),{ requestAccount(false) },{sendMsg(-1)})// 监听下拉刷新动作
        }
        (requireView().findViewById<TextView>(R.id.account_tv_logout)).setOnClickListener { _ ->
            activity?.run{
                // The confirmation dialog is offered only when the login check passes;
                // requestLogout runs only from its confirm button.
                AppTool.loginJudge(this, {
                        WqDialog(this@FragmentAccount.requireActivity())
                            .setMessage("确定退出登录？")
                            .setLeftButton("取消")
                            .setRightButton("确定", {
                                requestLogout()
                            }).show()
                })
            }
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_verify)).setOnClickListener {
            // The same listener is set twice on this row; the later setOnClickListener replaces
            // the earlier one.
            StartActivity("VerifyActivity")
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_verify)).setOnClickListener {
            StartActivity("VerifyActivity")
        }

        (requireView().findViewById<LinearLayout>(R.id.account_lin_work_statistics)).setOnClickListener { view ->
            StartActivity("InspectInDayActivity")
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_work_operation)).setOnClickListener { view ->
            StartActivity("OperationLogActivity")
        }

        (requireView().findViewById<LinearLayout>(R.id.account_lin_work_check_update)).setOnClickListener { view ->
            tryCatch({ (activity as IndexActivity).requestConfig(false) },
                    {  shortT("已是最新版") })

        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_work_description)).setOnClickListener {
            // The title and URL are passed inside the route string as query parameters.
            StartActivity("WebActivity?title=使用说明&url=${Config.巡检端使用说明}")
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_driver)).setOnClickListener {
            StartActivity("DriverInfoActivity")
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_operation)).setOnClickListener {
            StartActivity("OperationOrderListActivity")
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_rider)).setOnClickListener {
            StartActivity("RiderOrderListActivity")
        }
        (requireView().findViewById<TextView>(R.id.account_tv_working)).setOnClickListener {
           // Passing true makes the success branch of code 0 run checkTotalCarriedCanOffDuty after
           // the views are redrawn, so the check uses freshly loaded account data.
           requestAccount(true)
        }
        (requireView().findViewById<LinearLayout>(R.id.account_lin_carry)).setOnClickListener {
            StartActivity("CarrySupplyActivity")
        }

    }

    /**
     * Refuses to go off duty while any vehicle is carried. Otherwise riding-type accounts go
     * through the task check, whose dialog offers off duty, and all other accounts get a direct
     * confirmation.
     */
    fun checkTotalCarriedCanOffDuty() {
        // With no stored bag, a new StockBag is made by reflection, which needs a no-argument
        // constructor; its total is then used as the carried count.
        val bag = AccountHelper.carriedBikes ?: OperationAccount.StockBag::class.java.newInstance()
        // Any carried vehicle, even one, blocks the request and shows only an informational
        // dialog.
        if(bag.total>0){
            WqDialogVertical(activity).setTitle("无法下班").setMessage("您有携带的车辆，请入库后再下班。如携带的车辆都已经入库或投放，请联系线上运营处理。").setTopButton("确定", null).setBottomButton("", null).show()
        }else {
            if (AccountHelper.operationAccount.inspectionType ==  Constants.AC_OPERATOR_INSPECTION_TYPE.骑行 )
                backFactoryModel.checkBackTasks()
            else {
                WqDialog(requireContext()).setTitle("警告").setMessage("确定下班？").setLeftButton("取消").setRightButton("下班", { offDuty() }).show()
            }
        }
    }

    /**
     * Shows the blocking dialog; both outcomes post a code, and the handler always dismisses it.
     */
    fun offDuty(){  // 下班
        (activity as WqActivity).showWqDialog()
        AccountHelper.requestOperationOffWork (
            object : IWqCb {
                override fun ok() { sendMsg(4) }
                override fun bad(reason: String?, code: Int) { sendMsg(5, reason) }
            }
        )
    }

    /**
     * Redraws every label from AccountHelper and TokenModel. Later lines can override earlier
     * ones, so the order of the visibility settings matters.
     */
    private fun setView() {
        if (AccountHelper.isWorking){//上班
            (requireView().findViewById<TextView>(R.id.account_tv_working_up)).run{text = "下班打卡"}
        }else{
            (requireView().findViewById<TextView>(R.id.account_tv_working_up)).run{text = "上班打卡"}
        }
        // Accounts whose token tables contain an entry with key 6 lose most menu rows but always
        // see the clock-in button; the same test repeats below for the working labels and the
        // warehouse button.
        if(nN(TokenModel.getTables().filter { it.key == 6 }).isNotEmpty()) {
            (requireView().findViewById<LinearLayout>(R.id.account_lin_driver)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_carry)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_work_statistics)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_operation)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_rider)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_work_operation)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_work_gps_instructions)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_work_description)).run{visibility = View.GONE}
            (requireView().findViewById<TextView>(R.id.account_tv_working_up)).run{visibility = View.VISIBLE}
        }

        (requireView().findViewById<TextView>(R.id.account_tv_back_factory)).Visiable(AccountHelper.operationAccount.inspectionType != Constants.AC_OPERATOR_INSPECTION_TYPE.骑行)
        (requireView().findViewById<TextView>(R.id.account_tv_version)).run{text = "V" + WqUtil.getVersionName(activity) }  // 获取当前版本号
        (requireView().findViewById<TextView>(R.id.account_tv_name)).run{text = iBStr(AccountHelper.getAccountRealName(), "姓名：---") } // 获取名字信息
        (requireView().findViewById<TextView>(R.id.account_tv_tel)).run{text = iBStr(TokenModel.getTel(), "手机号：-----------") } // 获取手机号信息
        (requireView().findViewById<TextView>(R.id.account_tv_logout)).run{text = if (TokenModel.hasLogin()) "切换账号" else "点击登录"} // 获取登录状态
        (requireView().findViewById<TextView>(R.id.account_tv_working)).run{text = if (AccountHelper.isWorking) "上班中" else "下班中"} // 获取上下班信息
        (requireView().findViewById<TextView>(R.id.account_tv_working)).run{visibility = if(nN(TokenModel.getTables().filter { it.key == 6 }).isNotEmpty()) View.GONE else View.VISIBLE } // 获取上下班信息


        //上班状态
        (requireView().findViewById<TextView>(R.id.account_tv_light_working)).run{visibility = if(nN(TokenModel.getTables().filter { it.key == 6 }).isNotEmpty()) View.VISIBLE else View.GONE  } // 获取上下班信息
        (requireView().findViewById<TextView>(R.id.account_tv_light_working)).run{setTextColor(ContextCompat.getColor(requireContext(),if (AccountHelper.isWorking) R.color.color_green else R.color.font1)) } // 获取上下班信息
        (requireView().findViewById<TextView>(R.id.account_tv_light_working)).run{text = if (AccountHelper.isWorking) "上班中" else "休息"} // 获取上下班信息

        (requireView().findViewById<TextView>(R.id.account_tv_back_factory)).run{isEnabled = AccountHelper.isWorking}
        (requireView().findViewById<TextView>(R.id.account_tv_back_factory)).run{if(nN(TokenModel.getTables().filter { it.key == 6 }).isNotEmpty()) visibility = View.GONE }
        (requireView().findViewById<TextView>(R.id.account_tv_working)).run{isEnabled = AccountHelper.isWorking && AccountHelper.enableOffDuty}
        (requireView().findViewById<TextView>(R.id.account_tv_verify_driver)).run{text = getStr(Constants.AC_DRIVER_STATUS, AccountHelper.operationAccount.checkStatus)}   // 获取司机证状态

        (requireView().findViewById<TextView>(R.id.account_carry_battery)).run{text = String.format(requireActivity().resources.getString(R.string.str_carry_battery), (AccountHelper.carriedBattery ?: OperationAccount.BatteryBag::class.java.newInstance()).total) } // 携带电池数量
        (requireView().findViewById<TextView>(R.id.account_carry_vehicle)).run{text = String.format(requireActivity().resources.getString(R.string.str_carry_vehicle), (AccountHelper.carriedBikes ?: OperationAccount.StockBag::class.java.newInstance()).total)}     // 携带车辆数量

        // Once verified, the row is disabled, so its click listener no longer opens the
        // verification screen.
        if (TokenModel.hasVerified()) { // 有没有认证
            (requireView().findViewById<TextView>(R.id.account_tv_verify)).run{text = "已认证"}
            (requireView().findViewById<ImageView>(R.id.account_img_verify)).run{visibility = View.GONE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_verify)).run{isEnabled = false}
        } else {
            (requireView().findViewById<TextView>(R.id.account_tv_verify)).run{text = "未认证"}
            (requireView().findViewById<ImageView>(R.id.account_img_verify)).run{visibility = View.VISIBLE}
            (requireView().findViewById<LinearLayout>(R.id.account_lin_verify)).run{isEnabled = true}
        }
    }

    /**
     * canOffDuty travels through the success message as a string and is read back in the code 0
     * branch.
     */
    internal fun requestAccount(canOffDuty: Boolean) {
        // IWqCbForbidden is built with the host activity, and its failure path is error instead of
        // IWqCb's bad.
        AccountHelper.requestOperationAccount(object : IWqCbForbidden(activity) {
            override fun ok() { sendMsg(0, canOffDuty.toString()) }
            override fun error(reason: String, code: Int) { sendMsg(1, reason) }
        })
    }

    /**
     * The dialog shown here is dismissed by the handler on both codes 2 and 3.
     */
    internal fun requestLogout() {
        (activity as WqActivity).showWqDialog()
        TokenModel.requestLogout(object : IWqCbForbidden(activity) {
            override fun ok() { sendMsg(2)  }
            override fun error(reason: String, code: Int) { sendMsg(3, reason) }
        })
    }


    /**
     * stocks is the number of unfinished urgent-task vehicles. With 0, the title gets no red
     * colour and no arrow icon, and tapping it still opens the task list on the host
     * IndexActivity.
     */
    override fun checkBackTasks(taskAcount:Int,stocks:Int) {  //taskAcount:未完成的紧急任务数量，stocks：未完成紧急任务车辆数量
        // Riding-type accounts confirm off duty here; every other type confirms a warehouse return
        // instead.
        if (AccountHelper.operationAccount.inspectionType ==  Constants.AC_OPERATOR_INSPECTION_TYPE.骑行) {
              WqDialog(requireActivity())
                    .setTitle("未完成紧急任务车辆数：" + stocks, if (stocks == 0) null else R.color.color_red, { (activity as IndexActivity).openTaskList() },  if (stocks == 0) null else R.drawable.next)
                    .setMessage("下班后，将会清理所有任务，确认下班吗?", if (stocks == 0) null else R.color.color_red)
                    .setLeftButton("下班") { offDuty() }
                    .setRightButton("取消").show()
        } else{
            // The warning about charges for unfinished urgent-task vehicles appears only when
            // stocks is above 0.
            WqDialog(requireActivity()) .setTitle("未完成紧急任务车辆数：" + stocks, if (stocks == 0) null else R.color.color_red, { (activity as IndexActivity).openTaskList() },  if (stocks == 0) null else R.drawable.next)
                    .setMessage(if (stocks>0) "回仓后，会对未完成的紧急任务车辆扣款,并清除所有任务，确认回仓吗?" else "回仓后，将清除所有任务，确认回仓吗？", if (stocks == 0) null else R.color.color_red)
                    .setLeftButton("回仓") { backToStation() }
                    .setRightButton("取消").show()
        }
    }
    /**
     * On success only a toast is shown and no redraw is triggered; failure reuses code 5 to show
     * the reason.
     */
    fun backToStation(){  //回仓
        backFactoryModel.backToStation(object : IWqCbForbidden(activity) {
            override fun ok() {
                shortT("回仓成功")
            }
            override fun error(reason: String, code: Int) { sendMsg(5, reason) }
        })
     }

    /**
     * Keeps the last riderOrder count received; it is used only to build the task label below.
     */
    private var task_stocks:Int=0
    /**
     * Called back with the charge summary requested in the code 0 branch.
     */
    override fun backChargeMoney(bean: backChargeMoneyBean) {
        // inspectionOrder：待确认骑行订单紧急任务车辆扣款
        // riderOrder：巡检端未完成的紧急任务车辆数量
        task_stocks=bean.riderOrder
        // The money line is filled only for a positive amount; otherwise it is cleared to an empty
        // string.
        if ( bean.inspectionOrder.toInt() >0)
            (requireView().findViewById<TextView>(R.id.account_tv_money)).run{text = "待确认订单紧急任务车辆扣款：" + FormatUtils.getMoneyYuan2Point(bean.inspectionOrder)}
        else
        (requireView().findViewById<TextView>(R.id.account_tv_money)).run{text = ""}

        // The unfinished-task label appears only when riderOrder is above 0, for example 3 gives
        // "…：3".
        if (bean.riderOrder>0) {
            (requireView().findViewById<TextView>(R.id.account_rider_task)).Visiable(true)
            (requireView().findViewById<TextView>(R.id.account_rider_task)).run{text = "未完成紧急任务车辆数：" + task_stocks}
        } else (requireView().findViewById<TextView>(R.id.account_rider_task)).Visiable(false)

        // Only the exact strings "" and "0" hide the bonus, so a value like "0.00" is still shown
        // as a bonus line.
        if (bean.sumBonus != "" && bean.sumBonus != "0") {
            (requireView().findViewById<TextView>(R.id.award_add)).Visiable(true)
            (requireView().findViewById<TextView>(R.id.award_add)).run{text = "找到难寻车奖励：" + FormatUtils.getMoneyYuan2Point(bean.sumBonus) + "元" }
        }else{
            (requireView().findViewById<TextView>(R.id.award_add)).Visiable(false)
        }
    }


    /**
     * Loading is shown before the request; codes 1107 and 1108 both reach the handler, which
     * dismisses it.
     */
    private fun requestStartWorkPunch(){
        showLoading()
        lightModel.requestStartWorkPunch(object :IWqCb{
            override fun ok() {
                sendMsg(1107)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(1108,reason)
            }


        })
    }


    /**
     * Same flow as clock-in with codes 1109 and 1110.
     */
    private fun requestEndWorkPunch(){
        showLoading()
        lightModel.requestEndWorkPunch(object :IWqCb{
            override fun ok() {
                sendMsg(1109)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(1110,reason)
            }
        })
    }


    /**
     * Subscribes this fragment to the single event that update handles.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.BIKE_DETAIL_OPERATION_OK)
    }

    /**
     * After a vehicle operation finishes elsewhere, the account is fetched again and the spinner
     * is shown until the handler stops it.
     */
    override fun update(action: String, data: EventData) {
        when (action) {
            Constant.BIKE_DETAIL_OPERATION_OK->{
                requestAccount(false)
                (requireView().findViewById<SwipeRefreshLayout>(R.id.account_swipe)).isRefreshing = (true)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the cached model makes the next backFactoryModel access build a new one bound
        // to the current fragment.
        backFactory = null
    }

}
