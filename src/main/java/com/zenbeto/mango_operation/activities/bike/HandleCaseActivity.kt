/*
 * Lets the user describe how a case was handled, attach up to three photos from the gallery or
 * camera, and submit either an in-progress or a finished report depending on the state query
 * parameter. Each photo is first scaled into a file under the cache directory, shown at once from
 * its local URI, and uploaded through CaseListModel; its server URL is kept only if the upload
 * succeeds. Network callbacks report through sendMsg codes that wqHandlerMessage turns into
 * toasts, preference writes and closing the screen. Submission needs a non-empty description and
 * at least one displayed photo.
 */
package com.zenbeto.mango_operation.activities.bike

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengActivity
import com.zenbeto.mango.core.annotation.Default
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.body.BodyToHandleCase
import com.zenbeto.mango_operation.model.CaseListModel
import com.zenbeto.mango_operation.widget.PhotoWallAdapter
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil

import kotlinx.android.synthetic.main.activity_handle_case.*

import java.io.File
import java.util.ArrayList

/**
 *  HandleCaseActivity 处理案件
 *  ************************
 *  caseId 为案件id
 *  mdescription 描述
 *  state 案件状态，"1" 为处理中
 *
 */
class HandleCaseActivity : WqUmengActivity(), PhotoWallAdapter.OnItemClickListener {
    /**
     * Created lazily by getCaseListModel; the same instance uploads photos, exposes imageUrl after
     * an upload and submits the case.
     */
    private var mCaseListModel: CaseListModel? = null
    private var photoAdapter: PhotoWallAdapter? = null
    /**
     * Server image URLs from successful uploads; this is the list the submit body sends.
     */
    private var photoList: MutableList<String>? = null
    /**
     * Local file URIs shown in the photo grid; an entry is added before its upload finishes and
     * removed again if the upload fails, so it can hold photos that have no server URL yet.
     */
    private var adapterPhotoList: MutableList<String>? = null
    private var root_dir = ""
    /**
     * Target file of the current pick or capture, renamed each time the picker opens so earlier
     * photos are not overwritten.
     */
    private var place_stock_dir = ""
    private var mdescription = ""
    private var caseId = ""
    /**
     * Query parameter; "1" selects the in-progress title and request, anything else, including an
     * empty value, selects the finished ones.
     */
    private var state = ""
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvRightTvView(this)
    override fun onInitHandler() = WqHandler(this)
    /**
     * Codes 1001/1002 answer the finished submission and 1011/1012 the in-progress one, sent from
     * the callbacks in requestToHandle.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
        // 请求成功
            1001 -> {
                getAdapterPhotoList().clear()
                // A finished case clears the isSubmit flag before leaving for IndexActivity.
                MangoSP.setBoolean("isSubmit", false)
                //关闭当前页面
                finish()
                StartActivity(this,"IndexActivity")
                shortT(this, "提交处理完成案件成功")
            }
        //请求失败
            1002 -> {
                getAdapterPhotoList().clear()
                // After a failed finished submission both lists are emptied, so the user has to
                // add the photos again.
                getPhotoList().clear()
                photoAdapter?.notifyDataSetChanged()
                shortT(this, "提交处理完成案件失败，${msg.data["msg"]}")
            }
            1011->{
                getAdapterPhotoList().clear()
                // An in-progress submission stores the flag and this caseId in MangoSP before
                // closing.
                MangoSP.setBoolean("isSubmit", true)
                MangoSP.setString("caseId", caseId)
                finish()
                shortT(this, "提交处理中案件成功")
            }
            1012->{
                // Failure of the in-progress request keeps the photos and text so the user can
                // retry.
                shortT(this,"提交处理中案件失败，${msg.data["msg"]}")
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        //获取caseId
        intent.data?.run {
            // Missing parameters fall back to an empty string, so state then selects the finished
            // mode.
            caseId = getQueryParameter("caseId") ?: ""
            state = getQueryParameter("state") ?: ""
        }
        (titleView as TitleBackBtnCenterTvRightTvView).setTitleText(if (state=="1") "处理中" else "处理完成")
        // Base folder for photo files on external storage; created on demand by makeDir.
        root_dir = "${Environment.getExternalStorageDirectory()}${File.separator}${Constant.CACHE_PATH}"
        setPhotoList()
        addListeners()
    }
    //设置图片
    private fun setPhotoList(){
        // The grid is bound to the local URI list, so changing that list and calling
        // notifyDataSetChanged is what updates the thumbnails.
        photoAdapter = PhotoWallAdapter(this,getAdapterPhotoList(),3)
        activity_handle_case_recycler.layoutManager = GridLayoutManager(this,4)
        activity_handle_case_recycler.adapter = photoAdapter
        photoAdapter!!.setOnItemClickListener(this)
    }

    private fun addListeners() {
        activity_handle_case_edittext.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
              mdescription = activity_handle_case_edittext.text.toString()
                // Shows 140 minus the length, e.g. 25 characters give "115/140"; mdescription is
                // what validation and the request use.
                apply_stop_count.text = (140 - mdescription.length).toString() + "/140"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        activity_handle_case_button.setOnClickListener {
            // Checks run in order: empty description first, then no displayed photo; only when
            // both pass is the request sent.
            if (mdescription.length == 0){
                shortT(this@HandleCaseActivity,"描述不能为空")
            } else if (getAdapterPhotoList().size == 0){
                shortT(this@HandleCaseActivity,"请添加照片")
            } else{
                requestToHandle()
            }
        }
    }

    override fun onItemClick(v: View?, position: Int) {
        // A click on any cell opens the picker while fewer than three photos are shown.
        if (getAdapterPhotoList().size < 3){
            showSelectPhoto()
        } else {
            shortT(this@HandleCaseActivity,"最多可提供三张")
        }
    }
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    @Default("未知的请求类型")
    object PLACE_REQUEST_TYPE {
        val 图库请求 = 0x44a
        val 相机请求 = 0x44b
    }
    private fun dFile(path: String) {
        File(path).run {
            if (exists()) {
                delete()
            }
        }
    }
    private fun showSelectPhoto() {
        //生成文件名
        val mFileName = System.currentTimeMillis()
        // Path is root_dir, a separator, the current milliseconds and the suffix, e.g. millis
        // 12345 give "<root_dir>/12345bike_problem.jpg".
        place_stock_dir = "${root_dir}${File.separator}${mFileName}${"bike_problem.jpg"}"
        AlertDialog.Builder(this)
                .setItems(arrayOf(" 选择图片", "拍照"), { dialog, which ->
                    if (WqUtil.hasSDCard()) {
                        when (which) {
                            0 -> {
                                val i = Intent(Intent.ACTION_PICK, null)
                                i.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*")
                                startActivityForResult(i, PLACE_REQUEST_TYPE.图库请求)
                            }
                            1 -> {
                                // Deleting first means the file exists after the camera returns
                                // only if a photo was actually written, which onActivityResult
                                // relies on.
                                dFile(place_stock_dir)
                                makeDir(root_dir)
                                val i = Intent("android.media.action.IMAGE_CAPTURE")
                                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                                //为拍摄的图片指定一个存储的路径
                                //兼容7.0
                                if (Build.VERSION.SDK_INT >= 24) {
                                    FileProvider.getUriForFile(this, "$packageName.fileProvider", File(place_stock_dir)).let {
                                        i.putExtra(MediaStore.EXTRA_OUTPUT, it)
                                    }
                                } else {
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(place_stock_dir)))
                                }
                                startActivityForResult(i, PLACE_REQUEST_TYPE.相机请求)
                            }
                        }
                    } else {
                        shortT(this@HandleCaseActivity, "未找到存储卡，无法存储照片。")
                    }
                })
                .show()
    }
    private fun getCaseListModel(): CaseListModel {
        if (mCaseListModel == null) {
            mCaseListModel = CaseListModel()
        }
        return mCaseListModel!!
    }

    /**
     * Lazy creation means callers never see null, whichever method runs first.
     */
    private fun getAdapterPhotoList(): MutableList<String> {
        if (adapterPhotoList == null) {
            adapterPhotoList = ArrayList()
        }
        return adapterPhotoList!!
    }
    /**
     * File.mkdir creates only the last folder, so the parent of path must already exist; an
     * existing folder is left alone.
     */
    private fun makeDir(path: String) {
        path.run {
            File(this).run {
                exists().let {
                    if (!it) {
                        mkdir()
                    }
                }
            }
        }
    }
    // 处理案件请求
    private fun requestToHandle() {
        showWqDialog()
        // Both branches send the same body, the uploaded server URLs and the description; state
        // only decides which CaseListModel request and which result codes are used.
        if (state == "1"){
            getCaseListModel().requestItoHandleingCase(object : IWqCb{
                override fun ok() {sendMsg(1011)}
                override fun bad(reason: String?, code: Int) {sendMsg(1012, reason)}},
                    BodyToHandleCase().apply {
                        photos = getPhotoList()
                        description = mdescription
                    },caseId)
        } else{
            getCaseListModel().requestItoHandleCase(object : IWqCb{
                override fun ok() {sendMsg(1001)}
                override fun bad(reason: String?, code: Int) {sendMsg(1002, reason)}},
                    BodyToHandleCase().apply {
                        photos = getPhotoList()
                        description = mdescription
                    },caseId)
        }
    }
    private fun getPhotoList(): MutableList<String> {
        if (photoList == null) {
            photoList = ArrayList()
        }
        return photoList!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ensures the photo folder exists before either branch writes the scaled file.
        makeDir(root_dir)
        if (requestCode == PLACE_REQUEST_TYPE.图库请求) {
            // Any code but RESULT_CANCELED is handled as a picked image.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {
                    if (data != null) {
                        // Turns the picked content URI into a file path, which is then scaled into
                        // place_stock_dir; nothing is added if scaling reports false.
                        val lUrl = ImgUtil.getPathFromUriFor_KITKAT(this@HandleCaseActivity,data.data)
                        if (ImgUtil.getBitmapFromFile(File(lUrl), place_stock_dir, 1080, 720)) {
                            val localUri = Uri.fromFile(File(place_stock_dir)).toString()
                            // The local URI is shown right away; the server URL joins photoList
                            // only when the upload succeeds.
                            getAdapterPhotoList().add(localUri)
                            getCaseListModel().requestPhoto(object : IWqCb {
                                override fun ok() {
                                    // imageUrl is read from the shared model once the upload
                                    // reports ok.
                                    getPhotoList().add(getCaseListModel().imageUrl)
                                }

                                override fun bad(reason: String, code: Int) {
                                    runOnUiThread {
                                        // On failure the entry added above is removed and the grid
                                        // refreshed inside runOnUiThread.
                                        getAdapterPhotoList().remove(localUri)
                                        photoAdapter?.notifyDataSetChanged()
                                        shortT(this@HandleCaseActivity, "上传图片失败，$reason")
                                    }
                                }
                            }, place_stock_dir)
                        }
                    }
                } else {
                    shortT(this@HandleCaseActivity, "未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == PLACE_REQUEST_TYPE.相机请求) {
            // A missing file means the camera was cancelled or saved nothing, given the deletion
            // before capture.
            if (!File(place_stock_dir).exists()) {
                shortT(this@HandleCaseActivity, "未选择图片，请重试！")
            } else {
                // The camera wrote straight to place_stock_dir, so the file is rescaled onto
                // itself; parsing a plain path yields that same path.
                val lUrl = Uri.parse(place_stock_dir).path
                ImgUtil.getBitmapFromFile(File(lUrl), place_stock_dir, 1080, 720).let {
                    if (it) {
                        val localUri = Uri.fromFile(File(place_stock_dir)).toString()
                        getAdapterPhotoList().add(localUri)
                        getCaseListModel().requestPhoto(object : IWqCb {
                            override fun ok() {
                                getPhotoList().add(getCaseListModel().imageUrl)
                            }

                            override fun bad(reason: String?, code: Int) {
                                runOnUiThread {
                                    getAdapterPhotoList().remove(localUri)
                                    photoAdapter?.notifyDataSetChanged()
                                    shortT(this@HandleCaseActivity, "上传图片失败，${reason ?: ""}")
                                }
                            }
                        }, place_stock_dir)
                    }
                }
            }
        }
        // Runs for every result, cancelled ones included, so the grid shows an entry added above
        // before its upload completes.
        photoAdapter!!.notifyDataSetChanged()
    }
    override fun mContentView() = R.layout.activity_handle_case
}
