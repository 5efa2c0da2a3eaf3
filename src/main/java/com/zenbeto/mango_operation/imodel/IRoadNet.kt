/*
 * Declares a road-net request selected by a morning flag, and the loaded roadNet.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.RoadNet

interface IRoadNet {

    fun requestRoadNet(wqCb: IWqCb,isMorning : Boolean)

    val roadNet : RoadNet
}
