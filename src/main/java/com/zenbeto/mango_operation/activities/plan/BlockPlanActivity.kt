/*
 * Lets an operator change a parking area's check status, optionally attach a photo, and submit the
 * change. The area id and starting status come from the query of the launching intent's data URI;
 * if either is empty, an error view is shown and no listeners are attached. Three checkboxes
 * behave as a single-choice group that rewrites status. The photo tile opens a pick-or-capture
 * dialog, and onActivityResult rescales the chosen image into one fixed file; isPhotoSelected then
 * decides whether submit uploads that file. Model callbacks call sendMsg with 0 or 1, which
 * wqHandlerMessage turns into a toast, and on success it also closes the screen and posts a
 * refresh event.
 */
package com.zenbeto.mango_operation.activities.plan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.model.BlockCommitModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil

import java.io.File

class BlockPlanActivity : WqUmengTouchActivity() {

    // 逻辑变量
    private var mBlockCommitModel: BlockCommitModel? = null

    // 传递变量
    private var blockId = ""                                                                                                // 停车区id
    private var status = ""                                                                                                 // 状态
    /**
     * True only after a picked or captured image has been rescaled into pt_dir and passed to
     * showPhoto. Submit uses it to choose between the two requests.
     */
    private var isPhotoSelected = false

    /**
     * Both paths are filled in onWQCreate. pt_dir is one fixed file reused for every pick and
     * capture, so each new photo overwrites the previous one.
     */
    private var root_dir : String = ""
    private var pt_dir : String = ""

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView(): Int {
        return R.layout.activity_block_plan
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        root_dir = Environment.getExternalStorageDirectory().toString() + java.io.File.separator + Constant.CACHE_PATH
        pt_dir = root_dir + java.io.File.separator + "bike_damage.jpg"

        (titleView as TitleBackBtnCenterTvView).setTitleText("修改停车区状态")
        val uri =  intent.data
        if(uri != null){

            // Each read is wrapped on its own, so status and blockId are set independently.
            // Whichever one stays empty sends the screen to the error view below.
            tryCatch {
                status = uri.getQueryParameter("status")
            }


            tryCatch {
                blockId = uri.getQueryParameter("id")
            }



        }

        // Both values are required. Without them no click listeners exist, so submit can never
        // send an empty id.
        if (blockId.isNotEmpty() && status.isNotEmpty()) {
            setView()
            addListener()
        } else {
            setErrorView()
        }
    }

    private fun setView() {

        // Incoming "0", "1" and "2" check the first, second and third box. Any other value leaves
        // all three unchecked, while status keeps that raw value, which is then what an unchanged
        // submit sends.
        when (status) {
            "0" -> findViewById<CheckBox>(R.id.activity_block_plan_checkbox1).isChecked = true
            "1" -> findViewById<CheckBox>(R.id.activity_block_plan_checkbox2).isChecked = true
            "2" -> findViewById<CheckBox>(R.id.activity_block_plan_checkbox3).isChecked = true
        }
    }

    /**
     * Creates the model once, on first use. onDestroy also calls this, so a model can be created
     * there only to be cleared.
     */
    private fun getBlockCommitModel(): BlockCommitModel {
        if (mBlockCommitModel == null) {
            mBlockCommitModel = BlockCommitModel()
        }
        return mBlockCommitModel!!
    }

