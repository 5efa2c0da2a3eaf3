/*
 * Pairs one battery request, which takes an IWqCb callback and any number of strings, and
 * clearRequest with a read-only count and list.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.BatteryOperation

interface IBatteries {
    val batteriesCount: Int
    /**
     * Callers cannot reassign this val, but the MutableList type lets them add or remove entries.
     */
    val batteries: MutableList<BatteryOperation>
    fun requestMyBatteries(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
}
