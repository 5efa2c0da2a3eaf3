/*
 * Declares three request pairs, each a plain request and its Img variant, all taking IWqCb and an
 * unnamed vararg of strings. It also declares a damage position request and a damages request, and
 * exposes a String list, a StockDamage list and an Int size.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.StockDamage

interface IBikeDamage {
    val damagesSize: Int
    fun requestAddDestroy(wqCb: IWqCb, vararg ps: String)
    fun requestAddDestroyImg(wqCb: IWqCb, vararg ps: String)
    fun requestAddDamage(wqCb: IWqCb, vararg ps: String)
    fun requestAddDamageImg(wqCb: IWqCb, vararg ps: String)
    fun requestAddRepair(wqCb: IWqCb, vararg ps: String)
    fun requestAddRepairImg(wqCb: IWqCb, vararg ps: String)
    fun requestDamagePos(wqCb: IWqCb)
    fun requestDamages(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
    val damagePos: MutableList<String>
    val damages: MutableList<StockDamage>
}
