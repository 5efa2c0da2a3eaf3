/*
 * Declares a send-person request with string arguments and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IPerson {

    fun requestSendPerson(wqCb: IWqCb, vararg ps: String)

    fun clearRequest()

}
