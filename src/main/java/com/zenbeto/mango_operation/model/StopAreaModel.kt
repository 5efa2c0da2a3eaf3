/*
 * Fetches bikes and parking areas inside a map box, the areas to investigate and their details,
 * uploads investigation photos and commits investigation results, all through asynchronous
 * Retrofit calls. Each fetch stores its result in a lazily created field that is exposed through a
 * property, then calls wqCb.ok, so callers should read allBikeList, allParkList, areaList or
 * areaDetail only after ok; every failure is passed unchanged to wqCb.bad. Photo methods send one
 * upload per path in parallel and collect the returned URLs in a shared list; when the last one
 * arrives they either report ok or go on to requestCommit.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.StockAreaBean
import com.zenbeto.mango_operation.bean.StockAreaListBean
import com.zenbeto.mango_operation.bean.TaskAllBikeBean
import com.zenbeto.mango_operation.bean.TaskAllParkBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyInvestigate
import com.zenbeto.mango_operation.body.BodyNeedInvestigate
import com.zenbeto.mango_operation.imodel.IStockArea
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import retrofit2.Response

class StopAreaModel: IStockArea {
    /**
     * Backing fields stay null until their getter is first read, and after that the getter keeps
     * returning the same instance.
     */
    private var bikeList: MutableList<TaskAllBikeBean>? = null
    private var parkList: MutableList<TaskAllParkBean>? = null
    private var _areaList: MutableList<StockAreaListBean>? = null
    private var areaBean: StockAreaBean? = null
    private var photoList: MutableList<String>? = null
    var successList: MutableList<String>? = null
    var list: MutableList<MultipartBody.Part>? = null

    /**
     * The sw and ne corner lists are each copied into a JSONArray in the same order, and both
     * arrays are sent to 任务页面车辆.
     */
    override fun requestAllBike(wqCb: IWqCb, sw: List<Number>, ne: List<Number>) {
        MangoRetrofit.API.任务页面车辆(
            JSONArray().apply { sw.forEach { put(it) } },
            JSONArray().apply { ne.forEach { put(it) } }
        )
            .enqueue(object : WqRetrofitCB<List<TaskAllBikeBean>>() {
                override fun success(response: Response<List<TaskAllBikeBean>>) {
                    // Cleared and refilled in place so callers holding the list returned by
                    // allBikeList see the new result.
                    allBikeList.clear()
                    allBikeList.addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
            })
    }

    /**
     * Works like requestAllBike but sends the request to 任务页面停车区 and refills allParkList.
     */
    override fun requestAllPark(wqCb: IWqCb, sw: List<Number>, ne: List<Number>) {
        MangoRetrofit.API.任务页面停车区(
            JSONArray().apply { sw.forEach { put(it) } },
            JSONArray().apply { ne.forEach { put(it) } }
        )
            .enqueue(object : WqRetrofitCB<List<TaskAllParkBean>>() {
                override fun success(response: Response<List<TaskAllParkBean>>) {
                    allParkList.clear()
                    allParkList.addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
            })
    }

    /**
     * Replaces the contents of areaList with the response, keeping the same list instance.
     */
    override fun requestArea(wqCb: IWqCb) {
        MangoRetrofit.API.获取考察停车区().enqueue(object : WqRetrofitCB<List<StockAreaListBean>>() {
            override fun success(response: Response<List<StockAreaListBean>>) {
                areaList.clear()
                areaList.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
        })
    }

    /**
     * A missing body becomes an empty StockAreaBean, so areaDetail still returns a bean after a
     * successful call with no content.
     */
    override fun requestAreaDetail(wqCb: IWqCb, id: String, center: List<Number>) {
        MangoRetrofit.API.获取考察详情(id, JSONArray().apply { center.forEach { put(it) } })
            .enqueue(object : WqRetrofitCB<StockAreaBean>() {
            override fun success(response: Response<StockAreaBean>) {
                areaBean = response.body() ?: StockAreaBean()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
        })
    }

    /**
     * The body is serialized by createBody, and the NoBody response content is ignored, so only
     * success or failure reaches wqCb.
     */
    override fun requestCommit(wqCb: IWqCb, id: String, body: BodyInvestigate) {
        MangoRetrofit.API.提交考察(id, body.createBody())
            .enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) = wqCb.ok()

                override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)
            })
    }

    /**
     * Works like requestCommit but sends a BodyNeedInvestigate to 提交调整考察.
     */
    override fun requestNeedCommit(wqCb: IWqCb, id: String, body: BodyNeedInvestigate) {
        MangoRetrofit.API.提交调整考察(id, body.createBody())
                .enqueue(object : WqRetrofitCB<NoBody>() {
                    override fun success(response: Response<NoBody>) {
                        wqCb.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }
                })
    }

    /**
     * Each path becomes its own upload and all uploads run at once, so URLs are added in the order
     * the responses arrive, not in list order. With an empty list no request is made, and neither
     * ok nor bad is called.
     */
    override fun requestNeedPhotos(wqCb: IWqCb, list: List<String>) {
        successPhotoList().clear()
        // Each part uses the form field "file", the path as its filename and the image/png type,
        // whatever the file's extension.
        list.forEach { path ->
            MangoRetrofit.API.考察照片(
                MultipartBody.Part.createFormData(
                    "file",
                    path,
                    RequestBody.create(MediaType.parse("image/png"), File(path))
                )
            ).enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    successPhotoList().add((response.body() ?: ImgUpLoad()).cdnUrl)
                    // Report success once every photo has been uploaded
                    if (list.count() == successPhotoList().count()) {
                        wqCb.ok()
                    }
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    /**
     * Uploads every path in body.photos, then commits a new BodyInvestigate that carries the
     * original lngLat and the uploaded URLs in place of the local paths; the final result reaches
     * wqCb through requestCommit.
     */
    override fun requestPhotos(wqCb: IWqCb, id: String, body: BodyInvestigate) {
        allPhotoList.clear()
        body.photos.nN().forEach { path ->
            MangoRetrofit.API.考察照片(
                MultipartBody.Part.createFormData(
                    "file",
                    path,
                    RequestBody.create(MediaType.parse("image/png"), File(path))
                )
            ).enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    // A failed upload adds no URL, so the count never reaches the number of
                    // photos, no commit is sent, and the failure goes to wqCb.bad.
                    allPhotoList.add((response.body() ?: ImgUpLoad()).cdnUrl)
                    // Commit with the uploaded URLs once every photo has been uploaded
                    if (allPhotoList.count() == body.photos.nN().count()) {
                        requestCommit(wqCb, id, BodyInvestigate().apply {
                            lngLat = body.lngLat
                            // The commit holds the shared list itself, so later additions to
                            // allPhotoList show up in this body too.
                            photos = allPhotoList
                        })
                    }
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    override val allBikeList: MutableList<TaskAllBikeBean> get() {
        if (bikeList == null) {
            bikeList = mutableListOf()
        }
        return bikeList!!
    }

    override val allParkList: MutableList<TaskAllParkBean> get() {
        if (parkList == null) {
            parkList = mutableListOf()
        }
        return parkList!!
    }

    override val areaList: MutableList<StockAreaListBean> get() {
        if (_areaList == null) {
            _areaList = mutableListOf()
        }
        return _areaList!!
    }

    override val allPhotoList: MutableList<String> get() {
        if (photoList == null) {
            photoList = mutableListOf()
        }
        return photoList!!
    }

    /**
     * Returns an empty StockAreaBean until requestAreaDetail succeeds, then returns the bean it
     * stored.
     */
    override val areaDetail: StockAreaBean get() {
        if (areaBean == null) {
            areaBean = StockAreaBean()
        }
        return areaBean!!
    }

    fun needPhotoList(): MutableList<MultipartBody.Part> {
        if (list == null) {
            list = mutableListOf()
        }
        return list!!
    }

    /**
     * Holds the URLs collected by requestNeedPhotos; it is cleared at the start of each call to
     * that method.
     */
    override fun successPhotoList(): MutableList<String> {
        if (successList == null) {
            successList =  mutableListOf()
        }
        return successList!!
    }
}
