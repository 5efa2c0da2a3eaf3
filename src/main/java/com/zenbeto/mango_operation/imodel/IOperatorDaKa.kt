/*
 * Declares two DaKa requests, each taking an id, remark and file string, plus a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IOperatorDaKa {

    fun requestDaKa(wqCb: IWqCb, id: String, remark: String, file: String)

    fun requestDaKaWithRemarkAndImg(wqCb: IWqCb, id: String, remark: String, file: String)

    fun clearRequest()



}
