/*
 * Declares a near request taking IWqCb and any number of strings, cleatRequest, and a MutableList
 * of BatteryLost.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.BatteryLost

interface INearLostBattery {
    fun requestNearLostBattery(cb: IWqCb, vararg ps: String)
    fun cleatRequest()
    val nearBatterList: MutableList<BatteryLost>
}
