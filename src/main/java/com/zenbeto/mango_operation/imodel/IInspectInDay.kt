/*
 * Declares one IWqCb request with vararg strings, a MutableList of InspectInDay and a separate Int
 * listSize.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.InspectInDay

interface IInspectInDay {
    fun requestInspectInDay(wqCb: IWqCb, vararg ps: String)
    val inspectInDayList: MutableList<InspectInDay>
    fun clearRequest()
    val listSize: Int
}
