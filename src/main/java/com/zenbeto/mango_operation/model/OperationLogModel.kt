/*
 * Loads operation log entries for one operator over the last three days and exposes them through
 * logList and listSize. requestOperationLog builds its JSON query text inline and keeps the call
 * in call so clearRequest can cancel it. On success it refills the same list instance before
 * signaling ok.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.BaseGetMany
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.OperationLog
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IOperationLog
import com.wq.app.utils.TimeUtil
import retrofit2.Call
import retrofit2.Response

class OperationLogModel : IOperationLog {
    private var list: MutableList<OperationLog>? = null

    /**
     * Lazily creates the list once, so logList and listSize always refer to the same instance.
     */
    override val logList: MutableList<OperationLog> get() =list?: mutableListOf<OperationLog>().also { list=it }


    override val listSize: Int get() = logList.size

    override fun requestOperationLog(wqCb: IWqCb, vararg ps: String) = p1(wqCb, ps) {
        // The query window runs from 259200000 ms before now (3 × 24 × 3600 × 1000, three days) up
        // to now, with both ends formatted by longToString_1GMT8. Matches are limited to the
        // listed type codes and to the operatorName given in ps[0].
        call = MangoRetrofit.API.获取车辆操作日志("{\"operatedAt\":{\"\$gte\":\"" +
                TimeUtil.longToString_1GMT8(System.currentTimeMillis() - 259200000L) +
                "\",\"\$lt\":\"" + TimeUtil.longToString_1GMT8(System.currentTimeMillis()) +
                "\"},\"type\":{\"\$in\":[10,11,12,13,18,19,20,21,22,23,24,25,26,32,37,38,39,40,41,42,43]},\"operatorName\":\"" + ps[0] + "\"}",
                "100", "{\"_id\":-1}", "0")
        call!!.enqueue(object : WqRetrofitCB<BaseGetMany<OperationLog>>() {
            override fun success(response: Response<BaseGetMany<OperationLog>>) {
                logList.clear()
                // A null body is replaced by a new BaseGetMany before its items are read, so the
                // list is still cleared and refilled.
                logList.addAll((response.body()?: BaseGetMany<OperationLog>()).items.nN())
                this@p1.ok()
            }

            override fun fail(reason: String, code: Int) {
                this@p1.bad(reason, code)
            }
        })
    }

    internal var call: Call<BaseGetMany<OperationLog>>? = null
    /**
     * Cancels a pending call that is not already canceled, then always drops the reference.
     */
    override fun clearRequest() {
        if(call!=null)
        {
            if(!call!!.isCanceled){
                call!!.cancel()
            }
        }
        call=null
    }
}
