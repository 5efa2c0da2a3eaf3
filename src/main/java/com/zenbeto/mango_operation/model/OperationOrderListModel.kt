/*
 * Holds a list of OperationOrderBean rows fetched page by page through 获取巡检订单列表.
 * requestOperationOrder replaces the list with the first page. requestOperationOrderMore appends
 * the next page, passing the current row count as the second argument. Both change the list before
 * calling ok(), so a reader of operationOrderList inside ok() already sees the new rows, and
 * hasMore uses that count to decide whether another page request is worth making.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.OperationOrderBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IOperationOrderList
import retrofit2.Response

class OperationOrderListModel : IOperationOrderList {
    private var operationOrderDatas: MutableList<OperationOrderBean>? = null
    private var loadmoreData: MutableList<OperationOrderBean>? = null
    override fun requestOperationOrder(cb: IWqCb) {
        // Passes 0 here, while the load-more request passes the current row count; the page size
        // is Config.LIST_PAGE_F in both.
        MangoRetrofit.API.获取巡检订单列表(Config.LIST_PAGE_F, 0).enqueue(
                object : WqRetrofitCB<List<OperationOrderBean>>() {
                    override fun success(response: Response<List<OperationOrderBean>>) {
                        // Clearing before adding makes a refresh replace the rows rather than
                        // extend them, while the list object stays the same for anyone holding it.
                        operationOrderList.clear()
                        operationOrderList.addAll(response.body().nN())
                        cb.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        cb.bad(reason, code)
                    }
                }
        )
    }

    override fun requestOperationOrderMore(cb: IWqCb) {
        // billListSize is read when the request is built, so with 20 rows loaded the call passes
        // 20.
        MangoRetrofit.API.获取巡检订单列表(Config.LIST_PAGE_F, billListSize).enqueue(
                object : WqRetrofitCB<List<OperationOrderBean>>() {
                    override fun success(response: Response<List<OperationOrderBean>>) {
                        // No clear here: the new page is added after the rows already held.
                        operationOrderList.addAll(response.body().nN())
                        cb.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        cb.bad(reason, code)
                    }
                }
        )
    }

    /**
     * The list is created on first access and reused after that, so callers never get null and
     * both callbacks write into the same instance.
     */
    override val operationOrderList: MutableList<OperationOrderBean>
        get() {
            if (operationOrderDatas == null) {
                operationOrderDatas = ArrayList()
            }
            return operationOrderDatas!!
        }
    override val loadMore: MutableList<OperationOrderBean>
        get() {
            if (loadmoreData == null) {
                loadmoreData = ArrayList()
            }
            return loadmoreData!!
        }
    override val billListSize: Int
        get() = operationOrderList.size

    // A list that fills whole pages may have another page waiting
    override fun hasMore(): Boolean {
        // For example, if LIST_PAGE_F were 10, 20 rows give true and 23 give false; an empty list
        // gives 0 and so also true.
        return operationOrderList.size % Config.LIST_PAGE_F == 0
    }
}
