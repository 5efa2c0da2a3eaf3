/*
 * Declares the stock-area workflow: listing areas, loading one area's detail around a center
 * point, sending investigation photos, loading parks and bikes inside an sw and ne bound, and
 * committing plain or need-type investigations. Requests report through an IWqCb, and results are
 * exposed as read-only properties.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.StockAreaBean
import com.zenbeto.mango_operation.bean.StockAreaListBean
import com.zenbeto.mango_operation.bean.TaskAllBikeBean
import com.zenbeto.mango_operation.bean.TaskAllParkBean
import com.zenbeto.mango_operation.body.BodyInvestigate
import com.zenbeto.mango_operation.body.BodyNeedInvestigate

interface IStockArea {
    fun requestArea(wqCb: IWqCb)

    val areaList: List<StockAreaListBean>

    fun requestAreaDetail(wqCb: IWqCb, id: String, center: List<Number>)

    val areaDetail: StockAreaBean

    fun requestPhotos(wqCb: IWqCb, id: String, body: BodyInvestigate)

    /**
     * Takes the photos as a plain list, unlike requestPhotos, which takes an area id and a body;
     * successPhotoList and allPhotoList are read separately.
     */
    fun requestNeedPhotos(wqCb: IWqCb, list: List<String>)

    fun successPhotoList(): List<String>

    val allPhotoList: List<String>

    fun requestAllPark(wqCb: IWqCb, sw: List<Number>, ne: List<Number>)

    val allParkList: List<TaskAllParkBean>

    fun requestAllBike(wqCb: IWqCb, sw: List<Number>, ne: List<Number>)

    val allBikeList: List<TaskAllBikeBean>

    fun requestCommit(wqCb: IWqCb, id: String, body : BodyInvestigate)

    /**
     * Uses BodyNeedInvestigate, whereas requestCommit takes a BodyInvestigate for the same area
     * id.
     */
    fun requestNeedCommit(wqCb: IWqCb,id: String, body: BodyNeedInvestigate)
}
