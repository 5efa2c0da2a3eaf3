/*
 * Shows the special tasks for one bike in a pull-to-refresh list, with the bike number and stock
 * coordinates read from the launching intent's URI query. onWQCreate sets up the WqRecyclerView
 * and calls requestBike(0). requestBike asks a lazily created bike model for the bike and forwards
 * the outcome through sendMsg with a code that depends on the caller. wqHandlerMessage then clears
 * the list's loading states and either refreshes the adapter, which was built on the model's
 * specialTasks list, or reports the failure. An item's repair button opens an operation screen
 * built from the bike's stock data and the task id, and tapping the row opens the task's photo.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchEventActivity
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.bean.SpecialTask
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.tryCatch
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.imodel.IBike
import com.zenbeto.mango_operation.model.BikeModel
import com.wq.app.utils.TimeUtil

/**
 * 运营 特别任务列表
 */
class SpecialTaskListActivity : WqUmengTouchEventActivity() {

    /**
     * onWQCreate casts titleView to TitleBackBtnCenterTvView, so this toolbar type and those casts
     * must change together.
     */
    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView(): Int = R.layout.activity_special_task_list

    /**
     * Filled from the intent's "number" query parameter. While it stays empty, the list is never
     * configured or requested.
     */
    private var number = ""

    private var mBikeModel: IBike? = null
    private var adapter: SpacialListAdapter? = null

    override fun onInitHandler() = WqHandler(this)

