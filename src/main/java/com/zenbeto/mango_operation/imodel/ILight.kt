/*
 * Declares light list, order list and detail requests, timer and punch requests, two
 * BodyLightClock submissions and a constants lookup by key, all over IWqCb. Beside these sit
 * read-only beans and lists. Three getters return reason data as a String-to-Int HashMap, a String
 * list and an Int list.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.LightBean
import com.zenbeto.mango_operation.bean.LightDetailBean
import com.zenbeto.mango_operation.bean.LightOrderBean
import com.zenbeto.mango_operation.bean.LightOrderDetailBean
import com.zenbeto.mango_operation.body.BodyLightClock

interface ILight {
    fun requestLightList(wqCb: IWqCb)
    fun requestLightOrderList(wqCb: IWqCb)
    fun requestLightDetail(wqCb: IWqCb, id: String)
    fun requestLightOrderDetail(wqCb: IWqCb, id: String)
    val lightBean: LightBean
    val lightList: MutableList<LightBean.LightBeanList>
    val lightDetailBean: LightDetailBean
    val lightOrderList: MutableList<LightOrderBean>
    val lightOrderDetailBean: LightOrderDetailBean
    /**
     * The trailing comma after wqCb is legal Kotlin syntax and adds no parameter.
     */
    fun requestLightTimer(wqCb: IWqCb,)
    fun requestStartWorkPunch(wqCb: IWqCb,)
    fun requestEndWorkPunch(wqCb: IWqCb,)
    fun requestClock(wqCb: IWqCb,body: BodyLightClock)
    fun requestClockLeftPhoto(wqCb: IWqCb,body: BodyLightClock)
    fun requestConstants(wqCb: IWqCb,key: String)
    fun getReasonHashList():HashMap<String,Int>
    fun getReasonList():MutableList<String>
    fun getReasonValueList():MutableList<Int>
}
