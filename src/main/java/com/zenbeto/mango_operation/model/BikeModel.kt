/*
 * Fetches and updates a single bike's data through MangoRetrofit behind the IBike interface. Each
 * request enqueues an asynchronous Retrofit call. On success it stores the response body in a
 * field of this model and then calls ok(); on failure it passes the reason and code to bad().
 * Callers should read bike, brakeList, specialTasks, orderList and the location lists only after
 * ok(), because those callbacks replace or extend them. The derived properties read from whichever
 * bike was loaded most recently. clearRequest cancels only the bike-detail and last-near-time
 * calls.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.JsonObject
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.p2
import com.zenbeto.mango.core.bean.Order
import com.zenbeto.mango.core.bean.SpecialTask
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.AndBean
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.bean.BikeMoreBean
import com.zenbeto.mango_operation.bean.BikeStockBrakeBean
import com.zenbeto.mango_operation.bean.MaybePoint
import com.zenbeto.mango_operation.bean.OrderListBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyCall
import com.zenbeto.mango_operation.body.BodyDoubt
import com.zenbeto.mango_operation.body.BodyUse
import com.zenbeto.mango_operation.imodel.IBike
import retrofit2.Call
import retrofit2.Response

class BikeModel : IBike {

    /**
     * Starts as a default Bike, so the derived properties below work before any load; only the
     * requestBike success path replaces it.
     */
    override var bike: Bike = Bike()
        private set
    var brakeList = ArrayList<BikeStockBrakeBean>()
    /**
     * Recomputed on every read from the current bike, and toMutableList returns a new list each
     * time, so changes a caller makes to it never reach bike.
     */
    override val lastOrderPath:List<List<Number>> get() = bike.latestOrderPath.nN().toMutableList()
    /**
     * Never null: when the bike has no latestOrder, each read returns a fresh Order().
     */
    override val lastOrder:Order get() = bike.latestOrder ?: Order()
    override val maybePoints:List<MaybePoint> get() = bike.suspiciousPoints.nN().toMutableList()
    override fun getBrakeList(wqCb:IWqCb, id:String, page:Int){
        // Pages start at 1 and each spans 50 records: page 1 passes 0 and 50, and page 3 passes
        // 100 and 150.
        MangoRetrofit.API.获取当前车辆刹车检测记录(id, (page - 1) * 50, page * 50)
            .enqueue(object :WqRetrofitCB<List<BikeStockBrakeBean>>(){
                override fun success(response:Response<List<BikeStockBrakeBean>>) {
                    // Page 1 replaces the list and later pages append. Requesting page 2 without
                    // first loading page 1, or repeating a page, leaves stale or duplicated
                    // entries.
                    if (page == 1){
                        brakeList.clear()
                        brakeList.addAll(response.body().nN())
                        wqCb.ok()
                    } else {
                        brakeList.addAll(response.body().nN())
                        wqCb.ok()
                    }
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            })
    }

    /**
     * Reports the pass result for the given id and changes no local state; checkBrakeBad below is
     * its counterpart.
     */
    override fun checkBrakeOk(wqCb:IWqCb, id:String){
        MangoRetrofit.API.刹车检测合格(id)
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            })
    }

    override fun checkBrakeBad(wqCb:IWqCb, id:String){
        MangoRetrofit.API.刹车检测不合格(id)
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            })
    }

    override fun requestBike(wqCb:IWqCb, vararg ps:String){
        // The block indexes ps[0] to ps[2], so it needs at least three values. It reports through
        // the lambda's receiver (this@p1), not through wqCb directly.
        wqCb.p1(ps){
            // The first endpoint argument is always an empty string. The Call is kept so
            // clearRequest can cancel it.
            getCall = MangoRetrofit.API.获取车辆详情("", ps[0], ps[1], ps[2])
                .apply {enqueue(object :WqRetrofitCB<Bike>(){
                    override fun success(response:Response<Bike>) {
                        // A null body becomes a default Bike. stock is then defaulted, which keeps
                        // the !! on the next lines from throwing.
                        bike = response.body() ?: Bike()
                        if(bike.stock == null) bike.stock = Bike.BrakeStoke()
                        // Cleared first, so specialTasks always mirrors the bike loaded last.
                        specialTasks.clear()
                        specialTasks.addAll(bike.stock!!.specialTasks.nN())
                        this@p1.ok()
                    }

                    override fun fail(reason:String, code:Int) {
                        this@p1.bad(reason, code)
                    }
                }) }
        }
    }

    /**
     * Filled only by requestBike's success path.
     */
    override val specialTasks = mutableListOf<SpecialTask>()
    override fun requestBikeMore(wqCb:IWqCb, id:String, lastId:String){
        // Uses cursor-style paging by lastId.
        moreCall = MangoRetrofit.API.获取更多记录(id, lastId)
            .apply { enqueue(object :WqRetrofitCB<List<BikeMoreBean>>(){
                override fun success(response:Response<List<BikeMoreBean>>) {
                    // Appends without clearing, and this model never clears moreRecordTasks, so
                    // the same lastId requested twice adds its records twice.
                    moreRecordTasks.addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            }) }
    }

    override val moreRecordTasks = mutableListOf<BikeMoreBean>()
    override val lastNearTimeLocation = mutableListOf<AndBean>()
    private var moreCall:Call<List<BikeMoreBean>>? = null
    private var getCall:Call<Bike>? = null
    private var lastNearTimeCall:Call<List<AndBean>>? = null
    /**
     * ps[0] is passed as is and ps[1] is parsed with toInt(), so a non-numeric second value throws
     * NumberFormatException inside the block.
     */
    override fun requestLastNearTimeLocation(wqCb:IWqCb, vararg ps:String){
        wqCb.p2(ps){
            // Kept so clearRequest can cancel it.
            lastNearTimeCall = MangoRetrofit.API.获取某段点内的路径(ps[0], ps[1].toInt())
                .apply {enqueue(object :WqRetrofitCB<List<AndBean>>(){
                    override fun success(response:Response<List<AndBean>>) {
                        // Replaces rather than appends, so the list holds only the latest
                        // response.
                        lastNearTimeLocation.clear()
                        lastNearTimeLocation.addAll(response.body().nN())
                        this@p2.ok()
                    }
                    override fun fail(reason:String, code:Int) {
                        this@p2.bad(reason,code)
                    }
                }) }
        }
    }

    override val nearTimeLocation = mutableListOf<AndBean>()
    private var nearTimeCall:Call<List<AndBean>>? = null
    /**
     * Needs at least three values, all passed to the endpoint as strings. Results go to
     * nearTimeLocation, separate from lastNearTimeLocation.
     */
    override fun requestNearTimeLocation(wqCb:IWqCb, vararg ps:String){
        wqCb.p2(ps){
            nearTimeCall = MangoRetrofit.API.获取某段时间内的路径(ps[0], ps[1], ps[2])
                .apply {enqueue(object :WqRetrofitCB<List<AndBean>>(){
                    override fun success(response:Response<List<AndBean>>) {
                        nearTimeLocation.clear()
                        nearTimeLocation.addAll(response.body().nN())
                        this@p2.ok()
                    }

                    override fun fail(reason:String, code:Int) {
                        this@p2.bad(reason, code)
                    }
                }) }
        }
    }

    override val orderList = mutableListOf<OrderListBean>()
    private var orderCall:Call<List<OrderListBean>>? = null
    /**
     * orderList is replaced wholesale on each success.
     */
    override fun requestGetOrder(wqCb:IWqCb, stockId:String){
        orderCall = MangoRetrofit.API.获取最近扫码信息列表(stockId)
            .apply { enqueue(object :WqRetrofitCB<List<OrderListBean>>(){
                override fun success(response:Response<List<OrderListBean>>) {
                    orderList.clear()
                    orderList.addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            }) }
    }

    /**
     * Holds the reason strings from the latest requestDoubtReason call; it is replaced each time.
     */
    override val rea = mutableListOf<String>()
    override fun requestDoubtReason(wqCb:IWqCb){
        MangoRetrofit.API.获取Doubt原因()
            .enqueue(object :WqRetrofitCB<List<String>>(){
                override fun success(response:Response<List<String>>) {
                    rea.clear()
                    rea.addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            })
    }

    override fun requestCommitDoubt(wqCb:IWqCb,stockId:String, r:String){
        // The chosen reason r is sent in a BodyDoubt body built by createBody, and stockId is
        // passed separately.
        MangoRetrofit.API.提交Doubt(stockId, BodyDoubt().apply { reason = r }.createBody())
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason,code)
                }
            })
    }

    override fun requestCommitUse(wqCb:IWqCb,stockId:String, r:Int){
        // stockId goes into the body's number field and r into unUseReason.
        MangoRetrofit.API.提交UseReason(BodyUse().apply { number = stockId;unUseReason = r }.createBody())
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason,code)
                }
            })
    }

    override fun requestCommitSponge(wqCb:IWqCb, stockId:String){
        // Sends only stockId; requestDelSponge below sends the same id to the matching delete
        // endpoint.
        MangoRetrofit.API.提交海绵垫(stockId)
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason,code)
                }
            })
    }

    override fun requestDelSponge(wqCb:IWqCb, stockId:String){
        MangoRetrofit.API.删除海绵垫(stockId)
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason,code)
                }
            })
    }

    override fun requestCall(wqCb:IWqCb, stockId:String){
        // Wraps stockId as the id field of a BodyCall before sending.
        MangoRetrofit.API.打电话put(BodyCall().apply { id = stockId }.createBody())
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason,code)
                }
            })
    }

    override fun requestSpeed(wqCb:IWqCb, boxId:String, stockId:String){
        MangoRetrofit.API.M5限速设置(
            JsonObject().apply {
                addProperty("boxId", boxId)
                addProperty("stockId", stockId)
            }.toString().createBody())
            .enqueue(object :WqRetrofitCB<NoBody>(){
                override fun success(response:Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason:String, code:Int) {
                    wqCb.bad(reason, code)
                }
            })
    }

    /**
     * Only getCall and lastNearTimeCall are cancelled. Other in-flight calls can still finish and
     * write to their lists.
     */
    override fun clearRequest(){
        // isCanceled is checked before cancel(). The field is nulled afterwards, so a second
        // clearRequest does nothing until the next request.
        getCall?.apply { if (!isCanceled) cancel() }
        getCall = null
        lastNearTimeCall?.apply { if(!isCanceled) cancel() }
        lastNearTimeCall = null
    }
}
