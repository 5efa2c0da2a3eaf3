/*
 * Declares the place-punch workflow: backlog and crux lists, start and end work punches, crux
 * commits with a photo, backlog punches, and loading bikes inside an sw and ne bound. Each request
 * reports through an IWqCb, and the loaded data is exposed as read-only lists.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.BackLogBean
import com.zenbeto.mango_operation.bean.CruxBean
import com.zenbeto.mango_operation.bean.PlateBikeBean
import com.zenbeto.mango_operation.body.BodyBackLogPunch
import com.zenbeto.mango_operation.body.BodyWorkPunch

interface IPlacePunch {

    fun requestBackLogList (wqCb: IWqCb)

    val backLogList : List<BackLogBean>

    /**
     * Start and end punches take the same BodyWorkPunch body type and differ only by which request
     * is called.
     */
    fun requestStartWorkPunch(wqCb: IWqCb,requestBody : BodyWorkPunch)

    fun requestEndWorkPunch(wqCb: IWqCb,requestBody : BodyWorkPunch)

    fun requestCrux(wqCb: IWqCb)

    val crux : List<CruxBean>

    fun requestCruxCommit(wqCb: IWqCb, number: String, photo: String)

    fun requestBackLogPunch(wqCb: IWqCb, requestBody : BodyBackLogPunch)

    fun requestAllBike(wqCb: IWqCb,sw:List<Number>,ne:List<Number>)

    val allBikeList : List<PlateBikeBean>
}
