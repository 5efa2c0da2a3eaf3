/*
 * Declares an add request and a check request with identical parameters: IWqCb, a detainId and a
 * list of DetainCheck, plus clearRequest.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.DetainCheck

interface IDetainAdd {
    fun requestDetainAdd(wqCb: IWqCb,detainId:String,numberList: List<DetainCheck>)
    fun clearRequest()
    fun requestDetainAddCheck(wqCb: IWqCb, detainId:String,numberList: List<DetainCheck>)
}
