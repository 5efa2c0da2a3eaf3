/*
 * Drives the return-to-station screen by issuing three API calls and handing their results to a
 * BackFactoryView. The remaining-task check and the charge-money request report straight to the
 * view, and both send failures to onError. The return call reports only to the IWqCb the caller
 * passes, so the caller decides what follows. Each call is enqueued, so results arrive later in
 * WqRetrofitCB callbacks rather than on return.
 */
package com.zenbeto.mango_operation.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.BackFactoryAcountBean
import com.zenbeto.mango_operation.bean.backChargeMoneyBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.view.BackFactoryView
import com.zenbeto.mango.core.nN
import retrofit2.Call
import retrofit2.Response

class BackFactoryModel (private val backFactoryView: BackFactoryView,private val life: LifecycleProvider<*>)  {

    /**
     * Kept after enqueueing; each checkBackTasks call replaces it with a new call.
     */
    private var callcheck : Call<BackFactoryAcountBean> ? = null

    private var callMoney : Call<backChargeMoneyBean> ? = null


    fun checkBackTasks(){
        callcheck = MangoRetrofit.api.检测回仓剩余任务()
        callcheck!!.enqueue(object : WqRetrofitCB<BackFactoryAcountBean>(){
            override fun success(response: Response<BackFactoryAcountBean>) {
                // Passes only the sizes of the unfinished urgency tasks and stocks lists, with
                // each link of the chain going through nN() first; for example, a response with 2
                // tasks and 0 stocks calls checkBackTasks(2, 0).
                backFactoryView.checkBackTasks(
                    response.body().nN().unFinishedUrgencyTask.nN().tasks.nN().size
                    ,response.body().nN().unFinishedUrgencyTask.nN().stocks.nN().size)
            }

            override fun fail(reason: String, code: Int) {
                backFactoryView.onError(reason, code)
            }
        })    }

    /**
     * Forwards the whole response body to the view after nN(), and reports failures to onError in
     * the same way as the task check.
     */
    fun requestChargeMoney(){
        callMoney = MangoRetrofit.api.获取扣款金额()
        callMoney!!.enqueue(object : WqRetrofitCB<backChargeMoneyBean>(){
            override fun success(response: Response<backChargeMoneyBean>) {
                backFactoryView.backChargeMoney(
                    response.body().nN())
            }

            override fun fail(reason: String, code: Int) {

                backFactoryView.onError(reason, code)
            }
        })
    }
    fun backToStation(
        cb: IWqCb){
        // Loading is shown on the view before the call, while success and failure go only to cb,
        // not to the view.
        backFactoryView.showLoading()
        //回仓
        MangoRetrofit.api.回仓().enqueue(
            object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    cb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    cb.bad(reason, code)
                }

            }
        )
    }
}
