/*
 * Declares a near park request with vararg strings, clearRequest and a MutableList of Region.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.retrofit.IWqCb

interface INearParks {
    fun requestNearPark(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
    val nearParks: MutableList<Region>
}
