/*
 * Sends a controller command for one bike and separately queries a lock status by id.
 * requestCommand builds a BodyControlBikeController, passes it through createBody, and posts it
 * with the first argument as the path value. The returned BodyCommand is stored for reading
 * through command. requestBikeLock is independent and is not tracked by clearRequest. Both getters
 * create and cache a default object until a response replaces it.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.FindBikeLockBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyCommand
import com.zenbeto.mango_operation.body.BodyControlBikeController
import com.zenbeto.mango_operation.imodel.IBikeControl
import retrofit2.Call
import retrofit2.Response

class BikeControlModel : IBikeControl {
    /**
     * Only the command request is kept here, so clearRequest cancels that request alone.
     */
    private var call: Call<BodyCommand>? = null
    override fun clearRequest() {
        run {
            if (call != null) {
                if (!call!!.isCanceled) call!!.cancel()
            }
            call = null
        }
    }

    override fun requestCommand(wqCb: IWqCb, vararg ps: String) {
        p1(wqCb, ps) {
            call = MangoRetrofit.API.车控(ps[0], createBody (BodyControlBikeController().apply{
                // If only the id is given, command keeps the default from
                // BodyControlBikeController.
                if (ps.size > 1) {
                    // A numeric string such as "2" sets command to 2. A non-numeric string makes
                    // toInt throw NumberFormatException.
                    command = ps[1].toInt()
                }
            }))
            call!!.enqueue(object : WqRetrofitCB<BodyCommand>() {
                override fun success(response: Response<BodyCommand>) {
                    // A null body is replaced with a BodyCommand built by reflection.
                    _command = response.body()?: BodyCommand::class.java.newInstance()
                    this@p1.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p1.bad(reason, code)
                }
            })
        }
    }

    override fun requestBikeLock(wqCb: IWqCb, id: String) {
        // The call is not stored, so it cannot be canceled through clearRequest.
        MangoRetrofit.API.找车打卡开仓状态(id).enqueue(object : WqRetrofitCB<FindBikeLockBean>() {
            override fun success(response: Response<FindBikeLockBean>) {
                // A null body is replaced with a FindBikeLockBean built by reflection.
                _lockBean = response.body()?: FindBikeLockBean::class.java.newInstance()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override val command: BodyCommand get() {
        // Before any successful command, this returns a default BodyCommand and caches it.
        return _command ?: BodyCommand().also { _command = it }
    }

    override val lockBean: FindBikeLockBean get() {
        // Before any lock response, this returns a default FindBikeLockBean and caches it.
        return _lockBean ?: FindBikeLockBean().also { _lockBean = it }
    }

    private var _lockBean: FindBikeLockBean? = null
    private var _command: BodyCommand? = null
}
