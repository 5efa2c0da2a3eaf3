/*
 * Shows the records that FindStockListModel returns for one stock id, read from the launching
 * intent's URI, as a paged list with pull-to-refresh and load-more. Model callbacks post numbered
 * messages through sendMsg, and wqHandlerMessage resets the list's loading state before handling
 * them. requestFindStockList loads the first page on create and on every refresh. getMore asks for
 * the page after the model's lastId once the user scrolls to the end. Paging stays on only while
 * each loaded page is at least Config.PAGE_SIZE long. Rows use the same item layout and binding as
 * the dispatch record screen.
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
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.OnMoreListener
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.OperationBikeRecode
import com.zenbeto.mango_operation.imodel.IFindStockListModel
import com.zenbeto.mango_operation.model.FindStockListModel
import com.wq.app.utils.TimeUtil

class FindStockListActivity : WqUmengTouchActivity() {

    /**
     * Backing field for the findStockListModel getter; it is null until first use and cleared in
     * onDestroy.
     */
    private var mFindStockListModel: FindStockListModel? = null

    private var adapter: FindStockListAdapter? = null

    /**
     * Stays empty unless the intent URI carries a stockId parameter.
     */
    private var stockId: String = ""

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    /**
     * Runs for every message, so spinners and load-more state are reset whether the request
     * succeeded or failed.
     */
    override fun wqHandlerMessage(msg: Message) {
        findViewById<WqRecyclerView>(R.id.find_stock_day_list).swipeToRefresh.isRefreshing = false
        findViewById<WqRecyclerView>(R.id.find_stock_day_list).isLoadingMore = false
        findViewById<WqRecyclerView>(R.id.find_stock_day_list).hideMoreProgress()
        findViewById<WqRecyclerView>(R.id.find_stock_day_list).setOtherInvisible()
        // 0: show the loaded list, 1: same as 0, 2: show the failure message
        when(msg.what){
            0->{
                // No records at all shows the empty view and leaves paging off.
                if (findStockListModel.findStockListSize <= 0) {
                    findViewById<WqRecyclerView>(R.id.find_stock_day_list).setEmptyVisible()
                } else {
                    // Only a full page re-attaches the load-more listener. If PAGE_SIZE were 20, a
                    // last page of 12 records would end paging.
                    if (findStockListModel.lastGroupSize >= Config.PAGE_SIZE) setMoreListener()
                }
                getAdapter().notifyDataSetChanged()
                // Reached after each successful load, including refreshes and later pages.
                setContentView()
            }
            1->{
                sendMsg(0)
            }
            2->{
                longT(this, "获取失败，${msg.data.getString("msg").iBStr()}")
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("找车打卡列表")
        val uri = intent.data
        if (null != uri) {
            stockId = uri.getQueryParameter("stockId") ?: ""
        }
        if (stockId.isEmpty()) {
            // With no stock id, the list is never configured and no request is sent.
            setErrorView("加载失败，数据有误")
        }else{
            findViewById<WqRecyclerView>(R.id.find_stock_day_list).swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<WqRecyclerView>(R.id.find_stock_day_list).layoutManager = LinearLayoutManager(this)
            findViewById<WqRecyclerView>(R.id.find_stock_day_list).addItemDecoration(DividerItemDecoration(this, 1))
            findViewById<WqRecyclerView>(R.id.find_stock_day_list).emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无找车打卡信息"
            // A pull reloads the first page through requestFindStockList, the same call made on
            // create.
            findViewById<WqRecyclerView>(R.id.find_stock_day_list).setRefreshListener(
                    SwipeRefreshLayout.OnRefreshListener { requestFindStockList() }
            )
            setLoadingView()
            requestFindStockList()
            // The adapter is attached after the request has started; the handler later notifies
            // this same instance.
            findViewById<WqRecyclerView>(R.id.find_stock_day_list).adapter = getAdapter()
        }

    }

    private fun requestFindStockList() {
        // Success becomes message 0 and failure becomes message 2 with the reason for the toast.
        findStockListModel.requestFindStockList(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(2, reason)
            }
        }, stockId)
    }

    /**
     * Exposes the concrete model through the IFindStockListModel interface and creates it on first
     * read, including any read after onDestroy.
     */
    private val findStockListModel: IFindStockListModel
        get() {
            if (mFindStockListModel == null) {
                mFindStockListModel = FindStockListModel()
            }
            return mFindStockListModel!!
        }

    /**
     * Builds the adapter once over the model's findStockList; later calls, such as from message 0,
     * return the same instance.
     */
    private fun getAdapter(): WqRecyclerViewAdapter<OperationBikeRecode> {
        if (null == adapter) {
            adapter = FindStockListAdapter(findStockListModel.findStockList, R.layout.item_find_stock_list)
        }
        return adapter!!
    }

    private fun setMoreListener() {
        findViewById<WqRecyclerView>(R.id.find_stock_day_list).setOnMoreListener(
                object : OnMoreListener {
                    // The listener removes itself before fetching, so further scrolling cannot
                    // start a second page request while one is pending.
                    override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
                        findViewById<WqRecyclerView>(R.id.find_stock_day_list).removeMoreListener()
                        getMore()
                    }
                }
        )
    }

    private fun getMore() {
        // Success becomes message 1, which re-runs the message 0 handling; the listener removed in
        // onMoreAsked comes back only if the new page is full.
        findStockListModel.requestFindStockListMore(object : IWqCbForbidden(){

            override fun ok() {
                sendMsg(1)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(2)
            }
        },stockId,findStockListModel.lastId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clearRequest is called on the model before its reference is dropped.
        findStockListModel.clearRequest()
        mFindStockListModel = null
    }

    override fun mContentView(): Int {
        return R.layout.activity_find_stock_list
    }

    private inner class FindStockListAdapter(ds: List<OperationBikeRecode>, lt: Int) : WqRecyclerViewAdapter<OperationBikeRecode>(ds, lt) {

        /**
         * Row numbers are one-based, so position 0 shows "1". Each field passes through iBStr, and
         * operatedAt is reformatted by TimeUtil.stringToString_1_5.
         */
        override fun bindDataToItemView(holder: WqViewHolder?, item: OperationBikeRecode?, position: Int) {
            holder!!.setTextViewText(R.id.item_find_stock_list_number, (position + 1).toString())
                    .setTextViewText(R.id.item_find_stock_list_user, item!!.operatorName.iBStr())
                    .setTextViewText(R.id.item_find_stock_list_time, TimeUtil.stringToString_1_5(item.operatedAt.iBStr()))
                    .setTextViewText(R.id.item_find_stock_list_description, item.description.iBStr())
        }

    }
}
