/*
 * Fetches rider orders a page at a time and keeps them in two lazily created lists. A first page
 * replaces riderOrderList, while any later page replaces the contents of the getLoadMore list.
 * That list therefore holds only the most recently fetched page, and cb.ok follows either way.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.RiderOrder
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IRiderOrderList
import retrofit2.Response

class RiderOrderListModel : IRiderOrderList {
    override fun requestOperationOrder(cb: IWqCb, page: Int) {
        // The first argument is an offset. With limit 30, page 3 asks for 30 orders starting at
        // 60.
        call = MangoRetrofit.API.获取骑行订单列表(limit * (page - 1), limit)
        call!!.enqueue(object : WqRetrofitCB<MutableList<RiderOrder>>() {
            override fun success(response: Response<MutableList<RiderOrder>>) {
                //刷新
                if (page == 1) {
                    riderOrderList.clear()
                    riderOrderList.addAll(response.body().nN())
                } else {
                    getLoadMore().clear()
                    getLoadMore().addAll(response.body().nN())
                }
                cb.ok()
            }

            override fun fail(reason: String, code: Int) {
                cb.bad(reason, code)
            }
        })
    }

    private var mRiderOrderList: MutableList<RiderOrder>? = null
    override val riderOrderList: MutableList<RiderOrder>
        get() {
            if (mRiderOrderList == null) mRiderOrderList = mutableListOf()
            return mRiderOrderList!!
        }

    override fun clearRequest() {
        // Only a pending call is cancelled and reset to null; an already cancelled call stays
        // referenced.
        call?.also {
            if (!it.isCanceled) {
                it.cancel()
                call = null
            }
        }
    }

    private var call: retrofit2.Call<MutableList<RiderOrder>>? = null

    private var page = 1
    /**
     * Page size, and also the factor used for the offset.
     */
    private var limit = 30

    //下拉加载更多的数据
    private var LoadmoreData: MutableList<RiderOrder>? =null
    fun getLoadMore():MutableList<RiderOrder>{
        if (LoadmoreData == null) LoadmoreData = mutableListOf()
        return LoadmoreData!!
    }
}
