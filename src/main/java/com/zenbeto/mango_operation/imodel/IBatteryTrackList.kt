/*
 * Declares requestBatteryList and requestBatteryMore with identical vararg string arguments,
 * alongside clearRequest, one MutableList of BatteryOperation and two separate Int sizes,
 * totalSize and batterySize.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.BatteryOperation

interface IBatteryTrackList {
    val batteries: MutableList<BatteryOperation>
    fun requestBatteryList(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
    fun requestBatteryMore(wqCb: IWqCb, vararg ps: String)
    val totalSize: Int
    val batterySize: Int
}
