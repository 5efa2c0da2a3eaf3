/*
 * Loads detention-point details and parking-area details, changes a parking area and uploads an
 * image. Each result is stored in a field that callers read through the properties after the
 * callback reports ok. Only the detention-detail call is kept, so clearRequest cannot cancel the
 * area, change or upload requests, and their callbacks still run. The detail properties return a
 * newly created default bean when nothing has been loaded yet.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.populate
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango.core.selector
import com.zenbeto.mango_operation.bean.DetainAreaDetailBean
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyChangeArea
import com.zenbeto.mango_operation.imodel.IDetainDetail
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File

class DetainDetailModel : IDetainDetail {
    /**
     * Holds only the detention-detail request; the other requests are not stored.
     */
    private var call: Call<DetainBean>? = null
    private var mAreaBean: DetainAreaDetailBean? = null
    private var mDetainBean: DetainBean? = null
    /**
     * Holds the cdnUrl of the most recent successful upload and stays empty until one succeeds.
     */
    private var ImgUrl: String = ""

    override fun requestDetainDetail(wqCb: IWqCb, id: String) {
        if (id.isEmpty()) {
            wqCb.bad("扣押点id不能为空", -1)
        } else {
            // Sends the id together with the selector and populate values derived from the
            // DetainBean class.
            call = MangoRetrofit.API.当前大区扣押点详情(id, DetainBean::class.java.selector(), DetainBean::class.java.populate())
            call!!.enqueue(object : WqRetrofitCB<DetainBean>() {
                override fun success(response: Response<DetainBean>) {
                    mDetainBean = response.body().nN(DetainBean::class.java)
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }

            })
        }
    }


    override fun requestAreaDetail(wqCb: IWqCb, id: String) {
        if (id.isEmpty()) {
            wqCb.bad("停车区id不能为空", -1)
        } else {
            // The same id is passed as both path arguments.
            MangoRetrofit.API.获取停车区详情(id, id).enqueue(object : WqRetrofitCB<DetainAreaDetailBean>() {
                override fun success(response: Response<DetainAreaDetailBean>) {
                    mAreaBean = response.body().nN(DetainAreaDetailBean::class.java)
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }

            })
        }
    }

    /**
     * Unlike the detail requests, this does not check id for emptiness; the body is serialized
     * with createBody.
     */
    override fun chanceArea(wqCb: IWqCb, id: String, body: BodyChangeArea) {
        MangoRetrofit.API.修改停车区(id, body.createBody()).enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })
    }

    override fun requestPhoto(wqCb: IWqCb, path: String) {
        // The multipart part is named "file", uses the full path as its filename and is declared
        // image/png whatever the file's real type is.
        val image = MultipartBody.Part.createFormData(
            "file", path,
            RequestBody.create(MediaType.parse("image/png"), File(path))
        )
        MangoRetrofit.API.上传修改停车区相关图片(image).enqueue(object : WqRetrofitCB<ImgUpLoad>() {
            override fun success(response: Response<ImgUpLoad>) {
                // Each successful upload overwrites the previous URL.
                ImgUrl = response.body().nN(ImgUpLoad::class.java).cdnUrl
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })
    }

    override val imageUrl: String get() {
        return ImgUrl
    }

    /**
     * If no detail has loaded yet, a default DetainBean is created and kept; a later success
     * assigns a new object, so a reference taken earlier will not show the new data.
     */
    override val detainDetail: DetainBean get() {
        if (mDetainBean == null) {
            mDetainBean = DetainBean()
        }
        return mDetainBean!!
    }

    /**
     * Follows the same rule as detainDetail: a default bean until a successful response replaces
     * the field.
     */
    override val areaDetail: DetainAreaDetailBean get() {
        if (mAreaBean == null) {
            mAreaBean = DetainAreaDetailBean()
        }
        return mAreaBean!!
    }

    /**
     * Cancels only the detention-detail request.
     */
    override fun clearRequest() {
        call?.apply {
            if (!isCanceled) {
                cancel()
                call = null
            }
        }
    }
}
