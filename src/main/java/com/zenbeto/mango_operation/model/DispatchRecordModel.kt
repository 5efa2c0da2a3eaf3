/*
 * Keeps a local, paged cache of dispatch records fetched through MangoRetrofit.API's 获取调度记录列表.
 * requestDisPatchRecordList sends an empty second argument and replaces the cached contents.
 * requestDisPatchRecordListMore sends lastId, the _id of the last cached record, and appends. Both
 * store the latest page size in lastPagerSize and report to the caller's IWqCb through ok or bad.
 * The in-flight request is kept in call, so clearRequest can cancel it.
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
import com.zenbeto.mango_operation.imodel.IDisPatchRecordModel
import retrofit2.Call
import retrofit2.Response

class DispatchRecordModel : IDisPatchRecordModel {
    /**
     * Created on first access by the disPatchRecordList getter, so callers never see it as null.
     */
    private var disPatchListBean: MutableList<OperationBikeRecode>? = null
    /**
     * Set only on success, so it counts the newest page alone, not the running total.
     */
    private var lastPagerSize = 0//保存最后一次拉取到分组的大小
    /**
     * Each new request overwrites this without cancelling the previous one, so only the latest can
     * be cancelled.
     */
    var call: Call<List<OperationBikeRecode>>? = null

    override val disPatchRecordList: MutableList<OperationBikeRecode>
        get() {
            if (disPatchListBean == null) {
                disPatchListBean = mutableListOf()
            }
            return disPatchListBean!!
        }

    /*请求调度记录*/
    override fun requestDisPatchRecordList(wqCb: IWqCb, vararg str: String) = p1(wqCb, str) {
        call = MangoRetrofit.API.获取调度记录列表(str[0], "")
        call!!.enqueue(object : WqRetrofitCB<List<OperationBikeRecode>>() {
            override fun success(response: Response<List<OperationBikeRecode>>) {
                // Clearing only on success keeps the old records when the request fails.
                disPatchRecordList.clear()//请求时，清空集合
                disPatchRecordList.addAll(response.body().nN())//向本地集合中添加数据
                lastPagerSize = response.body().nN().size
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /*加载更多调度记录*/
    override fun requestDisPatchRecordListMore(wqCb: IWqCb, vararg str: String) = p2(wqCb, str) {
        // lastId is read when the request is built. With an empty cache it yields "", the same
        // argument the first-page request sends.
        call = MangoRetrofit.API.获取调度记录列表(str[0], lastId)
        call!!.enqueue(object : WqRetrofitCB<List<OperationBikeRecode>>() {
            override fun success(response: Response<List<OperationBikeRecode>>) {
                // There is no clear and no duplicate check, so a record returned twice is cached
                // twice.
                disPatchRecordList.addAll(response.body().nN())//向本地集合中添加数据，分组数据
                lastPagerSize = response.body().nN().size
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /*清楚当前请求和释放资源*/
    override fun clearRequest() {
        call?.let { if (!it.isCanceled) it.cancel() }
        call = null//取消请求，当前请求不为空，并且没有被取消
    }

    override val lastId: String
        get() = if (disPatchRecordListSize > 0) disPatchRecordList[disPatchRecordListSize - 1]._id.iBStr() else ""
    override val lastGroupSize: Int
        get() = lastPagerSize

    override val disPatchRecordListSize: Int
        get() = disPatchRecordList.size
}
