/*
 * Sends field operations on a single bike to the server through MangoRetrofit.API and reports each
 * result to an IWqCb as ok() or bad(reason, code). Each operation reads positional string
 * arguments from ps, builds a typed body with createBody(), and enqueues the call. The Img
 * variants first upload a PNG file as multipart, then put the returned cdnUrl into the operation
 * body and send a second request from the upload's success callback. The fields call, imgCall and
 * reasonCall hold the latest calls, reasonList and awardStr keep results for later reads, and
 * clearRequest cancels only call.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.LifecycleProvider
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p
import com.zenbeto.mango.core.selector
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.OnlineReason
import com.zenbeto.mango_operation.bean.PunchCarBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyApplyForDragBack
import com.zenbeto.mango_operation.body.BodyFindBikeRecode
import com.zenbeto.mango_operation.body.BodyFinishDispatch
import com.zenbeto.mango_operation.body.BodyLocation
import com.zenbeto.mango_operation.body.BodyStartDispatch
import com.zenbeto.mango_operation.imodel.IBikeOperation
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class BikeOperationModel(private val life: LifecycleProvider<*>) : IBikeOperation {
    /**
     * The dispatch and drag-back methods share this field, so each new request replaces the
     * previous reference. clearRequest can then cancel only the most recent one.
     */
    internal var call: Call<NoBody>? = null
    /**
     * Holds the latest image upload. clearRequest never cancels it.
     */
    internal var imgCall: Call<ImgUpLoad>? = null
    /**
     * Holds the latest reason-list request. clearRequest never cancels it.
     */
    private var reasonCall: Call<MutableList<OnlineReason>>? = null

    /**
     * Stays empty until 获取离线断电原因 succeeds. After that it holds the last list the server returned.
     */
    var reasonList = arrayListOf<OnlineReason>()
    /**
     * Stays empty until a find-bike punch succeeds. After that it holds the findStockDescriptor
     * from the response.
     */
    var awardStr = ""

    /**
     * Loads the reason list into reasonList and calls wqCb.ok() only after the list is stored, so
     * a caller can read 获取离线断电原因列表 inside ok().
     */
    override fun 获取离线断电原因(wqCb: IWqCb) {
        reasonCall = MangoRetrofit.API.获取断电离线原因列表(selector(OnlineReason::class.java))
        reasonCall!!.enqueue(object : WqRetrofitCB<MutableList<OnlineReason>>() {
            override fun success(response: Response<MutableList<OnlineReason>>) {
                reasonList.clear()
                // Clearing before addAll replaces the list rather than appending to it, so
                // repeated loads leave no duplicates.
                reasonList.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Returns the same ArrayList instance, so a later reload changes what earlier callers hold.
     */
    override fun 获取离线断电原因列表(): ArrayList<OnlineReason> {
        return reasonList
    }

    /**
     * Layout: ps[0] is the bike id used in the request path, ps[1] the remark, ps[2] the address,
     * ps[3] and ps[4] the two coordinates, and ps[5] the local image path.
     */
    override fun 申请拖回Img(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 6, ps) {
            // The image is sent as form field "file" with type image/png, and its file name is the
            // full path in ps[5].
            imgCall = MangoRetrofit.API.上传车辆操作日志相关图片(
                    MultipartBody.Part.createFormData("file", ps[5], RequestBody.create(MediaType.parse("image/png"), File(ps[5]))))
            imgCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    // The drag-back request is built only after the upload succeeds, so a failed
                    // upload sends no drag-back and reports bad() instead.
                    call = MangoRetrofit.API.申请拖回(ps[0], BodyApplyForDragBack().also {
                        if (ps[1].isNotEmpty()) it.remark = ps[1]
                        it.location = BodyLocation().also { locate ->
                            if (ps[2].isNotEmpty()) locate.address = ps[2]
                            // Gson turns the pair into a JSON array string. For example,
                            // ps[3]="120.1" and ps[4]="30.2" give lngLat "[120.1,30.2]".
                            locate.lngLat = Gson().toJson(doubleArrayOf(ps[3].toDouble(), ps[4].toDouble()))
                        }
                        // If the upload response has no body, ImgUpLoad is created by reflection,
                        // which needs a no-argument constructor. The photo then comes from that
                        // object's default cdnUrl.
                        it.photo = iBStr((response.body() ?: ImgUpLoad::class.java.newInstance()).cdnUrl)
                    }.createBody())
                    call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                        override fun success(response: Response<NoBody>) {
                            this@p.ok()
                        }

                        override fun fail(reason: String, code: Int) {
                            this@p.bad(reason, code)
                        }
                    })
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Uses the same layout as 申请拖回Img without ps[5], and sends no photo.
     */
    override fun 申请拖回(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 5, ps) {
            call = MangoRetrofit.API.申请拖回(ps[0], BodyApplyForDragBack().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                it.location = BodyLocation().also { locate ->
                    if (ps[2].isNotEmpty()) locate.address = ps[2]
                    locate.lngLat = Gson().toJson(doubleArrayOf(ps[3].toDouble(), ps[4].toDouble()))
                }
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Layout: ps[0] is the bike id, ps[1] the remark, ps[2] the found flag, ps[3] the failed
     * reason code, ps[4] the image path, ps[5] and ps[6] the inspection issue reason and its
     * extra, ps[7] the failed address, and ps[8] and ps[9] the corrected coordinates.
     */
    override fun 找车打卡Img(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 5, ps) {
            imgCall = MangoRetrofit.API.上传车辆操作日志相关图片(
                    MultipartBody.Part.createFormData("file", ps[4], RequestBody.create(MediaType.parse("image/png"), File(ps[4]))))
            imgCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    MangoRetrofit.API.找车打卡(ps[0], BodyFindBikeRecode().also {
                        if (ps[1].isNotEmpty()) it.remark = ps[1]
                        // Only the exact lowercase text "true" counts as found. "True" or "1"
                        // gives false.
                        it.hasFind = ps[2] == "true"
                        tryCatch {
                            // failedReason is set only when the bike was not found, and ps[3] must
                            // then parse as an Int.
                            if (it.hasFind == false) it.failedReason = ps[3].toInt()
                        }
                        it.inspectionIssueReason = ps[5]
                        it.inspectionIssueReasonExtra = ps[6]
                        it.failedAddress = ps[7]
                        it.photo = iBStr((response.body() ?: ImgUpLoad::class.java.newInstance()).cdnUrl)
                        // fixLngLat is sent only when both coordinates are present, with ps[9]
                        // placed before ps[8]. For example, ps[8]="30.2" and ps[9]="120.1" give
                        // [120.1, 30.2].
                        if (ps[9].isNotEmpty() && ps[8].isNotEmpty()) {
                            it.fixLngLat = arrayListOf(ps[9].toDouble(), ps[8].toDouble())
                        }
                    }.createBody()).enqueue(object : WqRetrofitCB<PunchCarBean>() {
                        override fun success(response: Response<PunchCarBean>) {
                            // awardStr is written before ok() is called, so the caller can read
                            // the new value inside ok().
                            awardStr = (response.body() as PunchCarBean).findStockDescriptor
                            wqCb.ok()
                        }

                        override fun fail(reason: String, code: Int) {
                            wqCb.bad(reason, code)
                        }
                    })
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Uses the same field mapping and index layout as 找车打卡Img but sends no photo, so ps[4] is not
     * read.
     */
    override fun 找车打卡(wqCb: IWqCb, vararg ps: String) {
        MangoRetrofit.API.找车打卡(ps[0], BodyFindBikeRecode().also {
            if (ps[1].isNotEmpty()) it.remark = ps[1]
            it.hasFind = ps[2] == "true"
            it.inspectionIssueReason = ps[5]
            it.inspectionIssueReasonExtra = ps[6]
            it.failedAddress = ps[7]
            tryCatch {
                if (it.hasFind == false) it.failedReason = ps[3].toInt()
            }
            if (ps[9].isNotEmpty() && ps[8].isNotEmpty()) {
                it.fixLngLat = arrayListOf(ps[9].toDouble(), ps[8].toDouble())
            }
        }.createBody()).enqueue(object : WqRetrofitCB<PunchCarBean>() {
            override fun success(response: Response<PunchCarBean>) {
                awardStr = (response.body() as PunchCarBean).findStockDescriptor
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Layout: ps[0] is the bike id, ps[1] the remark, ps[2] the storehouse, ps[3] the address, and
     * ps[4] and ps[5] the coordinates. Blank remark, storehouse and address are left unset.
     */
    override fun 开始调度(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 6, ps) {
            call = MangoRetrofit.API.开始调度(ps[0], BodyStartDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
                it.location = BodyLocation().also { locate ->
                    if (ps[3].isNotEmpty()) locate.address = ps[3]
                    locate.lngLat = Gson().toJson(doubleArrayOf(ps[4].toDouble(), ps[5].toDouble()))
                }
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Uses the 开始调度 layout plus ps[6], which becomes the integer nextLocate in the finish-dispatch
     * body.
     */
    override fun 调度投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放finishDispatch(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
                it.location = BodyLocation().also { locate ->
                    if (ps[3].isNotEmpty()) locate.address = ps[3]
                    locate.lngLat = Gson().toJson(doubleArrayOf(ps[4].toDouble(), ps[5].toDouble()))
                }
                // For example, ps[6]="2" gives nextLocate 2. Any non-numeric text throws here,
                // before the request is enqueued.
                it.nextLocate = ps[6].toInt()
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Uses the same seven-argument body as 调度投放车辆 but sends it to the detained-bike endpoint.
     */
    override fun 扣押投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放detainedFindBack(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
                it.location = BodyLocation().also { locate ->
                    if (ps[3].isNotEmpty()) locate.address = ps[3]
                    locate.lngLat = Gson().toJson(doubleArrayOf(ps[4].toDouble(), ps[5].toDouble()))
                }
                it.nextLocate = ps[6].toInt()
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Reads only ps[0] to ps[2], so the body carries just remark and storehouse, with no location
     * or nextLocate.
     */
    override fun 待拖回投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放cancelReturnBack(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Like 待拖回投放车辆, it sends only remark and storehouse, here to the warehouse put-on endpoint.
     */
    override fun 仓库投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放putOn(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Sends only remark and storehouse, to the release-occupancy endpoint.
     */
    override fun 其它占用投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放releaseOccupancy(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Sends the full body with location and nextLocate, like 调度投放车辆, to the find-back endpoint.
     */
    override fun 丢失投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放findBack(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
                it.location = BodyLocation().also { locate ->
                    if (ps[3].isNotEmpty()) locate.address = ps[3]
                    locate.lngLat = Gson().toJson(doubleArrayOf(ps[4].toDouble(), ps[5].toDouble()))
                }
                it.nextLocate = ps[6].toInt()
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Sends the full body with location and nextLocate to the suspected-lost find-back endpoint.
     */
    override fun 疑似丢失投放车辆(wqCb: IWqCb, vararg ps: String) {
        p(wqCb, 7, ps) {
            call = MangoRetrofit.API.设为投放suspectedLostFindBack(ps[0], BodyFinishDispatch().also {
                if (ps[1].isNotEmpty()) it.remark = ps[1]
                if (ps[2].isNotEmpty()) it.storehouse = ps[2]
                it.location = BodyLocation().also { locate ->
                    if (ps[3].isNotEmpty()) locate.address = ps[3]
                    locate.lngLat = Gson().toJson(doubleArrayOf(ps[4].toDouble(), ps[5].toDouble()))
                }
                it.nextLocate = ps[6].toInt()
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /**
     * Layout: ps[0] is the bike id and ps[1] the image path. It reports straight to wqCb, and a
     * failure in either the upload or the confirmation reaches bad().
     */
    override fun 确认电池仓Img(wqCb: IWqCb, vararg ps: String) {
        imgCall = MangoRetrofit.API.上传车辆操作日志相关图片(
                MultipartBody.Part.createFormData("file", ps[1], RequestBody.create(MediaType.parse("image/png"), File(ps[1]))))
        imgCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
            override fun success(response: Response<ImgUpLoad>) {
                // The body is written by hand as {"photos":["<cdnUrl>"]}, a one-element array
                // holding the uploaded photo's URL.
                val json = JsonObject()
                val array = JsonArray().also {
                    it.add((response.body() ?: ImgUpLoad::class.java.newInstance()).cdnUrl)
                }
                json.add("photos", array)
                // The JSON text is turned into a request body with createBody, the same helper the
                // typed bodies use.
                MangoRetrofit.API.确认锁仓拍照(ps[0], json.toString().createBody()).enqueue(object : WqRetrofitCB<NoBody>() {
                    override fun success(response: Response<NoBody>) {
                        wqCb.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }
                })
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Only the shared call field is cancelled. A pending image upload, reason request or find-bike
     * punch keeps running and still reaches its callbacks.
     */
    override fun clearRequest() {
        if (call != null) {
            // Checking isCanceled first skips a second cancel on a call that was already
            // cancelled.
            if (!call!!.isCanceled) {
                call!!.cancel()
            }
        }
        // The reference is dropped whether or not a call existed, so a repeated clearRequest does
        // nothing.
        call = null
    }
}
