package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchEventActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.StockDamage
import com.zenbeto.mango_operation.imodel.IBikeDamage
import com.zenbeto.mango_operation.model.StockDamageModel
import com.wq.app.utils.TimeUtil

/**
 * 车辆损坏记录 (route DamageDetailActivity?stockId=): the bike's damage records, adding one
 * (AddDamageActivity) and repairing an open one (AddRepairActivity).
 */
class DamageDetailActivity : WqUmengTouchEventActivity() {

    /**
     * The page title is set as the first step of onWQCreate, after this view is in place.
     */
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun mContentView(): Int = R.layout.activity_damage_detail

    override fun onInitHandler() = WqHandler(this)

    private var stockId = ""
    private var mBikeDamageModel: IBikeDamage? = null
    private var adapter: DamageAdapter? = null

    private val list: WqRecyclerView get() = findViewById(R.id.damage_detail_list)

    /**
     * Both outcomes first stop the refresh spinner and hide the loading, empty and error views,
     * then show the one that applies. 0 means loaded, and 1 means failed with the reason under
     * "msg".
     */
    override fun wqHandlerMessage(msg: Message) {
        list.swipeToRefresh.isRefreshing = false
        list.setOtherInvisible()
        when (msg.what) {
            0 -> {
                // The adapter is still notified when there are no damages, so rows from an earlier
                // load are cleared.
                if (bikeDamageModel.damagesSize <= 0) list.setEmptyVisible()
                getAdapter().notifyDataSetChanged()
            }
            1 -> {
                longT(this, "获取损坏记录失败，${msg.data.getString("msg").iBStr()}")
                list.setErrorVisible()
                // A tap on the error view shows loading again and repeats the same request.
                list.setErrorViewClickListener(View.OnClickListener {
                    list.setLoadingVisible()
                    requestDamages()
                })
            }
        }
    }

    override fun addActions() = arrayOf(Constant.BROADCAST_ADD_DAMAGE_OK)

    /**
     * A damage added on AddDamageActivity shows up here because this page reloads when that
     * broadcast arrives.
     */
    override fun update(action: String, data: EventData) {
        if (action == Constant.BROADCAST_ADD_DAMAGE_OK) requestDamages()
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("损坏记录")
        // If the intent has no data or no stockId, stockId stays empty. The page then shows only
        // the error view, with no list setup and no request.
        tryCatch { stockId = intent.data.getQueryParameter("stockId") }
        if (stockId.isEmpty()) {
            setErrorView("加载失败，数据有误")
            return
        }
        list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        list.setLayoutManager(LinearLayoutManager(this))
        list.addItemDecoration(DividerItemDecoration(this, 1))
        list.emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无损坏记录"
        list.adapter = getAdapter()
        list.setRefreshListener(SwipeRefreshLayout.OnRefreshListener { requestDamages() })
        findViewById<TextView>(R.id.damage_detail_tv_add).setOnClickListener {
            StartActivity(this, "AddDamageActivity?stockId=$stockId")
        }
        list.setLoadingVisible()
        requestDamages()
    }

    /**
     * The model's pending request is cleared before the reference is dropped. The getter would
     * build a fresh model if anything touches it afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        bikeDamageModel.clearRequest()
        mBikeDamageModel = null
    }

    private fun requestDamages() {
        // The result is only posted through sendMsg, and the list views change in
        // wqHandlerMessage.
        bikeDamageModel.requestDamages(object : IWqCbForbidden(this) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId)
    }

    /**
     * Created on first use, and again after onDestroy has nulled it.
     */
    private val bikeDamageModel: IBikeDamage
        get() {
            if (mBikeDamageModel == null) mBikeDamageModel = StockDamageModel()
            return mBikeDamageModel!!
        }

    private fun getAdapter(): DamageAdapter {
        // The adapter wraps the model's own damages list, so a reload shows once the adapter is
        // notified. It is built only once.
        if (adapter == null) adapter = DamageAdapter(bikeDamageModel.damages, R.layout.item_damage)
        return adapter!!
    }

    inner class DamageAdapter(data: MutableList<StockDamage>, layoutId: Int) : WqRecyclerViewAdapter<StockDamage>(data, layoutId) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: StockDamage?, position: Int) {
            // Repaired rows show the repair remark and hide the repair button. All other states
            // show the button instead.
            val repaired = item!!.state == Constants.BK_DAMAGE_STATE.已修复
            holder!!.setTextViewText(R.id.item_damage_tv_description, item.description.iBStr("---"))
                    .setTextViewText(R.id.item_damage_tv_state,
                            "${getStr(Constants.BK_STATE, item.stockState)}  ${getStr(Constants.BK_DAMAGE_STATE, item.state)}")
                    .setTextViewText(R.id.item_damage_tv_time, if (item.createdAt.isEmpty()) "---"
                            else "${TimeUtil.stringToString_1_3(item.createdAt)}  ${item.submitter?.cert?.name.iBStr()}")
                    .setTextViewText(R.id.item_damage_tv_repair, item.repairRemark)
                    .setVisibility(R.id.item_damage_tv_repair, if (repaired) View.VISIBLE else View.GONE)
                    .setVisibility(R.id.item_damage_btn_repair, if (repaired) View.GONE else View.VISIBLE)
                    .setOnClickListener(R.id.item_damage_btn_repair, View.OnClickListener {
                        StartActivity(this@DamageDetailActivity, "AddRepairActivity?stockId=$stockId&damageId=${item._id}")
                    })
                    .setOnClickListener(R.id.item_damage_root, View.OnClickListener {
                        // The row opens the photo viewer only when the record has a photo.
                        // Otherwise the tap does nothing.
                        if (item.photo.isNotEmpty()) StartActivity(this@DamageDetailActivity, "PhotoViewerActivity?url=${item.photo}")
                    })
        }
    }
}
