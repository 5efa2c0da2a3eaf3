/*
 * Follows the dispatch record contract: a list request and a More variant with identical vararg
 * strings, one OperationBikeRecode list, two Int sizes and lastId.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OperationBikeRecode

interface IFindStockListModel {
    fun requestFindStockList(wqCb: IWqCb, vararg str: String)
    fun requestFindStockListMore(wqCb: IWqCb, vararg str: String)
    fun clearRequest()
    val findStockList: MutableList<OperationBikeRecode>
    val lastGroupSize: Int
    val findStockListSize: Int
    val lastId: String
}
