/*
 * Declares detain, region, parking and out-of-area requests over IWqCb, plus reusestPostRegion
 * taking a BodyPostRegion. It exposes a DetainBean list, two lists of Double lists, a
 * ParkingInfoBean and a MyRegionBean.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.bean.MyRegionBean
import com.zenbeto.mango_operation.bean.ParkingInfoBean
import com.zenbeto.mango_operation.body.BodyPostRegion

interface IDetainList {
    fun requestDetain(wqCb: IWqCb,regionId:String)
    fun requestRegion(wqCb: IWqCb,id:String)
    fun clearRequest()
    val detainList: MutableList<DetainBean>
    val outOrderList: MutableList<List<Double>>
    val outBikeList: MutableList<List<Double>>
    /**
     * Overloads requestRegion: a call with only the callback resolves here, and a call with an id
     * string resolves to the version above.
     */
    fun requestRegion(wqCb: IWqCb)
    val parkingInfo: ParkingInfoBean
    fun requestOutBike(wqCb: IWqCb, id: String)
    fun requestOutOrder(wqCb: IWqCb, id: String)
    val myRegionBean: MyRegionBean
    fun requestMyRegion(wqCb: IWqCb)
    fun reusestPostRegion(wqCb: IWqCb,body: BodyPostRegion)
}
