/*
 * Lets the user review bike numbers handed to this screen in the launching URI, check them with
 * the server, and then deliver them. initBaseData turns a JSON string list from the query into
 * beans in bikeList. The check button sends those numbers through bikeDeliveryModel. The model's
 * callbacks post message codes that wqHandlerMessage handles: a passing check leads to a confirm
 * dialog, and a successful delivery posts an event and closes the screen. bikeList is shared with
 * the adapter and also supplies every request, so each change to it is followed by a refresh.
 */
package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengActivity
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.BikeCheckResultBean
import com.zenbeto.mango_operation.imodel.IBikeDelivery
import com.zenbeto.mango_operation.model.BikeDeliveryModel
import com.zenbeto.mango_station.constant.ConstantValues

class BikeDeliveryActivity : WqUmengActivity() {

    /**
     * The adapter holds this same list object, so any change here must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private val bikeList: MutableList<BikeCheckResultBean> by lazy {
        mutableListOf<BikeCheckResultBean>()
    }
    private val bikeAdapter: BikeAdapter by lazy {
        BikeAdapter(bikeList, R.layout.layout_bike_delivery_item)
    }

    private val bikeDeliveryModel: IBikeDelivery by lazy {
        BikeDeliveryModel()
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView(): Int {
        return R.layout.activity_bike_delivery
    }

    override fun onInitHandler(): WqHandler<BikeDeliveryActivity> {
        return WqHandler<BikeDeliveryActivity>(this)
    }

    /**
     * Codes 0 and 1 answer the check request and codes 2 and 3 answer the delivery request. Every
     * branch first dismisses the progress dialog that the request method opened.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                dismissDialog()
                // If the server returns an empty result, the current list and rows stay as they
                // are and no message is shown.
                if (bikeDeliveryModel.checkBikeResultList.isNotEmpty()) {
                    bikeList.clear()
                    bikeList.addAll(bikeDeliveryModel.checkBikeResultList)
                    bikeAdapter.notifyDataSetChanged()
                    // The confirm dialog opens only when every returned bike has an empty
                    // shouldNotCommitReason. Otherwise checkBikeList shows a toast explaining why.
                    if (checkBikeList()) {
                        showDeliveryDialog()
                    }
                }
            }
            1 -> {
                dismissDialog()
                // The reason travels in the message bundle under key "msg"; a null reason is shown
                // as the text "null".
                shortT(this@BikeDeliveryActivity, "检测车辆信息失败，${msg.data.getString("msg")}")
            }
            2 -> {
                dismissDialog()
                // The event is posted before finish() so other screens can react to the completed
                // delivery.
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                finish()
            }
            3 -> {
                dismissDialog()
                shortT(this@BikeDeliveryActivity, "车辆投放失败，${msg.data.getString("msg")}")
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        initBaseData()
        initBaseView()
        initListener()
    }

    private fun initBaseData() {
        val callUri = intent.data
        // A missing parameter or one that is not a JSON string array falls to the second lambda,
        // which gives an empty list. For example, ["A1","B2"] becomes two beans numbered A1 and
        // B2.
        tryCatch({

            Gson()
                .fromJson(callUri.getQueryParameter(ConstantValues.Base.DATA_LIST), object : TypeToken<List<String>>() {}.type) as List<String>
        }, {
            mutableListOf<String>()
        })!!.map {
                    BikeCheckResultBean().apply {
                        number = it
                    }
                }.forEach {
                    bikeList.add(it)
                }
    }

    private fun initBaseView() {
        (titleView as TitleBackBtnCenterTvView).setTitleText("扫描车辆投放")
        findViewById<RecyclerView>(R.id.activity_bike_delivery_rv_main).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.activity_bike_delivery_rv_main).adapter = bikeAdapter
        // This runs after initBaseData, so an empty input hides the list and the check button and
        // shows only the empty text.
        checkEmpty()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.activity_bike_delivery_tv_check).setOnClickListener {
            requestCheckData()
        }
    }

    /**
     * Called at startup and after each row removal, so the check button disappears once the last
     * bike is removed.
     */
    fun checkEmpty() {
        findViewById<RecyclerView>(R.id.activity_bike_delivery_rv_main).visibility = if (bikeList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.activity_bike_delivery_tv_check).visibility = if (bikeList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.activity_bike_delivery_tv_empty).visibility = if (bikeList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The count in the message is taken when the dialog opens. The confirm action rebuilds the
     * number list at the moment it is tapped.
     */
    private fun showDeliveryDialog() {
        val requestList = generateRequestList()
        WqDialog(this)
                .setTitle("投放车辆")
                .setMessage(String.format(resources.getString(R.string.str_bike_delivery_count), requestList.size))
                .setLeftButton("取消")
                .setRightButton("确定") {
                    deliveryBikeList(generateRequestList())
                }
                .show()
    }

    private fun checkBikeList(): Boolean {
        var mgs = ""
        var canCommit: Boolean
        // 判断为空
        val reasonResult: Boolean
        // Example: reasons ["", "offline"] make any() true, so the method shows the retry message
        // and returns false. An empty list returns false with its own message. Only a non-empty
        // list where every reason is empty returns true.
        if (bikeList.isNullOrEmpty() || bikeList.size == 0) {
            reasonResult = false
            mgs = "车辆列表为空"
            canCommit = reasonResult
        } else {
            val shouldNotReasonStr = bikeList.map {
                it.shouldNotCommitReason.isNotEmpty()
            }.any {
                it
            }
            if (shouldNotReasonStr) {
                mgs = "列表中有不符合投放条件的车辆，请解决后重试"
            }
            reasonResult = !shouldNotReasonStr
            canCommit = reasonResult
        }

        if (mgs.isNotEmpty()) {
            shortT(this@BikeDeliveryActivity, mgs)
        }
        return canCommit
    }

    /**
     * Sends the numbers currently shown. The result comes back as message 0 on success, or as
     * message 1 carrying the failure reason.
     */
    private fun requestCheckData() {
        showWqDialog()
        bikeDeliveryModel.requestCheckBikeList(object : IWqCb {

            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }

        }, generateRequestList().toMutableList())
    }

    /**
     * The outcome is routed as message 2 on success or 3 on failure, both handled in
     * wqHandlerMessage.
     */
    private fun deliveryBikeList(dataList: List<String>) {
        showWqDialog()

        bikeDeliveryModel.deliveryBikeList(object : IWqCb {
            override fun ok() {
                sendMsg(2)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(3, reason)
            }

        }, dataList.toMutableList())
    }

    /**
     * Keeps display order and any duplicates; an empty list gives an empty request.
     */
    private fun generateRequestList(): List<String> {
        return bikeList.map {
            it.number
        }
    }

    /**
     * Pending model requests are cleared before the activity is torn down.
     */
    override fun onDestroy() {
        bikeDeliveryModel.clearRequest()
        super.onDestroy()
    }

    /**
     * An inner class, so row actions can reach bikeList, checkEmpty and the activity's resources.
     */
    inner class BikeAdapter(ds: List<BikeCheckResultBean>, lt: Int)
        : WqRecyclerViewAdapter<BikeCheckResultBean>(ds, lt) {
        /**
         * Formatted with the 1-based row number and the bike number.
         */
        val strRemoveBike = resources.getString(R.string.str_remove_bike_index_num)
        override fun bindDataToItemView(holder: WqViewHolder?, item: BikeCheckResultBean?, position: Int) {
            if (item == null) {
                return
            }
            // Rows are numbered from 1, so position 0 shows "1".
            holder!!
                    .setTextViewText(R.id.item_bike_tv_index, (position + 1).toString())
                    .setTextViewText(R.id.item_bike_tv_id, item.number)
                    .setTextViewText(R.id.item_bike_tv_reason, item.shouldNotCommitReason)
                    .setOnClickListener(R.id.item_bike_rl_root, View.OnClickListener {
                        WqDialog(this@BikeDeliveryActivity)
                                .setTitle("删除")
                                .setMessage(String.format(strRemoveBike, position + 1, item.number))
                                .setLeftButton("取消")
                                .setRightButton("确定") {
                                    // Removes by the position captured at bind time.
                                    // notifyDataSetChanged rebinds every row, which refreshes the
                                    // positions later clicks will use.
                                    bikeList.removeAt(position)
                                    checkEmpty()
                                    notifyDataSetChanged()
                                }
                                .show()
                    })
        }
    }
}
