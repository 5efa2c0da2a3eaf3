/*
 * Fetches one battery's details by id and sends a separate 电池报警 request for a given id.
 * requestBattery runs inside p1 with the callback and arguments, and reports through the p1
 * receiver. Only the detail request is stored, so clearRequest cancels that request alone. The
 * result is exposed through battery, which is created lazily.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.GpsLocation
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IBatteryTrack
import com.zenbeto.mango.core.retrofit.bean.NoBody
import retrofit2.Call
import retrofit2.Response

class BatteryTrackModel : IBatteryTrack {
    private var call: Call<BatteryOperation>? = null
    override fun clearRequest() {
        run {
            run {
                if (call != null) {
                    if (!call!!.isCanceled) call!!.cancel()
                }
                call = null
            }
        }
    }

    override fun requestBattery(wqCb: IWqCb, vararg ps: String) {
        p1(wqCb, ps) {
            // The first argument is passed as both parameters of 获取电池详情.
            call = MangoRetrofit.API.获取电池详情(ps[0], ps[0])
            call!!.enqueue(object : WqRetrofitCB<BatteryOperation>() {
                override fun success(response: Response<BatteryOperation>) {
                    // A null body is replaced with a BatteryOperation built by reflection, so
                    // battery is never left with a stale value after a success.
                    _battery = response.body()?: BatteryOperation::class.java.newInstance()
                    // sorts a copy of the points; the sorted copy is not kept
                    battery.points.nN().toMutableList().sortByDescending { (it.gpsLocation ?: GpsLocation::class.java.newInstance()).time.iBStr() }
                    // The result goes to the p1 receiver, not directly to wqCb.
                    this@p1.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p1.bad(reason, code)
                }
            })
        }
    }

    override fun requestMusic(wqCb: IWqCb, ps: String) {
        // This call is not stored, so clearRequest cannot cancel it.
        MangoRetrofit.API.电池报警(ps).enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override val battery: BatteryOperation get() {
        // Before any success, this returns a default-constructed BatteryOperation and caches it.
        return _battery ?: BatteryOperation().also { _battery = it }
    }

    private var _battery: BatteryOperation? = null
}
