/*
 * Declares a single IWqCb request taking any number of strings.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IChangeBattery {
    fun requestChangeBattery(wqCb: IWqCb, vararg ps: String)
}
