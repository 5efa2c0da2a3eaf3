/*
 * Sends a list of stock strings to two remote endpoints through Retrofit and reports each outcome
 * to the caller's IWqCb as ok or bad. The check request replaces the contents of a cached result
 * list with the response body, and callers read that list afterwards through checkBikeResultList.
 * The delivery request only signals success or failure. Each in-flight call is kept in a field so
 * clearRequest can cancel it and drop the reference.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.BikeCheckResultBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodySubmitStocks
import com.zenbeto.mango_operation.imodel.IBikeDelivery
import retrofit2.Call
import retrofit2.Response

class BikeDeliveryModel : IBikeDelivery {

    private var checkBikeListCall: Call<List<BikeCheckResultBean>>? = null
    private var deliveryBikeListCall: Call<NoBody>? = null

    /**
     * Stays null until checkBikeResultList is first read.
     */
    private var _checkBikeResultList: MutableList<BikeCheckResultBean>? = null

    override fun requestCheckBikeList(wqCb: IWqCb, bikeList: MutableList<String>) {
        checkBikeListCall = MangoRetrofit.API.检测巡检投放单(
            createBody(BodySubmitStocks().also {
                it.stocks = bikeList
            })
        ).also {
            it.enqueue(object : WqRetrofitCB<List<BikeCheckResultBean>>() {
                override fun success(response: Response<List<BikeCheckResultBean>>) {
                    // The list is cleared before addAll so it holds only the latest response: an
                    // earlier result of 3 items followed by a new one of 2 leaves 2, not 5. The
                    // same list object is kept, so references callers already hold see the new
                    // content.
                    checkBikeResultList.clear()
                    checkBikeResultList.addAll(nN(response.body()))
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    /**
     * The list is created on first access and then reused, so it is never null and stays the same
     * instance across requests. It is empty until a check succeeds.
     */
    override val checkBikeResultList: MutableList<BikeCheckResultBean> get() {
        if (_checkBikeResultList == null)
            _checkBikeResultList = mutableListOf()
        return _checkBikeResultList!!
    }

    override fun deliveryBikeList(wqCb: IWqCb, bikeList: MutableList<String>) {
        deliveryBikeListCall = MangoRetrofit.API.创建巡检投放单(
            createBody(
                BodySubmitStocks().also {
                    it.stocks = bikeList
                }
            )
        ).also {
            it.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    /**
     * Only calls that are not already cancelled are cancelled, and both fields are then nulled
     * either way, so a second clearRequest does nothing.
     */
    override fun clearRequest() {
        checkBikeListCall?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
        checkBikeListCall = null

        deliveryBikeListCall?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
        deliveryBikeListCall = null
    }
}
