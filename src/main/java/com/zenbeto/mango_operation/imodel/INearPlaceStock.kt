/*
 * Declares requests for nearby stock around a center and for a scan by id, plus a nearby brake
 * list, with read-only access to the loaded stocks and scan result.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.NearPlaceStock
import com.zenbeto.mango_operation.bean.ScanCheckBean

interface INearPlaceStock {

    fun requestNearPlaceStocks(wqCb: IWqCb, center: List<Number>)

    val nearPlaceStocks : List<NearPlaceStock>

    fun requestScan(wqCb:IWqCb,id : String)

    fun getNearBrakeList()

    val batteryScan : ScanCheckBean
}
