/*
 * Holds the results of the detain-point and region requests. Each request method enqueues one
 * MangoRetrofit call. On success it stores the body in a field and then calls wqCb.ok(); on
 * failure it passes the reason and code to wqCb.bad. Callers read a result through its getter
 * after ok(). The list getters create their backing list on first access, and the success handlers
 * clear and refill that same instance, so a list fetched earlier sees the new contents.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.JsonObject
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.or
import com.zenbeto.mango.core.populate
import com.zenbeto.mango.core.selector
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.bean.DetainBeanTotal
import com.zenbeto.mango_operation.bean.MyRegionBean
import com.zenbeto.mango_operation.bean.ParkingInfoBean
import com.zenbeto.mango_operation.bean.RegionBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyPostRegion
import com.zenbeto.mango_operation.imodel.IDetainList
import retrofit2.Call
import retrofit2.Response

class DetainListModel : IDetainList {

    /**
     * These stay null until a getter first touches them. mAreaBike backs outBikeList and
     * mAreaOrder backs outOrderList.
     */
    private var mRegionBeanList: MutableList<RegionBean>? = null
    private var mAreaBike: MutableList<List<Double>>? = null
    private var mAreaOrder: MutableList<List<Double>>? = null
    private var mPark: ParkingInfoBean? = null
    val regionBeanList: MutableList<RegionBean>
        get() {
            // Inside run, this is the field's value on entry. The field is reassigned inside, so
            // the return reads the field again rather than this.
            mRegionBeanList.run {
                if (null == this) {
                    mRegionBeanList = mutableListOf()
                }
                return mRegionBeanList!!
            }
        }
    private var mDetainList: MutableList<DetainBean>? = null
    private var mMyRegionBean: MyRegionBean? = null
    /**
     * Only these two Calls are kept, so clearRequest can cancel them. Each new requestDetain or
     * requestRegion() replaces the previous reference.
     */
    private var call: Call<DetainBeanTotal>? = null
    private var callRegion: Call<List<RegionBean>>? = null

    override fun requestDetain(wqCb: IWqCb, regionId: String) {

        // Only regionId changes between calls. The other arguments (0, an _id object set to -1, 0,
        // and the DetainBean selector and populate values) are the same every time.
        call = MangoRetrofit.API.当前大区扣押点列表(
            JsonObject().apply { addProperty("region", regionId) },
            0,
            JsonObject().apply { addProperty("_id", -1) },
            0,
            selector(DetainBean::class.java),
            populate(DetainBean::class.java)
        )
        call!!.enqueue(object : WqRetrofitCB<DetainBeanTotal>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<DetainBeanTotal?>) {
                // The list is replaced rather than appended to, so asking for another region
                // leaves only that region's items.
                detainList.clear()
                detainList.addAll(response.body().or(DetainBeanTotal::class.java).items.nN())
                wqCb.ok()
            }

        })


    }

    /**
     * This fetches every region with no filter and fills regionBeanList, unlike the overload
     * below.
     */
    override fun requestRegion(wqCb: IWqCb) {
        callRegion = MangoRetrofit.API.获取大区()
        callRegion!!.enqueue(object : WqRetrofitCB<List<RegionBean>>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<List<RegionBean>?>) {
                regionBeanList.clear()
                regionBeanList.addAll(response.body().nN())
                wqCb.ok()
            }
        })

    }

    override fun requestMyRegion(wqCb: IWqCb) {
        // This Call is not stored, so clearRequest cannot cancel it and its success can still
        // arrive after clearing.
        MangoRetrofit.API.获取当前巡检区().enqueue(object : WqRetrofitCB<MyRegionBean>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<MyRegionBean?>) {
                mMyRegionBean = response.body().or(MyRegionBean::class.java)
                wqCb.ok()
            }
        })

    }

    /**
     * It has the same name as the region-list request, but it loads one region's ParkingInfoBean
     * by id into mPark, which is read through parkingInfo.
     */
    override fun requestRegion(wqCb: IWqCb, id: String) {
        MangoRetrofit.API.大区综合信息(id).enqueue(object : WqRetrofitCB<ParkingInfoBean>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<ParkingInfoBean?>) {
                mPark = response.body().or(ParkingInfoBean::class.java)
                wqCb.ok()
            }
        })

    }

    override fun requestOutOrder(wqCb: IWqCb, id: String) {
        // Each success replaces all of outOrderList with the returned lists of Double.
        MangoRetrofit.API.区外订单(id)!!.enqueue(object : WqRetrofitCB<List<List<Double>>>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<List<List<Double>>?>) {
                outOrderList.clear()
                outOrderList.addAll(response.body().nN())
                wqCb.ok()
            }
        })
    }

    override fun requestOutBike(wqCb: IWqCb, id: String) {
        MangoRetrofit.API.区外车辆(id)!!.enqueue(object : WqRetrofitCB<List<List<Double>>>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<List<List<Double>>?>) {
                outBikeList.clear()
                outBikeList.addAll(response.body().nN())
                wqCb.ok()
            }
        })

    }

    /**
     * The BodyPostRegion is sent through createBody and nothing is stored. The NoBody reply only
     * triggers ok().
     */
    override fun reusestPostRegion(wqCb: IWqCb, body: BodyPostRegion) {
        MangoRetrofit.API.提交停车区(createBody(body))!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<NoBody?>) {
                wqCb.ok()
            }
        })
    }

    override val outOrderList: MutableList<List<Double>>
        get() {
            mAreaOrder.run {
                if (null == this)
                    mAreaOrder = mutableListOf()
                return mAreaOrder!!
            }
        }

    override val outBikeList: MutableList<List<Double>>
        get() {
            mAreaBike.run {
                if (null == this)
                    mAreaBike = mutableListOf()
                return mAreaBike!!
            }
        }


    override val detainList: MutableList<DetainBean>
        get() {
            mDetainList.run {
                if (null == this) {
                    mDetainList = mutableListOf()
                }
                return mDetainList!!
            }
        }


    /**
     * Before requestRegion(wqCb, id) succeeds, this returns a newly built ParkingInfoBean. That
     * bean is cached and later replaced by the server's value.
     */
    override val parkingInfo: ParkingInfoBean
        get() {
            mPark.run {
                if (null == this) {
                    mPark = ParkingInfoBean()
                }
                return mPark!!
            }
        }
    override val myRegionBean: MyRegionBean
        get() {
            mMyRegionBean.run {
                if (null == this) {
                    mMyRegionBean = MyRegionBean()
                }
                return mMyRegionBean!!
            }
        }

    /**
     * Each stored call that is not already cancelled is cancelled and its field set to null. The
     * unstored requests are left running.
     */
    override fun clearRequest() {
        call?.run {
            if (!this.isCanceled) {
                this.cancel()
                call = null
            }
        }
        callRegion?.run {
            if (!this.isCanceled) {
                this.cancel()
                callRegion = null
            }
        }
    }
}
