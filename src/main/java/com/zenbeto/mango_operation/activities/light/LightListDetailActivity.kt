/*
 * Shows one inspection order: its header fields and the traffic lights inspected under it, each
 * with up to three photos. onWQCreate takes the order id from the launching intent's data URI.
 * requestDetail asks the LightModel, created on first use, for that order; its callback posts
 * message 0 or message 1. On message 0 the handler fills the views through setView, and on message
 * 1 it shows a toast with the reason. The row adapter is built only once, from the detail's
 * inspectedTrafficLights list as it stands at the first setView. Later loads re-attach that same
 * adapter instance.
 */
package com.zenbeto.mango_operation.activities.light

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.LightOrderDetailBean
import com.zenbeto.mango_operation.imodel.ILight
import com.zenbeto.mango_operation.model.LightModel
import com.wq.app.utils.TimeUtil

class LightListDetailActivity: WqUmengActivity() {
    override fun mContentView(): Int {
        return R.layout.activity_light_list_detail
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                setView()
            }
            1 -> {
                shortT("获取详情失败，${msg.data["msg"]}")
            }
        }
    }

    private var mBikeModel: LightModel? = null
    /**
     * Keeps its initial value if the id cannot be read, and requestDetail is still called with it.
     */
    private var detailId: String = ""
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("巡检单详情")

        // A null data URI, or a URI without an id parameter, makes this block throw; the block is
        // passed to tryCatch rather than run bare.
        tryCatch({
            val dataCode = intent.data
            detailId = dataCode.getQueryParameter("id")!!
        })

        // onResume sends this request again, so it is not only made here.
        requestDetail()
    }

    private var adapter: LightListAdapter? = null
    fun setView() {
        (findViewById(R.id.light_detail_operation_list) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.light_detail_operation_list) as RecyclerView).adapter = getAdapter()

        // Every header field comes from the model's current detail bean. The start clock-in line
        // uses updatedAt and the end clock-in line uses finishedAt.
        var bikeDetail: LightOrderDetailBean = getLightModel().lightOrderDetailBean
        (findViewById(R.id.activity_operation_order_detail_ll_order_head) as LinearLayout).visibility = View.VISIBLE   // 订单信息显示
        (findViewById(R.id.order_detail_gps_lin) as LinearLayout).visibility = View.VISIBLE  // 轨迹里程等显示
        (findViewById(R.id.activity_operation_order_detail_ll_inspection_bike) as LinearLayout).visibility = View.VISIBLE  // 巡检车辆显示

        (findViewById(R.id.order_detail_status_tv) as TextView).text = Constants.LIGHT_ORDER_STATE.getStr(bikeDetail.state).toString()
        (findViewById(R.id.order_detail_number_tv) as TextView).text = "订单编号：${bikeDetail._id}"
        (findViewById(R.id.order_detail_create_time_tv) as TextView).text = "创建时间：${TimeUtil.stringToString_1_5(bikeDetail.createdAt)}"
        (findViewById(R.id.order_detail_count_tv) as TextView).text = "巡检数量：${bikeDetail.inspectedTrafficLights.nN().size}"
        (findViewById(R.id.order_detail_gps_tv) as TextView).text = "绑定车机号:${bikeDetail.box}"
        (findViewById(R.id.order_detail_start_time) as TextView).text = "上班打卡时间：${TimeUtil.stringToString_1_5(bikeDetail.updatedAt)}"
        (findViewById(R.id.order_detail_end_time) as TextView).text = "下班打卡时间：${TimeUtil.stringToString_1_5(bikeDetail.finishedAt)}"
        (findViewById(R.id.order_detail_mileage_gps) as TextView).text = "车机轨迹里程：${bikeDetail.mileage}"
        (findViewById(R.id.order_detail_mileage_operation) as TextView).text = "有效巡检里程：${bikeDetail.effectiveMileage}"
    }

    private fun getAdapter(): LightListAdapter {
        if (adapter == null) {
            // The list from nN() is cast to MutableList and handed to the adapter as is, so the
            // adapter uses that list object itself.
            var dsg: MutableList<LightOrderDetailBean.InspectedTrafficLights> = getLightModel().lightOrderDetailBean.inspectedTrafficLights.nN() as MutableList<LightOrderDetailBean.InspectedTrafficLights>
            adapter = LightListAdapter(dsg, R.layout.layout_light_inspection_list_item)
        }
        return adapter!!
    }

    /**
     * Inner class, so rows can call the activity's setImage, which uses the activity as the Glide
     * context.
     */
    private inner class LightListAdapter(ds: MutableList<LightOrderDetailBean.InspectedTrafficLights>, lt: Int): WqRecyclerViewAdapter<LightOrderDetailBean.InspectedTrafficLights>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: LightOrderDetailBean.InspectedTrafficLights, position: Int) {
            // State codes 0 to 5 map to labels, and any other value gives a blank. For example,
            // prevState 1 and nextState 0 show "待巡检(1天)->正常".
            val nState: String = when(item.nextState) {
                0 -> "正常"
                1 -> "待巡检(1天)"
                2 -> "待巡检(2天)"
                3 -> "待巡检(3天)"
                4 -> "超时未巡检"
                5 -> "待维修"
                else -> ""
            }
            val pState: String = when(item.prevState) {
                0 -> "正常"
                1 -> "待巡检(1天)"
                2 -> "待巡检(2天)"
                3 -> "待巡检(3天)"
                4 -> "超时未巡检"
                5 -> "待维修"
                else -> ""
            }
            // The index shown starts at 1, so position 0 shows "1".
            holder!!.setTextViewText(R.id.tv_signal_light_index, (position+1).toString())
                .setTextViewText(R.id.tv_signal_light_place, item.trafficLightNumber.toString())
                .setTextViewText(R.id.tv_signal_light_message, item.trafficLightIntersection.toString())
                .setTextViewText(R.id.tv_signal_light_date, TimeUtil.stringToString_1_5(item.inspectedAt).toString())
                .setTextViewText(R.id.tv_signal_light_status, "$pState->$nState")
            val iv1: ImageView = holder.findView(R.id.iv_signal_light_pic_1) as ImageView
            val iv2: ImageView = holder.findView(R.id.iv_signal_light_pic_2) as ImageView
            val iv3: ImageView = holder.findView(R.id.iv_signal_light_pic_3) as ImageView
            // The first 3 photos are drawn, one per view in order; 0 draws none.
            // Views are cleared first, so a recycled row does not keep images from the item it
            // showed before.
            Glide.clear(iv1)
            Glide.clear(iv2)
            Glide.clear(iv3)
            // The range 3..Int.MAX_VALUE covers every count of three or more, so five photos still
            // fill only three views. A count of 0 matches no branch.
            when (item.photos.nN().size) {
                1 -> setImage(item.photos.nN()[0],iv1)
                2 -> {
                    setImage(item.photos.nN()[0],iv1)
                    setImage(item.photos.nN()[1],iv2)
                }
                in 3..Int.MAX_VALUE -> {
                    setImage(item.photos.nN()[0],iv1)
                    setImage(item.photos.nN()[1],iv2)
                    setImage(item.photos.nN()[2],iv3)
                }
            }
        }
    }

    /**
     * Each load skips both the disk and memory caches, so every bind fetches the image again. The
     * image is drawn with GlideRoundTransform using 8, and no fade animation runs.
     */
    private fun setImage(data: String, view: ImageView) {
        Glide.with(this)
            .load(data)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontAnimate()
            .bitmapTransform(GlideRoundTransform(this, 8))
            .into(view)
    }

    /**
     * Created on first call and reused, so setView and getAdapter read the same bean that
     * requestDetail filled.
     */
    private fun getLightModel(): ILight {
        if (mBikeModel == null) {
            mBikeModel = LightModel()
        }
        return mBikeModel!!
    }

    override fun onResume() {
        super.onResume()

        // Reloads the detail each time the screen comes back to the foreground.
        requestDetail()
    }

    private fun requestDetail() {
        // The dialog opens before the request; nothing in this method closes it.
        showWqDialog()
        // The detail id is passed after the callback, using whatever value onWQCreate stored.
        getLightModel().requestLightOrderDetail(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, detailId)
    }
}
