/*
 * Holds three pieces of state filled by MangoRetrofit calls: vehicles needing brake checks, the
 * stock list for an inspection area, and the result of a scan lookup. Each request replaces its
 * own state on success. requestNearPlaceStocks and requestScan report through the supplied IWqCb.
 * getNearBrakeList reports nothing, so brake and brakeList change without notice whenever its
 * response arrives.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.NearBrakeBean
import com.zenbeto.mango_operation.bean.NearPlaceStock
import com.zenbeto.mango_operation.bean.ScanCheckBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.INearPlaceStock
import retrofit2.Call
import retrofit2.Response

class NearPlaceStockModel : INearPlaceStock {
    /**
     * On success, brakeList is refilled with the response and brake is rebuilt as the numbers of
     * those entries in the same order. For example, two beans with numbers "A1" and "B2" give
     * brake = ["A1", "B2"]. A failure leaves both lists unchanged.
     */
    override fun getNearBrakeList() {
        MangoRetrofit.API.获取周围需要检查刹车的车辆().enqueue(object : WqRetrofitCB<List<NearBrakeBean>>() {
            override fun success(response: Response<List<NearBrakeBean>>) {
                brakeList.clear()
                brakeList.addAll(response.body().nN())
                brake.clear()
                for (b in brakeList) {
                    brake.add(b.number)
                }
            }

            override fun fail(reason: String, code: Int) {
            }

        })
    }

    private var stocks: MutableList<NearPlaceStock>? = null
    /**
     * Created on first read and then reused, so callers holding this list see each later refill.
     */
    override val nearPlaceStocks: MutableList<NearPlaceStock> get() = stocks ?: mutableListOf<NearPlaceStock>().also { stocks = it }

    override fun requestNearPlaceStocks(wqCb: IWqCb, center: List<Number>) {
        call = MangoRetrofit.API.获取巡检区域内所有不整齐的车辆()
        call!!.enqueue(object : WqRetrofitCB<List<NearPlaceStock>>() {
            override fun success(response: Response<List<NearPlaceStock>>) {
                nearPlaceStocks.clear()
                nearPlaceStocks.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })
    }

    private var call: Call<List<NearPlaceStock>>? = null
    private var scan: ScanCheckBean? = null
    private var brakeList = ArrayList<NearBrakeBean>()
    /**
     * Public, so callers read the brake numbers directly. It is rebuilt only inside
     * getNearBrakeList's success handler.
     */
    var brake = arrayListOf<String>()
    override fun requestScan(wqCb: IWqCb, id: String) {
        MangoRetrofit.API.摆车扫码南寻车提示(id).enqueue(object : WqRetrofitCB<ScanCheckBean>(){
            override fun success(response: Response<ScanCheckBean>) {
                // A missing body is replaced by a newly constructed ScanCheckBean, so batteryScan
                // after ok does not show an earlier scan's data.
                scan=response.body()?: ScanCheckBean::class.java.newInstance()
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })
    }

    /**
     * Before any scan succeeds, this returns a fresh ScanCheckBean and caches it in scan.
     */
    override val batteryScan: ScanCheckBean get() = scan?:ScanCheckBean().also { scan=it }
}
