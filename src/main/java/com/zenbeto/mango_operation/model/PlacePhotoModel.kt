/*
 * Runs this model's photo and stock requests through MangoRetrofit.API and reports each outcome to
 * the given IWqCb: ok() on success, or bad(reason, code) on failure. The image methods work in two
 * stages. First a local file is uploaded as multipart. Only if that succeeds is the returned
 * cdnUrl posted as a before or after photo record, so the caller hears back once, from whichever
 * stage ends the chain. The stock list is the only data these methods share: requestStockList
 * refills it, and getisStockList hands back that same list, so it should be read after ok().
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.StockUpdatedBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyPlacePhoto
import com.zenbeto.mango_operation.body.BodyUpdateStock
import com.zenbeto.mango_operation.imodel.IPlacePhoto
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File

class PlacePhotoModel : IPlacePhoto {

    /**
     * Each Call field holds the most recent request of its kind. Starting that request again
     * replaces the reference.
     */
    private var callStokeList: Call<StockUpdatedBean>? = null
    private var callBefore: Call<NoBody>? = null
    private var imgCallBefore: Call<ImgUpLoad>? = null
    private var callAfter: Call<NoBody>? = null
    private var imgCallAfter: Call<ImgUpLoad>? = null
    /**
     * Written only by requestStockList and returned as-is by getisStockList, so callers holding
     * the list see later refills in the same instance.
     */
    private var StokeList= ArrayList<String>()
    private var callStoke: Call<String>? = null

    override fun requestStockList(wqCb: IWqCb) {
        callStokeList = MangoRetrofit.API.获取摆车车辆列表()
        callStokeList!!.enqueue(object : WqRetrofitCB<StockUpdatedBean>() {
            override fun success(response: Response<StockUpdatedBean>) {
                // Cleared first so that a refill replaces the previous result instead of appending
                // to it. On failure this line is not reached and the old contents stay.
                StokeList.clear()
                response.body().nN().placeStocks.nN().forEach {
                    val a=it.nN().number.nN().custom
                    // Entries with an empty custom value are skipped. For example, customs "A1",
                    // "" and "B2" produce a list of A1 and B2.
                    if (a.nN().isNotEmpty()){
                        StokeList.add(it.nN().number.nN().custom.nN())
                    }
                }
                // ok() is sent only after the list is rebuilt, so getisStockList already reflects
                // this response when the caller is notified.
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun getisStockList(): ArrayList<String> {
        return StokeList
    }


    override fun requestUpdateStock(wqCb: IWqCb, number:String) {
        // The stock number is sent as a BodyUpdateStock passed through createBody. The String
        // response body is not read.
        callStoke = MangoRetrofit.API.上传摆车车辆(BodyUpdateStock().also {
            it.number=number
        }.createBody())
        callStoke!!.enqueue(object : WqRetrofitCB<String>() {
            override fun success(response: Response<String>) {
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }


    override fun requestPlaceBefore(wqCb: IWqCb, url: String) {
        callBefore = MangoRetrofit.API.上传摆车前照片(BodyPlacePhoto().also {
            it.photoUrl=url
        }.createBody())
        callBefore!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun requestPlaceAfter(wqCb: IWqCb, url: String) {
        callAfter = MangoRetrofit.API.上传摆车后照片(BodyPlacePhoto().also {
            it.photoUrl=url
        }.createBody())
        callAfter!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun requestPlaceImgBefore(wqCb: IWqCb, path: String) {
        // Stage one sends the file at path as a multipart part named file, using path itself as
        // the file name and image/png as the media type.
        imgCallBefore = MangoRetrofit.API.上传摆车照(
            MultipartBody.Part.createFormData(
                "file", path, RequestBody.create(
                    MediaType.parse("image/png"), File(path))
            ))
        imgCallBefore!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
            override fun success(response: Response<ImgUpLoad>) {
                val iWqCb = object : IWqCb {
                    override fun ok() {
                        wqCb.ok()
                    }
                    override fun bad(reason: String?, code: Int) {
                        wqCb.bad(reason, code)
                    }
                }
                // Stage two passes the uploaded image's cdnUrl to requestPlaceBefore. The caller's
                // ok() therefore arrives only after both requests succeed, and a failure in either
                // stage reaches bad() instead.
                requestPlaceBefore(iWqCb, response.body().nN().cdnUrl.iBStr())
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }


    override fun requestPlaceImgAfter(wqCb: IWqCb, path: String) {
        // Same two-stage flow as requestPlaceImgBefore, except that the cdnUrl is recorded through
        // requestPlaceAfter.
        imgCallAfter = MangoRetrofit.API.上传摆车照(
            MultipartBody.Part.createFormData(
                "file", path, RequestBody.create(
                    MediaType.parse("image/png"), File(path))
            ))
        imgCallAfter!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
            override fun success(response: Response<ImgUpLoad>) {
                val iWqCb = object : IWqCb {
                    override fun ok() {
                        wqCb.ok()
                    }
                    override fun bad(reason: String?, code: Int) {
                        wqCb.bad(reason, code)
                    }
                }
                requestPlaceAfter(iWqCb, response.body().nN().cdnUrl.iBStr())
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

}
