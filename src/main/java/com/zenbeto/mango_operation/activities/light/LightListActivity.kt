/*
 * Shows the inspection orders as a list, loaded through a LightModel that is created on first use
 * and then reused. requestList opens the wait dialog and asks the model for the orders. Its
 * callback posts message 0 on success, or message 1 with the failure reason. wqHandlerMessage
 * turns message 0 into a list refresh plus row binding, and message 1 into a toast. Loads start
 * from onWQCreate, onResume, pull-to-refresh and load-more. Tapping a row opens the detail screen
 * for that order.
 */
package com.zenbeto.mango_operation.activities.light

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.AutoRecycleListener
import com.zenbeto.mango.core.ui.list.AutoRecycleView
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.LightOrderBean
import com.zenbeto.mango_operation.imodel.ILight
import com.zenbeto.mango_operation.model.LightModel
import com.zenbeto.mango.core.application.Constants
import com.wq.app.utils.TimeUtil

class LightListActivity: WqUmengTouchActivity() {
    override fun mContentView(): Int {
        return R.layout.light_operation_list
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            // On success the view is refreshed with the model's current lightOrderList, then
            // setView installs a new row listener; this happens again after every successful load.
            0 -> {
                (findViewById(R.id.light_operation_list_view) as AutoRecycleView).refreshNotify(getLightModel().lightOrderList)
                setView()
            }
            1 -> {
                // The failure text is whatever the message data holds under the key "msg".
                shortT("获取列表失败，${msg.data["msg"]}")
            }
        }
    }

    /**
     * Stays null until getLightModel first runs; all requests and bindings after that share this
     * one instance.
     */
    private var mBikeModel: LightModel? = null

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("巡检单列表")

        requestList()
    }

    fun setView() {
        (findViewById(R.id.light_operation_list_view) as AutoRecycleView).setAutoListener(object : AutoRecycleListener() {
            // 以下重写了父类方法
            override fun AutoAdapter(holder: WqViewHolder, item: Any, position: Int) {
                // item转为LightOrderBean类
                val data = item as LightOrderBean
                // A missing inspector or cert is replaced by a fresh instance made by reflection,
                // so the name lookup below never dereferences null.
                val the: LightOrderBean.OrderInspector = data.inspector ?: LightOrderBean.OrderInspector::class.java.newInstance()
                val crt: LightOrderBean.OrderInspector.Cert = the.cert ?: LightOrderBean.OrderInspector.Cert::class.java.newInstance()

                holder.setTextViewText(R.id.item_light_operation_list_tv1, crt.name.toString())
                    .setTextViewText(R.id.item_light_operation_list_tv2, "创建时间：${TimeUtil.stringToString_1_5(data.createdAt)}")
                    .setTextViewText(R.id.item_light_operation_list_tv3, "巡检数量：${data.inspectedTrafficLights.nN().size}")
                    .setTextViewText(R.id.item_light_operation_list_tv4, Constants.LIGHT_ORDER_STATE.getStr(data.state).toString())
                    .setOnClickListener(R.id.item_light_operation_order, View.OnClickListener {
                        // The order id is passed as the id query parameter, which
                        // LightListDetailActivity reads back from its intent data.
                        StartActivity("LightListDetailActivity?id=" + data._id)
                    })

            }

            // 下拉刷新监听
            override fun onRefresh() {
                super.onRefresh()
                // Refresh repeats the full list request; the result comes back through message 0.
                requestList()
            }

            // 加载更多触发
            override fun onLoadMore() {
                super.onLoadMore()
                // Load-more sends the same request as refresh, with no page or offset argument.
                requestList()
            }
        })
    }


    /**
     * Lazy creation keeps one model per activity instance.
     */
    private fun getLightModel(): ILight {
        if (mBikeModel == null) {
            mBikeModel = LightModel()
        }
        return mBikeModel!!
    }

    override fun onResume() {
        super.onResume()

        // This reload also runs when the user comes back from the detail screen.
        requestList()
    }

    fun requestList() {
        // The dialog opens before the request starts; nothing in this method closes it.
        showWqDialog()
        getLightModel().requestLightOrderList(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        })
    }
}
