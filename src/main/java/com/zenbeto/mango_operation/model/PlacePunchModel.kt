/*
 * Implements IPlacePunch by sending requests through MangoRetrofit.API and reporting each outcome
 * to the caller's IWqCb as ok() or bad(reason, code). The three list requests replace the contents
 * of lazily created lists, which callers read through backLogList, crux and allBikeList once ok()
 * arrives. Each punch request runs in two steps. First it uploads a local image file as multipart.
 * Only after that upload succeeds does it put the returned cdnUrl into a body and submit it, and a
 * failure at either step goes to bad. The lists and the stored Call fields are shared instance
 * state, overwritten by whichever request runs last.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.BackLogBean
import com.zenbeto.mango_operation.bean.CruxBean
import com.zenbeto.mango_operation.bean.PlateBikeBean
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyBackLogPunch
import com.zenbeto.mango_operation.body.BodyCrux
import com.zenbeto.mango_operation.body.BodyWorkPunch
import com.zenbeto.mango_operation.imodel.IPlacePunch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Response
import java.io.File

class PlacePunchModel:IPlacePunch {

    /**
     * Backing fields stay null until their getter is first read, then hold one list instance for
     * the life of the model.
     */
    private var _backLogList:ArrayList<BackLogBean>?=null
    private var cruxList:MutableList<CruxBean>?=null
    private var photoList:MutableList<String>?=null
    private var bikeList:MutableList<PlateBikeBean>?=null

    /**
     * Holds only the most recently started upload, since all four photo methods assign it; an
     * earlier upload's Call is no longer referenced here once another starts.
     */
    private var imgUpLoadCall:Call<ImgUpLoad>?=null
    var callBackLogPunch:Call<NoBody>?=null //积压点打卡
    var callStartWorkPunch:Call<NoBody>?=null //上班打卡
    var callEndWorkPunch:Call<NoBody>?=null //下班打卡

    private var callBackLogList:Call<List<BackLogBean>>?=null

    /**
     * The bounds are copied element by element, keeping their order, so sw = [30.5, 114.3] is sent
     * as the JSON array [30.5,114.3].
     */
    override fun requestAllBike(wqCb: IWqCb,sw:List<Number>,ne:List<Number>){
        val array1 = JSONArray()
        sw.forEach {
            array1.put(it)
        }
        val array2 = JSONArray()
        ne.forEach {
            array2.put(it)
        }
        MangoRetrofit.API.未上牌车辆(array1,array2).enqueue(object :WqRetrofitCB<List<PlateBikeBean>>(){
            override fun success(response: Response<List<PlateBikeBean>>) {
                // Clearing and refilling the same list, instead of replacing it, lets any caller
                // already holding allBikeList see the new contents; ok() is called only after the
                // list is filled.
                allBikeList.clear()
                allBikeList.addAll(response.body().nN())
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    override fun requestCrux(wqCb: IWqCb){
        MangoRetrofit.API.军运会摆车点().enqueue(object :WqRetrofitCB<List<CruxBean>>(){
            override fun success(response: Response<List<CruxBean>>) {
                // Same clear-then-fill pattern as the bike list, so crux holds only the latest
                // response.
                crux.clear()
                crux.addAll(response.body().nN())
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    /**
     * photo is a local file path, used both as the multipart filename and to open the File sent
     * with an image/png type.
     */
    override fun requestCruxCommit(wqCb: IWqCb,number:String,photo:String){
        val photoBody= MultipartBody.Part.createFormData("file","$photo",
            RequestBody.create(MediaType.parse("image/png"), File(photo)))
        imgUpLoadCall= MangoRetrofit.API.上传摆车照(photoBody)
        imgUpLoadCall!!.enqueue(object:WqRetrofitCB<ImgUpLoad>(){
            override fun success(response: Response<ImgUpLoad>) {
                // The shared photo list is cleared first so the body carries exactly one URL, the
                // one just uploaded.
                getPhotoList().clear()
                // When the upload response has no body, a fresh ImgUpLoad is built by reflection,
                // which needs a no-argument constructor, and its cdnUrl is used instead.
                getPhotoList().add("${(response.body()?:ImgUpLoad::class.java.newInstance()).cdnUrl.iBStr()}")
                val body=BodyCrux()
                body.photos=getPhotoList()
                body.id=number
                // The punch is submitted only from inside the upload's success handler, so it
                // never runs when the upload fails.
                MangoRetrofit.API.军运会摆车打卡(body.createBody()).enqueue(object :WqRetrofitCB<NoBody>(){
                    override fun success(response: Response<NoBody>) {
                        wqCb.ok()
                    }
                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason,code)
                    }
                })
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    override fun requestBackLogList(wqCb: IWqCb){
        callBackLogList=MangoRetrofit.API.获取警戒中的积压点()
        callBackLogList!!.enqueue(object :WqRetrofitCB<List<BackLogBean>>(){
            override fun success(response: Response<List<BackLogBean>>) {
                // The list is cleared before the emptiness check, so an empty or missing response
                // leaves backLogList empty, and ok() still fires.
                backLogList.clear()
                if (response.body().nN().isNotEmpty()) {
                    backLogList.addAll(response.body().nN())
                }
                wqCb.ok()
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    /**
     * requestBody.photo is read as a local path for the upload, then overwritten with the uploaded
     * URL, so the caller's object no longer holds the path once the upload succeeds.
     */
    override fun requestBackLogPunch(wqCb: IWqCb,requestBody:BodyBackLogPunch){
        val photoBody= MultipartBody.Part.createFormData("file","${requestBody.photo}",
            RequestBody.create(MediaType.parse("image/png"), File(requestBody.photo)))
        imgUpLoadCall= MangoRetrofit.API.上传摆车照(photoBody)
        imgUpLoadCall!!.enqueue(object:WqRetrofitCB<ImgUpLoad>(){
            override fun success(response: Response<ImgUpLoad>) {
                requestBody.photo = "${(response.body()?:ImgUpLoad::class.java.newInstance()).cdnUrl.iBStr()}"
                // The punch Call is kept in a public field, replaced on each call of this method.
                callBackLogPunch=MangoRetrofit.API.积压点打卡(requestBody.createBody())
                callBackLogPunch!!.enqueue(object :WqRetrofitCB<NoBody>(){
                    override fun success(response: Response<NoBody>) {
                        wqCb.ok()
                    }
                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }
                })
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    /**
     * Same upload-then-submit flow as requestBackLogPunch, ending at the start-of-work endpoint;
     * requestBody.photo is overwritten in the same way.
     */
    override fun requestStartWorkPunch(wqCb: IWqCb,requestBody: BodyWorkPunch){
        val photoBody= MultipartBody.Part.createFormData("file","${requestBody.photo}",
            RequestBody.create(MediaType.parse("image/png"), File(requestBody.photo)))
        imgUpLoadCall= MangoRetrofit.API.上传摆车照(photoBody)
        imgUpLoadCall!!.enqueue(object:WqRetrofitCB<ImgUpLoad>(){
            override fun success(response: Response<ImgUpLoad>) {
                requestBody.photo = "${(response.body()?:ImgUpLoad::class.java.newInstance()).cdnUrl.iBStr()}"
                callStartWorkPunch=MangoRetrofit.API.上班打卡(requestBody.createBody())
                callStartWorkPunch!!.enqueue(object :WqRetrofitCB<NoBody>(){
                    override fun success(response: Response<NoBody>) {
                        wqCb.ok()
                    }
                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }
                })
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    /**
     * Identical to requestStartWorkPunch except that the submitted body goes to the end-of-work
     * endpoint and the Call is stored in callEndWorkPunch.
     */
    override fun requestEndWorkPunch(wqCb: IWqCb,requestBody: BodyWorkPunch){
        val photoBody= MultipartBody.Part.createFormData("file","${requestBody.photo}",
            RequestBody.create(MediaType.parse("image/png"), File(requestBody.photo)))
        imgUpLoadCall= MangoRetrofit.API.上传摆车照(photoBody)
        imgUpLoadCall!!.enqueue(object:WqRetrofitCB<ImgUpLoad>(){
            override fun success(response: Response<ImgUpLoad>) {
                requestBody.photo = "${(response.body()?:ImgUpLoad::class.java.newInstance()).cdnUrl.iBStr()}"
                callEndWorkPunch=MangoRetrofit.API.下班打卡(requestBody.createBody())
                callEndWorkPunch!!.enqueue(object :WqRetrofitCB<NoBody>(){
                    override fun success(response: Response<NoBody>) {
                        wqCb.ok()
                    }
                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }
                })
            }
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }
        })
    }

    /**
     * Creates the list on first read and returns that same instance on every later read, so the
     * clear and addAll in the request callbacks act on the list that callers see.
     */
    override val backLogList: MutableList<BackLogBean> get() {
        return if (_backLogList==null){
            _backLogList= ArrayList()
            _backLogList!!
        }else{
            _backLogList!!
        }
    }

    override val crux: MutableList<CruxBean> get() {
        return if (cruxList==null){
            cruxList= ArrayList()
            cruxList!!
        }else{
            cruxList!!
        }
    }

    /**
     * Not part of IPlacePunch; it backs the single photo URL that requestCruxCommit places in
     * BodyCrux.
     */
    fun getPhotoList(): MutableList<String> {
        return if (photoList==null){
            photoList= ArrayList()
            photoList!!
        }else{
            photoList!!
        }
    }

    /**
     * Same lazy creation as backLogList, backing the results of requestAllBike.
     */
    override val allBikeList: MutableList<PlateBikeBean> get() {
        return if (bikeList==null){
            bikeList= ArrayList()
            bikeList!!
        }else{
            bikeList!!
        }
    }
}
