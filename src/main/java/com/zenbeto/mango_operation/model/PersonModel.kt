/*
 * Sends one request through 创建运营人员地理位置快照 and reports the result through IWqCb. The companion
 * object shares a single lazily made instance. clearRequest cancels the call held in sendCall and
 * drops the reference.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IPerson
import retrofit2.Call
import retrofit2.Response

class PersonModel : IPerson {
    private var sendCall: Call<NoBody>? = null
    override fun requestSendPerson(wqCb: IWqCb, vararg ps: String) {
        sendCall = MangoRetrofit.API.创建运营人员地理位置快照()
        sendCall?.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun clearRequest() {
        sendCall?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
        // This sits outside the check, so the reference is dropped even when the call was already
        // cancelled.
        sendCall = null
    }


    companion object {
        /**
         * Created on the first getInstance call and returned by every later one.
         */
        private var instance: PersonModel? = null

        /** The one model behind PersonHelper (also known as PersonManager). */
        fun getInstance(): PersonModel = instance ?: PersonModel().also { instance = it }
    }
}
