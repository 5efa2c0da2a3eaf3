/*
 * Shows a read-only list of inspected vehicles that arrives as JSON in the launching Uri.
 * onWQCreate parses the "inspectedStocksStr" query parameter into a lazily created list, then sets
 * up the refreshable list view, the header count and the adapter. The adapter is built on first
 * access over that same list, so it shows whatever was parsed. Pull-to-refresh only redraws the
 * rows and loads nothing new. Each row turns the bean's boolean flags into yes/no text and opens a
 * photo viewer when tapped.
 */
package com.zenbeto.mango_operation.activities.person

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.InspectedStocksBean
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_operation_stock.*

class OperationStockListActivity : WqUmengTouchActivity() {
    // Stays null until getInspectedStocks creates it, and every read goes through that method, so
    // parsing and the adapter share one instance.
    private var inspectedStocks: MutableList<InspectedStocksBean>? = null
    // Holds the raw JSON from the Uri and stays empty when the activity starts without data.
    private var inspectedStocksStr: String = ""

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun mContentView(): Int = R.layout.activity_operation_stock

    override fun onInitHandler(): Handler = WqHandler(this)

    override fun wqHandlerMessage(msg: Message) {

    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("已巡检车辆列表")
        val data = this.intent.data
        // 从 Uri 的 inspectedStocksStr 参数解析已巡检车辆列表
        tryCatch({
            // When there is no Uri, the list stays empty and the header row below is hidden.
            if (data != null) {
                inspectedStocksStr = data.getQueryParameter("inspectedStocksStr")
                // The anonymous TypeToken subclass keeps the generic type
                // List<InspectedStocksBean>, so Gson builds bean objects rather than maps. The
                // whole read and parse sits inside tryCatch.
                getInspectedStocks().addAll(Gson().fromJson(inspectedStocksStr, object : TypeToken<List<InspectedStocksBean>>() {
                }.type))
            }

        })
        setContentView()
        activity_operation_stock_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        activity_operation_stock_list.layoutManager = LinearLayoutManager(this)
        // The 1 is DividerItemDecoration's VERTICAL orientation, which matches the vertical
        // LinearLayoutManager.
        activity_operation_stock_list.addItemDecoration(DividerItemDecoration(this, 1))
        val emptyView = activity_operation_stock_list.emptyView
        (emptyView.findViewById<View>(R.id.empty_tv) as TextView).text = "当前没有已巡检车辆"
        // The header shows the parsed count, so three parsed beans show "3". An empty list hides
        // the header.
        if (getInspectedStocks().size > 0) {
            activity_operation_lin.visibility = View.VISIBLE
            activity_operation_count.text = getInspectedStocks().size.toString()
        } else {
            activity_operation_lin.visibility = View.GONE
        }
        // This first read of adapter creates it over the list filled above, so the parsing has to
        // run before this line.
        activity_operation_stock_list.adapter = adapter
        activity_operation_stock_list.setRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Only rebinds the rows that already exist. The list is never re-parsed or fetched
            // again.
            adapter.notifyDataSetChanged()
        })
    }

    // Lazy backing field: the getter builds the adapter once over getInspectedStocks() with the
    // item layout and returns that same instance afterwards.
    private var operationStockListAdapter: OperationStockListAdapter? = null
        get() {
            if (null == field) {
                field = OperationStockListAdapter(getInspectedStocks(), R.layout.item_operation_stock)
            }
            return field
        }
    // Non-null accessor for the lazy adapter. The !! cannot fail because the getter always assigns
    // the field before returning it.
    private val adapter: OperationStockListAdapter
        get() = operationStockListAdapter!!

    // Creates an empty ArrayList on the first call, so callers never see null.
    private fun getInspectedStocks(): MutableList<InspectedStocksBean> {
        if (inspectedStocks == null) {
            inspectedStocks = ArrayList()
        }
        return inspectedStocks!!
    }

    // Declared inner so that row clicks can start activities from the enclosing
    // OperationStockListActivity.
    private inner class OperationStockListAdapter(ds: List<InspectedStocksBean>, lt: Int) : WqRecyclerViewAdapter<InspectedStocksBean>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: InspectedStocksBean?, position: Int) {
            // A null item is replaced by a bean created through reflection, which needs an
            // accessible no-argument constructor.
            val bean = item ?: InspectedStocksBean::class.java.newInstance()
            // The chained setters each return the holder. Every flag is shown as one of two
            // characters, and both timestamps go through TimeUtil. The pass flag is shown in black
            // when true and red when false. Tapping the row opens PhotoViewerActivity with
            // findStockPhoto passed through iBStr as the url parameter.
            holder!!.setTextViewText(R.id.item_operation_stock_code, bean.bikeNo)
                    .setTextViewText(R.id.item_operation_stock_isfind, if (bean.hasFound) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_pull, if (bean.isReturnedBack) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_changeele, if (bean.isExchangedBattery) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_back, if (bean.isBackIntoRegion) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_hardfind, if (bean.isHardToFindButFound) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_no_change, if (bean.isInvalidChangeBattery) "是" else "否")
                    .setTextViewText(R.id.item_operation_battery_error, if (bean.isWorryBattery) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_puton, if (bean.isPutOn) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isvalidtask, if (bean.isValidTask) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isnormal, if (bean.isNormal) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isHardToFind, if (bean.isHardToFind) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isOffline, if (bean.isOffline) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isOfflineButFound, if (bean.isOfflineButFound) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isPowerOff, if (bean.isPowerOff) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isPowerOffButFound, if (bean.isPowerOffButFound) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isMoveAndWakeUp, if (bean.isMoveAndWakeUp) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_otherFinished, if (bean.otherFinished) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_isSelfTask, if (bean.isSelfTask) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_timebe, TimeUtil.stringToString_1_3(bean.startedAt))
                    .setTextViewText(R.id.item_operation_stock_timefin, TimeUtil.stringToString_1_3(bean.finishedAt))
                    .setTextViewText(R.id.item_operation_stock_isbatterylock, if (bean.isBatteryLock) "是" else "否")
                    .setTextViewText(R.id.item_operation_stock_ischeck, if (bean.isPassed) "是" else "否")
                    .setTextColor(R.id.item_operation_stock_ischeck, if (bean.isPassed) Color.BLACK else Color.RED)

                    .setOnClickListener(R.id.item_operation_stock_root, View.OnClickListener { StartActivity(this@OperationStockListActivity, "PhotoViewerActivity?url=${bean.findStockPhoto.iBStr()}") })
        }
    }


}
