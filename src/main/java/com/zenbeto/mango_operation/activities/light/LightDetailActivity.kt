/*
 * Shows the details of one traffic light whose id comes from the "id" query parameter of the
 * launching Intent's data. onWQCreate reads the id and calls requestDetail. The model callbacks
 * post numeric messages, and wqHandlerMessage turns those into UI work. Message 0 fills the
 * operation log list and then starts requestReason, which fetches the failure-cause constants.
 * Message 1501 runs setView to fill the header and bind the log rows. Because of this chain,
 * setView only runs after both requests have succeeded on the same lazily created model. Codes 1
 * and 1502 only show the failure reason in a toast.
 */
package com.zenbeto.mango_operation.activities.light

import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.AutoRecycleListener
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.LightDetailBean
import com.zenbeto.mango_operation.imodel.ILight
import com.zenbeto.mango_operation.model.LightModel
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.layout_light_detail.*

import java.util.HashMap

class LightDetailActivity : WqUmengTouchActivity(){
    private var mBikeModel: LightModel?=null
    private var id = ""
    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler = WqHandler(this)

    override fun wqHandlerMessage(msg: Message) {
        when(msg.what){
            0 ->{
                shortT("获取详情成功")
                // The list gets its data here, before setView has attached a row binder.
                light_detail_type_list.refreshNotify(nN(getLightModel().lightDetailBean.operationLog))
                // The reasons request starts only after the detail succeeds, so setView always has
                // a loaded lightDetailBean.
                requestReason()
            }

            1->{
                shortT("获取详情失败，"+ msg.data["msg"])
            }
            1501->{
                setView()
            }
            1502->{
                shortT("获取故障类型失败，"+msg.data["msg"])
            }

        }
    }
    /**
     * Does a reverse lookup by scanning every entry. If several keys share the value, the last one
     * iterated wins. For example, with {"A"→3, "B"→5}, a value of 5 gives "B" and a value of 7
     * gives null.
     */
    fun getKey(map: HashMap<String, Int>, value: Int): String? {
        var key: String? = null
        for (getKey in map.keys) {
            if ((map[getKey] ?: Int::class.javaObjectType.newInstance()) == value) {
                key = getKey
            }
        }
        return key
    }
    private fun setView(){
        // A missing trafficLight is replaced by a reflectively created empty instance, so the
        // labels below still get filled.
        val mTrafficLight = getLightModel().lightDetailBean.trafficLight ?: LightDetailBean.TrafficLight::class.java.newInstance()
        var text  =""
        when(mTrafficLight.state){
            0->{
                text  ="正常"
            }
            1->{
                text = "待巡检(1天)"
            }
            2->{
                text = "待巡检(2天)"
            }
            3->{
                text = "待巡检(3天)"
            }
            4->{
                text = "超时未巡检"
            }
            5->{
                text = "待维修"
            }
        }
        light_detail_wait_tv.text = text
        light_detail_num_tv.text = "编号："+ mTrafficLight.number
        light_detail_type_ping_tv.text = "类型："+ getStr(Constants.LIGHT_PING_TYPE,mTrafficLight.deviceType)
        light_detail_land_tv.text = "路口："+ mTrafficLight.intersection
        light_detail_area_tv.text = "辖区："+(mTrafficLight.trafficLightArea ?: LightDetailBean.TrafficLight.LightArea::class.java.newInstance()).name
        light_detail_unit_tv.text = "维护单位："+ getStr(Constants.LIGHT_TENANCE,mTrafficLight.maintenanceUnit)
        light_detail_brand_tv.text = "品牌："+ getStr(Constants.LIGHT_BRAND,mTrafficLight.brand)
        // The numeric causeOfFailure is turned back into its name with the reason map loaded by
        // requestReason.
        light_detail_type_tv.text = "故障类型："+ getKey(getLightModel().getReasonHashList(),mTrafficLight.causeOfFailure)
        operation_log_tv.text = "操作日志："
        // The item layout is bound here, after the list was already given its data on message 0,
        // so the rows are bound again once the listener is set.
        light_detail_type_list.setAutoListener(object : AutoRecycleListener(){
            // Each row is cast to LightOperationLog. The previous and next state codes map to the
            // same labels as the header, and unknown codes stay blank.
            override fun AutoAdapter(holder: WqViewHolder, item: Any, position: Int) {
                item as LightDetailBean.LightOperationLog
                var beforeText  =""
                when(item.prevState){
                    0->{
                        beforeText  ="正常"
                    }
                    1->{
                        beforeText = "待巡检(1天)"
                    }
                    2->{
                        beforeText = "待巡检(2天)"
                    }
                    3->{
                        beforeText = "待巡检(3天)"
                    }
                    4->{
                        beforeText = "超时未巡检"
                    }
                    5->{
                        beforeText = "待维修"
                    }
                }
                var afterText = ""
                when(item.nextState){
                    0->{
                        afterText  ="正常"
                    }
                    1->{
                        afterText = "待巡检(1天)"
                    }
                    2->{
                        afterText = "待巡检(2天)"
                    }
                    3->{
                        afterText = "待巡检(3天)"
                    }
                    4->{
                        afterText = "超时未巡检"
                    }
                    5->{
                        afterText = "待维修"
                    }
                }
                holder.setTextViewText(R.id.light_detail_time_tv,TimeUtil.stringToString_1_5(item.inspectedAt).toString())
                    .setTextViewText(R.id.light_detail_name_tv,((item.inspector ?: LightDetailBean.LightOperationLog.Inspector::class.java.newInstance()).cert ?: LightDetailBean.LightOperationLog.Inspector.Cert::class.java.newInstance()).name+"   "+item.operationContent)
                    .setTextViewText(R.id.light_detail_state_tv,"信号灯状态：${beforeText}->${afterText}")

            }

        })
        light_detail_type_list.autoNotify()

    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("信号灯详情")
        tryCatch({
            // The id keeps its initial empty value if this assignment does not complete, and
            // requestDetail still runs with it.
            id = intent.data.getQueryParameter("id")
        })
        requestDetail()
    }

    /**
     * The model is created once and reused, so the detail and the reason map are read from the
     * same instance.
     */
    private fun getLightModel(): ILight {
        if(mBikeModel == null){
            mBikeModel = LightModel()
        }
        return mBikeModel!!
    }

    private fun requestDetail(){
        showWqDialog()
        getLightModel().requestLightDetail(object :IWqCb{
            override fun ok() {
                sendMsg(0)
            }
            override fun bad(reason: String?, code: Int) {
                // The handler's case 1 shows this reason from the message data under "msg".
                sendMsg(1,reason)
            }

        },id)
    }

    private fun requestReason(){
        getLightModel().requestConstants(object :IWqCb{
            override fun ok() {
                sendMsg(1501)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1502,reason)
            }

        },"OP_TRAFFIC_LIGHT_FAILURE_CAUSE")
    }

    override fun mContentView(): Int = R.layout.layout_light_detail
}
