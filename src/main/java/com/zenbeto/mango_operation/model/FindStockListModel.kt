/*
 * Keeps one lazily created list of OperationBikeRecode records and fills it from paged network
 * calls. requestFindStockList replaces the list with a first page, and requestFindStockListMore
 * appends a further page. On success, each request records how many records came back and then
 * calls wqCb.ok(); on failure it passes reason and code to wqCb.bad. The latest Call is held in
 * one field so that clearRequest can cancel it.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.p2
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.OperationBikeRecode
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IFindStockListModel
import retrofit2.Call
import retrofit2.Response

class FindStockListModel : IFindStockListModel {


    private var stockListBean: MutableList<OperationBikeRecode>? = null
    private var call: Call<List<OperationBikeRecode>>? = null
    private var lastPagerSize: Int = 0

    /**
     * Built on first read, so callers never get null. The same instance is returned every time, so
     * a caller holding it sees later refreshes.
     */
    override val findStockList: MutableList<OperationBikeRecode>
        get() {
            if (stockListBean == null) {
                stockListBean = ArrayList<OperationBikeRecode>()
            }
            return stockListBean!!
        }

    override fun requestFindStockList(wqCb: IWqCb, vararg str: String) =
            p1(wqCb, str) {
                // The empty second argument marks a first-page request; str needs at least one
                // element or str[0] throws.
                call = MangoRetrofit.API.获取找车打卡列表(str[0], "")
                call!!.enqueue(object : WqRetrofitCB<List<OperationBikeRecode>>() {
                    override fun success(response: Response<List<OperationBikeRecode>>) {
                        // Clearing first makes a refresh replace the old records instead of adding
                        // to them.
                        findStockList.clear()
                        findStockList.addAll(response.body().nN())
                        // lastGroupSize reports this value: a page of 20 gives 20, and an empty
                        // page gives 0.
                        lastPagerSize = response.body().nN().size
                        wqCb.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }
                })
            }

    override fun requestFindStockListMore(wqCb: IWqCb, vararg str: String) = p2(wqCb, str) {
        // Unlike the first-page request, this reads str[1], so str needs two elements.
        call = MangoRetrofit.API.获取找车打卡列表(str[0], str[1])
        call!!.enqueue(object : WqRetrofitCB<List<OperationBikeRecode>>() {
            override fun success(response: Response<List<OperationBikeRecode>>) {
                findStockList.addAll(response.body().nN())
                lastPagerSize = response.body().nN().size
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Gives an empty string while nothing is loaded; with 3 records it reads the _id at index 2.
     */
    override val lastId: String get() = when {
        findStockListSize > 0 -> findStockList[findStockListSize - 1]._id.iBStr()
        else -> ""
    }

    override val lastGroupSize: Int get() = lastPagerSize

    override val findStockListSize: Int get() = findStockList.size

    /**
     * Cancels a held call only if it is not already cancelled, then drops the reference; with no
     * call held, it only sets null.
     */
    override fun clearRequest() {
        call?.apply {
            if (!call!!.isCanceled) {
                call!!.cancel()
            }
        }
        call = null
    }

}
