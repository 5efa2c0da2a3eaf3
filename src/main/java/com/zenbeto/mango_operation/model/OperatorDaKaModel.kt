/*
 * Submits a check-in for an order id with a remark and a photo reference, either directly or after
 * uploading a local image file. The upload's success callback chains into requestDaKa with the
 * cdnUrl from the response. The caller's IWqCb is therefore answered once, by whichever step ends
 * the chain. clearRequest cancels the pending check-in call held in call.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyDaKa
import com.zenbeto.mango_operation.imodel.IOperatorDaKa
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class OperatorDaKaModel : IOperatorDaKa {
    private var call: Call<NoBody>? = null
    private var callImg: Call<ImgUpLoad>? = null

    override fun requestDaKa(wqCb: IWqCb, id: String, remark: String, file: String) {
        // An empty id is rejected locally with code -1, and no network call is made.
        if (id.length == 0) {
            wqCb.bad("Id不能为空", -1)
        } else {
            call = MangoRetrofit.API.巡检打卡(id, createBody(BodyDaKa().apply {
                // photo gets whatever string arrives as file. From the upload chain that is the
                // returned cdnUrl; otherwise it is the caller's value as given.
                photo = file;this.remark = remark
            }))
            call?.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    // Uploads the photo first, then checks in with its CDN url
    override fun requestDaKaWithRemarkAndImg(wqCb: IWqCb, id: String, remark: String, file: String) {
        if (id.length == 0) {
            wqCb.bad("Id不能为空", -1)
        } else {
            // The form field is named file and the path doubles as the filename. The part is sent
            // as image/png whatever the file's actual format.
            callImg = MangoRetrofit.API.打卡照片(MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("image/png"), File(file))))
            callImg?.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    // A null body falls back to a fresh ImgUpLoad made by reflection, so the
                    // check-in still goes ahead using that object's cdnUrl.
                    var img = response.body() ?: ImgUpLoad::class.java.newInstance()
                    requestDaKa(wqCb, id, remark, img.cdnUrl)
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    override fun clearRequest() {
        call?.let {
            if (!it.isCanceled) {
                it.cancel()
                call = null
            }
        }
    }

}
