/*
 * Loads the case list and single case details, submits handling updates, and uploads case images,
 * caching each result for later reads. Every request stores its Retrofit call in a field and
 * enqueues it. On success it writes into the cached list, detail bean or image URL, then calls ok;
 * on failure it passes reason and code through. So getCaseList, detailBean and imageUrl reflect a
 * request only after its ok callback.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.JsonObject
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.notNull
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.CaseDetailBean
import com.zenbeto.mango_operation.bean.CaseListBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyToHandleCase
import com.zenbeto.mango_operation.imodel.ICaseList
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class CaseListModel: ICaseList {

    private var _detailBean: CaseDetailBean? = null
    private var mDaKaList: MutableList<CaseListBean>? = null
    private var callCaseList: Call<List<CaseListBean>>? = null
    private var callDetail: Call<CaseDetailBean>? = null
    private var callImage: Call<ImgUpLoad>? = null
    private var callToHandle: Call<NoBody>? = null

    /**
     * Creates the list lazily and always returns the same instance, so a caller holding it sees
     * its contents replaced after each successful list load.
     */
    fun getCaseList(): MutableList<CaseListBean> {
        if(mDaKaList == null){
            mDaKaList = mutableListOf()
        }
        return mDaKaList!!
    }


    override fun requestICaseList(wqCb: IWqCb) {
        MangoRetrofit.API.run {
            callCaseList = 获取案件列表(JsonObject(), 0,JsonObject(),0)
            callCaseList!!.enqueue(object : WqRetrofitCB<List<CaseListBean>>() {
                override fun success(response: Response<List<CaseListBean>>) {
                    // The contents are replaced in place by clear followed by addAll; on failure
                    // the previous list is kept.
                    getCaseList().clear()
                    getCaseList().addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }
            })
        }
    }

    override fun requestICaseDetail(wqCb: IWqCb, id: String) {
        MangoRetrofit.API.run {
            callDetail = 获取案件详情(id)
            callDetail!!.enqueue(object : WqRetrofitCB<CaseDetailBean>() {
                override fun success(response: Response<CaseDetailBean>) {
                    // Overwrites the cached detail only on success; a failed load leaves the
                    // earlier detail in place.
                    _detailBean = response.body().notNull
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }
            })
        }
    }

    /**
     * Shares callToHandle with requestItoHandleingCase, so starting one while the other is pending
     * replaces the stored reference.
     */
    override fun requestItoHandleCase(
        wqCb: IWqCb,
        bodyToHandleCase: BodyToHandleCase,
        id: String
    ) {
        MangoRetrofit.API.run {
            callToHandle = 处理案件(id, bodyToHandleCase.createBody())
            callToHandle!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }
            })
        }
    }

    override fun requestItoHandleingCase(
        wqCb: IWqCb,
        bodyToHandleCase: BodyToHandleCase,
        id: String
    ) {
        MangoRetrofit.API.run {
            // Same flow as requestItoHandleCase, but it calls 处理中案件 with the same body and id.
            callToHandle = 处理中案件(id, bodyToHandleCase.createBody())
            callToHandle!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }
            })
        }
    }

    override fun requestPhoto(wqCb: IWqCb, path: String) {
        MangoRetrofit.API.run {
            // The path serves both as the form file name and as the file to read; the media type
            // is always image/png.
            var imgPart = MultipartBody.Part.createFormData("file", path,
                RequestBody.create(MediaType.parse("image/png"), File(path)))
            callImage = 上传案件图片(imgPart)
            callImage!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    // ImgUrl changes only on a successful upload; after a failure, imageUrl still
                    // returns the previous URL.
                    ImgUrl = response.body().notNull.cdnUrl
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }
            })
        }
    }

    private var ImgUrl = ""

    override val imageUrl: String get() {
        return ImgUrl
    }

    /**
     * Returns a new, empty CaseDetailBean when no detail has been loaded yet, and caches it; a
     * later successful requestICaseDetail replaces it.
     */
    override val detailBean: CaseDetailBean get() {
        if(_detailBean == null){
            _detailBean = CaseDetailBean()
        }
        return _detailBean!!
    }


}
