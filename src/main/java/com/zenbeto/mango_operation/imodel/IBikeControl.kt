/*
 * Declares a command request taking IWqCb and any number of strings and a lock request by id,
 * exposing a BodyCommand and a FindBikeLockBean.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.FindBikeLockBean
import com.zenbeto.mango_operation.body.BodyCommand

interface IBikeControl {
    fun requestCommand(wqCb: IWqCb, vararg ps: String)
    val command: BodyCommand
    fun requestBikeLock(wqCb: IWqCb, id: String)
    val lockBean: FindBikeLockBean
    fun clearRequest()
}
