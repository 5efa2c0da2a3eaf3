/*
 * Uploads a battery photo and then reports the battery as lost, chaining two Retrofit calls. The
 * strings in ps are positional: stock, intact flag, address, two coordinates, remark and image
 * path. The report is only built inside the upload's success callback, because its image list
 * needs the cdnUrl that the upload returns. A failure of either call goes to bad with its reason
 * and code. Both pending calls are kept in fields so that clearRequest can cancel whichever one is
 * in flight.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyReportBatteryLost
import com.zenbeto.mango_operation.imodel.IReportBatteryLost
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class ReportBatteryLostModel : IReportBatteryLost {
    /**
     * Held so clearRequest can cancel it; it is only assigned once the image upload has succeeded.
     */
    var call: retrofit2.Call<NoBody>? = null
    var imgCall: retrofit2.Call<ImgUpLoad>? = null

    override fun requestReportBatteryLostImg(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            // ps[6] is both the file read from disk and the multipart file name, and it is always
            // sent as image/png.
            imgCall = MangoRetrofit.API.上传车辆操作日志相关图片(
                    MultipartBody.Part.createFormData("file", ps[6],
                    RequestBody.create(MediaType.parse("image/png"), File(ps[6]))))
            imgCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    call = MangoRetrofit.API.报失电池(createBody(BodyReportBatteryLost().apply {
                        if (ps[0].isNotEmpty()) {
                            stock = ps[0]
                        }
                        if (ps[1].isNotEmpty()) {
                            // Any text other than exactly "true", such as "false" or "True", sets
                            // false; an empty string leaves the field at its default.
                            isIntact = ps[1] == "true"
                        }
                        if (ps[2].isNotEmpty()) {
                            address = ps[2]
                        }
                        if (ps[3].isNotEmpty() && ps[4].isNotEmpty()) {
                            location = mutableListOf(ps[3].toDouble(), ps[4].toDouble())
                        }
                        if  (ps[5].isNotEmpty()) {
                            remark = ps[5]
                        }
                        if  (ps[6].isNotEmpty()) {
                            batteryImages = mutableListOf(
                                    iBStr(response.body().nN().cdnUrl))
                        }
                    }))
                    call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                        override fun success(response: Response<NoBody>) {
                            ok()
                        }

                        override fun fail(reason: String, code: Int) {
                            bad(reason, code)
                        }
                    })
                }

                override fun fail(reason: String, code: Int) {
                    bad(reason, code)
                }
            })

        }
    }

    override fun clearRequest() {
        call?.also {
            if (!it.isCanceled) it.cancel()
        }
        call = null
        imgCall?.also {
            if (!it.isCanceled) it.cancel()
        }
        imgCall = null
    }

}
