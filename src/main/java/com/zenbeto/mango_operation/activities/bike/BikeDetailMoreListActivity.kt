/*
 * Shows a scrollable list of operation records for one bike, chosen by the number query parameter
 * of the launching URI. onWQCreate shows a loading view and calls requestBikeDetail, whose
 * callback posts message 0 or 1 so the result is handled in wqHandlerMessage. On success the
 * handler swaps in the content view, stores the last record's _id as lastId, redraws the list from
 * the model's moreRecordTasks and installs the list listener. That listener's refresh and
 * load-more hooks call requestBikeDetail again. The records live in the cached model and are
 * cleared on refresh and on destroy.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.list.AutoRecycleListener
import com.zenbeto.mango.core.ui.list.AutoRecycleView
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.BikeMoreBean
import com.zenbeto.mango_operation.bean.FindStock
import com.zenbeto.mango_operation.imodel.IBike
import com.zenbeto.mango_operation.model.BikeModel
import com.wq.app.utils.FormatUtils

class BikeDetailMoreListActivity : WqUmengTouchActivity() {
    var page: Int = 1
    var number: String = ""
    /**
     * Empty for the first request and after a refresh, otherwise it holds the _id of the last
     * loaded record and is passed to requestBikeMore as its third argument.
     */
    private var lastId: String = ""
    override fun mContentView(): Int = R.layout.activity_find_more_list
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)
    /**
     * Message 0 is posted by the ok callback of requestBikeDetail and message 1 by its bad
     * callback, which also passes the reason.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                setContentView()
                // Only when the model holds records are lastId, the list and its listener updated;
                // an empty result just shows a no-records toast and keeps the previous lastId.
                if (getBikeModel().moreRecordTasks.isNotEmpty()) {
                    // the id of the last loaded record is sent with the next request
                    lastId =
                        getBikeModel().moreRecordTasks[getBikeModel().moreRecordTasks.size - 1]._id
                    findViewById<AutoRecycleView>(R.id.detail_more_list).refreshNotify(getBikeModel().moreRecordTasks)
                    setView()
                } else shortT("暂无记录")
            }
            1 -> shortT("请求失败，${msg.data.getString("msg").iBStr()}")
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("更多记录")
        // With no data URI or no number parameter, number stays empty and is still sent with the
        // request.
        intent.data?.let { url -> number = url.getQueryParameter("number") ?: "" }
        setLoadingView()
        requestBikeDetail(number)
    }

    private fun setView() {
        findViewById<AutoRecycleView>(R.id.detail_more_list).setAutoListener(object : AutoRecycleListener() {
            override fun AutoAdapter(holder: WqViewHolder, item: Any, position: Int) {
                val bean = item as BikeMoreBean
                holder.setTextViewText(R.id.find_more_item_name, bean.operatorName.toString())
                    .setTextViewText(
                        R.id.find_more_item_state,
                        if ((bean.findStock ?: FindStock::class.java.newInstance()).hasFind == true) "找到" else "未找到"
                    )
                    .setTextViewText(
                        R.id.find_more_item_time,
                        FormatUtils.getStandardTimeStr1(bean.operatedAt.iBStr()).toString()
                    )
                    .setVisibility(
                        R.id.find_more_item_message,
                        if (bean.operateRemark.isNotEmpty()) View.VISIBLE else View.GONE
                    )
                    .setTextViewText(R.id.find_more_item_message, bean.operateRemark.toString())
                    .setVisibility(
                        R.id.find_more_item_photo,
                        if ((bean.findStock ?: FindStock::class.java.newInstance()).photo.isNotEmpty()) View.VISIBLE else View.GONE
                    )
                    .setOnClickListener(R.id.find_more_item_photo, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The photo value is placed as it is into the url parameter of the
                            // viewer route.
                            StartActivity("PhotoViewerActivity?url=${(bean.findStock ?: FindStock::class.java.newInstance()).photo}")
                        }

                    })
            }

            override fun onRefresh() {
                super.onRefresh()
                // Refresh resets page to 1, lastId and the loaded records, and repeats the request
                // with the current number.
                page = 1
                lastId = ""
                getBikeModel().moreRecordTasks.clear()
                requestBikeDetail(number)
            }

            override fun onLoadMore() {
                super.onLoadMore()
                // page is raised here, but requestBikeDetail sends only number and lastId, so the
                // next batch is chosen by lastId.
                page++
                requestBikeDetail(number)
            }
        })
    }

    private var mBikeModel: IBike? = null
    /**
     * Creates one BikeModel on first use and returns that same instance afterwards, so every call
     * in this screen works on the same moreRecordTasks.
     */
    private fun getBikeModel(): IBike = if (mBikeModel == null) BikeModel().also { mBikeModel = it } else mBikeModel!!

    fun requestBikeDetail(number: String) {
        getBikeModel().requestBikeMore(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }

        }, number, lastId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cached model's records when the screen is destroyed.
        getBikeModel().moreRecordTasks.clear()
    }
}
