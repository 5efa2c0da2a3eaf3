/*
 * Lets the user edit a parking area's name, two optional integer fields and photo, then saves
 * them. On create it reads the area id and an existing photo URL from the launching intent's data
 * URI and previews that photo. Tapping the image offers gallery or camera, and either result is
 * rescaled into the single file at pt_dir and shown in place. Saving first uploads that file
 * through the lazily created model and, only if the upload succeeds, submits the area body. Both
 * callbacks report back through message codes that wqHandlerMessage turns into toasts.
 */
package com.zenbeto.mango_operation.activities.detain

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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.body.BodyChangeArea
import com.zenbeto.mango_operation.model.DetainDetailModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_change_area.*

import java.io.File

class ChangeAreaActivity : WqUmengTouchActivity() {

    /**
     * Backing field for the detainDetailModel getter below; stays null until first use.
     */
    private var mDetainDetailModel: DetainDetailModel? = null
    private var detainId = ""

    override fun mToolBarLayout() = TitleBackBtnCenterTvView(this)
    override fun onInitHandler() = WqHandler(this)

    /**
     * Codes match the sendMsg calls in the callbacks: 0 after a successful save closes the screen,
     * 1 shows the failure reason stored under "msg", and 2 reports a failed upload.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                shortT("保存成功")
                finish()
            }
            1 -> longT("保存失败，${msg.data["msg"]}")
            2 -> shortT("上传图片失败")
        }
    }

    private var isPhotoSelected = false
    /**
     * root_dir is set in onWQCreate to the cache folder under external storage, and pt_dir is
     * assigned only when the select dialog opens, so it stays empty until then.
     */
    private var root_dir = ""
    private var pt_dir = ""
    private var photo = ""

    override fun onWQCreate(savedInstanceState: Bundle?) {
        root_dir = Environment.getExternalStorageDirectory()
                .toString() + File.separator + Constant.CACHE_PATH
        (titleView as TitleBackBtnCenterTvView).setTitleText("停车区信息修改")
        val data = intent.data
        tryCatch({
            detainId = data.getQueryParameter("id")
            photo = data.getQueryParameter("photo")
        })
        // photo starts empty, so a preview is loaded only when the query supplied a non-empty
        // value.
        if(photo.isNotEmpty()){
            showPhotoUrl(photo)
        }
        addListeners()
    }

    private fun addListeners() {
        stock_place_img_new.setOnClickListener { showSelectDialog() }
        detain_new.setOnClickListener { postPhoto() }
    }

    /**
     * The upload must finish before the save. requestData reads the EditTexts and shows a dialog,
     * so ok() posts it to the UI thread, and it builds the body from detainDetailModel.imageUrl.
     */
    private fun postPhoto() {
        detainDetailModel.requestPhoto(object : IWqCb {

            override fun bad(reason: String?, code: Int) {
                sendMsg(2, reason)
            }

            override fun ok() {
                runOnUiThread { requestData() }
            }

        }, pt_dir)
    }

