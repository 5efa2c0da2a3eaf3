/*
 * Declares removal with and without a detainId, and a check request whose parameters match
 * requestRemoveDetain exactly.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.DetainCheck

interface IDetainRemove {
    fun requestRemoveDetain(wqCb: IWqCb,detainId:String,numberList: List<DetainCheck>)
    fun clearRequest()
    fun requestRemoveWithoutDetain(wqCb: IWqCb,numberList: List<DetainCheck>)
    fun requestRemoveDetainCheck(wqCb: IWqCb,detainId:String,numberList: List<DetainCheck>)
}
