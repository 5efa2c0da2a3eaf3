/*
 * Loads the operation log through an IOperationLog model and shows it in a refreshable list. Each
 * request reports back through the handler with a message code: requestOperations sends its given
 * code on success and that code plus one on failure. Codes 0 and 1 therefore belong to the first
 * load or a retry, and 2 and 3 to pull-to-refresh. wqHandlerMessage first clears every loading
 * indicator, then shows the list, the empty view, a retry screen or a failure message.
 */
package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.OperationLog
import com.zenbeto.mango_operation.imodel.IOperationLog
import com.zenbeto.mango_operation.model.OperationLogModel
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_operation_log.*

class OperationLogActivity : WqUmengTouchActivity() {
    // Created on demand by the getter below and reset to null in onDestroy, so any later access
    // builds a new OperationLogModel.
    private var mOperationLogModel: IOperationLog? = null
    private val operationLogModel: IOperationLog
        get() {
            if (mOperationLogModel == null) mOperationLogModel = OperationLogModel()
            return mOperationLogModel!!
        }

    // Bound to the model's own logList, so the rows show whatever the model has loaded once
    // notifyDataSetChanged runs.
    private val adapter by lazy { OperationLogAdapter(operationLogModel.logList, R.layout.item_operation_log) }

    override fun mContentView(): Int {
        return R.layout.activity_operation_log
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    // A handler is required because the request callbacks report through sendMsg, whose messages
    // arrive in wqHandlerMessage.
    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    // The indicators are reset before the switch, whatever the outcome, so neither the refresh
    // spinner nor the load-more progress stays active.
    override fun wqHandlerMessage(msg: Message) {
        operation_log_list.swipeToRefresh.isRefreshing = false
        operation_log_list.isLoadingMore = false
        operation_log_list.setOtherInvisible()
        operation_log_list.hideMoreProgress()

        when (msg.what) {
            0 -> {
                setContentView()
                // An empty result still switches to the content view and then shows the empty
                // view.
                if (operationLogModel.listSize <= 0) operation_log_list.setEmptyVisible()
                adapter.notifyDataSetChanged()
            }
            1 -> {
                // The failure text is read from the "msg" key of the message data.
                setErrorView("请求失败，${msg.data.getString("msg").iBStr()}，点击重试")
                setErrorClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Retry returns to the loading view and repeats the first-load request
                        // with code 0, so its result lands in case 0 or 1 again.
                        setLoadingView()
                        requestOperations(0)
                    }
                })
            }
            // A successful refresh reuses the first-load path by posting code 0.
            2 -> sendMsg(0)
            // A failed refresh leaves the current list and view in place and only reports the
            // reason through longT.
            3 -> this.longT("刷新失败，${msg.data.getString("msg")}")
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("操作日志")

        operation_log_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))//设置刷新小圆圈的颜色
        operation_log_list.layoutManager = LinearLayoutManager(this)
        operation_log_list.addItemDecoration(DividerItemDecoration(this, 1))
        (operation_log_list.emptyView.findViewById(R.id.empty_tv) as TextView).text = "暂无操作记录"
        operation_log_list.adapter = adapter
        operation_log_list.setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Code 2 routes the result to case 2 on success or case 3 on failure.
                requestOperations(2)
            }
        })

        // The loading view is shown before the first request so that case 0 or 1 replaces it.
        setLoadingView()
        requestOperations(0)
    }

    // Callers pass an even code: ok() sends what unchanged and error() sends what + 1 with the
    // reason, e.g. 2 on refresh becomes 3 on failure. The request is made with the value of
    // AccountHelper.getAccountRealName().
    private fun requestOperations(what: Int) {
        operationLogModel.requestOperationLog(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(what)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(what + 1, reason)
            }
        }, AccountHelper.getAccountRealName())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cleared before the model reference is dropped.
        operationLogModel.clearRequest()
        mOperationLogModel = null
    }

    private inner class OperationLogAdapter(ds: List<OperationLog>, lt: Int) : WqRecyclerViewAdapter<OperationLog>(ds, lt) {

        override fun bindDataToItemView(holder: WqViewHolder?, item: OperationLog?, position: Int) {
            // Throws on a null item and smart-casts it to non-null for the chain below.
            item!!

            // The stock number, description and the three task lists fall back through
            // iBStr("---"). Each list is joined with newlines between its BK_TASK_TYPE_MAP names
            // and none after the last. The index uses toString(10) to give a decimal, 1-based
            // number.
            holder!!.setTextViewText(R.id.item_operation_tv_time, TimeUtil.stringToString_1_18(item.operatedAt.iBStr()))
                    .setTextViewText(R.id.item_operation_tv_stock_number, item.stockNo.iBStr("---"))
                    .setTextViewText(R.id.item_operation_tv_description, item.description.iBStr("---"))
                    .setTextViewText(R.id.item_operation_tv_pre_task,
                        item.prevTaskList.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + (if (index == it.size - 1) "" else "\n"); pre }.iBStr("---")
                    )
                    .setTextViewText(R.id.item_operation_tv_release,
                        item.releasedTasks.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + (if (index == it.size - 1) "" else "\n"); pre }.iBStr("---")
                    )
                    .setTextViewText(R.id.item_operation_tv_add,
                        item.addedTasks.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + (if (index == it.size - 1) "" else "\n"); pre }.iBStr("---")
                    )
                    .setTextViewText(R.id.item_operation_tv_statistics_index, (position + 1).toString(10))
        }
    }
}
