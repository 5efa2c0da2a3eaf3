/*
 * Declares before and after photo requests by path and by url, loading the stock list, updating
 * stock by number, and reading the stock strings back.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IPlacePhoto {

    fun requestPlaceImgBefore(wqCb: IWqCb, path: String)
    fun requestPlaceImgAfter(wqCb: IWqCb, path: String)

    fun requestStockList(wqCb: IWqCb)
    fun requestUpdateStock(wqCb: IWqCb, number: String)
    fun requestPlaceBefore(wqCb: IWqCb, url: String)
    fun requestPlaceAfter(wqCb: IWqCb, url: String)

    fun getisStockList(): ArrayList<String>

}
