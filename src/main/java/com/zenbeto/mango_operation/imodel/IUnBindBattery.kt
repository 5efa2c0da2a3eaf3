/*
 * Declares an unbind-battery request with string arguments and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IUnBindBattery {

    fun requestUnBindBattery(wqCb: IWqCb, vararg ps: String)

    fun clearRequest()

}
