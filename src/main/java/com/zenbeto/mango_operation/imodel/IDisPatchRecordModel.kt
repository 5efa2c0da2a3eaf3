/*
 * Declares requestDisPatchRecordList and its More variant with identical vararg string arguments,
 * alongside one OperationBikeRecode list, lastGroupSize, a list size and lastId.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OperationBikeRecode

interface IDisPatchRecordModel {
    fun requestDisPatchRecordList(wqCb: IWqCb, vararg str: String)
    fun requestDisPatchRecordListMore(wqCb: IWqCb, vararg str: String)
    fun clearRequest()
    val disPatchRecordList: MutableList<OperationBikeRecode>
    val lastGroupSize: Int
    val disPatchRecordListSize: Int
    val lastId: String
}
