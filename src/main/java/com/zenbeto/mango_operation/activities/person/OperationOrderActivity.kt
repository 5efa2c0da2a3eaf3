/*
 * Shows one inspection order, picked by the id query parameter of the launching intent, and lets
 * the user confirm it or file a change request with a reason. Every network call goes through
 * OperationOrderModel or OperationOrderChangeStateModel with an IWqCb callback, and each callback
 * only posts a numbered message. wqHandlerMessage then does all UI work on the handler, choosing
 * what to do by that number. Code 0 rebuilds the whole detail screen in setView from
 * operationOrderModel.operationOrder, so requestOperationOrderDetail must have succeeded before
 * setView reads it. Both models are created lazily by their getters and released in onDestroy
 * together with the countdown timer.
 */
package com.zenbeto.mango_operation.activities.person

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.util.DefultTextWatcher
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.OperationOrder
import com.zenbeto.mango_operation.model.OperationOrderChangeStateModel
import com.zenbeto.mango_operation.model.OperationOrderModel
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.TimeUtil

import org.jetbrains.anko.textColor

class OperationOrderActivity : WqUmengTouchActivity() {
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)
    override fun mContentView() = R.layout.activity_opration_order
    /**
     * Order id read in onWQCreate and passed to every request; it keeps its initial value when the
     * intent carries no data.
     */
    var orderId = ""
    /**
     * Change-request type sent by changeOrder: 0, 1 or 2. It comes from the picker index, or is
     * set directly when only one stock list has entries.
     */
    var type = 0
    /**
     * Reason text copied from the edit box each time submit is pressed.
     */
    var reasonEdittext = ""
    /**
     * Message codes: 0/1 mean the detail load succeeded or failed, 3 means a change request
     * failed, 4/5 mean a confirm succeeded or failed, and 6 means a change request succeeded. The
     * pull-to-refresh spinner is stopped first for every code, so it never stays spinning after
     * any callback.
     */
    override fun wqHandlerMessage(msg: Message) {
        val refer = findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.activity_operation_swiperefresh)
        refer.isRefreshing = false
        when(msg.what) {
            0 -> {
                // Swaps the loading or error placeholder for the real content before setView looks
                // up and fills its views.
                setContentView()
                setView()
            }
            1 -> {
                // The error text includes the server reason. Tapping it shows the loader again and
                // repeats the same load with code 0.
                setErrorView("请求失败，${msg.data.getString("msg").iBStr()}，点击重试")
                setErrorClickListener(View.OnClickListener {
                    setLoadingView()
                    requestOperationOrder(0)
                })
            }
            3 -> longT("刷新失败，${msg.data.getString("msg").iBStr()}")
            4 -> {//提交成功
                longT("确认巡检单信息提交成功")
                // Reloads with code 0 so the state label and button enablement reflect the
                // confirmed order.
                requestOperationOrder(0)
            }
            5 -> {//提交失败
                longT("确认巡检单信息提交失败，${msg.data.getString("msg").iBStr()}")
            }
            6 -> {
                // setDetailsView reloads the order, and setView then re-enables revise only if the
                // reloaded order is still 待确认.
                findViewById<TextView>(R.id.activity_operation_revise).isEnabled = false
                setDetailsView()
            }
        }
    }

    /**
     * Order of work: read the order id, set the refresh colours, attach listeners, show the
     * loading placeholder, then start the first detail request.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("巡检单详情")
        val url = intent.data
        if (url != null) {
            tryCatch {
                // Kotlin inserts a null check when a platform String is assigned to the non-null
                // orderId, so a missing id parameter throws inside the tryCatch block.
                orderId = url.getQueryParameter("id")
            }
        }
        findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.activity_operation_swiperefresh).setColorSchemeColors(ContextCompat.getColor(this@OperationOrderActivity, R.color.colorAccent))
        addListener()
        setLoadingView()
        requestOperationOrder(0)
    }
    private fun addListener(){
        findViewById<EditText>(R.id.operation_revise_edittext).addTextChangedListener(object : DefultTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // The counter shows the current length over 500; for example, 12 characters gives
                // "12/500". This code only displays the count.
                findViewById<TextView>(R.id.tv_left_num).text = "${findViewById<EditText>(R.id.operation_revise_edittext).length()}/500"
            }
        })
        findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.activity_operation_swiperefresh).setOnRefreshListener(object : android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Uses the same code 0 as the first load, so a successful refresh rebuilds the
                // whole screen through setView.
                requestOperationOrder(0)
            }
        })
        //修改订单
        findViewById<android.widget.TextView>(R.id.activity_operation_revise).setOnClickListener {
            // This local holds the loaded OperationOrder, not a model, and shadows the
            // operationOrderModel getter inside the handler.
            val operationOrderModel = operationOrderModel.operationOrder
            // The branch is chosen by which stock lists have entries. For example, 2 uninspected
            // stocks and 0 inspected ones take the third branch, which sets type 1.
            if (operationOrderModel.unInspectedStocks.nN().isEmpty() && operationOrderModel.inspectedStocks.nN().isEmpty()){
                val toast = Toast.makeText(this, "暂无可修改订单", Toast.LENGTH_SHORT);
                toast.show();
            }else if (operationOrderModel.unInspectedStocks.nN().isNotEmpty() && operationOrderModel.inspectedStocks.nN().isNotEmpty()){
                val items = arrayOf("已巡检未计费修改申请", "紧急任务扣款修改申请", "已巡检未计费、紧急任务扣款同时修改申请")
                // which is the 0-based index into items, so picking the third option sets type 2.
                // The reason form replaces the button row only after a choice is made.
                AlertDialog.Builder(this@OperationOrderActivity).setTitle("选择申请类型").setItems(items) { dialog, which ->
                    type = which
                    findViewById<LinearLayout>(R.id.operation_reason_ll).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_operation_orderbut_lin).visibility = View.GONE
                    dismissDialog()
                }.show()
            }else if (operationOrderModel.unInspectedStocks.nN().isNotEmpty() && operationOrderModel.inspectedStocks.nN().isEmpty()){
                // Only unInspectedStocks has entries, so the picker is skipped and type gets 1,
                // the index of the picker's second option.
                type = 1
                findViewById<LinearLayout>(R.id.operation_reason_ll).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.activity_operation_orderbut_lin).visibility = View.GONE
            }else if (operationOrderModel.unInspectedStocks.nN().isEmpty() && operationOrderModel.inspectedStocks.nN().isNotEmpty()){
                // Only inspectedStocks has entries, so type gets 0, the index of the picker's
                // first option.
                type = 0
                findViewById<LinearLayout>(R.id.operation_reason_ll).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.activity_operation_orderbut_lin).visibility = View.GONE
            }

        }
        //确认
        findViewById<TextView>(R.id.activity_operation_ensure).setOnClickListener {
            // Only the right button of this two-button dialog calls requestChangeState.
            val mDialog = WqDialog(this)
            mDialog.setMessage("确认巡检单信息无误")
            mDialog.setLeftButton("取消")
            mDialog.setRightButton("确定"){
                requestChangeState()
            }
            mDialog.show()
        }
        //提交
        findViewById<android.widget.TextView>(R.id.operation_revise_submit).setOnClickListener {
            // The reason is taken at tap time. An empty box shows a toast and sends nothing.
            reasonEdittext = findViewById<EditText>(R.id.operation_revise_edittext).text.toString()
            when{
                reasonEdittext.isEmpty() -> longT("申请原因不能为空")
                else -> {
                    // Sends orderId, the reason and type. type holds whatever the last revise tap
                    // set, or its initial 0.
                    operationOrderModel.changeOrder(object : IWqCb{
                        override fun ok() {
                            sendMsg(6)
                        }

                        override fun bad(reason: String?, code: Int) {
                            // Failure posts code 3, whose toast uses the refresh-failure wording
                            // followed by the server reason.
                            sendMsg(3,reason)
                        }
                    },orderId,reasonEdittext,type)
                }
            }

        }
        //清单
        findViewById<LinearLayout>(R.id.activity_operation_list).setOnClickListener {
            // Passes the inspected stocks as Gson JSON in the inspectedStocksStr query parameter
            // of the route string.
            StartActivity("OperationStockListActivity?inspectedStocksStr=${Gson().toJson(operationOrderModel.operationOrder.inspectedStocks)}")
        }
    }

    /**
     * Backing field for the lazily created operationOrderChangeStateModel; onDestroy sets it back
     * to null.
     */
    private var opChangeStateModel: OperationOrderChangeStateModel? = null
    /**
     * Requests a state change for orderId. Success posts 4, which shows a toast and reloads;
     * failure posts 5 with the reason.
     */
    fun requestChangeState(){
        operationOrderChangeStateModel.requestChangeState(object : IWqCb{
            override fun ok() {
                sendMsg(4)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(5,reason)
            }
        },orderId)
    }
    /**
     * Closes the reason form, restores the action buttons and reloads with code 0, whose success
     * runs setView again.
     */
    private fun setDetailsView(){
        findViewById<LinearLayout>(R.id.operation_reason_ll).visibility = View.GONE
        findViewById<LinearLayout>(R.id.activity_operation_orderbut_lin).visibility = View.VISIBLE
        requestOperationOrder(0)
    }
    private fun setView(){

        // The ?: fallbacks build empty beans through Class.newInstance, which needs a public
        // no-arg constructor, and nN is applied to the lists, so the code below reads fields
        // without null checks.
        val operationOrder = operationOrderModel.operationOrder
        val payment = operationOrder.payment ?: OperationOrder.PaymentBean::class.java.newInstance()
        val user = operationOrder.user ?: OperationOrder.UserBean::class.java.newInstance()
        val operator = user.operator ?: OperationOrder.UserBean.OperatorBean::class.java.newInstance()
        val list = payment.projects.nN()
        val audit = operationOrder.audit.nN()
        val unInspectedStocks = operationOrder.unInspectedStocks.nN()
        if(!operator.showAmount)Visiable(findViewById<android.widget.LinearLayout>(R.id.activity_operation_lin_total),false)
        // A countdown runs only for orders in the 待确认 or 待审核 state. Every other state hides the
        // row and drops any running timer.
        if(operationOrder.state == Constants.OP_INSPECTION_ORDER_STATE.待确认 || operationOrder.state == Constants.OP_INSPECTION_ORDER_STATE.待审核){
            Visiable(findViewById<LinearLayout>(R.id.time_ll),true)
            val finishInspectionAt = (operationOrder.times ?: OperationOrder.TimesBean::class.java.newInstance()).finishInspectionAt
            // The deadline is the parsed finishInspectionAt plus the fixed 201600000, and cha is
            // the difference from now, which CountDownTimer takes as milliseconds. For example,
            // finish 1,000,000,000 and now 1,100,000,000 give cha 101,600,000.
            val finishTime = TimeUtil.date2TimeStamp(finishInspectionAt) + 201600000
            val nowTime = TimeUtil.timeStamp()//当前时间戳
            val cha = finishTime - nowTime
            // The row is hidden once the deadline has passed.
            if (cha<0){
                Visiable(findViewById<LinearLayout>(R.id.time_ll),false)
            }
            timer?.cancel()
            // Ticks every 1000 ms. onTick turns the remaining milliseconds into whole seconds for
            // TimeUtil.secToTime, and onFinish does nothing, so the last shown value stays.
            timer = object : CountDownTimer(cha, 1000){
                override fun onFinish() {
                }
                override fun onTick(p0: Long) {
                    findViewById<TextView>(R.id.activity_operation_details_time).text = TimeUtil.secToTime((p0 / 1000).toInt())
                }
            }
            // A timer from an earlier setView is cancelled above, so only one timer writes the
            // TextView.
            timer!!.start()
        }else{
            Visiable(findViewById<LinearLayout>(R.id.time_ll),false)
            timer?.cancel()
            timer = null
        }
        // The audit, extra-charge, project and deduction containers are cleared before being
        // refilled, so each reload shows every entry once instead of appending.
        findViewById<LinearLayout>(R.id.activity_operation_lin_check).removeAllViews()
        if (audit.isNotEmpty()){
            // Adds one card per audit entry. The submit reason and time are always shown, the
            // audit time only when at least one comment exists, and each comment row only when its
            // comment is present.
            audit.forEach {
                findViewById<LinearLayout>(R.id.activity_operation_lin_check).apply {
                    val reason = layoutInflater.inflate(R.layout.item_operation_reason, findViewById(R.id.activity_operation_lin_check), false)
                    reason.findViewById<TextView>(R.id.reson_submit).text = it.submitReason
                    reason.findViewById<TextView>(R.id.create_time).text = TimeUtil.stringToString_1_8(it.submitAuditedAt)
                    val check_ll1_reson=  reason.findViewById<LinearLayout>(R.id.check_ll1)
                    val check_ll2_reson=  reason.findViewById<LinearLayout>(R.id.check_ll2)
                    // Null comments are replaced by a fresh String instance, so isEmpty can be
                    // called without a null check.
                    val unInspectedComment = it.unInspectedComment ?: String::class.java.newInstance()
                    val inspectedComment = it.inspectedComment ?: String::class.java.newInstance()
                    if (unInspectedComment.isEmpty() && inspectedComment.isEmpty()){
                        Visiable(reason.findViewById<LinearLayout>(R.id.check_ll),false)
                    }else{
                        Visiable(reason.findViewById<LinearLayout>(R.id.check_ll),true)
                        reason.findViewById<TextView>(R.id.check_time).text = TimeUtil.stringToString_1_8(it.auditedAt)
                    }
                    if (inspectedComment.isEmpty()) Visiable(check_ll1_reson,false) else{
                        Visiable(check_ll1_reson,true)
                        // Shows the original field. This row is made visible only when the
                        // fallback copy is non-empty, so the field is non-null here.
                        reason.findViewById<TextView>(R.id.check_reason1).text = it.inspectedComment
                    }
                    if (unInspectedComment.isEmpty()) Visiable(check_ll2_reson,false) else{
                        Visiable(check_ll2_reson,true)
                        reason.findViewById<TextView>(R.id.check_reason2).text = it.unInspectedComment
                    }
                    addView(reason)
                }
            }
        }
        //创建人
        findViewById<TextView>(R.id.activity_operation_tv_name).text = (operationOrder.user ?: OperationOrder.UserBean::class.java.newInstance()).name
        //创建时间
        findViewById<TextView>(R.id.activity_operation_tv_time).text = TimeUtil.stringToString_1_8((operationOrder ?: OperationOrder::class.java.newInstance()).createdAt)
        // Confirm and revise are enabled only while the order is 待确认. setView runs after every
        // successful load, so both buttons follow the latest state.
        findViewById<TextView>(R.id.activity_operation_ensure).isEnabled = operationOrder.state == Constants.OP_INSPECTION_ORDER_STATE.待确认
        findViewById<TextView>(R.id.activity_operation_revise).isEnabled = operationOrder.state == Constants.OP_INSPECTION_ORDER_STATE.待确认

        /*额外扣款*/
        if(!operator.showAmount){
            findViewById<LinearLayout>(R.id.activity_operation_lin_contain_exa).visibility = View.GONE
            findViewById<TextView>(R.id.activity_operation_tv_charge).visibility = View.GONE
            findViewById<TextView>(R.id.activity_operation_tv_total).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.activity_operation_lin_contain_charge_exa).removeAllViews()
            // When extraProjects has no entries, this code leaves the section's visibility
            // untouched.
            if(payment.extraProjects.nN().isNotEmpty()){
                Visiable(findViewById<LinearLayout>(R.id.activity_operation_lin_contain_exa),true)
                payment.extraProjects.nN().apply {
                    if (this.size > 0) {
                        this.forEach {
                            findViewById<LinearLayout>(R.id.activity_operation_lin_contain_charge_exa).apply {
                                val textView = layoutInflater.inflate(R.layout.item_operation_order_exa, findViewById(R.id.activity_operation_lin_contain_charge_exa), false)
                                textView.findViewById<TextView>(R.id.layout_charge_project1).text = it.name
                                textView.findViewById<TextView>(R.id.layout_charge_project_exa1).text = FormatUtils.getMoneyYuan2Point((it.value).toString())
                                addView(textView)
                            }
                        }
                    }else{
                        Visiable(findViewById<LinearLayout>(R.id.activity_operation_lin_contain_charge_exa),false)
                    }
                }
            }
        }
        /*项目及数量*/
        findViewById<LinearLayout>(R.id.activity_operation_lin_con).removeAllViews()
        // Float subtotal of project values, added to only when amounts are shown. For example,
        // values 30 and 12.5 give mTota 42.5, shown after "小计：".
        var mTota = 0f
        if (list.isNotEmpty()){
            list.forEach {
                findViewById<LinearLayout>(R.id.activity_operation_lin_con).apply {
                    val textView = layoutInflater.inflate(R.layout.item_operation_order, findViewById(R.id.activity_operation_lin_con), false)
                    // Each row is freshly inflated, so the two amount columns are hidden or shown
                    // explicitly for every row.
                    if(!operator.showAmount){
                        textView.findViewById<TextView>(R.id.item_charge_tv_total).visibility = View.GONE
                        textView.findViewById<TextView>(R.id.item_charge_tv_unit).visibility = View.GONE
                    }else{
                        textView.findViewById<TextView>(R.id.item_charge_tv_total).visibility = View.VISIBLE
                        textView.findViewById<TextView>(R.id.item_charge_tv_unit).visibility = View.VISIBLE
                        textView.findViewById<TextView>(R.id.item_charge_tv_total).text = FormatUtils.getMoneyYuan2Point(((it.value ).toString()))
                        textView.findViewById<TextView>(R.id.item_charge_tv_unit).text = FormatUtils.getMoneyYuan2Point(((it.unit).toString()))
                        mTota += it.value.toFloat()
                    }
                    textView.findViewById<TextView>(R.id.item_charge_tv_name).text = it.name
                    // The count is shown for every project, whatever showAmount is.
                    textView.findViewById<TextView>(R.id.item_charge_tv_count).text = it.count.toString()
                    addView(textView)
                }
            }
        }
        findViewById<TextView>(R.id.billing_add).text = "小计：${FormatUtils.getMoneyYuan2Point(mTota.toString())}"
        findViewById<TextView>(R.id.activity_operation_state).text = Constants.OP_INSPECTION_ORDER_STATE.getStr(operationOrder.state)
        // Only the 已截单 state is drawn in red; all other states are black.
        findViewById<TextView>(R.id.activity_operation_state).textColor = if (operationOrder.state == Constants.OP_INSPECTION_ORDER_STATE.已截单) Color.RED else Color.BLACK
        /*扣款上*/
        findViewById<LinearLayout>(R.id.activity_operation_lin_cona).removeAllViews()
        // Deduction total, summed as a Double over uninspected stocks whose isDeduct is true.
        // Other stocks add neither a row nor an amount.
        var debitTotal = 0.0
        val stocks = unInspectedStocks.nN()
        if (stocks.isNotEmpty()){
            // The section is shown whenever any uninspected stock exists. If none is a deduction,
            // it shows only a subtotal of 0.
            Visiable(findViewById<LinearLayout>(R.id.deductProjects_ll),true)
            stocks.nN().forEach {
                if (it.isDeduct){
                    findViewById<LinearLayout>(R.id.activity_operation_lin_cona).apply {
                        val textView = layoutInflater.inflate(R.layout.item_operation_chargetask, findViewById(R.id.activity_operation_lin_cona), false)
                        // The row label is the stock's id.number.custom, with empty beans
                        // substituted when id or number is missing.
                        textView.findViewById<TextView>(R.id.item_charge_tv_id).text = ((it.id ?: OperationOrder.UnInspectedStocksBean.IdBean::class.java.newInstance()).number ?: OperationOrder.UnInspectedStocksBean.IdBean.NumberBean::class.java.newInstance()).custom
                        val ll_task_name = textView.findViewById<LinearLayout>(R.id.ll_task_name)
                        // Adds one plain TextView per urgent task, labelled by
                        // BK_TASK_TYPE_MAP.getStr on its code. The inner textView shadows the row
                        // view inside this loop.
                        it.urgentTask.nN().forEach {
                            val textView = TextView(this@OperationOrderActivity)
                            textView.text = Constants.BK_TASK_TYPE_MAP.getStr(it.code)
                            ll_task_name.addView(textView)
                        }
                        textView.findViewById<TextView>(R.id.item_charge_tv_amount).text = FormatUtils.getMoneyYuan2Point((it.deductAmount).toString())
                        debitTotal += it.deductAmount.toDouble()
                        addView(textView)
                    }
                }
            }
            findViewById<TextView>(R.id.charge_add).text = "扣款小计：${FormatUtils.getMoneyYuan2Point(debitTotal.toString())}"
        }else{
            Visiable(findViewById<LinearLayout>(R.id.deductProjects_ll),false)
        }
        // The grand total subtracts the deductions from payment.totalAmount. For example,
        // totalAmount 100 with deductions 10 and 5.5 shows the formatted 84.5.
        findViewById<TextView>(R.id.activity_operation_money_total).text = FormatUtils.getMoneyYuan2Point(((payment.totalAmount) - debitTotal).toString())

    }
    /**
     * Loads the order detail. Success posts what and failure posts what+1 with the reason. Every
     * caller passes 0, so results arrive as 0 (setView) or 1 (error view with retry).
     */
    private fun requestOperationOrder(what:Int){
        operationOrderModel.requestOperationOrderDetail(object: IWqCb{
            override fun ok() {
                sendMsg(what)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(what+1,reason)
            }
        },orderId)
    }
    private var operationOrderModelModel: OperationOrderModel? = null
    /**
     * Built on first access and reused afterwards. Once onDestroy nulls the backing field, another
     * access would build a new model.
     */
    val operationOrderModel: OperationOrderModel
        get() {
            if(operationOrderModelModel == null){
                operationOrderModelModel = OperationOrderModel()
            }
            return operationOrderModelModel!!
        }
    /**
     * Uses the same lazy creation as operationOrderModel, for the confirm request.
     */
    private val operationOrderChangeStateModel: OperationOrderChangeStateModel
        get() {
            if(opChangeStateModel == null){
                opChangeStateModel = OperationOrderChangeStateModel()
            }
            return opChangeStateModel!!
        }
    /**
     * The running countdown, or null when the order's state needs none.
     */
    private var timer:CountDownTimer? = null
    /**
     * Stops the countdown so it stops writing to views, then calls clearRequest on both models
     * through their getters before dropping them. Clearing goes first because the getters would
     * build fresh models once the fields are null.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timer = null
        operationOrderModel.clearRequest()
        operationOrderChangeStateModel.clearRequest()
        operationOrderModelModel = null
        opChangeStateModel = null
    }
}
