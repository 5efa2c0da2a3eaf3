/*
 * Keeps the client side of traffic-light inspection work: it fetches task lists, task details,
 * inspection orders and constants through Retrofit, and posts clock-in and punch requests. Each
 * request method enqueues one call. On success it replaces the matching cached field and then
 * calls wqCb.ok(); on failure it passes reason and code to wqCb.bad(). The lazily created getters
 * return those caches, and they return empty objects until a request has succeeded, so callers
 * should read them after ok(). Photo clock-in is two-stage: requestClockLeftPhoto uploads files
 * and collects their URLs in the shared ossPhoto list, then hands them to requestClock, which
 * empties that list on success.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.JsonObject
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.LightBean
import com.zenbeto.mango_operation.bean.LightDetailBean
import com.zenbeto.mango_operation.bean.LightOrderBean
import com.zenbeto.mango_operation.bean.LightOrderDetailBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyLightClock
import com.zenbeto.mango_operation.imodel.ILight
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class LightModel : ILight {

    /**
     * Each Call field holds only the most recent call of its kind, and starting another request of
     * that kind replaces the reference.
     */
    private var callLightList: Call<LightBean>? = null
    private var callDetail: Call<LightDetailBean>? = null
    private var callOperationList: Call<MutableList<LightOrderBean>>? = null
    private var callOrderDetail: Call<LightOrderDetailBean>? = null
    private var clockCall: Call<NoBody>? = null

    private var clockPhotoCall: Call<ImgUpLoad>? = null

    private var imgUpLoadCall: Call<ImgUpLoad>? = null

    private var callStartWorkPunch: Call<NoBody>? = null
    private var callEndWorkPunch: Call<NoBody>? = null
    private var callLightTimer: Call<NoBody>? = null
    private var callContansts: Call<HashMap<String, Int>>? = null

    /**
     * Raw response body. It may be null after a success with no body, in which case the lightBean
     * getter substitutes an empty LightBean.
     */
    private var _lightBean: LightBean? = null
    override fun requestLightList(wqCb: IWqCb) {
        callLightList = MangoRetrofit.API.获取红绿灯任务(JsonObject(), 0, JsonObject(), 0)
        callLightList!!.enqueue(object : WqRetrofitCB<LightBean>() {
            override fun success(response: Response<LightBean>) {
                _lightBean = response.body()
                // The list is cleared before refilling, so the same list instance that callers
                // obtained earlier reflects only the latest response.
                lightList.clear()
                (response.body() ?: LightBean::class.java.newInstance()).trafficLights.nN().forEach { bean ->
                    lightList.add(bean)
                }
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Creates and keeps an empty LightBean when none is cached, so the result is never null, even
     * before any request.
     */
    override val lightBean: LightBean get() {
        if (_lightBean == null) {
            _lightBean = LightBean()
        }
        return _lightBean!!
    }

    private var detailBean: LightDetailBean? = null
    override fun requestLightDetail(wqCb: IWqCb, id: String) {
        callDetail = MangoRetrofit.API.获取红绿灯任务详情(id)
        callDetail!!.enqueue(object : WqRetrofitCB<LightDetailBean>() {
            override fun success(response: Response<LightDetailBean>) {
                // A missing body becomes a default instance created by reflection, which relies on
                // the no-argument constructor that the getter below also uses.
                detailBean = response.body() ?: LightDetailBean::class.java.newInstance()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override val lightDetailBean: LightDetailBean get() {
        if (detailBean == null) {
            detailBean = LightDetailBean()
        }
        return detailBean!!
    }

    private var orderBeanList: MutableList<LightOrderBean>? = null
    override fun requestLightOrderList(wqCb: IWqCb) {
        callOperationList = MangoRetrofit.API.巡检订单列表(JsonObject(), 0, JsonObject(), 0)
        callOperationList!!.enqueue(object : WqRetrofitCB<MutableList<LightOrderBean>>() {
            override fun success(response: Response<MutableList<LightOrderBean>>) {
                // The contents are replaced in place rather than assigning a new list, so
                // references from lightOrderList stay valid.
                lightOrderList.clear()
                lightOrderList.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }


    /**
     * Reads and writes the same backing list that requestLightOrderList refills.
     */
    override val lightOrderList: MutableList<LightOrderBean> get() {
        if (orderBeanList == null) {
            orderBeanList = mutableListOf()
        }
        return orderBeanList!!
    }

    private var orderDetail: LightOrderDetailBean? = null
    override fun requestLightOrderDetail(wqCb: IWqCb, id: String) {
        callOrderDetail = MangoRetrofit.API.巡检订单列表详情(id)
        callOrderDetail!!.enqueue(object : WqRetrofitCB<LightOrderDetailBean>() {
            override fun success(response: Response<LightOrderDetailBean>) {
                orderDetail = response.body() ?: LightOrderDetailBean::class.java.newInstance()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override val lightOrderDetailBean: LightOrderDetailBean get() {
        if (orderDetail == null) {
            orderDetail = LightOrderDetailBean()
        }
        return orderDetail!!
    }

    /**
     * Expects body.photos to already hold uploaded URLs, which requestClockLeftPhoto supplies,
     * rather than local file paths.
     */
    override fun requestClock(wqCb: IWqCb, body: BodyLightClock) {
        clockCall = MangoRetrofit.API.信号灯巡检打卡(body.createBody())
        clockCall!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                // Clears uploaded URLs after the clock-in succeeds. On failure they stay until
                // the next upload round in requestClockLeftPhoto clears the list before starting.
                getOssPhoto().clear()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun requestClockLeftPhoto(wqCb: IWqCb, body: BodyLightClock) {
        // An empty photo list fails at once with code -1, and no upload or clock call is made.
        if (body.photos.nN().isEmpty()) {
            wqCb.bad("照片不能为空", -1)
            return
        }
        // Drops URLs left over from an earlier round, so the size check below counts only this
        // round's uploads.
        getOssPhoto().clear()
        body.photos.nN().forEach { path ->
            var file = File(path)
            var requestBody = RequestBody.create(MediaType.parse("image/png"), file)
            //根据参数名  图片名称  Request Body 创建请求Multipart实体
            var part = MultipartBody.Part.createFormData("file", path, requestBody)
            // The uploads are started together, one per path, so their callbacks can finish in any
            // order.
            clockPhotoCall = MangoRetrofit.API.上传信号灯巡检图片(part)
            clockPhotoCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    // URLs are appended in completion order, which may differ from the order of
                    // body.photos.
                    getOssPhoto().add((response.body() ?: ImgUpLoad::class.java.newInstance()).cdnUrl)
                    // Example: with 3 paths, the third successful upload makes the size 3 and
                    // triggers the clock call. If any upload fails, the size never reaches 3, so
                    // no clock call follows, and wqCb.bad runs once for each failed upload.
                    if (getOssPhoto().size == body.photos.nN().size) {
                        // A fresh body copies the form fields from the caller's body but carries
                        // the uploaded URLs in place of the local paths.
                        requestClock(wqCb, BodyLightClock().apply {
                            trafficLightId = body.trafficLightId
                            // This passes the shared list itself rather than a copy. requestClock
                            // clears that same list on success.
                            photos = getOssPhoto()
                            causeOfFailure = body.causeOfFailure
                            failure = body.failure
                        })
                    }
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }

    /**
     * Shared between the upload callbacks and requestClock. It lives across calls until a
     * successful clock-in or the next upload round clears it.
     */
    private var _ossPhoto: MutableList<String>? = null
    fun getOssPhoto(): MutableList<String> {
        if (_ossPhoto == null) {
            _ossPhoto = mutableListOf()
        }
        return _ossPhoto!!
    }


    /*
    * 巡检上班打卡
    * */
    override fun requestStartWorkPunch(wqCb: IWqCb) {
        callStartWorkPunch = MangoRetrofit.API.信号灯上班打卡()
        callStartWorkPunch!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /*
    * 巡检下班打卡
    * */
    override fun requestEndWorkPunch(wqCb: IWqCb) {
        callEndWorkPunch = MangoRetrofit.API.信号灯下班打卡()
        callEndWorkPunch!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun requestLightTimer(wqCb: IWqCb) {
        // Succeeds or fails like the punch calls. No position data is passed from here.
        callLightTimer = MangoRetrofit.API.创建运营人员地理位置快照()
        callLightTimer!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    override fun requestConstants(wqCb: IWqCb, key: String) {
        callContansts = MangoRetrofit.API.获取常量(key)
        callContansts!!.enqueue(object: WqRetrofitCB<HashMap<String, Int>>() {
            override fun success(response: Response<HashMap<String, Int>>) {
                // Old constants are dropped first, so a repeated call does not append duplicates.
                getReasonList().clear()
                getReasonValueList().clear()
                (hashMap?:HashMap<String,Int>()).clear()
                hashMap = response.body() ?: HashMap()
                // The keys and values of one unchanged HashMap iterate in matching order. So
                // reasonList[i] and reasonValueList[i] form a pair.
                getReasonList().addAll( (response.body() ?: HashMap()).keys)
                getReasonValueList().addAll( (response.body() ?: HashMap()).values)



                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    private var _reasonList: MutableList<String>? = null
    override fun getReasonList(): MutableList<String> {
        if (_reasonList == null) {
            _reasonList = mutableListOf()
        }
        return _reasonList!!
    }
    /**
     * Replaced on each successful requestConstants. Before that, the getter returns an empty map.
     */
    private var hashMap: HashMap<String, Int>? = null
    override fun getReasonHashList(): HashMap<String, Int> {
        if (hashMap == null) {
            hashMap = hashMapOf()
        }
        return hashMap!!
    }
    private var valueList: MutableList<Int>? = null
    override fun getReasonValueList(): MutableList<Int> {
        if (valueList == null) {
            valueList = mutableListOf()
        }
        return valueList!!
    }
    /**
     * Backing store for lightList. It is refilled by requestLightList from the response's
     * trafficLights.
     */
    private var mLightList: MutableList<LightBean.LightBeanList >? = null

    override val lightList: MutableList<LightBean.LightBeanList> get() {
        if (mLightList == null) {
            mLightList = mutableListOf()
        }
        return mLightList!!
    }


}
