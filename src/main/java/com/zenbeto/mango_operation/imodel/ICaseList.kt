/*
 * Declares case list, detail, photo and handling requests over IWqCb, and exposes a CaseDetailBean
 * and an imageUrl string.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.CaseDetailBean
import com.zenbeto.mango_operation.body.BodyToHandleCase

interface ICaseList {
    val detailBean: CaseDetailBean
    val imageUrl: String
    fun requestPhoto(wqCb: IWqCb, path: String)

    fun requestICaseList(wqCb: IWqCb)
    fun requestICaseDetail(wqCb: IWqCb, id: String)
    /**
     * Both handling requests take the same BodyToHandleCase and id, so only which method is called
     * tells them apart.
     */
    fun requestItoHandleCase(wqCb: IWqCb, bodyToHandleCase: BodyToHandleCase, id: String)
    fun requestItoHandleingCase(wqCb: IWqCb, bodyToHandleCase: BodyToHandleCase, id: String)
}
