/*
 * Issues three remote requests, each taking the first string argument as the API's first
 * parameter. One sends a new vin value, one sends a lock flag, and one sends device fields read
 * from positional arguments. Every result is forwarded to the caller's IWqCb as ok or bad. The
 * edit and lock calls are stored in internal fields that clearRequest cancels. The device call is
 * enqueued without being stored, so clearRequest does not reach it.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.p2
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyBikeVinEdit
import com.zenbeto.mango_operation.body.BodyBikeVinLock
import com.zenbeto.mango_operation.body.BodyBindDevice
import com.zenbeto.mango_operation.imodel.IBikeVinEdit
import retrofit2.Call
import retrofit2.Response

class BikeVinEditModel : IBikeVinEdit {

    internal var callEdit: Call<NoBody>? = null
    internal var callLock: Call<NoBody>? = null

    /**
     * ps[0] goes to the API as its first argument and ps[1] becomes stockVin in the body; the
     * request is built inside the block passed to p2.
     */
    override fun requestChangeVin(wqCb: IWqCb, vararg ps: String) {
        p2(wqCb, ps) {
            callEdit = MangoRetrofit.API.修改车架号(
                ps[0],
                createBody(BodyBikeVinEdit().also {
                    it.stockVin = ps[1]
                })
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
    }

    /**
     * Only ps[0] is read, and the body always carries lock = true, so this method never unlocks.
     */
    override fun requestLockVin(wqCb: IWqCb, vararg ps: String) {
        p1(wqCb, ps) {
            callLock = MangoRetrofit.API.锁定车架号(
                ps[0],
                createBody(BodyBikeVinLock().also {
                    it.lock = true
                })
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
    }

    /**
     * Reads five positional strings with no count check here. ps[0] is the API's first argument,
     * then come deviceId, imsi, batch and reason. Reason must parse as an integer: "2" gives 2,
     * while a non-numeric string makes toInt throw NumberFormatException before any request is
     * sent.
     */
    override fun requestGpsId(wqCb: IWqCb, vararg ps: String) {
        MangoRetrofit.API.修改盒子编号(
            ps[0],
            createBody(BodyBindDevice().also {
                it.deviceId = ps[1]
                it.imsi = ps[2]
                it.batch = ps[3]
                it.reason = ps[4].toInt()
            })
        ).enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * A field is nulled only when its call is cancelled here; a call that was already cancelled
     * stays referenced.
     */
    override fun clearRequest() {
        callEdit?.let {
            if (!it.isCanceled) {
                it.cancel()
                callEdit = null
            }
        }

        callLock?.let {
            if (!it.isCanceled) {
                it.cancel()
                callLock = null
            }
        }
    }

}
