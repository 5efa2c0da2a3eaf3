/*
 * Declares detail, area detail and photo requests over IWqCb, alongside read-only DetainBean,
 * DetainAreaDetailBean and imageUrl properties. It also declares chanceArea, which takes an id and
 * a BodyChangeArea.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.DetainAreaDetailBean
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.body.BodyChangeArea

interface IDetainDetail {
    val detainDetail: DetainBean
    fun requestDetainDetail(wqCb: IWqCb, id: String)
    fun clearRequest()
    fun requestPhoto(wqCb: IWqCb, path: String)
    val imageUrl: String
    fun requestAreaDetail(wqCb: IWqCb, id: String)
    val areaDetail: DetainAreaDetailBean
    fun chanceArea(wqCb: IWqCb, id: String,body:BodyChangeArea)
}
