/*
 * Singleton that fetches the task stock list and the stock types, so its stored results are shared
 * by every caller. Each request keeps its Call, and clearRequest can cancel the task request. The
 * tasks and type getters return empty values until a request succeeds.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.OpStock
import com.zenbeto.mango_operation.bean.StockTypeBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.ITaskList
import retrofit2.Call
import retrofit2.Response

object TaskListModel : ITaskList {
    private var _tasks: OpStock? = null
    private var _type: MutableList<StockTypeBean>? = null
    /**
     * Only the most recent task request is kept, because each requestTasks overwrites this field,
     * and clearRequest cancels only that one.
     */
    private var call: Call<OpStock>? = null
    private var callType: Call<MutableList<StockTypeBean>>? = null

    override fun requestTasks(wqCb: IWqCb, ps: String) {
        call = MangoRetrofit.API.获取任务车辆列表(ps)
        call!!.enqueue(object : WqRetrofitCB<OpStock>() {
            override fun success(response: Response<OpStock>) {
                // A missing body replaces earlier tasks with an empty OpStock instead of keeping
                // them.
                _tasks = response.body() ?: OpStock()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
        })
    }

    override val tasks: OpStock get() {
        if (_tasks == null) {
            _tasks = OpStock()
        }
        return _tasks!!
    }

    override fun requestStockType(wqCb: IWqCb) {
        callType = MangoRetrofit.API.获取车辆类型()
        callType!!.enqueue(object : WqRetrofitCB<MutableList<StockTypeBean>>() {
            override fun success(response: Response<MutableList<StockTypeBean>>) {
                // Refilled in place so holders of the list from type see the update.
                type.clear()
                type.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
        })
    }

    override val type: MutableList<StockTypeBean> get() {
        if (_type == null) {
            _type = mutableListOf()
        }
        return _type!!
    }

    /**
     * Cancels the task request if it has not already been cancelled, then drops the reference;
     * called before any request or a second time, it only sets call to null.
     */
    override fun clearRequest() {
        if (call != null && !call!!.isCanceled) {
            call!!.cancel()
        }
        call = null
    }

    override val listSize: Int get() {
        // Counts stocks from the last successful response, or zero before any, because tasks
        // falls back to an empty OpStock.
        return tasks.stocks.nN().count()
    }

}
