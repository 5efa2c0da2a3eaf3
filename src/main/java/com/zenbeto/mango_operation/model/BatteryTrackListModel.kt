/*
 * Loads a filtered, paged list of batteries into one shared list and keeps the total count the
 * server reports. requestBatteryList fetches the first page and replaces the list, and
 * requestBatteryMore appends the next page. requestBatteryMore uses the current list size as its
 * offset, so it should run only after a first page has loaded. Each request keeps its own Call so
 * that clearRequest can cancel both. Callers read batteries, batterySize and totalSize after ok()
 * is called.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.bean.BaseGetMany
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IBatteryTrackList
import retrofit2.Call
import retrofit2.Response

class BatteryTrackListModel : IBatteryTrackList {
    /**
     * This holds the first-page request so that clearRequest can cancel it. It is replaced on
     * every requestBatteryList call.
     */
    private var call: Call<BaseGetMany<BatteryOperation>>? = null
    override fun clearRequest() {
        run {
            if (call != null) {
                // A call that is already canceled is not canceled again. Either way the reference
                // is dropped.
                if (!call!!.isCanceled) run {
                    call!!.cancel()
                }
            }
            call = null
        }
        if (moreCall != null) {
            if (!moreCall!!.isCanceled) moreCall!!.cancel()
        }
        moreCall = null
    }

    private var moreCall: Call<BaseGetMany<BatteryOperation>>? = null
    override fun requestBatteryList(wqCb: IWqCb, vararg ps: String) {
        // The filter matches either isSuspectedLost true with locate 2, or locate 3. It always
        // starts at offset 0 and asks for Config.PAGE_SIZE items.
        call = MangoRetrofit.API.获取丢失电池列表("{\$or:[{\"isSuspectedLost\":true,\"locate\":2},{\"locate\":3}]}", 0, Config.PAGE_SIZE, "{\"gps\":-1}")
        call!!.enqueue(object : WqRetrofitCB<BaseGetMany<BatteryOperation>>() {
            override fun success(response: Response<BaseGetMany<BatteryOperation>>) {
                // Clearing first makes a repeat first-page load replace the list instead of
                // duplicating it.
                batteries.clear()
                // If the body is null, a BaseGetMany is built by reflection and its items are
                // used.
                batteries.addAll((response.body() ?: BaseGetMany::class.java.newInstance() as BaseGetMany<BatteryOperation>).items.nN())
                // The count is taken from the same body, or from a reflectively built default when
                // the body is null.
                _totalSize = (response.body() ?: BaseGetMany::class.java.newInstance() as BaseGetMany<BatteryOperation>).count
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun requestBatteryMore(wqCb: IWqCb, vararg ps: String) {
        // The offset is the number already loaded. For example, with 20 batteries in the list, the
        // next page starts at 20.
        moreCall = MangoRetrofit.API.获取丢失电池列表("{\$or:[{\"isSuspectedLost\":true,\"locate\":2},{\"locate\":3}]}", batterySize, Config.PAGE_SIZE, "{\"gps\":-1}")
        moreCall!!.enqueue(object : WqRetrofitCB<BaseGetMany<BatteryOperation>>() {
            override fun success(response: Response<BaseGetMany<BatteryOperation>>) {
                // Items are appended without clearing, so pages build up in request order.
                batteries.addAll((response.body() ?: BaseGetMany::class.java.newInstance() as BaseGetMany<BatteryOperation>).items.nN())
                _totalSize = (response.body() ?: BaseGetMany::class.java.newInstance() as BaseGetMany<BatteryOperation>).count
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override val totalSize get() = _totalSize
    /**
     * This stays 0 until the first successful response, and every later response overwrites it.
     */
    private var _totalSize = 0

    override val batterySize: Int get() {
        return batteries.size
    }

    override val batteries: MutableList<BatteryOperation> get() {
        // The list is created on first access and the same instance is returned afterwards.
        return _batteries ?: kotlin.collections.mutableListOf<BatteryOperation>().also { _batteries = it }
    }

    private var _batteries: MutableList<BatteryOperation>? = null
}