    /**
     * Blank rl or hc text leaves that body field at its default, and "12" becomes 12. Text that is
     * not a plain integer makes toInt throw NumberFormatException.
     */
    fun requestData(){
        val name = change_area_edit_name.text.toString()
        val rl = change_area_edit_rl.text.toString()
        val hc = change_area_edit_hc.text.toString()
        showWqDialog()
        detainDetailModel.chanceArea(object : IWqCb {
            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }

            override fun ok() {
                sendMsg(0)
            }

        }, detainId, BodyChangeArea().also{
            it.name = name
            if(rl.isNotEmpty()){
                it.artificialCapacity = rl.toInt()
            }
            if(hc.isNotEmpty()){
                it.buffer = hc.toInt()
            }
            it.photo = detainDetailModel.imageUrl
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This is reset on every result but a cancelled pick, which keeps an earlier selection;
        // the camera deletes the old capture first, so its results always reset it.
        if (resultCode != Activity.RESULT_CANCELED || requestCode == Constant.PAIZHAO_REQUEST) isPhotoSelected = false
        // makeDir calls mkdir, not mkdirs, so only the last folder of root_dir is created and its
        // parent must already exist.
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {
                    // A non-cancelled gallery result must carry an Intent; only its data URI may
                    // be null, and that case shows a toast.
                    val uri = data!!.data
                    if (uri != null) {
                        isPhotoSelected = dealWithBitMap(uri)
                    } else {
                        shortT("无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {
            // The camera result is judged by whether the file exists, not by resultCode, because
            // showSelectDialog deletes the old capture before launching and a cancelled capture
            // leaves no file.
            if (!File(pt_dir).exists()) {
                shortT("未选择图片，请重试！")
            } else {
                // Uri.parse of a plain path returns that same path from uri.path, so the capture
                // is read back and rewritten into pt_dir.
                val uri = Uri.parse(pt_dir)
                isPhotoSelected = dealWithBitMapWithoutKitKat(uri)
            }
        }
    }

    private fun showSelectDialog() {
        // The file name is the account id followed directly by the fixed suffix, so every pick or
        // capture overwrites the same file.
        pt_dir = root_dir + File.separator + TokenModel.accountId + "area_punch.jpg"
        val builder = AlertDialog.Builder(this)
        builder.setItems(arrayOf("选择图片", "拍照")) { _, which ->
            when (which) {
                0 -> {
                    val intent = Intent(Intent.ACTION_PICK, null)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    startActivityForResult(intent, Constant.XIANGCE_REQUEST)
                }

                1 -> if (WqUtil.hasSDCard()) {
                    makeDir(root_dir)
                    File(pt_dir).delete()
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra("android.intent.extra.videoQuality", 1)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this@ChangeAreaActivity,
                                        packageName + ".fileProvider", File(pt_dir)))
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(File(pt_dir)))
                    }
                    startActivityForResult(intent, Constant.PAIZHAO_REQUEST)
                } else {
                    shortT("未找到存储卡，无法存储照片。")
                }
            }
        }.show()
    }

    /**
     * The result of mkdir is ignored, so a failure shows up only later, when writing to pt_dir.
     */
    private fun makeDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
    }

    /**
     * Caches are skipped because pt_dir keeps the same name across picks, so a cached copy would
     * show the previous image. Returning true makes each caller's result equal ImgUtil's result.
     */
    private fun showPhoto(u: Uri): Boolean {
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).dontAnimate().bitmapTransform(GlideRoundTransform(this, 8))
                .into(stock_place_img_new)
        return true
    }

    /**
     * Uses the same options as showPhoto, but for the remote URL passed in at launch.
     */
    private fun showPhotoUrl(u: String): Boolean {
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).dontAnimate().bitmapTransform(GlideRoundTransform(this, 8))
                .into(stock_place_img_new)
        return true
    }

    private fun dealWithBitMap(uri: Uri): Boolean {
        // The gallery URI is turned into a file path, the image is written into pt_dir, and it is
        // previewed only when ImgUtil reports success.
        val b = ImgUtil.getBitmapFromFile(File(ImgUtil.getPathFromUriFor_KITKAT(this, uri)), pt_dir, 1080, 720)
        return if (b) showPhoto(Uri.fromFile(File(pt_dir))) else b
    }

    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {
        val b = ImgUtil.getBitmapFromFile(File(uri.path), pt_dir, 1080, 720)
        return if (b) showPhoto(Uri.fromFile(File(pt_dir))) else b
    }

    /**
     * Creates the model on first access and reuses it for the upload, the save and clearRequest.
     */
    private val detainDetailModel: DetainDetailModel
        get() {
            if (mDetainDetailModel == null) {
                mDetainDetailModel = DetainDetailModel()
            }
            return mDetainDetailModel!!
        }

    /**
     * If no request was ever made, the getter creates a fresh model here just to clear it.
     */
    override fun onDestroy() {
        super.onDestroy()
        detainDetailModel.clearRequest()
    }

    override fun mContentView() = R.layout.activity_change_area
}