    private fun requestCommit() {
        showWqDialog()
        // The callbacks do not touch views. They pass 0 or 1 through sendMsg, and wqHandlerMessage
        // shows the result.
        getBlockCommitModel().requestCommit(object : IWqCb {

            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, blockId, status,"")
    }

    private fun requestCommitWithImg() {
        showWqDialog()
        // Same flow as requestCommit, but it also passes pt_dir, the rescaled photo file.
        getBlockCommitModel().requestCommitWithImg(object : IWqCb {

            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, blockId, status, "", pt_dir)
    }

    private fun addListener() {

        // A click has already toggled the box. The handler forces it back to checked and clears
        // the other two, so exactly one box stays checked, and status takes the string of the
        // matching constant.
        findViewById<CheckBox>(R.id.activity_block_plan_checkbox1).setOnClickListener {
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox1).isChecked = true
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox3).isChecked = false
            status = Constants.OP_GEOJSON_CHECK_STATUS.未审核.toString()
        }

        findViewById<CheckBox>(R.id.activity_block_plan_checkbox2).setOnClickListener {
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox2).isChecked = true
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox3).isChecked = false
            status = Constants.OP_GEOJSON_CHECK_STATUS.合格.toString()
        }

        findViewById<CheckBox>(R.id.activity_block_plan_checkbox3).setOnClickListener {
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox1).isChecked = false
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox2).isChecked = false
            findViewById<CheckBox>(R.id.activity_block_plan_checkbox3).isChecked = true
            status = Constants.OP_GEOJSON_CHECK_STATUS.不合格.toString()
        }

        // The upload path is used only when isPhotoSelected is true. Otherwise a plain commit is
        // sent, even if an older file is still at pt_dir.
        findViewById<TextView>(R.id.activity_block_plan_submit).setOnClickListener {
            if(isPhotoSelected){
                requestCommitWithImg()
            }else{
                requestCommit()
            }
        }

        findViewById<ImageView>(R.id.activity_block_plan_photo).setOnClickListener {
            showSelectDialog()
        }
    }

    private fun showSelectDialog() {
        AlertDialog.Builder(this)
                .setItems(arrayOf("选择图片", "拍照")) { dialog, which ->
                    when (which) {
                        0 -> {
                            val intent = Intent(Intent.ACTION_PICK, null)
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(intent, Constant.XIANGCE_REQUEST)
                        }
                        // The old file is deleted before the camera starts, so onActivityResult
                        // can use the file's existence to tell whether a new photo was saved.
                        1 -> if (WqUtil.hasSDCard()) {
                            makeDir(root_dir)
                            File(pt_dir).delete()
                            val intent = Intent("android.media.action.IMAGE_CAPTURE")
                            intent.putExtra("android.intent.extra.videoQuality", 1)
                            // 7.0 以上
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@BlockPlanActivity,
                                        this.packageName + ".fileProvider", File(pt_dir)))
                            } else {
                                // Older versions accept a plain file URI as the output target.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                            }
                            startActivityForResult(intent, Constant.PAIZHAO_REQUEST)
                        } else {
                            shortT(this@BlockPlanActivity, "未找到存储卡，无法存储照片。")
                        }
                        else -> {
                        }
                    }
                }                                                                                                                             // set items
                .show()
    }

    /**
     * What 0 means success and 1 means failure, matching the values passed to sendMsg by the
     * request callbacks.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                shortT(this, "提交成功")
                finish()
                // Posted after finish() has been called, so screens listening for this event
                // reload the block list.
                EventHelper.post(Constant.REQUEST_REFRESH_BLOCK)
            }

            1 -> {
                // The reason is read from the "msg" key of the message data; a null there prints
                // as "null".
                longT(this, "提交失败，" + msg.data.get("msg").toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared before any result is handled but a cancelled pick, which keeps an earlier photo;
        // the camera deletes the old capture first, so its results always clear it.
        if (resultCode != Activity.RESULT_CANCELED || requestCode == Constant.PAIZHAO_REQUEST) isPhotoSelected = false
        // Both branches below write to pt_dir, so its directory is recreated in case it was
        // removed.
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {
                    // 照片的原始资源地址
                    val uri = data!!.data
                    if (uri != null) {
                        isPhotoSelected = dealWithBitMap(uri)
                    } else {
                        shortT(this, "无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT(this, "未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {
            // The file was deleted before the capture started, so a missing file means the camera
            // saved nothing, for example because the capture was cancelled.
            if (!File(pt_dir).exists()) {
                shortT(this, "未选择图片，请重试！")
            } else {
                // Uri.parse of a plain path gives a URI whose getPath() returns that same path, so
                // the next call can rebuild the File from it.
                val uri = Uri.parse(pt_dir)
                isPhotoSelected = dealWithBitMapWithoutKitKat(uri)
            }
        }
    }

    private fun dealWithBitMap(uri: Uri): Boolean {
        // The gallery URI is resolved to a file path, then that image is rescaled with bounds 1080
        // and 720 and written to pt_dir. The photo is shown only if this write reports success.
        if (ImgUtil.getBitmapFromFile(File(ImgUtil.getPathFromUriFor_KITKAT(this, uri)), pt_dir, 1080, 720)) {
            val uri2 = Uri.fromFile(File(pt_dir))
            return showPhoto(uri2)
        }
        return false
    }

    /**
     * Caches are skipped because pt_dir never changes; a cached copy would show the previous
     * photo. It returns true once the load is queued, so a later load failure does not change the
     * result.
     */
    private fun showPhoto(u: Uri): Boolean {
        Glide.with(this).load(u).placeholder(R.drawable.icon_camera).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).dontAnimate().bitmapTransform(GlideRoundTransform(this, 8))
                .into(findViewById<ImageView>(R.id.activity_block_plan_photo))
        return true
    }

    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {
        // For a capture, the source file and the destination file are both pt_dir.
        if (ImgUtil.getBitmapFromFile(File(uri.getPath()), pt_dir, 1080, 720)) {
            val uri2 = Uri.fromFile(File(pt_dir))
            return showPhoto(uri2)
        }
        return false
    }

    /**
     * mkdir creates only the final directory of path, and its return value is not checked.
     */
    private fun makeDir(path: String) {
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdir()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the model to clear its requests when the screen is destroyed.
        getBlockCommitModel().cleatRequest()
    }
}