    /**
     * Codes: 0 is first-load success, 1 first-load failure, 2 refresh success, 3 refresh failure.
     * Every message first clears the refreshing, load-more and progress states, so a finished
     * request leaves no spinner running.
     */
    override fun wqHandlerMessage(msg: Message) {
        findViewById<WqRecyclerView>(R.id.special_task_list).swipeToRefresh.isRefreshing = false
        findViewById<WqRecyclerView>(R.id.special_task_list).isLoadingMore = false
        findViewById<WqRecyclerView>(R.id.special_task_list).setOtherInvisible()
        findViewById<WqRecyclerView>(R.id.special_task_list).hideMoreProgress()
        when (msg.what) {
            0 -> {
                // Only notifyDataSetChanged is called, so new rows appear only if the model
                // updates the same list object the adapter was given.
                if (bikeModel.specialTasks.size <= 0) {
                    findViewById<WqRecyclerView>(R.id.special_task_list).setEmptyVisible()
                }
                getAdapter().notifyDataSetChanged()
            }
            1 -> {
                // A first-load failure replaces the list with an error view. Clicking that view
                // shows loading and retries with code 0, so the retry goes through the first-load
                // path again.
                longT(this, "获取失败，${msg.data.getString("msg").iBStr()}")
                findViewById<WqRecyclerView>(R.id.special_task_list).setErrorVisible()
                findViewById<WqRecyclerView>(R.id.special_task_list).setErrorViewClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        findViewById<WqRecyclerView>(R.id.special_task_list).setLoadingVisible()
                        requestBike(0)
                    }
                })
            }
            // A successful refresh is handled exactly like a first-load success.
            2 -> sendMsg(0)
            // A failed refresh only shows a toast and keeps the rows already on screen, unlike
            // code 1.
            3 -> longT(this, "获取失败，${msg.data.getString("msg").iBStr()}")
        }
    }

    override fun addActions() = arrayOf(Constant.BIKE_DETAIL_OPERATION_OK)

    /**
     * When another screen reports a completed detail operation, the bike is fetched again with a
     * dialog shown, and the result is handled as a refresh (2 or 3).
     */
    override fun update(action: String, data: EventData) {
        if (action == Constant.BIKE_DETAIL_OPERATION_OK) {
            showWqDialog()
            requestBike(2)
        }
    }

    /**
     * Passed unchanged to OperationActivity. They stay empty when the intent gives no value.
     */
    var stockLng = ""
    var stockLat = ""

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("特别任务")
        intent.data?.let { data ->
            tryCatch({
                number = data.getQueryParameter("number")
            })
            tryCatch({
                stockLng = data.getQueryParameter("stockLng")
            })
            tryCatch({
                stockLat = data.getQueryParameter("stockLat")
            })
        }
        // Without a number, no request can identify the bike, so an error view replaces the whole
        // content.
        if (number.isEmpty()) {
            setErrorView("加载失败，数据有误")
        } else {
            (titleView as TitleBackBtnCenterTvView).setTitleText("特别任务-$number")
            setContentView()
            findViewById<WqRecyclerView>(R.id.special_task_list).swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
            findViewById<WqRecyclerView>(R.id.special_task_list).setLayoutManager(LinearLayoutManager(this))
            // 1 is DividerItemDecoration.VERTICAL, which matches the vertical LinearLayoutManager.
            findViewById<WqRecyclerView>(R.id.special_task_list).addItemDecoration(DividerItemDecoration(this, 1));
            (findViewById<WqRecyclerView>(R.id.special_task_list).emptyView.findViewById<View>(com.zenbeto.mango_operation.R.id.empty_tv) as TextView).setText("没有特别任务")
            findViewById<WqRecyclerView>(R.id.special_task_list).adapter = getAdapter()
            findViewById<WqRecyclerView>(R.id.special_task_list).setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh uses code 2, so a failure only shows a toast instead of
                    // replacing the list with the error view.
                    requestBike(2)
                }
            })
            findViewById<WqRecyclerView>(R.id.special_task_list).setLoadingVisible()
            requestBike(0)
        }
    }

    /**
     * The model's requests are cleared and the reference is dropped. Any later bikeModel access
     * would build a fresh BikeModel.
     */
    override fun onDestroy() {
        super.onDestroy()
        bikeModel.clearRequest()
        mBikeModel = null
    }

    /**
     * Both callbacks only forward the result through sendMsg, so all list changes happen in
     * wqHandlerMessage according to the code.
     */
    private fun requestBike(what: Int) {
        bikeModel.requestBike(object : IWqCbForbidden(this) {
            override fun ok() {
                sendMsg(what)
            }

            override fun error(error: String, code: Int) {
                // the failure message follows the success message (0 -> 1, 2 -> 3)
                sendMsg(what + 1, error)
            }
        } , number, "", "")
    }

    /**
     * Creates a BikeModel on first access and reuses it until onDestroy nulls the field.
     */
    internal val bikeModel: IBike
        get() {
            if (null == mBikeModel) {
                mBikeModel = BikeModel()
            }
            return mBikeModel!!
        }

    /**
     * Built once, on whichever specialTasks list the model holds at the first call. Later calls
     * return the same adapter.
     */
    private fun getAdapter(): SpacialListAdapter {
        if (null == adapter) {
            adapter = SpacialListAdapter(bikeModel.specialTasks, R.layout.item_special_task)
        }
        return adapter!!
    }

    /**
     * For each SpecialTask it shows the formatted time, or "---" when the time is empty, and the
     * remark with a "---" fallback, then wires the two click handlers.
     */
    inner class SpacialListAdapter(data: MutableList<SpecialTask>, layoutId: Int)
        : WqRecyclerViewAdapter<SpecialTask>(data, layoutId) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: SpecialTask?, item_dataPos: Int) {

            holder!!
                    .setTextViewText(R.id.item_sepcial_task_tv_report_time, if (item!!.time.isEmpty()) "---" else TimeUtil.stringToString_1_3(item.time))
                    .setTextViewText(R.id.item_sepcial_task_tv_report_remark, item.remark.iBStr("---"))
                    .setOnClickListener(R.id.item_sepcial_task_btn_repair, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A missing stock falls back to an empty BrakeStoke, and a missing
                            // number or battery falls back to fresh default beans. toLocate and
                            // oldLocate both start as the current locate.
                            val stoke = bikeModel.bike.stock ?: Bike.BrakeStoke()
                            // The target is a route string carrying query parameters. oldPower
                            // passes the battery's truePower, as text, through
                            // AppTool.getElectric.
                            StartActivity(this@SpecialTaskListActivity, "OperationActivity?" +
                                    "toLocate=${stoke.locate}" +
                                    "&stockLng=$stockLng" +
                                    "&stockLat=$stockLat" +
                                    "&oldLocate=${stoke.locate}" +
                                    "&number=${(stoke.number ?: NumberBean()).custom.iBStr()}" +
                                    "&stockId=${stoke._id.iBStr()}" +
                                    "&taskId=${item.id.iBStr()}" +
                                    "&oldPower=${AppTool.getElectric((stoke.battery ?: Bike.BrakeStoke.StokeBattery()).truePower.toString())}")
                        }
                    })
                    .setOnClickListener(R.id.item_sepcial_task_list, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // With no photo, the tap only shows a toast and opens no viewer.
                            if (item.photo.isEmpty()) {
                                shortT(this@SpecialTaskListActivity, "没有图片")
                            } else {
                                StartActivity(this@SpecialTaskListActivity, "PhotoViewerActivity?url=${item.photo.iBStr()}")
                            }
                        }
                    })
        }
    }
}
