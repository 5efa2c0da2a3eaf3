/*
 * Keeps two process-wide region lists, fetched from MangoRetrofit.API and read through the regions
 * and cantRideRegions properties. Each request clears and refills its list on success before
 * calling ok(), and leaves the list untouched on failure. Because this is a singleton, the lists
 * outlive any one caller, and clearRequest cancels whichever calls are still pending.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IRegion
import retrofit2.Call
import retrofit2.Response

object RegionModel : IRegion {

    private var regionCall: Call<List<Region>>? = null
    private var cantRideCall: Call<List<Region>>? = null

    /**
     * These backing fields start as null. The getters below create the lists on first read, so the
     * properties never return null.
     */
    private var _regions: MutableList<Region>? = null
    private var _cantRideRegions: MutableList<Region>? = null

    override fun requestRegions(wqCb: IWqCb, vararg ps: String) {
        regionCall = MangoRetrofit.API.获取大区列表()
        regionCall!!.enqueue(object : WqRetrofitCB<List<Region>>() {
            override fun success(response: Response<List<Region>>) {
                // Clearing and then adding keeps the same list instance, so any reference obtained
                // earlier from regions sees the new data.
                regions.clear()
                regions.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })
    }

    // Created lazily on first access
    override val regions: MutableList<Region> get() {
        if (_regions == null) _regions = ArrayList()
        return _regions!!
    }

    override fun requestCantRideRegions(wqCb: IWqCb, vararg ps: String) {
        cantRideCall = MangoRetrofit.API.获取禁行区()
        cantRideCall!!.enqueue(object : WqRetrofitCB<List<Region>>() {
            override fun success(response: Response<List<Region>>) {
                // Same refill-in-place as regions: earlier references to cantRideRegions see the
                // replacement contents.
                cantRideRegions.clear()
                cantRideRegions.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })
    }

    override val cantRideRegions: MutableList<Region> get() {
        if (_cantRideRegions == null) _cantRideRegions = ArrayList()
        return _cantRideRegions!!
    }

    override fun clearRequest() {
         // A call is cancelled only if it exists and is not already cancelled. The field is then
         // set to null either way. The cached lists keep their contents.
         if (regionCall != null && !regionCall!!.isCanceled) regionCall!!.cancel()
        regionCall = null

        if (cantRideCall != null && !cantRideCall!!.isCanceled) cantRideCall!!.cancel()
        cantRideCall = null
    }
}
