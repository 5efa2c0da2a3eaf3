/*
 * Shows the battery list in a pull-to-refresh list, asking for data by posting events and getting
 * answers back through the event bus. update() takes REQUEST_BATTERY_GET results only while the
 * fragment is visible to the user, and turns them into message 2 (success) or 3 (failure) for this
 * fragment's handler, which resets the list's indicators and redraws. The adapter renders
 * BatteriesModel.batteries directly, so search filtering rewrites that shared list in place.
 * mBaseBatteryList keeps a copy of the last successful load, so each search filters from the full
 * set. Clearing the search box or pulling to refresh posts a manual reload request.
 */
package com.zenbeto.mango_operation.activities.battery

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.ui.edittext.ClearEditText
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.model.BatteriesModel

class FragmentBattery : WqFragmentLazyEvent() {

    private var rootView: View? = null
    private var batteryAdapter: BatteryAdapter? = null

    /**
     * 全部电池列表
     */
    private var mBaseBatteryList: MutableList<BatteryOperation>? = null


    /**
     * Messages queued by sendMsg in update() arrive in wqHandlerMessage through this handler.
     */
    override fun onInitHandler(): Handler {
        return WqHandlerInFragment(this)
    }

    /**
     * Both outcomes stop the refresh, load-more and progress indicators and show the empty view
     * when the model count is zero or less; only success (2) refreshes the search snapshot, so
     * after a failure searches still use the previous full list.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            2 -> {//获取到电池数据回调刷新
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).swipeToRefresh.isRefreshing = false
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).setLoadingMore(false)
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).setOtherInvisible()
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).hideMoreProgress()
                // The empty check uses BatteriesModel.batteriesCount, not the size of the
                // batteries list itself.
                if (BatteriesModel.batteriesCount <= 0) {
                    view!!.findViewById<WqRecyclerView>(R.id.battery_list).setEmptyVisible()
                    view!!.findViewById<WqRecyclerView>(R.id.battery_list).emptyView
                            .findViewById<TextView>(R.id.empty_tv).text = "暂无电池"
                }
                getBatteryAdapter().notifyDataSetChanged()
                baseBatteryList().clear()
                baseBatteryList().addAll(BatteriesModel.batteries)
            }
            3 -> {//获取电池数据失败
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).swipeToRefresh.isRefreshing = false
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).setLoadingMore(false)
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).setOtherInvisible()
                view!!.findViewById<WqRecyclerView>(R.id.battery_list).hideMoreProgress()
                if (BatteriesModel.batteriesCount <= 0) {
                    view!!.findViewById<WqRecyclerView>(R.id.battery_list).setEmptyVisible()
                }
                getBatteryAdapter().notifyDataSetChanged()
                // The failure text is read from the message data under key "msg" and passed
                // through iBStr before being shown in a long toast.
                longT("获取电池失败，" + msg.data.getString("msg").iBStr())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_fragment_battery, container, false)
        return rootView
    }

    /**
     * The list and its adapter are set up, and the first manual request posted, before listeners
     * are attached and the background service start event is posted.
     */
    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        initLists()
        addListener()
        EventHelper.post(Constant.START_SERVICES_REQUEST)//开启后台service
    }

    /**
     * 添加监听器
     */
    private fun addListener() {
        view!!.findViewById<TextView>(R.id.fragment_battery_search).setOnClickListener {
            selectList(view!!.findViewById<ClearEditText>(R.id.fragment_battery_edt).text.toString())
        }
        // Typing filters with "E" put before the typed text, so typing "123" keeps batteries whose
        // QRCode contains "E123"; the search button instead filters with the text exactly as
        // typed. An empty box posts a reload request instead of filtering.
        view!!.findViewById<ClearEditText>(R.id.fragment_battery_edt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isEmpty()) {
                    //如果搜索框内容被清空，则重新请求电池数据
                    EventHelper.post(Constant.REQUEST_BATTERY_MANUALLY)
                } else {
                    //否则在原数据的基础上进行筛选
                    selectList("E$s")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Sets the refresh colour, a vertical layout with vertical dividers (1 is the VERTICAL
     * orientation), the empty text, the adapter and the refresh listener, then shows the loading
     * view and posts the first manual request.
     */
    private fun initLists() {
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.colorAccent))
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).addItemDecoration(DividerItemDecoration(activity, 1))
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无电池"
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).adapter = getBatteryAdapter()
        // A pull posts a reload and empties the search box, so the reloaded list is shown
        // unfiltered.
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).setRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            EventHelper.post(Constant.REQUEST_BATTERY_MANUALLY)
            view!!.findViewById<ClearEditText>(R.id.fragment_battery_edt).setText("")
        })
        view!!.findViewById<WqRecyclerView>(R.id.battery_list).setLoadingVisible()
        EventHelper.post(Constant.REQUEST_BATTERY_MANUALLY)
    }

    /**
     * 按二维码关键字筛选电池
     */
    private fun selectList(keyword: String) {
        // Replaces the contents of BatteriesModel.batteries with the snapshot items whose QRCode
        // contains the keyword. Example: snapshot codes E100, E200 and F100 with keyword "100"
        // leave E100 and F100. An empty keyword keeps every item, and before the first success the
        // snapshot is empty, so the shared list becomes empty.
        baseBatteryList().filter {
            it.QRCode.contains(keyword)
        }.toMutableList().also {
            BatteriesModel.batteries.clear()
            BatteriesModel.batteries.addAll(it)
        }
        // The block below checks the already filtered shared list; if nothing matched, the empty
        // text becomes "未携带该电池" before the adapter is told to redraw.
        BatteriesModel.batteries.filter {
            it.QRCode.contains(keyword)
        }
                .also {
                    if (BatteriesModel.batteries.size == 0) view!!.findViewById<WqRecyclerView>(R.id.battery_list)
                            .emptyView.findViewById<TextView>(R.id.empty_tv).text = "未携带该电池"
                    getBatteryAdapter().notifyDataSetChanged()
                }
    }

    /**
     * 获取电池数据适配器
     */
    private fun getBatteryAdapter(): BatteryAdapter {
        // Built once around BatteriesModel.batteries itself, so any later change to that shared
        // list appears after notifyDataSetChanged.
        if (batteryAdapter == null)
            batteryAdapter = BatteryAdapter(BatteriesModel.batteries, R.layout.item_battery)
        return batteryAdapter!!
    }

    /**
     * 全部电池列表
     */
    private fun baseBatteryList(): MutableList<BatteryOperation> {
        if (mBaseBatteryList == null) mBaseBatteryList = ArrayList()
        return mBaseBatteryList!!
    }


    /**
     * 电池适配器
     */
    private inner class BatteryAdapter(ds: List<BatteryOperation>, layoutId: Int) : WqRecyclerViewAdapter<BatteryOperation>(ds, layoutId) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: BatteryOperation?, position: Int) {
            // Each row shows a 1-based index, the QR code, state and locate names looked up in the
            // Constants tables, and a power label: "充电中" when charging, otherwise "馈电" if
            // underVoltage, else "满电".
            holder!!.setTextViewText(R.id.item_battery_tv_index, "${(position + 1)}")
                    .setTextViewText(R.id.item_battery_tv_id, item!!.QRCode.iBStr())
                    .setTextViewText(R.id.item_battery_tv_charge_state, Constants.BK_BATTERY_STATE.getStr(item.state))
                    .setTextViewText(R.id.item_battery_tv_state, Constants.BK_BATTERY_LOCATE.getStr(item.locate))
                    .setTextViewText(R.id.item_battery_tv_power, item.charge.let {
                        return@let if (it) "充电中"
                        else {
                            if (item.underVoltage) "馈电"
                            else "满电"
                        }
                    })
        }
    }


    /**
     * REQUEST_BATTERY_GET is the only action this fragment subscribes to.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.REQUEST_BATTERY_GET)
    }

    override fun update(action: String, data: EventData) {
        // Events that arrive while userVisibleHint is false are dropped, so a hidden fragment
        // keeps its old list until a later answer comes in while it is visible.
        if(userVisibleHint&& action == Constant.REQUEST_BATTERY_GET){
            if(data.getBoolean("isGet")){
                sendMsg(2)
            }else{
                sendMsg(3, data.getString("reason"))
            }
        }
    }
}
