/*
 * Sends driver real-name verification updates, one field per request, to 司机实名认证 through
 * MangoRetrofit.API. requestVerify uses the key in ps[0] to pick a BodyDriverInfo property and
 * sets it to ps[1]. requestVerifyImg first uploads the file at path ps[1] through 上传司机认证照片, then
 * sends the returned cdnUrl the same way. Results go to the p block's receiver through ok or bad.
 * call and imgCall hold the requests so that clearRequest can cancel both.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.p
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyDriverInfo
import com.zenbeto.mango_operation.imodel.IDriverVerify
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class DriverVerifyModel : IDriverVerify {
    /**
     * requestVerifyImg's follow-up request also writes this, so it holds whichever verification
     * started last.
     */
    var call: Call<NoBody>? = null//记录实名认证接口请求
    var imgCall: Call<ImgUpLoad>? = null//记录上传接口请求

    /*请求修改文本信息*/
    override fun requestVerify(wqCb: IWqCb, vararg ps: String) = p(wqCb, 2, ps) {
        call = MangoRetrofit.API.司机实名认证(BodyDriverInfo().apply {
            when (ps[0]) {
                Constant.开户行 -> bank = ps[1]
                Constant.银行卡号 -> accountNumber = ps[1]
                Constant.开户名 -> accountName = ps[1]
                Constant.婚否 -> hasMarried = ps[1]
                Constant.现居地址 -> address = ps[1]
                // ps[1] must be a decimal integer. Otherwise toInt throws NumberFormatException
                // before any request is made, and the same holds for the two other toInt branches
                // below.
                Constant.车辆类型 -> type = ps[1].toInt()
                Constant.驾照有效期 -> driverAvailable = ps[1]
                Constant.行驶证有效期 -> stockAvailable = ps[1]
                Constant.车牌号 -> number = ps[1]
                Constant.可出车时间 -> enableTime = ps[1]
                Constant.周出车天数 -> outCount = ps[1].toInt()
                Constant.限行日是否出车 -> limit = ps[1]
                Constant.是否可进二环 -> enableToSecondRing = ps[1]
                Constant.来源类型 -> source = ps[1].toInt()
            }
        }.createBody())
        call!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) = this@p.ok()
            override fun fail(reason: String, code: Int) = this@p.bad(reason, code)
        })
    }


    /*请求修改图片信息*/
    override fun requestVerifyImg(wqCb: IWqCb, vararg ps: String) = p(wqCb, 2, ps) {
        // ps[1] is both the multipart file name and the path read from disk. The part is labelled
        // image/png whatever the file's real format.
        imgCall = MangoRetrofit.API.上传司机认证照片(
                MultipartBody.Part.createFormData("file", ps[1],
                        RequestBody.create(MediaType.parse("image/png"),
                                File(ps[1]))))
        imgCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
            override fun success(response: Response<ImgUpLoad>) {
                // Verification starts only after the upload succeeds. If the upload fails, bad is
                // reported and nothing is sent.
                call = MangoRetrofit.API.司机实名认证(BodyDriverInfo().apply {
                    // A null body is replaced with an ImgUpLoad built by reflection, which needs a
                    // public no-argument constructor. That object's cdnUrl then goes through
                    // iBStr.
                    val url = (response.body() ?: ImgUpLoad::class.java.newInstance()).cdnUrl.iBStr()
                    when (ps[0]) {
                        Constant.身份证正面照片 -> idCardPositivePhoto = url
                        Constant.身份证反面照片 -> idCardNegativePhoto = url
                        Constant.驾驶证正面照片 -> licensePositivePhoto = url
                        Constant.驾驶证反面照片 -> licenseNegativePhoto = url
                        Constant.行驶证正面照片 -> stockLicensePositivePhoto = url
                        Constant.行驶证反面照片 -> stockLicenseNegativePhoto = url
                        Constant.手持身份证照片 -> cardWithHandPositivePhoto = url
                        Constant.银行卡照片 -> bankCardPositivePhoto = url
                        Constant.真实头像 -> avator = url
                        Constant.车辆照片 -> stockPhoto = url
                    }
                }.createBody())
                // The chained request is stored in call, so clearRequest can still cancel it after
                // the upload has finished.
                call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                    override fun success(response: Response<NoBody>) = this@p.ok()
                    override fun fail(reason: String, code: Int) = this@p.bad(reason, code)
                })
            }

            override fun fail(reason: String, code: Int) = this@p.bad(reason, code)
        })
    }

    override fun clearRequest() {
        // Both requests are cancelled independently, covering an upload still running and a
        // verification already chained after it.
        call?.let { if (!it.isCanceled) it.cancel() }
        call = null
        imgCall?.let { if (!it.isCanceled) it.cancel() }
        imgCall = null
    }
}
