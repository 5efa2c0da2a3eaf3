/*
 * Shows a pull-to-refresh list of daily work statistics for the logged-in account. requestInspects
 * asks the IInspectInDay model for the data under AccountHelper.accountRealName and turns the
 * callback into a handler message. The message code is the base code on success and the base code
 * plus one on failure. The initial load uses base 0, so it yields 0 or 1; a refresh uses base 2,
 * so it yields 2 or 3. wqHandlerMessage acts on these codes. The adapter is built over the model's
 * inspectInDayList, so notifyDataSetChanged shows whatever that list holds.
 */
package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.StartActivity
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.InspectInDay
import com.zenbeto.mango_operation.imodel.IInspectInDay
import com.zenbeto.mango_operation.model.InspectInDayModel
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_inspect_in_day.*

class InspectInDayActivity : WqUmengTouchActivity() {
    override fun mContentView(): Int {
        return R.layout.activity_inspect_in_day
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        // Every message first clears the refresh spinner, the load-more state and the extra views,
        // whatever the outcome, so no indicator stays stuck.
        inspect_in_day_list.swipeToRefresh.isRefreshing = false
        inspect_in_day_list.isLoadingMore = false
        inspect_in_day_list.setOtherInvisible()
        inspect_in_day_list.hideMoreProgress()
        when (msg.what) {
            0 -> {
                setContentView()
                // An empty result still notifies the adapter but also shows the empty view with
                // its "no statistics" text.
                if (inspectModel.listSize <= 0) inspect_in_day_list.setEmptyVisible()
                adapter.notifyDataSetChanged()
            }
            1 -> {
                // An initial-load failure replaces the content with an error view. Tapping that
                // view shows the loading view and repeats the request with base code 0.
                setErrorView("请求失败，${msg.data.getString("msg").iBStr()}，点击重试")
                setErrorClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setLoadingView()
                        requestInspects(0)
                    }
                })
            }
            2 -> {
                // A successful refresh is passed on as code 0, so it takes the same display path
                // as the first load.
                sendMsg(0)
            }
            3 -> {
                // A failed refresh leaves the current list in place and only shows a long toast
                // with the text stored under the key msg.
                this.longT("刷新失败，${msg.data.getString("msg")}")
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("工作统计")
        inspect_in_day_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        inspect_in_day_list.layoutManager = LinearLayoutManager(this)
        inspect_in_day_list.addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
        (inspect_in_day_list.emptyView.findViewById(R.id.empty_tv) as TextView).text = "暂无统计信息"
        // The adapter is created by lazy on first access here, and building it reads inspectModel,
        // which creates the model.
        inspect_in_day_list.adapter = adapter
        inspect_in_day_list.setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh uses base code 2, so its results arrive as 2 or 3 rather than 0
                // or 1.
                requestInspects(2)
            }
        })
        setLoadingView()
        requestInspects(0)
    }

    // retry is the base message code. For example, a refresh calls this with 2: ok sends 2 and
    // error sends 3 with the reason text.
    private fun requestInspects(retry: Int) {
        inspectModel.requestInspectInDay(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(retry)
            }

            override fun error(reason: String, errorCode: Int) {
                sendMsg(retry + 1, reason)
            }
        }, AccountHelper.accountRealName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cleared after the base teardown, and then the model reference is
        // dropped. Any later read of inspectModel would build a new InspectInDayModel.
        inspectModel.clearRequest()
        mInspectModel = null
    }

    private val adapter: WqRecyclerViewAdapter<InspectInDay> by lazy {
        InspectInDayAdapter(inspectModel.inspectInDayList, R.layout.item_inspect_in_day)
    }

    private var mInspectModel: IInspectInDay? = null
    // The getter creates the model on first use and keeps it in mInspectModel until onDestroy.
    private val inspectModel: IInspectInDay
        get() {
            if (mInspectModel == null) mInspectModel = InspectInDayModel()
            return mInspectModel!!
        }

    private inner class InspectInDayAdapter(dataSet: MutableList<InspectInDay>, layoutId: Int) : WqRecyclerViewAdapter<InspectInDay>(dataSet, layoutId) {
        /**
         * The item's date and check-in and check-out times are reformatted by TimeUtil. workTime
         * is divided by 60 before it becomes a Double. The not-found count is validCount minus
         * hasFind, so 10 and 7 show 3. finishedRate is multiplied by 100 and gets a "%" appended,
         * so 0.5 is formatted from 50.0. The row index shown is position + 1.
         */
        override fun bindDataToItemView(holder: WqViewHolder?, item: InspectInDay?, position: Int) {
            holder!!.setTextViewText(R.id.item_inspect_tv_statistics_time
                    , TimeUtil.stringToString_1_18(item!!.date.iBStr()))
                    .setTextViewText(R.id.item_inspect_tv_in_work
                            , TimeUtil.stringToString_1_18(item.checkIn.iBStr()))
                    .setTextViewText(R.id.item_inspect_tv_out_work
                            , TimeUtil.stringToString_1_18(item.checkOut.iBStr()))
                    .setTextViewText(R.id.item_inspect_tv_interval_work
                            , FormatUtils.getTime2Point(( item.workTime / 60).toDouble().toString()))
                    .setTextViewText(R.id.item_inspect_tv_stock_count
                            , item.taskCount.toString())
                    .setTextViewText(R.id.item_inspect_tv_stock_count_ok
                            , item.validCount.toString())
                    .setTextViewText(R.id.item_inspect_tv_task_ok
                            , item.finished.toString())
                    .setTextViewText(R.id.item_inspect_tv_stock_not_find
                            , (item.validCount - item.hasFind).toString())
                    .setTextViewText(R.id.item_inspect_tv_done_rate
                            , FormatUtils.getTime2Point((item.finishedRate * 100).toDouble().toString()) + "%")
                    .setTextViewText(R.id.item_inspect_tv_stock_drag
                            , item.returnBack.toString())
                    .setTextViewText(R.id.item_inspect_tv_stock_put_on
                            , item.putIn.toString())
                    .setTextViewText(R.id.item_inspect_tv_stock_difficult_find
                            , item.difficultFind.toString())
                    .setTextViewText(R.id.item_inspect_tv_stock_error_switch
                            , item.wrongCount.toString())
                    .setTextViewText(R.id.item_inspect_tv_statistics_index
                            , (position + 1).toString())
                    .setOnClickListener(R.id.item_inspect_tv_root, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Opens OperationDetailActivity through a route string that carries
                            // the item's foundInfo, serialised to JSON by Gson, as its foundInfo
                            // parameter.
                            StartActivity(this@InspectInDayActivity
                                    , "OperationDetailActivity?foundInfo=${Gson().toJson(item.foundInfo)}")
                        }
                    })
        }
    }
}
