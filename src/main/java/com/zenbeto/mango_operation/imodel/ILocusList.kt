package com.zenbeto.mango_operation.imodel

import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.LocusPoint

/**
 * Locus paths, each a list of polyline segments of LatLng.
 */
interface ILocusList {
    fun requestHistoryLocus(wqCb: IWqCb,)
    fun requestCurrentLocus(wqCb: IWqCb)
    /**
     * startTime and endTime bound the range; box selects the device.
     */
    fun requestLastLocus(wqCb: IWqCb, startTime:Long, endTime:Long, box: String)

    fun requestFinalPath(wqCb: IWqCb, startTime: Long)

    fun clearRequest()
    val currentLocus: MutableList<MutableList<LatLng>>
    val historyLocus: MutableList<MutableList<LatLng>>
    val lastLocus: MutableList<MutableList<LatLng>>
    val box: String
    val finalPath: MutableList<MutableList<LatLng>>
    val lastLocusFirstPoint: LocusPoint
    /**
     * Set from the loaded data.
     */
    val isWorking: Boolean
    val lastLocusLastPoint: LocusPoint
    val currentLocusLastPoint: LocusPoint
}
