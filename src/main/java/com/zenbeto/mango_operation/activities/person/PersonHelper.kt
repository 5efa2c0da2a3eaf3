/*
 * Forwards person requests and their cancellation to the PersonManager singleton without adding
 * any logic of its own.
 */
package com.zenbeto.mango_operation.activities.person

import com.zenbeto.mango.core.retrofit.IWqCb

object PersonHelper {

    /**
     * 一个help，转发给PersonManager单例
     */
    fun requestSendPerson(wqCb: IWqCb, vararg ps: String) {
        PersonManager.getInstance().requestSendPerson(wqCb, *ps)
    }


    fun clearRequest() {
        PersonManager.getInstance().clearRequest()
    }
}
