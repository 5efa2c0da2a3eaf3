/*
 * Commits a check status and optional photo URL for a block, either directly or after uploading an
 * image file first. requestCommitWithImg uploads the file as a multipart part. Its success
 * callback then chains into requestCommit, passing the uploaded image's cdnUrl as the photo. Each
 * outcome is relayed to the caller's callback. The in-flight calls are held in fields so
 * cleatRequest can cancel them.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.notNull
import com.zenbeto.mango.core.p
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyCommitBlock
import com.zenbeto.mango_operation.imodel.IBlockCommit
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class BlockCommitModel: IBlockCommit {

    /**
     * Holds only the latest commit call; a new requestCommit overwrites it, so cleatRequest can
     * cancel only the most recent one.
     */
    private var call: Call<NoBody>? = null
    private var imgCall: Call<ImgUpLoad>? = null

    /**
     * Rejects an empty id or status with code -1 before any network call; photoUrl is not checked
     * and is sent as given.
     */
    override fun requestCommit(wqCb: IWqCb, id: String, status: String, photoUrl: String) {
        if(id.isEmpty()){
            wqCb.bad("id不能为空", -1)
            return
        }
        if(status.isEmpty()){
            wqCb.bad("状态不能为空", -1)
            return
        }
        MangoRetrofit.API.run {
            val body = BodyCommitBlock().apply {
                this.checkStatus = status
                this.photo = photoUrl
            }
            call = 审核区块(id, body.createBody())
            // Enqueued asynchronously: success maps to ok(), and failure passes reason and code
            // through unchanged.
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }
            })
        }
    }

    override fun requestCommitWithImg(wqCb: IWqCb, vararg ps: String) {
        wqCb.run {
            // ps: id, status, (unused), image path
            p(4,ps){
                MangoRetrofit.API.run {
                    // The same path is used both as the form file name and as the file to read,
                    // and the media type is always image/png.
                    var imgPart = MultipartBody.Part.createFormData("file", ps[3],
                        RequestBody.create(MediaType.parse("image/png"), File(ps[3])))
                    imgCall = 上传报损图片(imgPart)
                    imgCall!!.enqueue(object : WqRetrofitCB<ImgUpLoad>() {
                        override fun success(response: Response<ImgUpLoad>) {
                            // The commit runs only after the upload succeeds, so requestCommit's
                            // empty-id and empty-status checks happen after the image is already
                            // uploaded. The IWqCbForbidden adapter forwards ok and error to the
                            // outer callback.
                            requestCommit(object : IWqCbForbidden(){
                                override fun ok() {
                                    this@p.ok()
                                }

                                override fun error(reason: String, code: Int) {
                                    this@p.bad(reason,code)
                                }
                            },ps[0],ps[1],response.body().notNull.cdnUrl.iBStr())
                        }

                        override fun fail(reason: String, code: Int) {
                            this@p.bad(reason,code)
                        }
                    })
                }
            }
        }
    }


    /**
     * Cancels each pending call only if it is not already canceled, then drops the reference. When
     * nothing is pending, both null checks skip.
     */
    override fun cleatRequest() {
        call?.run {
            if(!isCanceled){
                cancel()
            }
        }
        call = null

        imgCall?.run {
            if(!isCanceled){
                cancel()
            }
        }
        imgCall = null
    }
}
