/*
 * Wraps the bike-damage network requests behind IBikeDamage. It fetches damage records and damage
 * positions into in-memory lists that are created on first use, and it creates damage and repair
 * records. Each request stores its Retrofit Call in a field, enqueues it, and reports back through
 * the caller's IWqCb with ok or bad. The image requests are chained: a photo is uploaded first,
 * and on success requestAddDamage or requestAddRepair runs with the uploaded URL, and its outcome
 * is forwarded. clearRequest cancels the stored calls and drops their references.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.StockDamage
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyCreateDamage
import com.zenbeto.mango_operation.body.BodyRepairDamage
import com.zenbeto.mango_operation.imodel.IBikeDamage
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File

class StockDamageModel : IBikeDamage {
    // ================ 成员变量 ================ //
    // 报损信息
    private var _damages: MutableList<StockDamage>? = null
    // 报损部位
    private var _damagePos: MutableList<String>? = null

    // ================ request ================ //
    internal var damagesCall : Call<List<StockDamage>>? = null
        private set
    /**
     * Holds the call started by requestDamagePos.
     */
    private var getdamageCall: Call<List<String>>? = null
        private set
    /**
     * Shared by requestAddDamage and requestAddRepair, so only the latest of the two is held and
     * can be cancelled.
     */
    private var addDamageCall: Call<NoBody>? = null
        private set

    /** 获取报损记录 */
    override fun requestDamages(wqCb: IWqCb, vararg ps: String) {
        // ps[0] is the only argument passed to the records endpoint.
        p1(wqCb, ps) {
            this@StockDamageModel.damagesCall = MangoRetrofit.API.获取损坏记录(ps[0])
            this@StockDamageModel.damagesCall!!.enqueue(object : WqRetrofitCB<List<StockDamage>>() {
                override fun success(response: Response<List<StockDamage>>) {
                    // The list is cleared before refilling, so repeated fetches don't duplicate
                    // entries, and the same list object is kept for anyone already holding
                    // damages.
                    damages.clear()
                    damages.addAll(response.body().nN())
                    this@p1.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p1.bad(reason, code)
                }
            })
        }
    }

    /**
     * Shared by both image uploads, so starting one replaces the reference to the other.
     */
    internal var addDamageImgCall: Call<ImgUpLoad>? = null
        private set

    /** 上传报损图片 */
    override fun requestAddDamageImg(wqCb: IWqCb, vararg ps: String) {
        // Expects ps[0..2] for the record and ps[3] as a local file path, which is used both as
        // the form filename and as the file to send. For example, ("7", "s", "d", "/x/a.png")
        // uploads a.png, then creates a record with "7", "s", "d" and the returned URL.
        p(wqCb, 4, ps) {
            val bean = MultipartBody.Part.createFormData(
                "file", ps[3],
                MediaType.parse("image/png").let { type ->
                    RequestBody.create(type, File(ps[3]))
                })
            this@StockDamageModel.addDamageImgCall = MangoRetrofit.API.上传报损图片(bean)
            this@StockDamageModel.addDamageImgCall!!.enqueue(object :
                WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    // A null body falls back to a new ImgUpLoad from its no-arg constructor, so
                    // the chain still goes on to create the record, and cdnUrl then comes from
                    // that instance.
                    val body = response.body() ?: ImgUpLoad::class.java.newInstance()
                    // Turns the inner ok/error into this request's ok/bad, so the caller gets one
                    // outcome for both network calls.
                    requestAddDamage(object : IWqCbForbidden() {
                        override fun ok() {
                            this@p.ok()
                        }

                        override fun error(reason: String, code: Int) {
                            this@p.bad(reason, code)
                        }
                    }, ps[0], ps[1], ps[2], body.cdnUrl.iBStr())
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /** 车辆报损*/
    override fun requestAddDamage(wqCb: IWqCb, vararg ps: String) {
        // ps[0] goes in the path, ps[1] becomes state and ps[2] becomes description.
        p(wqCb, 3, ps) {
            this@StockDamageModel.addDamageCall =
                MangoRetrofit.API.创建损坏记录(ps[0], createBody(BodyCreateDamage().apply {
                    state = ps[1]
                    description = ps[2]
                    // photo is set only when a fourth value is passed, as the image chain does,
                    // and with three values it stays unset.
                    if (ps.size > 3) photo = ps[3]
                }))
            this@StockDamageModel.addDamageCall!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /** 上传报修图片 */
    override fun requestAddRepairImg(wqCb: IWqCb, vararg ps: String) {
        // Same flow as requestAddDamageImg, using the same upload endpoint, but it chains into
        // requestAddRepair instead.
        p(wqCb, 4, ps) {
            val bean = MultipartBody.Part.createFormData(
                "file", ps[3],
                MediaType.parse("image/png").let { type ->
                    RequestBody.create(type, File(ps[3]))
                })
            this@StockDamageModel.addDamageImgCall = MangoRetrofit.API.上传报损图片(bean)
            this@StockDamageModel.addDamageImgCall!!.enqueue(object :
                WqRetrofitCB<ImgUpLoad>() {
                override fun success(response: Response<ImgUpLoad>) {
                    val body = response.body() ?: ImgUpLoad::class.java.newInstance()
                    requestAddRepair(object : IWqCbForbidden() {
                        override fun ok() {
                            this@p.ok()
                        }

                        override fun error(reason: String, code: Int) {
                            this@p.bad(reason, code)
                        }
                    }, ps[0], ps[1], ps[2], body.cdnUrl.iBStr())
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    /** 车辆报修*/
    override fun requestAddRepair(wqCb: IWqCb, vararg ps: String) {
        // ps[0] and ps[1] are both path arguments, ps[2] becomes repairRemark, and an optional
        // ps[3] becomes repairPhoto.
        p(wqCb, 3, ps) {
            this@StockDamageModel.addDamageCall =
                MangoRetrofit.API.修复损坏(ps[0], ps[1], createBody(BodyRepairDamage().apply {
                    repairRemark = ps[2]
                    if (ps.size > 3) repairPhoto = ps[3]
                }))
            this@StockDamageModel.addDamageCall!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p.bad(reason, code)
                }
            })
        }
    }

    override fun requestAddDestroyImg(wqCb: IWqCb, vararg ps: String) {

    }

    override fun requestAddDestroy(wqCb: IWqCb, vararg ps: String) {

    }

    /** 获取损坏部位 */
    override fun requestDamagePos(wqCb: IWqCb) {
        // Takes no parameters, so it calls wqCb directly without the wrapper the other requests
        // use.
        this@StockDamageModel.getdamageCall = MangoRetrofit.API.获取损坏部位()
        this@StockDamageModel.getdamageCall!!.enqueue(object : WqRetrofitCB<List<String>>() {
            override fun success(response: Response<List<String>>) {
                // The existing list is cleared before refilling, so earlier positions are replaced
                // rather than added to.
                damagePos.clear()
                response.body().nN().forEach { bean ->
                    damagePos.add(bean)
                }
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }


    // ================ function ================ //
    override val damages: MutableList<StockDamage> get() {
        // Creates the list on first access, so callers never see null.
        if (_damages == null) {
            _damages = mutableListOf()
        }
        return _damages!!
    }

    override val damagePos: MutableList<String> get() {
        if (_damagePos == null) {
            _damagePos = mutableListOf()
        }
        return _damagePos!!
    }

    /**
     * Reads through the damages getter, so it creates an empty list and returns 0 if nothing has
     * been fetched yet.
     */
    override val damagesSize: Int get() = damages.size

    /** 取消网络请求 */
    override fun clearRequest() {
        // Each call is cancelled only if it isn't already cancelled, then its field is set to
        // null, so a second clearRequest does nothing for calls already cleared.
        this@StockDamageModel.damagesCall?.apply {
            if (!this.isCanceled) {
                this.cancel()
            }
        }
        this@StockDamageModel.damagesCall = null

        this@StockDamageModel.addDamageCall?.apply {
            if (!this.isCanceled) {
                this.cancel()
            }
        }
        this@StockDamageModel.addDamageCall = null

        this@StockDamageModel.addDamageImgCall?.apply {
            if (!this.isCanceled) {
                this.cancel()
            }
        }
        this@StockDamageModel.addDamageImgCall = null
    }
}
