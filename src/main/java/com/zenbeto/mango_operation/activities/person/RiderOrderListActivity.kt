package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.loading.WqLoadingView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.RiderOrder
import com.zenbeto.mango_operation.model.RiderOrderListModel
import com.wq.app.utils.TimeUtil

/**
 * The operator's rider orders (account row 骑行订单), a page of PAGE_SIZE at a time; a row opens
 * RiderOrderDetailActivity?id=.
 */
class RiderOrderListActivity : WqUmengTouchActivity() {
    /**
     * A nullable backing field lets onDestroy drop the model. The getter rebuilds it on next use.
     */
    private var mRiderOrderListModel: RiderOrderListModel? = null
    private val riderOrderListModel: RiderOrderListModel
        get() = mRiderOrderListModel ?: RiderOrderListModel().also { mRiderOrderListModel = it }
    /**
     * The adapter shows the model's riderOrderList itself, the same list that load more appends
     * to.
     */
    private val adapter by lazy { RiderOrderListAdapter(riderOrderListModel.riderOrderList, R.layout.item_order_list) }
    // The last page loaded; load more asks for the next one.
    private var page = 1

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)
    override fun mContentView(): Int = R.layout.activity_operation_list

    // 0: refresh ok, 1: refresh failed, 2: load more ok, 3: load more failed
    override fun wqHandlerMessage(msg: Message) {
        val refresh = findViewById<SmartRefreshLayout>(R.id.activity_operation_refresh)
        val loading = findViewById<WqLoadingView>(R.id.activity_operation_loading)
        val list = riderOrderListModel.riderOrderList
        when (msg.what) {
            0 -> {
                page = 1
                // Load more turns on only when the first page has rows. It is marked finished when
                // that page is short: 12 rows means finished, 30 means more may follow.
                refresh.finishRefresh(0).setEnableLoadmore(list.size > 0).setLoadmoreFinished(list.size < PAGE_SIZE)
                if (list.size > 0) loading.setOtherInvisible() else loading.setEmptyVisible()
                adapter.notifyDataSetChanged()
            }
            1 -> {
                // A failed refresh keeps the rows already shown.
                refresh.finishRefresh(0, false)
                // With rows on screen, only a toast appears. With none, the full error view shows
                // the reason.
                if (list.size > 0) shortT("获取失败，${msg.data.getString("msg").iBStr()}")
                else loading.setErrorVisible().setErrorText("获取失败，${msg.data.getString("msg").iBStr()}")
            }
            2 -> {
                // page advances only on success, so a failed load more asks for the same page
                // again.
                page++
                // The model keeps only the new page; it is added to the rows here.
                list.addAll(riderOrderListModel.getLoadMore())
                // A page shorter than PAGE_SIZE ends paging. For example, 30 + 30 + 7 rows stops
                // after the third page.
                refresh.finishLoadmore(0).setLoadmoreFinished(riderOrderListModel.getLoadMore().size < PAGE_SIZE)
                adapter.notifyDataSetChanged()
            }
            3 -> {
                refresh.finishLoadmore(0, false)
                shortT("获取失败，${msg.data.getString("msg").iBStr()}")
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("骑行订单列表")
        setContentView()
        // The empty view shows until the first response replaces it.
        findViewById<WqLoadingView>(R.id.activity_operation_loading).setEmptyText("暂无数据").setEmptyResource(R.drawable.no_record).setEmptyVisible()
        findViewById<RecyclerView>(R.id.activity_operation_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_operation_list).adapter = adapter
        // Load more stays off until a successful refresh decides whether it applies.
        findViewById<SmartRefreshLayout>(R.id.activity_operation_refresh).setEnableLoadmore(false)
            .setOnRefreshListener { requestOrders(1, 0) }
            .setOnLoadmoreListener { requestOrders(page + 1, 2) }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a state changed on the detail screen shows in the list.
        requestOrders(1, 0)
    }

    // Success is reported as what, failure as what + 1.
    private fun requestOrders(page: Int, what: Int) {
        riderOrderListModel.requestOperationOrder(object : IWqCb {
            override fun ok() {
                sendMsg(what)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(what + 1, reason)
            }
        }, page)
    }

    override fun onDestroy() {
        super.onDestroy()
        riderOrderListModel.clearRequest()
        mRiderOrderListModel = null
    }

    inner class RiderOrderListAdapter(ds: List<RiderOrder>, layout: Int) : WqRecyclerViewAdapter<RiderOrder>(ds, layout) {
        override fun bindDataToItemView(holder: WqViewHolder, item: RiderOrder?, position: Int) {
            // A null item binds an empty RiderOrder, so the row never holds stale values.
            val order = item ?: RiderOrder()
            holder.setTextViewText(R.id.item_operation_time_data, TimeUtil.stringToString_1_8(order.createdAt))
                .setTextViewText(R.id.item_operation_state, Constants.OP_RIDER_ORDER_STATE.getStr(order.state))
                .setVisibility(R.id.charge_money, View.GONE)
                .setOnClickListener(R.id.item_operation_lin, View.OnClickListener {
                    this@RiderOrderListActivity.StartActivity("RiderOrderDetailActivity?id=${order._id}")
                })
        }
    }

    companion object {
        // The page size RiderOrderListModel asks for.
        private const val PAGE_SIZE = 30
    }
}
