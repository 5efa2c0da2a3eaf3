/*
 * Exposes one BatteryOperation beside two IWqCb requests and clearRequest; requestMusic takes
 * exactly one string, while requestBattery takes any number.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.BatteryOperation

interface IBatteryTrack {
    val battery: BatteryOperation
    fun requestMusic(wqCb: IWqCb, ps: String)
    fun requestBattery(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
}
