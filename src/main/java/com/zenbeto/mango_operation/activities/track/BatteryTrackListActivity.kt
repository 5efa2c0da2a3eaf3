/*
 * Shows a paged, pull-to-refresh list of stolen batteries loaded through BatteryTrackListModel,
 * plus a search box that opens the track screen for one battery number. Each model request passes
 * an integer code to sendMsg, and wqHandlerMessage switches on that code: 0/1 for the first load,
 * 2/3 for a refresh and 4/5 for loading more, with the even code on success and the odd one on
 * failure. Every success code ends in case 0, which redraws the list and decides whether to arm
 * load-more. The model and adapter are created lazily, and onDestroy clears the model's requests
 * and drops it.
 */
package com.zenbeto.mango_operation.activities.track

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.ui.edittext.ClearEditText
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.OnMoreListener
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.imodel.IBatteryTrackList
import com.zenbeto.mango_operation.model.BatteryTrackListModel

/**
 * 被盗的电池列表Activity
 */
class BatteryTrackListActivity : WqUmengTouchActivity() {

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvRightTvView(this)
    }

    override fun mContentView(): Int = R.layout.activity_battery_track_list

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        // Any reply ends whichever spinner or loading state is showing, so these resets run before
        // the case-specific handling below.
        findViewById<WqRecyclerView>(R.id.battery_track_list).swipeToRefresh.isRefreshing = false
        findViewById<WqRecyclerView>(R.id.battery_track_list).isLoadingMore = false
        findViewById<WqRecyclerView>(R.id.battery_track_list).setOtherInvisible()
        findViewById<WqRecyclerView>(R.id.battery_track_list).hideMoreProgress()

        when (msg.what) {
            1 -> {
                // A failed first load shows a toast with the reason and the error view; tapping
                // that view shows loading again and repeats the first load with code 0.
                longT("获取失败，${msg.data.getString("msg").iBStr()}")
                findViewById<WqRecyclerView>(R.id.battery_track_list).setErrorVisible()
                findViewById<WqRecyclerView>(R.id.battery_track_list).setErrorViewClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        findViewById<WqRecyclerView>(R.id.battery_track_list).setLoadingVisible()
                        requestBatteryList(0)
                    }
                })
            }
            // A failed refresh only shows a toast, so the list that is already shown stays in
            // place.
            3 -> longT("获取电池信息失败，${msg.data.getString("msg").iBStr()}")
            5 -> {
                longT("获取失败，${msg.data.getString("msg").iBStr()}")
                // The load-more listener removed itself when the request started, so it is armed
                // again here to let scrolling retry.
                setMoreListener()
            }
            // A successful refresh reuses the code-0 redraw.
            2 -> sendMsg(0)
            0 -> {
                setContentView()
                // Zero items shows the empty view. A count that is an exact multiple of
                // Config.PAGE_SIZE means the last page came back full, so more may exist: with a
                // page size of 20, 40 items arm load-more but 35 do not.
                if (getBatteryListModel().batterySize <= 0) {
                    findViewById<WqRecyclerView>(R.id.battery_track_list).setEmptyVisible()
                } else if (getBatteryListModel().batterySize % Config.PAGE_SIZE == 0) {
                    setMoreListener()
                }
                getAdapter().notifyDataSetChanged()
                (titleView as TitleBackBtnCenterTvRightTvView).setRightTvText("共 ${getBatteryListModel().totalSize} 块")
            }
            // A successful load-more also goes through case 0, which checks the new count for a
            // full page again.
            4 -> sendMsg(0)
        }
    }

    /**
     * Built once by getAdapter.
     */
    private var adapter: ScanBatteryAdapter? = null

    /**
     * Created by getBatteryListModel and set to null in onDestroy.
     */
    private var mBatteryListModel: IBatteryTrackList? = null

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvRightTvView).setTitleText("被盗电池列表")
        findViewById<WqRecyclerView>(R.id.battery_track_list).swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        findViewById<WqRecyclerView>(R.id.battery_track_list).setLayoutManager(LinearLayoutManager(this))
        (findViewById<WqRecyclerView>(R.id.battery_track_list).findViewById<View>(R.id.empty_tv) as TextView).text = "暂无被盗电池"
        findViewById<WqRecyclerView>(R.id.battery_track_list).setAdapter(getAdapter())
        findViewById<WqRecyclerView>(R.id.battery_track_list).setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh uses code 2, so a failed refresh arrives as 3 and keeps the current
                // list instead of showing the error view.
                requestBatteryList(2)
            }
        })
        findViewById<WqRecyclerView>(R.id.battery_track_list).setLoadingVisible()
        requestBatteryList(0)
        findViewById<TextView>(R.id.battery_track_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The input is trimmed, so blank input gets the prompt. Any other input is
                // prefixed with E and passed as the number parameter.
                val number = findViewById<ClearEditText>(R.id.battery_track_edt).text.toString().trim()
                if (number.length == 0)
                    shortT("请输入电池编号")
                else
                    StartActivity("BatteryTrackActivity?number=E$number")
            }
        })
    }

    private fun setMoreListener() {
        findViewById<WqRecyclerView>(R.id.battery_track_list).setOnMoreListener(object : OnMoreListener {
            override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
                // The listener removes itself before the request starts, so further scroll events
                // cannot start more requests; case 0 on a full page or case 5 sets it again.
                findViewById<WqRecyclerView>(R.id.battery_track_list).removeMoreListener()
                requestBatteryMore()
            }
        })
    }

    /**
     * what is the success code and what + 1 is the failure code carrying the reason; for example,
     * a refresh sends 2 on success or 3 on failure.
     */
    private fun requestBatteryList(what: Int) {
        getBatteryListModel().requestBatteryList(object : IWqCbForbidden(this) {
            override fun error(reason: String, code: Int) {
                sendMsg(what + 1, reason)
            }

            override fun ok() {
                sendMsg(what)
            }

        })
    }

    private fun requestBatteryMore() {
        getBatteryListModel().requestBatteryMore(object : IWqCbForbidden(this) {
            override fun error(reason: String, code: Int) {
                sendMsg(5)
            }

            override fun ok() {
                sendMsg(4)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending model requests are cleared before the model reference is dropped.
        getBatteryListModel().clearRequest()
        mBatteryListModel = null
    }

    inner class ScanBatteryAdapter(ds: MutableList<BatteryOperation>, lt: Int)
        : WqRecyclerViewAdapter<BatteryOperation>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: BatteryOperation?, position: Int) {
            // The row shows a one-based index and the QRCode, or "---" when it is empty. The
            // number is red when gps is set and black otherwise. Tapping the row opens the track
            // screen with the QRCode as it is, without the E prefix that the search adds.
            holder!!.setTextViewText(R.id.item_battery_track_tv_index, (position + 1).toString())
                    .setTextViewText(R.id.item_battery_track_tv_number, item!!.QRCode.iBStr("---"))
                    .setTextColor(R.id.item_battery_track_tv_number, ContextCompat.getColor(this@BatteryTrackListActivity, if (item.gps != null) R.color.color_red else R.color.color_black))
                    .setOnClickListener(R.id.item_battery_track_root, object : View.OnClickListener {
                        override fun onClick(view: View) {
                            StartActivity("BatteryTrackActivity?number=${item.QRCode.iBStr()}")
                        }
                    })
        }
    }

    private fun getAdapter(): ScanBatteryAdapter {
        if (adapter == null)
            // The adapter is built over the model's batteries list with the item_battery_track row
            // layout.
            adapter = ScanBatteryAdapter(getBatteryListModel().batteries, R.layout.item_battery_track)
        return adapter!!
    }

    private fun getBatteryListModel(): IBatteryTrackList {
        if (mBatteryListModel == null)
            // A new model is created whenever the field is null, including after onDestroy has
            // cleared it.
            mBatteryListModel = BatteryTrackListModel()
        return mBatteryListModel!!
    }
}
