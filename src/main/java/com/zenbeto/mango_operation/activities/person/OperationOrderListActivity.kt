/*
 * Shows a paged, pull-to-refresh list of orders held by OperationOrderListModel. Refresh and
 * load-more requests go to the model with callbacks that only post message codes 0 to 3.
 * wqHandlerMessage turns each code into updates to the refresh layout, the loading overlay and the
 * adapter. The adapter and the model are both created lazily on first access, and the adapter is
 * built on the model's operationOrderList. onDestroy clears the model's requests and drops the
 * model reference.
 */
package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.OperationOrderBean
import com.zenbeto.mango_operation.model.OperationOrderListModel
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_operation_list.*

class OperationOrderListActivity : WqUmengTouchActivity() {
    // Backing field for operationOrderModel; after onDestroy sets it to null, the getter would
    // build a fresh model on its next use.
    private var operationOrderModelModel: OperationOrderListModel? = null
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)
    override fun wqHandlerMessage(msg: Message) {
        // 0: refresh ok, 1: refresh failed, 2: load more ok, 3: load more failed
        when (msg.what) {
            0 -> {
                // Load-more is enabled only for a non-empty list and marked finished once
                // hasMore() is false, so an empty first page shows the empty view with no
                // load-more footer.
                activity_operation_refresh.finishRefresh(0).setEnableLoadmore(operationOrderModel.operationOrderList.size > 0).setEnableAutoLoadmore(true).setLoadmoreFinished(!(operationOrderModel.hasMore()))
                if (operationOrderModel.operationOrderList.size > 0) {
                    activity_operation_loading.setOtherInvisible()
                } else {
                    activity_operation_loading.setEmptyVisible()
                }
                adapter.notifyDataSetChanged()
            }
            1 -> {
                // Load-more is switched off on failure. If rows are already shown they stay and
                // only a toast appears; an empty list switches the overlay to its error view with
                // the reason.
                activity_operation_refresh.finishRefresh(0, false).setEnableLoadmore(false)
                if (operationOrderModel.operationOrderList.size > 0) {
                    shortT("获取失败，${msg.data.getString("msg").iBStr()}")
                } else {
                    activity_operation_loading.setErrorVisible().setErrorText(String.format("获取失败，%s", msg.data.getString("msg").iBStr()))
                }
            }
            2 -> {
                // Same state update as a successful refresh, but it closes the load-more footer
                // instead of the refresh header.
                activity_operation_refresh.finishLoadmore(0).setEnableLoadmore(operationOrderModel.operationOrderList.size > 0).setEnableAutoLoadmore(true).setLoadmoreFinished(!(operationOrderModel.hasMore()))
                if (operationOrderModel.operationOrderList.size <= 0) {
                    activity_operation_loading.setEmptyVisible()
                } else {
                    activity_operation_loading.setOtherInvisible()
                }
                adapter.notifyDataSetChanged()
            }
            3 -> {
                // A failed page keeps the current rows and load-more settings; only the footer is
                // closed as failed and a toast is shown.
                activity_operation_refresh.finishLoadmore(0, false)
                shortT("获取失败，${msg.data.getString("msg").iBStr()}")
            }
        }
    }

    override fun mContentView(): Int = R.layout.activity_operation_list

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("巡检单列表")
        setContentView()
        // The overlay starts in its empty state until the first response arrives.
        activity_operation_loading.setEmptyText("暂无数据").setEmptyResource(R.drawable.no_record).setEmptyVisible()
        activity_operation_list.setLayoutManager(LinearLayoutManager(this))
        activity_operation_list.setAdapter(adapter)
        // autoRefresh(0) fires the refresh listener at once, which calls requestOperationOrder.
        // Load-more stays off until a successful result turns it on.
        activity_operation_refresh.setEnableLoadmore(false).setOnRefreshListener { layout -> requestOperationOrder() }.setOnLoadmoreListener { layout -> requestOperationOrderMore() }.autoRefresh(0)
    }

    private var adapterInstance: BillListAdapter? = null
    private val adapter: BillListAdapter
        get() {
            // The instance is cached, so later changes to the model's list reach the view only
            // through the notifyDataSetChanged calls in wqHandlerMessage.
            if (null == adapterInstance) adapterInstance = BillListAdapter(operationOrderModel.operationOrderList, R.layout.item_order_list)
            return adapterInstance!!
        }

    private val operationOrderModel: OperationOrderListModel
        get() {
            if (null == operationOrderModelModel) operationOrderModelModel = OperationOrderListModel()
            return operationOrderModelModel!!
        }

    private fun requestOperationOrder() {
        // The callbacks do no UI work themselves; codes 0 and 1 are handled in wqHandlerMessage.
        operationOrderModel.requestOperationOrder(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                // The handler reads the failure text from msg.data under the key msg and passes it
                // through iBStr before showing it.
                sendMsg(1, reason)
            }
        })
    }

    private fun requestOperationOrderMore() {
        operationOrderModel.requestOperationOrderMore(object : IWqCb {
            override fun ok() {
                sendMsg(2)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(3, reason)
            }
        })
    }

    private var loadMorePage = 1
    override fun onResume() {
        super.onResume()
        // Each resume, including the first one after onWQCreate, reloads the first page.
        requestOperationOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cleared before the model reference is dropped.
        operationOrderModel.clearRequest()
        operationOrderModelModel = null
    }

    inner class BillListAdapter(ds: List<OperationOrderBean>, layout: Int) : WqRecyclerViewAdapter<OperationOrderBean>(ds, layout) {
        override fun bindDataToItemView(holder: WqViewHolder, item: OperationOrderBean?, position: Int) {
            // Date text comes from createdAt via TimeUtil.stringToString_1_8, and state text from
            // Constants.OP_INSPECTION_ORDER_STATE.getStr on item.state.
            holder.setTextViewText(R.id.item_operation_time_data, TimeUtil.stringToString_1_8((item ?: OperationOrderBean::class.java.newInstance()).createdAt)).setTextViewText(R.id.item_operation_state, Constants.OP_INSPECTION_ORDER_STATE.getStr(item!!.state))
                .setVisibility(R.id.charge_money, if (item.state == Constants.OP_INSPECTION_ORDER_STATE.待确认 || item.state == Constants.OP_INSPECTION_ORDER_STATE.待审核) View.VISIBLE else View.GONE)
                .setTextViewText(R.id.charge_money, if (0 == ((item.payment ?: OperationOrderBean.PaymentBean::class.java.newInstance()).urgentTask ?: OperationOrderBean.PaymentBean.UrgentTaskBean::class.java.newInstance()).unFinishedUrgentTaskDeductAmount) "" else "紧急任务扣款车辆总金额:${FormatUtils.getMoneyYuan2Point(((item.payment ?: OperationOrderBean.PaymentBean::class.java.newInstance()).urgentTask ?: OperationOrderBean.PaymentBean.UrgentTaskBean::class.java.newInstance()).unFinishedUrgentTaskDeductAmount.toString())}")
                .setOnClickListener(R.id.item_operation_lin,
                    View.OnClickListener {
                        // The route string passes the item's _id as the id query parameter to
                        // OperationOrderActivity.
                        this@OperationOrderListActivity.StartActivity("OperationOrderActivity?id=${item?._id}")
                    })
        }
    }
}
