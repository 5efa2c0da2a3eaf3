/*
 * Declares a check request and a delivery request over the same input shape, a MutableList of
 * strings, plus a read-only list of BikeCheckResultBean.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.BikeCheckResultBean

interface IBikeDelivery {
    fun requestCheckBikeList(wqCb: IWqCb, bikeList: MutableList<String>)
    val checkBikeResultList: List<BikeCheckResultBean>
    fun deliveryBikeList(wqCb: IWqCb, bikeList: MutableList<String>)
    fun clearRequest()
}
