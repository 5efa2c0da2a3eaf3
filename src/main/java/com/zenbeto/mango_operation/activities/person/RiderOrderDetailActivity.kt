/*
 * Shows the detail of one rider order: it reads the order id from the launching intent's URI, asks
 * RiderOrderModel to load that order and fills the layout from riderOrder once the load succeeds.
 * Every model callback only posts a numbered message through sendMsg, and wqHandlerMessage turns
 * those codes into UI work. The user can confirm the order, or pick a revision type and submit a
 * reason, and a successful confirm or revision reloads through requestData. For pending orders a
 * CountDownTimer held in timer shows the time left; it is replaced on each redraw and cancelled in
 * onDestroy.
 */
package com.zenbeto.mango_operation.activities.person

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.util.DefultTextWatcher
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.RiderOrder
import com.zenbeto.mango_operation.model.RiderOrderModel
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.TimeUtil

import org.jetbrains.anko.matchParent

class RiderOrderDetailActivity : WqUmengTouchActivity() {
    /**
     * Stays empty unless onWQCreate reads the id query parameter, and every model request passes
     * it as the order to act on.
     */
    var orderId = ""
    /**
     * Set once any deducted uninspected stock is drawn in setView, and it decides whether that
     * section stays visible.
     */
    private var untaskVisiable = false
    /**
     * Revision type sent with changeOrder: the list index picked in the dialog (0, 1 or 2), or set
     * directly to 1 or 0 when only one stock list has entries.
     */
    var type: Int = 0
    /**
     * Kept so that setView and onDestroy can cancel the running countdown.
     */
    private var timer: CountDownTimer? = null

