/*
 * Shows a read-only list of FoundInfo records passed as a JSON array in the "foundInfo" query
 * parameter of the launching intent's data URI. onWQCreate parses that array into foundInfo once
 * and then sets up the list view. The adapter reads that same list and renders each record as one
 * row, numbered from 1. No request or handler is involved, so pull-to-refresh only stops the
 * spinner.
 */
package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.FoundInfo
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_operation_detail.*

class OperationDetailActivity : WqUmengTouchActivity() {
    // Filled only once in onWQCreate and not changed afterwards; the adapter renders from this
    // same list object.
    private val foundInfo by lazy { mutableListOf<FoundInfo>() }
    // Created on first access, when it is assigned to the list view in onWQCreate, which happens
    // after foundInfo has been filled, so no later notifyDataSetChanged is needed.
    private val adapter by lazy { OperationDetailAdapter(foundInfo, R.layout.item_operation_detail) }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("巡检明细")

        // With no data URI the block is skipped and the list stays empty. Calling clear() before
        // addAll keeps only the parsed entries. The TypeToken gives Gson the List<FoundInfo>
        // element type, which a plain List class would lose to erasure. The parsing runs inside
        // tryCatch.
        intent.data?.run { tryCatch({ foundInfo.clear(); foundInfo.addAll(Gson().fromJson<List<FoundInfo>>(this.getQueryParameter("foundInfo"), object : TypeToken<List<FoundInfo>>() {}.type)) }) }

        operation_detail_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))//设置刷新小圆圈的颜色
        operation_detail_list.layoutManager = LinearLayoutManager(this)
        // Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical
        // LinearLayoutManager.
        operation_detail_list.addItemDecoration(DividerItemDecoration(this, 1))
        (operation_detail_list.emptyView.findViewById(R.id.empty_tv) as TextView).text = "暂无统计信息"
        operation_detail_list.adapter = adapter
        // The records come only from the intent, so there is nothing to reload; the listener just
        // clears the refreshing state so the spinner does not stay visible.
        operation_detail_list.setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                operation_detail_list.swipeToRefresh.isRefreshing = false
            }
        })
    }

    // Null because this screen sends no messages, which is also why wqHandlerMessage is empty.
    override fun onInitHandler(): Handler? {
        return null
    }

    override fun wqHandlerMessage(msg: Message) {
    }

    override fun mContentView(): Int {
        return R.layout.activity_operation_detail
    }

    private inner class OperationDetailAdapter(ds: MutableList<FoundInfo>, lt: Int) : WqRecyclerViewAdapter<FoundInfo>(ds, lt) {

        override fun bindDataToItemView(holder: WqViewHolder?, item: FoundInfo?, position: Int) {
            // Throws a NullPointerException on a null item and smart-casts item to non-null for
            // the chain below.
            item!!

            // After nN(), each task list is mapped code by code through BK_TASK_TYPE_MAP. The
            // names are joined with a newline between entries but none after the last, e.g. codes
            // a and b give getStr(a) + "\n" + getStr(b). An empty list yields "" before
            // iBStr("---") is applied. The row number is position + 1, so the first row shows 1.
            holder!!.setTextViewText(R.id.item_operation_detail_tv_time, TimeUtil.stringToString_1_18(item.foundAt.iBStr()))
                    .setTextViewText(R.id.item_operation_detail_tv_stock_number, item.stockNo.iBStr())
                    .setTextViewText(R.id.item_operation_detail_tv_has_find, if (item.hasFound) "是" else "否")
                    .setTextViewText(R.id.item_operation_detail_tv_is_available, if (item.valid) "是" else "否")
                    .setTextViewText(R.id.item_operation_detail_tv_release, item.releasedTasks.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + ( if (index == it.size - 1) "" else "\n"); pre }.iBStr("---"))
                    .setTextViewText(R.id.item_operation_detail_tv_add, item.addedTasks.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + ( if (index == it.size - 1) "" else "\n"); pre }.iBStr("---"))
                    .setTextViewText(R.id.item_operation_detail_tv_pre_task, item.prevTaskList.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + ( if (index == it.size - 1) "" else "\n"); pre }.iBStr("---"))
                    .setTextViewText(R.id.item_operation_detail_tv_aft_task, item.lastTaskList.nN().let { var pre = ""; for ((index, value) in it.withIndex()) pre += Constants.BK_TASK_TYPE_MAP.getStr(value.code) + ( if (index == it.size - 1) "" else "\n"); pre }.iBStr("---"))
                    .setTextViewText(R.id.item_operation_detail_tv_statistics_index, (position + 1).toString()
                    )
        }
    }
}
