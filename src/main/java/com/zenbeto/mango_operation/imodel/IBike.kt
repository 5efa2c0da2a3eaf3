/*
 * Declares the widest model contract here: a single Bike, its last order, path and location data,
 * several lists, and many requests that each take an IWqCb callback. Most requests name their
 * arguments, such as stockId, boxId, id, lastId and page. requestBike and the two location
 * requests instead take an unnamed vararg of strings, and only the implementation decides what
 * each position means. The interface itself sets no order of calls and no link between a request
 * and any property.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.bean.Order
import com.zenbeto.mango.core.bean.SpecialTask
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.AndBean
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.bean.BikeMoreBean
import com.zenbeto.mango_operation.bean.MaybePoint
import com.zenbeto.mango_operation.bean.OrderListBean

interface IBike {
    val bike: Bike
    val lastOrderPath: List<List<Number>>
    val nearTimeLocation: MutableList<AndBean>
    val orderList: MutableList<OrderListBean>
    val lastNearTimeLocation: MutableList<AndBean>
    val lastOrder: Order
    fun requestBike(wqCb: IWqCb, vararg ps: String)
    fun requestNearTimeLocation(wqCb: IWqCb, vararg ps: String)
    fun requestLastNearTimeLocation(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
    fun requestGetOrder(wqCb: IWqCb, stockId: String)
    fun requestCommitUse(wqCb: IWqCb, stockId: String, r: Int)
    fun requestCommitSponge(wqCb: IWqCb, stockId: String)
    fun requestDelSponge(wqCb: IWqCb, stockId: String)
    fun requestCall(wqCb: IWqCb, stockId: String)
    fun requestCommitDoubt(wqCb: IWqCb, stockId: String, reason: String)
    fun checkBrakeBad(wqCb: IWqCb, id: String)
    fun checkBrakeOk(wqCb: IWqCb, id: String)
    fun requestDoubtReason(wqCb: IWqCb)
    fun requestSpeed(wqCb: IWqCb, boxId: String, stockId: String)
    fun requestBikeMore(wqCb: IWqCb, id: String, lastId: String)
    val moreRecordTasks: MutableList<BikeMoreBean>
    val specialTasks: MutableList<SpecialTask>
    val rea: MutableList<String>
    fun getBrakeList(wqCb: IWqCb, id: String, page: Int)
    val maybePoints: List<MaybePoint>
}
