/*
 * Declares separate requests for regions and can't-ride regions, each with its own read-only list,
 * plus a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.retrofit.IWqCb

interface IRegion {

    fun requestRegions(wqCb: IWqCb, vararg ps: String)

    fun requestCantRideRegions(wqCb: IWqCb, vararg ps: String)

    val regions : List<Region>

    val cantRideRegions : List<Region>

    fun clearRequest()

}
