/*
 * Shows the details of one detain point, identified by the "detainId" query parameter of the
 * launching intent's data URI. Each onResume and each swipe-to-refresh calls requestData, which
 * asks the lazily created DetainDetailModel for the detail. The callback sends message 0 on
 * success or 1 on failure to the handler. The handler stops the refresh spinner and then either
 * fills the views from the model or shows a failure toast. The remove button opens the removal
 * screen only when the loaded detail has stocks.
 */
package com.zenbeto.mango_operation.activities.detain

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.model.DetainDetailModel
import kotlinx.android.synthetic.main.activity_detain_detail.*

class DetainDetailActivity : WqUmengTouchActivity() {


    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    // Stays empty if reading the query parameter fails, and is still passed to requests and to the
    // removal screen.
    private var detainId = ""

    override fun onInitHandler(): Handler {

        return WqHandler(this)
    }

    // Message 0 means the model now holds fresh detail; message 1 carries the failure reason under
    // the "msg" key of its data.
    override fun wqHandlerMessage(msg: Message) {
        // Cleared for both outcomes so a failed refresh does not leave the spinner running.
        detain_swipe.isRefreshing = false
        when (msg.what) {
            0 -> {
                setView()
            }
            1 -> {
                longT("获取扣押点详情失败，" + msg.data["msg"])
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("扣押详情")
        detain_swipe.setColorSchemeResources(R.color.colorAccent)
        val data = intent.data
        // A missing data URI or a failing lookup is swallowed here, leaving detainId at its
        // default.
        tryCatch {
            detainId = data.getQueryParameter("detainId")
        }
        addListener()
    }

    private fun addListener() {
        detain_swipe.setOnRefreshListener {
            requestData()
        }
        activity_detain_tv_remove.setOnClickListener {
            // Reads the detail from the last completed load, so a tap before any load finishes
            // sees whatever the model holds initially.
            if (nN(detainDetailModel.detainDetail.stocks).isEmpty()) {
                longT("当前扣押点没有车辆")
            } else {
                StartActivity("RemoveDetainActivity?detainId=$detainId")
            }
        }
    }

    private fun setView() {
        val detain = detainDetailModel.detainDetail
        activity_detain_tv_name.text = iBStr(detain.name, "---")
        // A missing region or number falls back to an empty bean so the placeholder is shown
        activity_detain_tv_region.text = iBStr((detain.region ?: DetainBean.RegionBean::class.java.newInstance()).name, "---")
        activity_detain_tv_count.text = iBStr(nN(detain.stocks).count().toString(), "---")
        activity_detain_tv_unit.text = iBStr(detain.unit, "---")
        activity_detain_tv_person.text = iBStr(detain.contact, "---")
        activity_detain_tv_tel.text = iBStr(detain.tel, "---")
        // setView runs after every successful refresh, so old rows are removed first; otherwise
        // the bike list would grow on each reload.
        activity_detain_tv_lin_bike.removeAllViews()
        nN(detain.stocks).forEach {
            // One row per stock is inflated with attachToRoot false and then added explicitly.
            activity_detain_tv_lin_bike.addView(layoutInflater.inflate(R.layout.item_detain_detail, activity_detain_tv_lin_bike, false).apply {
                (findViewById<View>(R.id.item_detain_tv_number) as TextView).setText(iBStr((it.number ?: DetainBean.NumberBean::class.java.newInstance()).custom, "---"))
            })
        }
    }

    private fun requestData() {
        showWqDialog()
        detainDetailModel.requestDetainDetail(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, detainId)
    }

    override fun mContentView(): Int = R.layout.activity_detain_detail

    private var mDetainDetailModel: DetainDetailModel? = null

    // Created on first access and reused afterwards, so onDestroy reaches the same instance that
    // issued the requests.
    private val detainDetailModel: DetainDetailModel
        get() {
            if (mDetainDetailModel == null) {
                mDetainDetailModel = DetainDetailModel()
            }
            return mDetainDetailModel!!
        }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen comes back to the foreground, for example after returning
        // from the removal screen.
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        detainDetailModel.clearRequest()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards the result to the shared permission utility before the default handling.
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
