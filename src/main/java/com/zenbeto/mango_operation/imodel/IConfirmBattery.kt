/*
 * Declares one confirm request taking an IWqCb callback and any number of strings.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IConfirmBattery {
    fun requestConfirmBattery(wqCb: IWqCb, vararg ps: String)

}
