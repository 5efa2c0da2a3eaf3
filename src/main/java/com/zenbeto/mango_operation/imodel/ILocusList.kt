/*
 * Declares history, current, last and final path requests over IWqCb. It exposes four MutableLists
 * of LatLng lists, where each inner list is one ordered sequence of points, plus a box string, a
 * working flag and three LocusPoint values.
 */
package com.zenbeto.mango_operation.imodel

import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.LocusPoint

interface ILocusList {
    fun requestHistoryLocus(wqCb: IWqCb,)
    fun requestCurrentLocus(wqCb: IWqCb)
    /**
     * Only this request takes a two-Long time range and a box string; requestFinalPath takes a
     * single start time.
     */
    fun requestLastLocus(wqCb: IWqCb, startTime:Long, endTime:Long, box: String)

    fun requestFinalPath(wqCb: IWqCb, startTime: Long)

    fun clearRequest()
    val currentLocus: MutableList<List<LatLng>>
    val historyLocus: MutableList<List<LatLng>>
    val lastLocus: MutableList<List<LatLng>>
    val box: String
    val finalPath: MutableList<List<LatLng>>
    val lastLocusFirstPoint: LocusPoint
    val isWorking: Boolean
    val lastLocusLastPoint: LocusPoint
    val currentLocusLastPoint: LocusPoint
}
