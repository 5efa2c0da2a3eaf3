/*
 * Builds a list of vehicle numbers from QR scans or typed input, then releases their detention in
 * two steps: a check request, followed by a release request. Scan results and network callbacks go
 * through sendMsg as codes 0 to 5, and wqHandlerMessage then updates numberList and the adapter. A
 * successful check replaces the list with the model's stockList, so each row can show why a
 * vehicle fails. The release dialog is offered only when no row has such a reason. Whether the
 * release uses the detain id is fixed at creation from the intent's detainId query parameter.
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

import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.getStockNumber
import com.zenbeto.mango.core.setChildTvColor
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.DetainCheck
import com.zenbeto.mango_operation.model.DetainRemoveModel
import com.zenbeto.mango_operation.widget.StockNumberDialog
import kotlinx.android.synthetic.main.activity_remove_detain.*

class RemoveDetainActivity : WqUmengTouchActivity(), QRCodeView.Delegate {

    // Backing field for numberList, created on first access. The adapter holds this same list
    // instance, so the list is only ever changed in place and never reassigned.
    private var mList: MutableList<DetainCheck>? = null

    private var mAdapter: DetainRemoveAdapter? = null

    private var mDetainRemoveModel: DetainRemoveModel? = null

    // Refilled by onCheckFinish after each successful check; only its size is read, for the check
    // result message.
    private var notFitStockList: MutableList<DetainCheck>? = null

    // Tracks whether the flashlight is on, so changeLight knows which way to toggle; it starts
    // off.
    private var isOpen = false
    // Stays true unless the detainId query parameter is the literal text "null". When false,
    // release goes through requestRemoveWithoutDetain and each row also shows its detained area
    // address.
    private var isdetain = true
    // Read from the intent in onWQCreate, and emptied before the check request when isdetain is
    // false.
    private var detainId: String = ""

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvRightTvView(this)

    override fun onInitHandler(): Handler = WqHandler(this)

    // Codes: 0 scanned number, 1 unreadable scan, 2 and 3 release result, 4 and 5 check result;
    // codes 3 and 5 carry the failure reason under the key "msg".
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {

        //扫描成功
            0 -> {
                val oldContent = msg.data["msg"].toString()
                // A number already in the list is rejected, so each number appears at most once;
                // typed input in addListener keeps the same rule.
                if (numberList.any { it.number == oldContent }) {
                    shortT(this, "这个已经添加过了")
                } else {
                    val ck = DetainCheck()
                    ck.number = oldContent
                    numberList.add(ck)
                }
                adapter.notifyDataSetChanged()
                activity_detain_remove_zxing.startSpot()
            }

        //扫描做错误
            1 -> {
                longT(this, "扫描错误,请重新扫描。")
                activity_detain_remove_zxing.startSpot()
            }

        //成功释放车辆扣押
            2 -> {
                shortT(this, "释放扣押成功")
                activity_detain_remove_zxing.startSpot()
                // After a successful release the list is emptied, ready for the next batch; on
                // failure (code 3) the list is kept so the user can retry.
                numberList.clear()
                adapter.notifyDataSetChanged()
            }
        //失败释放车辆
            3 -> {
                longT(this, "释放扣押失败，${msg.data["msg"]}")
                activity_detain_remove_zxing.startSpot()
            }
        //成功检查释放车辆
            4 -> {
                numberList.clear()
                // The check's stockList replaces the entries in place, carrying a
                // shouldNotCommitReason per vehicle that the adapter shows in red.
                numberList.addAll(detainRemoveModel.stockList)
                adapter.notifyDataSetChanged()

                onCheckFinish()
            }
        //失败检查
            5 -> {
                longT(this, "释放扣押检查失败，${msg.data["msg"]}")
            }
        }
    }

    // Created on first access, like the other lazy getters in this activity.
    private val notFitStocks: MutableList<DetainCheck> get() = notFitStockList ?: run { notFitStockList = mutableListOf();notFitStockList!! }

    override fun onWQCreate(savedInstanceState: Bundle?) {

        (titleView as TitleBackBtnCenterTvRightTvView)
                .setTitleText("释放扣押车辆")
                .setRightTvText("灯光")
                .setRightTvClickListener(View.OnClickListener { changeLight() })

        val data = intent.data
        tryCatch { detainId = data.getQueryParameter("detainId"); if (detainId == "null") isdetain = false }

        activity_detain_remove_tv_list.swipeToRefresh.isRefreshing = false
        activity_detain_remove_tv_list.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        activity_detain_remove_tv_list.layoutManager = LinearLayoutManager(this)
        (activity_detain_remove_tv_list.findViewById<View>(R.id.empty_tv) as TextView).text = "未选择车辆"
        // Reading adapter here creates it bound to numberList, so later list changes only need
        // notifyDataSetChanged.
        activity_detain_remove_tv_list.adapter = adapter
        // Scan results and camera errors arrive through the Delegate callbacks below.
        activity_detain_remove_zxing.setDelegate(this)

        addListener()
    }

    private fun addListener() {
        activity_detain_remove_tv_input.setOnClickListener({
            StockNumberDialog(this, "车辆编号", StockNumberDialog.CountDone {
                if (numberList.any { r -> r.number == it }) {
                    shortT(this, "这个已经添加过了")
                } else {
                    val ck = DetainCheck()
                    ck.number = it
                    numberList.add(ck)
                }
                adapter.notifyDataSetChanged()
            }).show()
        })
        // This button starts the check, not the release; release is offered only after a check
        // with no failing vehicles.
        activity_detain_tv_remove.setOnClickListener({
            if (numberList.isNotEmpty()) {
                requestRemoveDetainCheck()
            } else {
                shortT(this, "请扫描或者输入车辆编号")
            }
        })
    }

    /**
     * 扫码成功后取出车辆编号，交给 handler 添加到列表
     */
    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        val oldContent = iBStr(result).trim()

        // getStockNumber pulls the vehicle number from the scanned text; an empty result is
        // reported as code 1, which restarts spotting with an error message.
        val x = getStockNumber(oldContent)
        if (x.isNotEmpty()) sendMsg(0, x) else sendMsg(1)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        shortT(this, "扫码失败")
    }

    /**
     * 实现振动效果
     */
    private fun vibrate() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    /**
     * 请求解除扣押合法型的
     */
    private fun requestRemoveDetainCheck() {
        showWqDialog()
        // In no-detain mode the id is cleared before sending, so the check request never carries
        // the text read from the intent.
        if (!isdetain) detainId = ""
        // Both callbacks only post codes 4 or 5; list and dialog updates happen in
        // wqHandlerMessage.
        detainRemoveModel.requestRemoveDetainCheck(object : IWqCb {
            override fun ok() = sendMsg(4)

            override fun bad(reason: String?, code: Int) = sendMsg(5, reason)
        },detainId, numberList)

    }

    /**
     * 检查完成
     */
    private fun onCheckFinish() {
        // Cleared first so repeated checks do not pile up. For example, if 5 vehicles are checked
        // and 2 have a reason, the message reads "2个车辆…" and no release is offered.
        notFitStocks.clear()
        detainRemoveModel.stockList.forEach {
            if (it.shouldNotCommitReason.isNotEmpty()) notFitStocks.add(it)
        }
        if (notFitStocks.size > 0) {
            showCheckResultDialog("${notFitStocks.size}个车辆对应的状态不正确，修改车辆状态或点击删除该车辆，再检测。直到所有车辆状态合适再释放扣押。")
        } else {
            showRequestDetainDialog("检测车辆全部合格")
        }
    }

    // Both buttons have empty handlers, so after this dialog the user must fix or delete the
    // listed vehicles and check again.
    private fun showCheckResultDialog(msg: String) {
        WqDialog(this).setTitle("检查结果").setMessage(msg)
                .setRightButton("确定", {
                })
                .setLeftButton("取消", {
                })
                .show()
    }

    private fun showRequestDetainDialog(msg: String) {
        WqDialog(this).setTitle("检查结果").setMessage(msg)
                .setRightButton("释放扣押", {
                    // This is the only path to the release request, and it is reached only when
                    // every checked vehicle passed.
                    requestRemoveDetain()
                })
                .setLeftButton("取消", {
                })
                .show()
    }

    /**
     * 更改灯光的状态
     */
    private fun changeLight() {
        if (!isOpen) {
            activity_detain_remove_zxing.openFlashlight()
            isOpen = true
        } else {
            activity_detain_remove_zxing.closeFlashlight()
            isOpen = false
        }
    }

    /**
     *  请求释放扣押操作
     */
    private fun requestRemoveDetain() {
        showWqDialog()
        // Spotting stops while the release runs; handler codes 2 and 3 restart it.
        activity_detain_remove_zxing.stopSpot()

        // With a detain, the request sends detainId with the list; without one, only the list is
        // sent.
        if (isdetain) {
            detainRemoveModel.requestRemoveDetain(object : IWqCb {
                override fun ok() {
                    sendMsg(2)
                }

                override fun bad(reason: String?, code: Int) {
                    sendMsg(3, reason)
                }
            }, detainId, numberList)
        } else {
            detainRemoveModel.requestRemoveWithoutDetain(object : IWqCb {
                override fun ok() {
                    sendMsg(2)
                }

                override fun bad(reason: String?, code: Int) {
                    sendMsg(3, reason)
                }
            }, numberList)
        }
    }


    // Created on first access with numberList as its data set, the same instance that all other
    // methods change.
    private val adapter: DetainRemoveAdapter
        get() = mAdapter ?: run {
            mAdapter = DetainRemoveAdapter(numberList, R.layout.item_detain_remove);mAdapter!!
        }

    private val detainRemoveModel: DetainRemoveModel
        get() = mDetainRemoveModel ?: run { mDetainRemoveModel = DetainRemoveModel(); mDetainRemoveModel!! }

    private val numberList: MutableList<DetainCheck>
        get() = mList ?: run { mList = mutableListOf(); mList!! }

    override fun onResume() {
        super.onResume()
        // The camera and spotting restart on each resume because onPause stops spotting, hides
        // the scan frame and releases the camera.
        activity_detain_remove_zxing.startCamera()
        activity_detain_remove_zxing.startSpot()
    }

    override fun onPause() {
        super.onPause()
        activity_detain_remove_zxing.stopSpot()
        activity_detain_remove_zxing.hiddenScanRect()
        activity_detain_remove_zxing.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity_detain_remove_zxing.onDestroy()
        detainRemoveModel.clearRequest()
    }

    // Called from a row's dialog with the position captured at bind time. That position matches
    // numberList because every change to the list is followed by notifyDataSetChanged, which
    // rebinds all rows.
    internal fun remove(position: Int) {
        numberList.removeAt(position)
        adapter.notifyDataSetChanged()
    }

    inner class DetainRemoveAdapter(ds: MutableList<DetainCheck>, lt: Int) : WqRecyclerViewAdapter<DetainCheck>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder?, detainCheck: DetainCheck, position: Int) {
            // Rows are numbered from 1, so position 0 shows "1", both in the row and in the
            // removal dialog.
            holder!!
                    .setTextViewText(R.id.item_activity_detain_remove_index, "${(position + 1)}")
                    .setTextViewText(R.id.item_activity_detain_remove_number, iBStr(detainCheck.number, "---"))
                    .setOnClickListener(R.id.item_activity_detain_remove_root, View.OnClickListener {
                        WqDialog(this@RemoveDetainActivity)
                                .setTitle("移除序号")
                                .setMessage("${(position + 1)}")
                                .setLeftButton("取消")
                                .setRightButton("确定") { remove(position) }
                                .show()
                    })

            // Both branches set the reason view's visibility and the text colour, so a recycled
            // row never keeps a previous vehicle's red state or reason text.
            if (detainCheck.shouldNotCommitReason.isNotEmpty()) {
                holder
                        .setVisibility(R.id.item_activity_detain_remove_reason, View.VISIBLE)
                        .setTextViewText(R.id.item_activity_detain_remove_reason, detainCheck.shouldNotCommitReason.trim())
                (holder.findView<View>(R.id.item_activity_detain_remove_root) as ViewGroup).setChildTvColor(Color.RED)
            } else {
                holder
                        .setVisibility(R.id.item_activity_detain_remove_reason, View.GONE);
                (holder.findView<View>(R.id.item_activity_detain_remove_root) as ViewGroup).setChildTvColor(Color.BLACK)
            }
            // The address row is set only in no-detain mode; isdetain is fixed in onWQCreate, so
            // the mode does not change while rows are bound.
            if (!isdetain){
                holder.setVisibility(R.id.item_activity_detain_remove_addr,View.VISIBLE).setTextViewText(R.id.item_activity_detain_remove_addr,detainCheck.detainedAreaAddress)
            }
        }
    }


    override fun mContentView(): Int = R.layout.activity_remove_detain
}
