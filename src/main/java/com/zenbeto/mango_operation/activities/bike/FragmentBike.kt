/*
 * Shows the bikes the current operation account is carrying as a searchable list, and lets the
 * user refresh it, open a bike's detail or start continuous scanning. requestBikeList asks
 * AccountHelper to reload the account, and its callback sends message 0 or 1. wqHandlerMessage
 * then stops the loading indicators, rebuilds the lists from AccountHelper.getCarriedBikes on
 * success, and tells the adapter to redraw. The adapter is built over curBikeList, so searching
 * only refills that list in place while bikeList keeps every carried bike. Scan results and
 * finished bike-detail operations arrive as events through update, for the actions named in
 * addActions.
 */
package com.zenbeto.mango_operation.activities.bike

import android.Manifest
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

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.ui.edittext.ClearEditText
import android.support.v7.widget.DividerItemDecoration
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.BikeOperation
import com.zenbeto.mango_station.constant.ConstantValues

class FragmentBike : WqFragmentLazyEvent() {

    private var rootView: View? = null
    /**
     * The what codes 0 and 1 handled in wqHandlerMessage match the sendMsg calls in
     * requestBikeList.
     */
    override fun onInitHandler(): Handler {
        return WqHandlerInFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_fragment_bike, container, false)
        return rootView
    }

    /**
     * Code 0 means the account request succeeded and 1 means it failed; both return at once when
     * the list view can no longer be found.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                if (view?.findViewById<WqRecyclerView>(R.id.bike_list) == null) {
                    return
                }
                // The swipe-refresh, load-more and other status views are cleared first, so the
                // list or the empty view is the only thing left showing.
                view.findViewById<WqRecyclerView>(R.id.bike_list).swipeToRefresh.isRefreshing = false
                view.findViewById<WqRecyclerView>(R.id.bike_list).setLoadingMore(false)
                view.findViewById<WqRecyclerView>(R.id.bike_list).setOtherInvisible()
                view.findViewById<WqRecyclerView>(R.id.bike_list).hideMoreProgress()
                // Rebuilding here resets curBikeList to the full list, so any earlier search
                // filter no longer applies after a successful reload.
                refreshBikeList()
                // With zero carried bikes the empty text is reset and the scan-delivery button is
                // hidden; with one or more the button is shown again.
                if (getBikeList().size <= 0) {
                    view.findViewById<WqRecyclerView>(R.id.bike_list).setEmptyVisible()
                    view.findViewById<WqRecyclerView>(R.id.bike_list).emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无车辆"
                    view.findViewById<TextView>(R.id.fragment_bike_scan_delivery).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.fragment_bike_scan_delivery).visibility = View.VISIBLE
                }
                getBikeAdapter().notifyDataSetChanged()
            }
            1 -> {
                if (view?.findViewById<WqRecyclerView>(R.id.bike_list) == null) {
                    return
                }
                view.findViewById<WqRecyclerView>(R.id.bike_list).swipeToRefresh.isRefreshing = false
                view.findViewById<WqRecyclerView>(R.id.bike_list).setLoadingMore(false)
                view.findViewById<WqRecyclerView>(R.id.bike_list).setOtherInvisible()
                view.findViewById<WqRecyclerView>(R.id.bike_list).hideMoreProgress()
                // On failure the lists are not rebuilt, so bikes loaded earlier stay visible; the
                // reason stored under "msg" is appended to the failure text.
                if (getBikeList().size <= 0) {
                    view.findViewById<WqRecyclerView>(R.id.bike_list).setEmptyVisible()
                }
                getBikeAdapter().notifyDataSetChanged()
                shortT("获取携带车辆失败，${msg.data.getString("msg").iBStr()}")
            }
            else -> {

            }
        }
    }


    /**
     * bikeList holds every carried bike, and curBikeList is what the adapter displays. curBikeList
     * is shared by reference with the adapter, so it is only cleared and refilled, never replaced.
     */
    private var bikeList: MutableList<BikeOperation>? = null
    private var curBikeList: MutableList<BikeOperation>? = null
    private fun getBikeList(): MutableList<BikeOperation> {
        if (bikeList == null) {
            bikeList = mutableListOf()
        }
        return bikeList!!
    }

    private fun getCurBikeList(): MutableList<BikeOperation> {
        if (curBikeList == null) {
            curBikeList = mutableListOf()
        }
        return curBikeList!!
    }

    /**
     * Both lists are emptied first. Pull-back bikes are added before put-on bikes, each tagged
     * with its status, so pull-back bikes come first in the list. If getCarriedBikes returns null,
     * both lists stay empty.
     */
    private fun refreshBikeList() {
        getBikeList().clear()
        getCurBikeList().clear()
        val carriedBikes = AccountHelper.getCarriedBikes()
        if (carriedBikes != null) {
            for (shouldPullBack in carriedBikes.shouldPullBack.nN()) {
                getBikeList().add(BikeOperation().apply {
                    // A missing number is replaced by a new StockNumber made through reflection,
                    // so custom takes that class's default value; this needs a public no-argument
                    // constructor.
                    number = (shouldPullBack.number
                            ?: OperationAccount.StockNumber::class.java.newInstance()).custom
                    id = shouldPullBack._id
                    status = Constants.OD_CARRIED_BIKE_STATUS.调度携带
                })
            }
            for (shouldGo in carriedBikes.shouldPutOn.nN()) {
                getBikeList().add(BikeOperation().apply {
                    number = (shouldGo.number
                            ?: OperationAccount.StockNumber::class.java.newInstance()).custom
                    id = shouldGo._id
                    status = Constants.OD_CARRIED_BIKE_STATUS.出库携带
                })
            }
            // Copies the full list into the displayed list, dropping any search filter.
            getCurBikeList().addAll(getBikeList())
        }
    }

    /**
     * initLists attaches the adapter and starts the first request before the listeners are set.
     */
    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        initLists()
        initListener()
    }

    private fun initLists() {
        view.findViewById<WqRecyclerView>(R.id.bike_list).swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.colorAccent))
        view.findViewById<WqRecyclerView>(R.id.bike_list).setLayoutManager(LinearLayoutManager(activity))
        view.findViewById<WqRecyclerView>(R.id.bike_list).addItemDecoration(DividerItemDecoration(activity, 1))
        view.findViewById<WqRecyclerView>(R.id.bike_list).emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无车辆"
        view.findViewById<WqRecyclerView>(R.id.bike_list).setAdapter(getBikeAdapter())
        // The loading view stays up until the first handler message hides it.
        view.findViewById<WqRecyclerView>(R.id.bike_list).setLoadingVisible()
        requestBikeList()
    }

    private fun initListener() {
        // The scan button asks for the camera permission and opens ScanActivity in continuous mode
        // only once it is granted; scan results come back through update.
        view.findViewById<TextView>(R.id.fragment_bike_scan_delivery).setOnClickListener {
            MangoPermissionUtil.requestPermissions(activity, Constant.PERMISSION_OPERATION_CODE_SCAN, arrayOf(Manifest.permission.CAMERA), false, object : MangoPermissionUtil.OnPermissionGrantedListener {
                override fun onPermissionGranted() {
                    this@FragmentBike.StartActivity("ScanActivity?isContinuous=true")
                }

            })

        }
        view.findViewById<WqRecyclerView>(R.id.bike_list).setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestBikeList()
                // Clearing the text triggers afterTextChanged with empty text, which does not
                // filter, so the full list comes back through refreshBikeList when the response
                // arrives.
                view.findViewById<ClearEditText>(R.id.fragment_bike_edt).setText("")
            }
        })
        view.findViewById<TextView>(R.id.fragment_bike_search).setOnClickListener {
            selectList(view.findViewById<ClearEditText>(R.id.fragment_bike_edt).text.toString())
        }
        view.findViewById<ClearEditText>(R.id.fragment_bike_edt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text is skipped, so deleting the search text does not by itself restore
                // the full list.
                if (s!!.isNotEmpty()) {
                    selectList(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Matching is a case-sensitive substring test on the bike number: "12" matches "A123" and
     * "9120", and an empty string matches every bike. When nothing matches, the empty view gets
     * its own text.
     */
    private fun selectList(number: String) {
        getCurBikeList().clear()
        getCurBikeList().addAll(getBikeList().filter {
            it.number.contains(number)
        })
        if (getCurBikeList().size == 0) {
            view.findViewById<WqRecyclerView>(R.id.bike_list).emptyView.findViewById<TextView>(R.id.empty_tv).text = "未携带该车辆"
        }
        getBikeAdapter().notifyDataSetChanged()
    }

    private fun requestBikeList() {
        // Both callbacks only send a message, so the list updates run in wqHandlerMessage and not
        // in the callback itself.
        AccountHelper.requestOperationAccount(object : IWqCbForbidden(activity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }

        })
    }

    /**
     * Created once, over the same curBikeList instance, so notifyDataSetChanged alone is enough
     * after the list changes.
     */
    private var bikeAdapter: BikeAdapter? = null
    private fun getBikeAdapter(): BikeAdapter {
        if (bikeAdapter == null) {
            bikeAdapter = BikeAdapter(getCurBikeList(), R.layout.layout_fragment_bike_list_item)
        }
        return bikeAdapter!!
    }

    inner class BikeAdapter(list: List<BikeOperation>, layoutId: Int) : WqRecyclerViewAdapter<BikeOperation>(list, layoutId) {
        /**
         * The index shown starts at 1 (position 0 shows "1"). The status text comes from the
         * status value through getStr, and tapping the row opens BikeDetailActivity with the bike
         * number as a query parameter.
         */
        override fun bindDataToItemView(holder: WqViewHolder?, item: BikeOperation?, position: Int) {
            if(item == null) {
                return
            }
            holder!!.setTextViewText(R.id.item_bike_tv_index, (position + 1).toString())
                    .setTextViewText(R.id.item_bike_tv_id, item.number)
                    .setTextViewText(R.id.item_bike_tv_status, Constants.OD_CARRIED_BIKE_STATUS.getStr(item.status))
                    .setTextViewText(R.id.item_bike_tv_detail, resources.getString(R.string.str_bike_detail))
                    .setOnClickListener(R.id.item_bike_rl_root, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            this@FragmentBike.StartActivity("BikeDetailActivity?number=${item.number}")
                        }
                    })
        }

    }


    /**
     * Only these two actions are passed to update.
     */
    override fun addActions(): Array<String> {
        return arrayOf(
                ConstantValues.ScanResult.EVENT_CONTINUOUS_SCAN,
                Constant.BIKE_DETAIL_OPERATION_OK
        )
    }

    override fun update(action: String, data: EventData) {
        when (action) {
            ConstantValues.ScanResult.EVENT_CONTINUOUS_SCAN -> {
                // A missing result defaults to an empty string and is ignored; a non-empty one is
                // passed unchanged as the DATA_LIST parameter to BikeDeliveryActivity.
                val result = data.getString(ConstantValues.ScanResult.CONTINUOUS_SCAN_RESULT, "")
                if (result.isNotEmpty()) {
                    this@FragmentBike.StartActivity("BikeDeliveryActivity?${ConstantValues.Base.DATA_LIST}=$result")
                }
            }
            Constant.BIKE_DETAIL_OPERATION_OK -> {
                // After a detail operation the account is reloaded and the search is cleared. The
                // refresh spinner is turned on by hand because no swipe started this request; the
                // handler message turns it off.
                requestBikeList()
                view.findViewById<ClearEditText>(R.id.fragment_bike_edt).setText("")
                view.findViewById<WqRecyclerView>(R.id.bike_list).swipeToRefresh.isRefreshing = true
            }
        }

    }
}