    private var mRiderOrderModel: RiderOrderModel? = null
    /**
     * Creates the model on first access and returns the same instance afterwards, so all requests
     * and reads of riderOrder in this activity share one model.
     */
    val riderOrderModel: RiderOrderModel
        get() {
            if (mRiderOrderModel == null) {
                mRiderOrderModel = RiderOrderModel()
            }
            return mRiderOrderModel!!
        }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    /**
     * Handles each result code posted by the callbacks: 0 load ok, 1 load failed, 3 revision
     * failed, 4 confirm ok, 5 confirm failed, 6 revision ok. The pull-to-refresh spinner is
     * stopped first for every code, whichever request sent it.
     */
    override fun wqHandlerMessage(msg: Message) {
        var mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.activity_rider_refresh)
        mSwipeRefreshLayout.isRefreshing = false
        when (msg.what) {
            0 -> {
                // The content layout is set only after a successful load, and setView then fills
                // it from riderOrder.
                setContentView()
                setView()
            }
            1 -> {
                // The failure reason is read from the message's "msg" entry and shown inside the
                // error text.
                setErrorView("请求失败，" + msg.data.getString("msg").iBStr() + "，点击重试")
                // Retry shows the loading view and reloads.
                setErrorClickListener(View.OnClickListener {
                    setLoadingView()
                    requestData()
                })
            }
            3 -> {
                val msgStr = msg.data.getString("msg").iBStr()
                longT("刷新失败，$msgStr")

            }
            4 -> {
                longT("确认巡检单信息提交成功")
                // After a confirmation the order is reloaded, so setView redraws its new state and
                // button enablement.
                requestData()
            }
            5 -> {
                val msgStr = msg.data.getString("msg").iBStr()
                longT("确认巡检单信息提交失败，$msgStr")
            }
            6 -> {
                // A submitted revision disables the revise button, hides the reason form, brings
                // back the action buttons and then reloads.
                findViewById<TextView>(R.id.activity_rider_revise).isEnabled = false
                findViewById<LinearLayout>(R.id.submit_reason_ll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_raider_orderbut_lin).visibility = View.VISIBLE
                requestData()
            }
        }

    }

    /**
     * Startup order: the refresh colour is set, the order id is taken from the intent URI, the
     * listeners are attached and the first load starts; pulling to refresh runs requestData again.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("骑行订单详情")
        findViewById<SwipeRefreshLayout>(R.id.activity_rider_refresh).setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        var uri = intent.data
        if (uri != null) {
            // The read runs inside tryCatch; if it does not complete, orderId keeps its empty
            // default.
            tryCatch({
                orderId = uri.getQueryParameter("id")
            })
        }
        addListener()
        requestData()
        findViewById<SwipeRefreshLayout>(R.id.activity_rider_refresh).setOnRefreshListener { requestData() }
    }

    /**
     * Wires every button once. Each handler reads riderOrder at click time, so it acts on the most
     * recently loaded order.
     */
    private fun addListener() {
        // Confirmation goes through a dialog, and only its right button calls requestChangeState.
        findViewById<TextView>(R.id.activity_rider_ensure).setOnClickListener {
            var dialog = WqDialog(this)
            dialog.setMessage("确认骑行单信息无误")
            dialog.setLeftButton("取消")
            dialog.setRightButton("确定", { requestChangeState() })
            dialog.show()
        }
        findViewById<EditText>(R.id.rider_revise_edittext).addTextChangedListener(object : DefultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // The counter shows the current length over 200, e.g. 37 typed characters show
                // 37/200.
                findViewById<TextView>(R.id.tv_left_num).text = "${findViewById<EditText>(R.id.rider_revise_edittext).length()}/200"
            }
        })
        findViewById<TextView>(R.id.rider_revise_submit).setOnClickListener {
            // An empty reason is rejected with a toast; otherwise changeOrder gets orderId, the
            // reason text and the current type.
            if (findViewById<EditText>(R.id.rider_revise_edittext).length() == 0) {
                Toast.makeText(this, "申请原因不能为空", Toast.LENGTH_SHORT).show()
            } else {
                riderOrderModel.changeOrder(object : IWqCb {
                    override fun ok() {
                        sendMsg(6)
                    }

                    override fun bad(reason: String?, code: Int) {
                        sendMsg(3, reason)
                    }
                }, orderId, findViewById<EditText>(R.id.rider_revise_edittext).text.toString(), type)
            }
        }
        findViewById<LinearLayout>(R.id.activity_rider_list).setOnClickListener {
            // Hands the inspected stock list to the next screen as a JSON string in the route's
            // query.
            StartActivity("OperationStockListActivity?inspectedStocksStr=${Gson().toJson(riderOrderModel.riderOrder.inspectedStocks)}")
        }
        findViewById<TextView>(R.id.activity_rider_revise).setOnClickListener {
            // Picks the revision type from which stock lists have entries: both empty shows a
            // toast, both filled lets the user choose, only uninspected gives type 1 and only
            // inspected gives type 0.
            if (riderOrderModel.riderOrder.unInspectedStocks.nN().isEmpty() && riderOrderModel.riderOrder.inspectedStocks.nN().isEmpty()) {
                Toast.makeText(this, "暂无可修改订单", Toast.LENGTH_SHORT).show()
            } else {
                if (!riderOrderModel.riderOrder.unInspectedStocks.nN().isEmpty() && !riderOrderModel.riderOrder.inspectedStocks.nN().isEmpty()) {
                    val items = arrayOf("已巡检未统计任务修改申请", "未巡检紧急任务车辆数修改申请", "已巡检、未巡检紧急任务车辆数同时修改申请")

                    var listDialog = AlertDialog.Builder(this)
                    listDialog.setTitle("选择申请类型")
                    // which is the tapped item's index, so the three items map to types 0, 1 and 2
                    // in order.
                    listDialog.setItems(items, { dialog, which ->
                        type = which
                        findViewById<LinearLayout>(R.id.submit_reason_ll).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.activity_raider_orderbut_lin).visibility = View.GONE
                        dismissDialog()
                    })
                    listDialog.show()

                } else if (!riderOrderModel.riderOrder.unInspectedStocks.nN().isEmpty() && riderOrderModel.riderOrder.inspectedStocks.nN().isEmpty()) {
                    type = 1
                    findViewById<LinearLayout>(R.id.submit_reason_ll).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_raider_orderbut_lin).visibility = View.GONE

                } else if (riderOrderModel.riderOrder.unInspectedStocks.nN().isEmpty() && !riderOrderModel.riderOrder.inspectedStocks.nN().isEmpty()) {
                    type = 0
                    findViewById<LinearLayout>(R.id.submit_reason_ll).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_raider_orderbut_lin).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Confirms the order by orderId, and the result comes back to the handler as code 4 or 5.
     */
    fun requestChangeState() {
        riderOrderModel.requestChangeState(object : IWqCb {
            override fun ok() {
                sendMsg(4)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(5, reason)
            }
        }, orderId)
    }

    /**
     * Loads the order by orderId: code 0 draws it and code 1 shows the retry view. It runs at
     * start, on pull-to-refresh, on retry, and after a confirmation or revision succeeds.
     */
    private fun requestData() {
        riderOrderModel.requestOperationOrder(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, orderId)
    }

    @SuppressLint("SetTextI18n")
    private fun setView() {
        var order = riderOrderModel.riderOrder
        // A missing payment becomes an empty PaymentBean, so projects can be read without a null
        // check.
        var payment = order.payment ?: RiderOrder.PaymentBean()
        var projects = payment.projects
        var bonusWithStocks = order.bonusWithStocks

        // The bonus rows show while the order waits for confirmation or review.
        if (order.state == Constants.OP_RIDER_ORDER_STATE.待确认 || order.state == Constants.OP_RIDER_ORDER_STATE.待审核) {
            if (!bonusWithStocks.nN().isEmpty()) {
                findViewById<LinearLayout>(R.id.finish_stocks_award).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.add_stocks_award_ll).removeAllViews()
                // Adds up each bonus as an Int for the total row, while each row shows its own
                // amount through getMoneyYuan2Point; e.g. bonuses 150 and 250 give 400 before
                // formatting.
                var bonus = 0
                for (item in bonusWithStocks.nN()) {
                    var mView2 = layoutInflater.inflate(R.layout.item_unoperation_task, findViewById(R.id.add_stocks_award_ll), false)
                    // A missing stock or number object falls back to an empty bean, so the row
                    // takes that bean's custom value.
                    mView2.findViewById<TextView>(R.id.task_name).text = ((item.stock ?: RiderOrder.AwardBean.StockBean()).number
                            ?: RiderOrder.AwardBean.StockBean.Numberbean()).custom
                    mView2.findViewById<TextView>(R.id.create_time).text = "${FormatUtils.getMoneyYuan2Point(item.bonus)}"
                    bonus += item.bonus.toInt()
                    findViewById<LinearLayout>(R.id.add_stocks_award_ll).addView(mView2)
                }
                findViewById<TextView>(R.id.award_add).text = FormatUtils.getMoneyYuan2Point("$bonus")
            } else {
                findViewById<LinearLayout>(R.id.finish_stocks_award).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.activity_rider_ensure).isEnabled = (order.state == Constants.OP_INSPECTION_ORDER_STATE.待确认)
        findViewById<TextView>(R.id.activity_rider_revise).isEnabled = (order.state == Constants.OP_INSPECTION_ORDER_STATE.待确认)

        if (order.state == Constants.OP_RIDER_ORDER_STATE.待确认 || order.state == Constants.OP_RIDER_ORDER_STATE.待审核) {
            findViewById<LinearLayout>(R.id.time_ll).Visiable(true)
            // countdown ends 201600000 ms (56 hours) after the inspection finished
            var endTime = TimeUtil.date2TimeStamp((order.times ?: RiderOrder.TimesBean()).finishInspectionAt) + 201600000
            // Milliseconds left until the deadline; e.g. an inspection finished 50 hours ago
            // leaves 6 hours, which is 21600000 ms.
            var allTime = endTime - TimeUtil.timeStamp()

            if (allTime < 0) {
                findViewById<LinearLayout>(R.id.time_ll).Visiable(false)
            }

            timer?.cancel()
            timer = object : CountDownTimer(allTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each tick turns the remaining milliseconds into whole seconds for secToTime,
                    // e.g. 21600000 ms becomes 21600.
                    findViewById<TextView>(R.id.activity_operation_details_time).text = TimeUtil.secToTime((millisUntilFinished / 1000).toInt())
                }

                override fun onFinish() {

                }

            }
            // Each successful load reaches this branch again; the previous timer is cancelled
            // above, so only one timer writes to the text view.
            timer?.start()
        } else {
            // Other states hide the row and drop any timer left from an earlier load, so it stops
            // writing to the text view.
            findViewById<LinearLayout>(R.id.time_ll).Visiable(false)
            if (timer != null) {
                timer?.cancel()
                timer = null
            }
        }

        findViewById<LinearLayout>(R.id.add_stocks_count_ll).removeAllViews()
        // One row per payment project, showing its name and count; the section hides when there
        // are none.
        if (projects.nN().isEmpty()) {
            findViewById<LinearLayout>(R.id.finish_stocks_count_ll).Visiable(false)
        } else {
            findViewById<LinearLayout>(R.id.finish_stocks_count_ll).Visiable(true)
            for (item in projects.nN()) {
                var mView2 = layoutInflater.inflate(R.layout.item_unoperation_task, findViewById(R.id.add_stocks_count_ll), false)
                mView2.findViewById<TextView>(R.id.task_name).text = item.name
                mView2.findViewById<TextView>(R.id.create_time).text = "${item.count}"
                findViewById<LinearLayout>(R.id.add_stocks_count_ll).addView(mView2)
            }
        }

        findViewById<LinearLayout>(R.id.activity_rider_lin_check).removeAllViews()
        // One row per audit entry. The submission reason and time always show, the check block
        // only when at least one comment exists, and each comment line only when its own comment
        // is non-empty.
        if (!order.nN().audit.nN().isEmpty()) {
            for (item in order.nN().audit.nN()) {
                var mView2 = layoutInflater.inflate(R.layout.item_operation_reason, findViewById(R.id.activity_rider_lin_check), false)
                mView2.findViewById<TextView>(R.id.reson_submit).text = item.submitReason
                mView2.findViewById<TextView>(R.id.create_time).text = TimeUtil.stringToString_1_8(item.submitAuditedAt)
                if ((!item.unInspectedComment.nN().isEmpty()) || (!item.inspectedComment.nN().isEmpty())) {
                    mView2.findViewById<LinearLayout>(R.id.check_ll).Visiable(true)
                    mView2.findViewById<TextView>(R.id.check_time).text = TimeUtil.stringToString_1_8(item.auditedAt)
                } else {
                    mView2.findViewById<LinearLayout>(R.id.check_ll).Visiable(false)
                }
                if (!item.inspectedComment.nN().isEmpty()) {
                    mView2.findViewById<LinearLayout>(R.id.check1_ll).Visiable(true)
                    mView2.findViewById<TextView>(R.id.reason1_type).text = "已巡检未统计"
                    mView2.findViewById<TextView>(R.id.check_reason1).text = item.inspectedComment
                } else {
                    mView2.findViewById<LinearLayout>(R.id.check1_ll).Visiable(false)
                }
                if (!item.unInspectedComment.nN().isEmpty()) {
                    mView2.findViewById<LinearLayout>(R.id.check2_ll).Visiable(true)
                    mView2.findViewById<TextView>(R.id.reason2_type).text = "未巡检紧急任务"
                    mView2.findViewById<TextView>(R.id.check_reason2).text = item.unInspectedComment
                } else {
                    mView2.findViewById<LinearLayout>(R.id.check2_ll).Visiable(false)
                }
                findViewById<LinearLayout>(R.id.activity_rider_lin_check).addView(mView2)
            }
        }

        findViewById<LinearLayout>(R.id.add_unInspectedStocks_ll).removeAllViews()
        if (!order.nN().unInspectedStocks.nN().isEmpty()) {
            findViewById<LinearLayout>(R.id.rider_unInspectedStocks_ll).Visiable(true)
            var unInspected = 0
            for (item in order.nN().unInspectedStocks.nN()) {
                // Only deducted stocks are listed and counted, so the total can be lower than the
                // list size; e.g. 5 stocks with 2 deducted show 总数：2.
                if (item.isDeduct) {
                    unInspected++
                    untaskVisiable = true
                    var mView2 = layoutInflater.inflate(R.layout.item_operation_chargetask, findViewById(R.id.add_unInspectedStocks_ll), false)
                    mView2.findViewById<TextView>(R.id.item_charge_tv_amount).visibility = View.GONE
                    mView2.findViewById<TextView>(R.id.item_charge_tv_id).text = ((item.id ?: RiderOrder.UnInspectedStock.IDBean()).number
                            ?: RiderOrder.UnInspectedStock.IDBean.Number()).custom
                    val layout = mView2.findViewById<LinearLayout>(R.id.ll_task_name)
                    // Each urgent task adds one centred TextView, with the name looked up in
                    // BK_TASK_TYPE_MAP by its code.
                    for (t in item.urgentTask.nN()) {
                        val tv = TextView(this)
                        tv.width = matchParent
                        tv.gravity = Gravity.CENTER
                        tv.text = Constants.BK_TASK_TYPE_MAP.getStr(t.code)
                        layout.addView(tv)
                    }
                    findViewById<LinearLayout>(R.id.add_unInspectedStocks_ll).addView(mView2)
                }
            }
            if (!untaskVisiable) {
                findViewById<LinearLayout>(R.id.rider_unInspectedStocks_ll).Visiable(false)
            }
            findViewById<TextView>(R.id.rider_unInspectedStocks_count).text = "总数：$unInspected"
        } else {
            findViewById<LinearLayout>(R.id.rider_unInspectedStocks_ll).Visiable(false)
        }

        // A missing user is replaced by an empty User, so reading the name does not fail on null.
        findViewById<TextView>(R.id.activity_rider_tv_name).text = (order.user ?: RiderOrder.User()).name.iBStr("---")
        findViewById<TextView>(R.id.activity_rider_state).text = Constants.OP_RIDER_ORDER_STATE.getStr(order.state)
        findViewById<TextView>(R.id.activity_rider_tv_time).text = TimeUtil.stringToString_1_8(order.createdAt)
    }

    /**
     * Calls the model's clearRequest and cancels the countdown, so the timer no longer writes to
     * this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        riderOrderModel.clearRequest()
        timer?.cancel()
        timer = null
    }

    override fun mContentView(): Int {
        return R.layout.activity_rider_order_detail
    }
}
