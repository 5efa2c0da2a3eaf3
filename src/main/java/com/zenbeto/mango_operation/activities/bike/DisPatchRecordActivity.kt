/*
 * Shows the dispatch records for one stock id, read from the launching intent's URI, as a paged
 * list with pull-to-refresh and load-more. DispatchRecordModel callbacks never touch views. They
 * post numbered messages through sendMsg, and wqHandlerMessage clears every loading indicator
 * before acting on them. requestDispatchRecordList loads the first page, both on create and on
 * each refresh, and getMore loads later pages after the model's lastId. The load-more listener is
 * attached only after a full page, so a short page ends paging.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.OnMoreListener
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.OperationBikeRecode
import com.zenbeto.mango_operation.model.DispatchRecordModel
import com.wq.app.utils.TimeUtil

class DisPatchRecordActivity : WqUmengTouchActivity() {

    /**
     * Backing field for the dispatchRecordModel getter; it is null until first use and set back to
     * null in onDestroy.
     */
    private var mDisPatchRecordModel: DispatchRecordModel? = null

    private var adapter: DisPatchRecordAdapter? = null

    private var stockId: String = ""

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun onInitHandler(): Handler = WqHandler(this)

    /**
     * Runs for every posted message, success or failure, so the refresh spinner, the load-more
     * flag and the more-progress indicator are always reset first.
     */
    override fun wqHandlerMessage(msg: Message) {
        findViewById<WqRecyclerView>(R.id.dispatch_record_list).isLoadingMore = false
        findViewById<WqRecyclerView>(R.id.dispatch_record_list).swipeToRefresh.isRefreshing = false
        findViewById<WqRecyclerView>(R.id.dispatch_record_list).hideMoreProgress()
        findViewById<WqRecyclerView>(R.id.dispatch_record_list).setOtherInvisible()
        // 0: show the loaded list, 1: same as 0, 2: show the failure message, 3: the same after a
        // failed further page, whose load-more listener is attached again for a retry
        when (msg.what) {
            0 -> {
                // An empty result shows the empty view and attaches no load-more listener.
                if (dispatchRecordModel.disPatchRecordListSize <= 0) {
                    findViewById<WqRecyclerView>(R.id.dispatch_record_list).setEmptyVisible()
                } else {
                    // A page at least Config.PAGE_SIZE long may have more after it. If PAGE_SIZE
                    // were 20, a page of 20 would re-attach the listener, while a page of 7 would
                    // leave paging off.
                    if (dispatchRecordModel.lastGroupSize >= Config.PAGE_SIZE) setMoreListener()
                }
                getAdapter().notifyDataSetChanged()
                // Called after the adapter is notified, on every successful load, including
                // refreshes and later pages.
                setContentView()
            }
            1 -> sendMsg(0)
            // The reason is read from the message bundle under "msg"; the list and its listener
            // are left as they were.
            2 -> longT(this, "获取失败，${msg.data.getString("msg").iBStr()}")
            3 -> {
                longT(this, "获取失败，${msg.data.getString("msg").iBStr()}")
                setMoreListener()
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("调度记录列表")
        // A missing URI and a missing parameter both leave the id empty, which shows the error
        // view and skips every request below.
        stockId = intent.data?.getQueryParameter("stockId") ?: ""
        if (stockId.isEmpty()) {
            setErrorView("加载失败，数据有误")
        } else {
            findViewById<WqRecyclerView>(R.id.dispatch_record_list).layoutManager = LinearLayoutManager(this)
            findViewById<WqRecyclerView>(R.id.dispatch_record_list).swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<WqRecyclerView>(R.id.dispatch_record_list).emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无调度记录列表"
            // A pull reloads from the first page through the same request used on create.
            findViewById<WqRecyclerView>(R.id.dispatch_record_list).setRefreshListener(SwipeRefreshLayout.OnRefreshListener { requestDispatchRecordList() })
            // Shown before the request so it covers the screen until message 0 reaches
            // setContentView.
            setLoadingView()
            requestDispatchRecordList()
            // The adapter is attached after the request has started; the result arrives later
            // through the handler, where getAdapter returns this same instance.
            findViewById<WqRecyclerView>(R.id.dispatch_record_list).adapter = getAdapter()
        }
    }

    /**
     * Builds the adapter over the model's record list the first time onWQCreate or message 0 asks
     * for it; every later call returns that same adapter.
     */
    private fun getAdapter(): DisPatchRecordAdapter {
        if (adapter == null) {
            adapter = DisPatchRecordAdapter(dispatchRecordModel.disPatchRecordList, R.layout.item_find_stock_list)
        }
        return adapter!!
    }

    private fun setMoreListener() {
        findViewById<WqRecyclerView>(R.id.dispatch_record_list).setOnMoreListener(
                object : OnMoreListener {
                    override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
                        // Removed before fetching, so further scrolling cannot start overlapping
                        // page requests. Message 0 re-adds it only if the new page is full, and
                        // message 3 after a failed page.
                        findViewById<WqRecyclerView>(R.id.dispatch_record_list).removeMoreListener()
                        getMore()
                    }
                }
        )
    }

    private fun requestDispatchRecordList() {
        // First-page request: the empty last argument stands where getMore passes the model's
        // lastId.
        dispatchRecordModel.requestDisPatchRecordList(object : IWqCbForbidden() {

            override fun ok() {
                sendMsg(0)
            }

            // Only the reason travels to the handler for the toast; the code is not used.
            override fun error(reason: String, code: Int) {
                sendMsg(2, reason)
            }
        }, stockId, "")
    }

    private fun getMore() {
        // Asks for the page after the model's current lastId. Success becomes message 1 and
        // failure becomes message 3.
        dispatchRecordModel.requestDisPatchRecordListMore(object : IWqCbForbidden() {

            override fun ok() {
                sendMsg(1)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(3, reason)
            }
        }, stockId, dispatchRecordModel.lastId)
    }

    /**
     * Creates the model on first access, so any read after onDestroy has cleared the field creates
     * a new one.
     */
    private val dispatchRecordModel: DispatchRecordModel
        get() {
            if (mDisPatchRecordModel == null) {
                mDisPatchRecordModel = DispatchRecordModel()
            }
            return mDisPatchRecordModel!!
        }

    override fun onDestroy() {
        super.onDestroy()
        // clearRequest is called on the model before its reference is dropped.
        dispatchRecordModel.clearRequest()
        mDisPatchRecordModel = null
    }

    override fun mContentView(): Int = R.layout.activity_dis_patch_record

    private inner class DisPatchRecordAdapter(ds: List<OperationBikeRecode>, lt: Int) : WqRecyclerViewAdapter<OperationBikeRecode>(ds, lt) {

        /**
         * Row numbers are one-based: position 0 shows "1" and position 4 shows "5". Each text
         * passes through iBStr, and the operatedAt value is reformatted by
         * TimeUtil.stringToString_1_5 before display.
         */
        override fun bindDataToItemView(holder: WqViewHolder?, item: OperationBikeRecode?, position: Int) {
            holder!!.setTextViewText(R.id.item_find_stock_list_number, (position + 1).toString())
                    .setTextViewText(R.id.item_find_stock_list_user, item!!.operatorName.iBStr())
                    .setTextViewText(R.id.item_find_stock_list_time, TimeUtil.stringToString_1_5(item.operatedAt.iBStr()))
                    .setTextViewText(R.id.item_find_stock_list_description, item.description.iBStr())
        }

    }
}
