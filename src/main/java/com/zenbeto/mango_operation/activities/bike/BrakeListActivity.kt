/*
 * Shows the brake check history of one item, identified by the id extra of the launching intent,
 * as a paged list. getData asks BikeModel for the current page, then on the UI thread either shows
 * the error on the list or redraws it from the model's brakeList. The list's refresh hook resets
 * page to 1 and its load-more hook increments it before calling getData again. No handler is
 * created, because results are posted with runOnUiThread instead.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.ui.list.AutoRecycleListener
import com.zenbeto.mango.core.ui.list.AutoRecycleView
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.BikeStockBrakeBean
import com.zenbeto.mango_operation.model.BikeModel
import com.wq.app.utils.TimeUtil

class BrakeListActivity : WqUmengTouchActivity() {
    override fun mContentView(): Int = R.layout.activity_brake_list
    override fun mToolBarLayout(): Any? = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler? = null
    override fun wqHandlerMessage(msg: Message) {

    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("检查历史")
        initAuto()
        getData()

    }

    /**
     * Starts at 1, and only the list's refresh and load-more hooks change it.
     */
    private var page: Int = 1
    private fun getData() {
        getBikeModel().getBrakeList(object : IWqCbForbidden() {
            override fun error(reason: String, code: Int) {
                // Both callbacks post their view updates with runOnUiThread, because this screen
                // has no handler to send messages to.
                runOnUiThread {
                    findViewById<AutoRecycleView>(R.id.auto).Seterror("获取失败,$reason")
                }
            }

            override fun ok() {
                runOnUiThread {
                    // The whole brakeList is handed to the list each time, whatever page was
                    // requested.
                    findViewById<AutoRecycleView>(R.id.auto).refreshNotify(getBikeModel().brakeList as List<Any>)
                }
            }

        }, intent.getStringExtra("id"), page)
    }

    private fun initAuto() {
        findViewById<AutoRecycleView>(R.id.auto).setAutoListener(object : AutoRecycleListener() {
            override fun onRefresh() {
                super.onRefresh()
                page = 1
                getData()
            }

            override fun onLoadMore() {
                super.onLoadMore()
                page += 1
                getData()
            }

            override fun AutoAdapter(holder: WqViewHolder, item: Any, position: Int) {
                val bean = item as BikeStockBrakeBean
                holder.setTextViewText(R.id.name, bean.operatorName).setTextViewText(
                    R.id.time,
                    TimeUtil.stringToString_1_3(bean.operatedAt)
                ).setTextViewText(
                    R.id.content,
                    if ((bean.brakeCheck
                            ?: BikeStockBrakeBean.BrakeCheckBean::class.java.newInstance()).nextCheckResult.toInt() == 0
                    ) "检查结果为好" else "检查结果为坏"
                )
            }

        })
    }

    private var mBikeModel: BikeModel? = null
    /**
     * Lazily creates a single BikeModel and reuses it for every request and every read of
     * brakeList.
     */
    fun getBikeModel(): BikeModel {
        if (mBikeModel == null)
            mBikeModel = BikeModel()
        return mBikeModel!!
    }
}
