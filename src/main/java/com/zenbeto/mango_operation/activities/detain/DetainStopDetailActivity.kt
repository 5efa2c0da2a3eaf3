/*
 * Shows combined parking information for one area whose id and name arrive as query parameters of
 * the launching intent's data URI. Each time the activity resumes, it shows a dialog and asks a
 * lazily created DetainListModel to request that area by id. The request's callback posts a
 * message code, and wqHandlerMessage turns it into one of two results: filling the text views from
 * the model's parkingInfo, or a long toast with the failure reason. The same model serves both the
 * request and the view filling, and its pending request is cleared in onDestroy.
 */
package com.zenbeto.mango_operation.activities.detain

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.model.DetainListModel

class DetainStopDetailActivity : WqUmengTouchActivity() {


    override fun mContentView(): Int = R.layout.activity_stop_detail
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)

    /**
     * Code 0 is posted by the success callback in requestData and code 1 by the failure callback,
     * whose reason is read here from the message data under the key msg.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what){
            0 -> setView()
            1 -> longT(this, "获取停车区综合信息失败，" + msg.data["msg"])
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("大区停车区综合信息")

        // Both parameters are asserted non-null, and detainId is read before name; the id is the
        // value that requestData sends.
        val uri = intent.data
        tryCatch {
            detainId = uri.getQueryParameter("id")!!
            name = uri.getQueryParameter("name")!!
        }

    }

    /**
     * Reads parkingInfo from the same model that requestData filled, so the values only mean
     * something after the success message. Each value is turned into text by prefixing an empty
     * string and is suffixed with its unit: km, km2, a count, percent or per kilometre.
     */
    private fun setView(){
        val m = getDetainDetailModel().parkingInfo
        Log.e("asdb", "" + m.parkingLotsArea)


        findViewById<View>(R.id.activity_detain_tv_name).let {
            it as TextView
            it.text = name
        }

        findViewById<View>(R.id.activity_detain_tv_region).let {
            it as TextView
            it.text = "" + m.roadNetLength + "km"
        }

        findViewById<View>(R.id.activity_detain_tv_address).let {
            it as TextView
            it.text = "" + m.regionArea + "km2"
        }

        findViewById<View>(R.id.activity_detain_tv_count).let {
            it as TextView
            it.text = "" + m.parkingLotsArea + "km2"
        }

        findViewById<View>(R.id.activity_detain_tv_unit).let {
            it as TextView
            it.text = "" + m.parkingLotsCount + "个"
        }

        findViewById<View>(R.id.activity_detain_tv_person).let {
            it as TextView
            it.text = "" + m.parkingLotCapacity + "个停车位"
        }

        findViewById<View>(R.id.activity_detain_tv_tel).let {
            it as TextView
            it.text = "" + m.parkingStockRate + "%"
        }

        findViewById<View>(R.id.activity_detain_tv_zb).let {
            it as TextView
            it.text = "" + m.parkingLotsRate + "%"
        }

        findViewById<View>(R.id.activity_detain_tv_md).let {
            it as TextView
            it.text = "" + m.paringLotDensity + "个/千米"
        }
    }

    /**
     * Runs on every resume, so coming back to this screen fetches the data for detainId again.
     */
    private fun requestData(){
        showWqDialog()
        getDetainDetailModel().requestRegion(
            object : IWqCb{
                override fun ok() {
                    sendMsg(0)
                }

                override fun bad(reason: String?, code: Int) {
                    sendMsg(1, reason)
                }
            }, detainId
        )
    }

    private var mDetainDetailModel: DetainListModel? = null

    /**
     * Creates the model on first use and then returns the same instance, so the request, the view
     * filling and the clearRequest call in onDestroy all act on one model.
     */
    private fun getDetainDetailModel() : DetainListModel{
        if (null == mDetainDetailModel)mDetainDetailModel = DetainListModel()
        return mDetainDetailModel!!
    }

    private var detainId = ""
    private var name = ""

    override fun onResume() {
        super.onResume()
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        getDetainDetailModel().clearRequest()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
