/*
 * Declares a battery-lost image report with string arguments and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IReportBatteryLost {

    fun clearRequest()

    fun requestReportBatteryLostImg(wqCb: IWqCb, vararg ps: String)

}
