/*
 * Runs a screen that gathers vehicle numbers by QR scan or manual entry, checks them against the
 * server, and then submits them for the detain record whose id comes from the launching intent.
 * Scanner callbacks and network callbacks post numbered messages, and wqHandlerMessage handles
 * each one on the handler's thread, updating the shared numberList and its adapter. The flow is
 * strictly ordered: collect numbers, run the check, review the result dialog, and only when every
 * vehicle passes offer the add request. The scanner is paused while the add request runs and
 * restarted by whichever result comes back.
 */
package com.zenbeto.mango_operation.activities.detain

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.getStockNumber
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.setChildTvColor
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.DetainCheck
import com.zenbeto.mango_operation.model.DetainAddModel
import com.zenbeto.mango_operation.widget.StockNumberDialog

import kotlinx.android.synthetic.main.activity_add_detain.*

class AddDetainActivity : WqUmengTouchActivity(), QRCodeView.Delegate {

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvRightTvView(this)
    }

    // Stays empty if the intent has no data or no detainId parameter, because the parse below is
    // wrapped in tryCatch; the empty id is still sent with both requests.
    private var detainId: String = ""

    override fun mContentView(): Int {
        return R.layout.activity_add_detain
    }

    // Tracks flashlight state locally and assumes the light starts off; changeLight flips it on
    // each tap of the right title text.
    private var isOpen = false

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    // Codes: 0 scan ok, 1 scan unusable, 2 add ok, 3 add failed, 4 check ok, 5 check failed. Only
    // code 5 does not call startSpot.
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {

            0 -> {
                //扫描成功,开始加入队列
                val number = msg.data["msg"].toString()
                // Duplicates are matched on the number string, so scanning the same code twice
                // adds one row; the adapter is refreshed either way.
                if (numberList.any { it.number == number }) {
                    shortT(this, "这个已经添加过了")
                } else {
                    //未添加过
                    val detainCheck = DetainCheck()
                    detainCheck.number = number
                    numberList.add(detainCheck)
                }
                adapter.notifyDataSetChanged()
                // Spotting is restarted after every scan result so the next code can be read
                // without leaving the screen.
                activity_detain_add_zxing.startSpot()
            }

            1 -> {
                //扫描失败
                longT(this, "扫描错误,请重新扫描。")
                activity_detain_add_zxing.startSpot()
            }

            2 -> {
                //添加扣押请求成功
                shortT(this, "添加扣押成功")
                activity_detain_add_zxing.startSpot()
                // A successful add empties the list so the next batch starts fresh.
                numberList.clear()
                adapter.notifyDataSetChanged()
            }

            3 -> {
                //添加扣押失败
                longT(this, "添加扣押失败，" + msg.data["msg"])
                activity_detain_add_zxing.startSpot()
            }

            4 -> {
                //检验额扣押车辆是否全部满足
                numberList.clear()
                // The check result replaces the local rows with the model's list, whose entries
                // carry shouldNotCommitReason; the adapter then shows those reasons in red.
                numberList.addAll(detainAddModel.getStockList())
                adapter.notifyDataSetChanged()
                onCheckFinish()
            }

            5 -> {
                //检验失败
                longT(this, "添加扣押检查失败，" + msg.data["msg"])
            }

        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {


        val titleView = titleView as TitleBackBtnCenterTvRightTvView
        titleView.setTitleText("添加扣押车辆")
                .setRightTvText("灯光")
                .setRightTvClickListener { changeLight() }

        tryCatch({
            // intent.data may be null; tryCatch absorbs the failure and detainId keeps its
            // default.
            detainId = intent.data.getQueryParameter("detainId")
        })

        activity_detain_tv_list.swipeToRefresh.isRefreshing = false
        activity_detain_tv_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))

        val manager = LinearLayoutManager(this)

        activity_detain_tv_list.layoutManager = manager
        activity_detain_tv_list.findViewById<TextView>(R.id.empty_tv).text = "未选择车辆"
        // Accessing adapter here creates it around the same list instance that numberList returns,
        // so later add, clear and remove calls only need notifyDataSetChanged.
        activity_detain_tv_list.adapter = adapter
        activity_detain_add_zxing.setDelegate(this)

        addListener()

    }

    private fun addListener() {
        // Manual entry applies the same duplicate rule as scanning but does not touch the scanner.
        activity_detain_tv_input.setOnClickListener {
            StockNumberDialog(this, "车辆编号", object : StockNumberDialog.CountDone {
                override fun countDone(number: String) {
                    if (numberList.any { it.number == number }) {
                        shortT(this@AddDetainActivity, "这个已经添加过了")
                    } else {
                        //未添加过
                        val detainCheck = DetainCheck()
                        detainCheck.number = number
                        numberList.add(detainCheck)
                    }
                    adapter.notifyDataSetChanged()
                }
            }).show()
        }

        activity_detain_tv_add_check.setOnClickListener {
            // The check is only sent for a non-empty list; otherwise the user is told to scan or
            // type a number.
            if (numberList.isNotEmpty()) {
                requestDetainCheck()
            } else {
                shortT(this, "请扫描或者输入车辆编号")
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        // The cleaned result is passed through getStockNumber; an empty extraction counts as a
        // failed scan and posts code 1 instead of 0.
        val str = iBStr(result).trim()
        if (getStockNumber(str).isNotEmpty())
            sendMsg(0, getStockNumber(str))
        else sendMsg(1)
    }

    override fun onScanQRCodeOpenCameraError() {
        shortT(this, "扫码失败")
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds as feedback that a code was read.
        vibrator.vibrate(200)
    }

    private fun requestDetainCheck() {
        showWqDialog()
        // Callbacks never touch views directly; they post code 4 or 5, carrying the failure reason
        // with 5.
        detainAddModel.requestDetainAddCheck(object : IWqCb {
            override fun ok() {
                sendMsg(4)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(5, reason)
            }
        }, detainId, numberList)
    }

    private fun onCheckFinish() {
        // Cleared first so that repeated checks do not pile up entries from earlier runs.
        notFitStocks.clear()
        detainAddModel
                .getStockList()
                .forEach {
                    if (it.shouldNotCommitReason.isNotEmpty()) {
                        notFitStocks.add(it)
                    }
                }
        // Example: if 2 of 5 returned vehicles have a reason, the dialog begins with 2 and offers
        // no add button. Only a count of 0 leads to showRequestDetainDialog.
        if (notFitStocks.size > 0) {
            showCheckResultDialog(notFitStocks.size.toString()
                    + "个车辆对应的状态不正确，修改车辆状态或点击删除该车辆，再检测。"
                    + "直到所有车辆状态合适再添加扣押。")
        } else {
            showRequestDetainDialog("检测车辆全部合格")
        }
    }

    private fun requestAddDetain() {
        showWqDialog()
        // Spotting stops while the add request is in flight, so scans cannot change the list being
        // submitted; codes 2 and 3 restart it.
        activity_detain_add_zxing.stopSpot()
        detainAddModel.requestDetainAdd(object : IWqCb {
            override fun ok() {
                sendMsg(2)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(3, reason)
            }
        }, detainId, numberList)
    }

    private fun remove(position: Int) {
        // position is the row index captured when the item was bound; the full refresh rebinds
        // every row, so later rows get corrected indices and click targets.
        numberList.removeAt(position)
        adapter.notifyDataSetChanged()
    }

    private var mAdapter: AddDetainAdapter? = null
    // Created on first access and reused after that; numberList, notFitStocks and detainAddModel
    // below follow the same pattern.
    private val adapter: AddDetainAdapter
        get() {
            if (mAdapter == null)
                mAdapter = AddDetainAdapter(numberList, R.layout.item_add_detain)
            return mAdapter!!
        }

    private var mList: MutableList<DetainCheck>? = null
    private val numberList: MutableList<DetainCheck>
        get() {
            if (mList == null) mList = mutableListOf()
            return mList!!
        }

    private var notFitStockList: MutableList<DetainCheck>? = null
    private val notFitStocks: MutableList<DetainCheck>
        get() {
            if (notFitStockList == null)
                notFitStockList = mutableListOf()
            return notFitStockList!!
        }

    private var mDetainAddModel: DetainAddModel? = null
    private val detainAddModel: DetainAddModel
        get() {
            if (mDetainAddModel == null)
                mDetainAddModel = DetainAddModel()
            return mDetainAddModel!!
        }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // The camera is started on every resume and released in onPause, so it is held only while
        // the screen is in the foreground.
        activity_detain_add_zxing.startCamera()
        activity_detain_add_zxing.startSpot()
    }

    override fun onPause() {
        super.onPause()
        activity_detain_add_zxing.stopSpot()
        activity_detain_add_zxing.hiddenScanRect()
        activity_detain_add_zxing.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity_detain_add_zxing.onDestroy()
        // Asks the model to drop its pending requests so their callbacks do not post messages
        // after the screen is gone.
        detainAddModel.clearRequest()
    }

    private fun changeLight() {
        if (!isOpen) {
            activity_detain_add_zxing.openFlashlight()
            isOpen = true
        } else {
            activity_detain_add_zxing.closeFlashlight()
            isOpen = false
        }
    }

    private fun showCheckResultDialog(msg: String) {
        WqDialog(this).setTitle("检查结果")
                .setMessage(msg)
                .setRightButton("确定") {}
                .setLeftButton("取消") {}
                .show()
    }

    private fun showRequestDetainDialog(msg: String) {
        WqDialog(this).setTitle("检查结果")
                .setMessage(msg)
                .setRightButton("添加扣押") { requestAddDetain() }
                .setLeftButton("取消") {}
                .show()
    }

    inner class AddDetainAdapter(ds: MutableList<DetainCheck>, lt: Int) : WqRecyclerViewAdapter<DetainCheck>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder?, t: DetainCheck?, position: Int) {
            // A null item is bound as a blank DetainCheck, and its number shows the fallback text.
            val detainCheck = t ?: DetainCheck()
            // The index is shown 1-based, so row 0 displays 1. The removal dialog shows the same
            // number.
            holder!!.setTextViewText(R.id.item_activity_detain_add_index, (position + 1).toString())
                    .setTextViewText(R.id.item_activity_detain_add_number, iBStr(detainCheck.number, "---"))
                    .setOnClickListener(R.id.item_activity_detain_add_root) {
                        WqDialog(this@AddDetainActivity).setTitle("移除序号")
                                .setMessage((position + 1).toString())
                                .setLeftButton("取消")
                                .setRightButton("确定") { remove(position) }
                                .show()
                    }
            // Both branches set visibility and text color, because recycled rows would otherwise
            // keep the red styling of a previously flagged vehicle.
            if(detainCheck.shouldNotCommitReason.isNotEmpty()){
                holder.setVisibility(R.id.item_activity_detain_add_reason,View.VISIBLE)
                        .setTextViewText(R.id.item_activity_detain_add_reason,detainCheck.shouldNotCommitReason.trim())
                        .findView<ViewGroup>(R.id.item_activity_detain_add_root).setChildTvColor(Color.RED)
            }else{
                holder.setVisibility(R.id.item_activity_detain_add_reason,View.GONE)
                        .findView<ViewGroup>(R.id.item_activity_detain_add_root).setChildTvColor(Color.BLACK)
            }
        }
    }
}
