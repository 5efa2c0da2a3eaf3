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

/**
 * A process-wide singleton, so tasks and type persist across screens until replaced by a new
 * response.
 */
object TaskListModel : ITaskList {
    private var tasks: OpStock? = null
    private var type: MutableList<StockTypeBean>? = null
    private var call: Call<OpStock>? = null
    private var callType: Call<MutableList<StockTypeBean>>? = null

    override fun requestTasks(wqCb: IWqCb, ps: String) {
        // Only the latest call is kept, so clearRequest() can cancel just the most recent task
        // request.
        call = MangoRetrofit.API.获取任务车辆列表(ps)
        call!!.enqueue(object : WqRetrofitCB<OpStock>() {
            override fun success(response: Response<OpStock>) {
                tasks = response.body() ?: OpStock()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
        })
    }

    override fun getTasks(): OpStock {
        if (tasks == null) {
            tasks = OpStock()
        }
        return tasks!!
    }

    override fun requestStockType(wqCb: IWqCb) {
        callType = MangoRetrofit.API.获取车辆类型()
        callType!!.enqueue(object : WqRetrofitCB<MutableList<StockTypeBean>>() {
            override fun success(response: Response<MutableList<StockTypeBean>>) {
                // Refilled in place so holders of the list from getType() see the update.
                getType().clear()
                getType().addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
        })
    }

    override fun getType(): MutableList<StockTypeBean> {
        if (type == null) {
            type = mutableListOf()
        }
        return type!!
    }

    override fun clearRequest() {
        // Only the task call is cancelled; a pending stock-type request in callType still runs and
        // updates type.
        if (call != null && !call!!.isCanceled) {
            call!!.cancel()
        }
        call = null
    }

    override fun getListSize(): Int {
        // Counts stocks from the last successful response, or zero before any, because getTasks()
        // falls back to an empty OpStock.
        return getTasks().stocks.nN().count()
    }

}
