/*
 * Lets a driver change one verification field, either a text value or a photo, named by the "type"
 * query parameter of the launching intent's data URI. onWQCreate reads type and oldValue, then
 * shows the text editor or the image picker depending on whether type is one of ten photo
 * constants. Gallery or camera results arrive in onActivityResult, are rescaled into the single
 * file pt_dir, and set isPhotoSelected. The save button sends either the trimmed text or the
 * pt_dir path through the lazily created IDriverVerify model, whose callbacks call sendMsg with 0
 * or 1 for wqHandlerMessage to report.
 */
package com.zenbeto.mango_operation.activities.person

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
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.imodel.IDriverVerify
import com.zenbeto.mango_operation.model.DriverVerifyModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_modify_info.*

import java.io.File

class ModifyInfoActivity : WqUmengTouchActivity() {

    /**
     * Cached verification model, created on first use by getModifyModel and dropped in onDestroy.
     */
    private var mModifyModel: IDriverVerify? = null

    override fun mContentView(): Int = R.layout.activity_modify_info

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun onInitHandler(): Handler = WqHandler(this)

    /**
     * What 0 returns Constant.MODIFY_DRIVER_RESULT with an empty Intent and closes the screen;
     * what 1 shows the "msg" string from the message data; any other code is ignored.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0//保存成功
            -> {
                shortT(this, "保存成功")
                setResult(Constant.MODIFY_DRIVER_RESULT, Intent())
                finish()
            }
            1 -> {//保存失败
                longT(this, "保存失败，${msg.data.getString("msg")}")
            }
            else -> {
            }
        }
    }


    /**
     * Field name taken from the URI; it becomes the title, is appended to both labels, selects
     * text or photo mode and is passed to the model.
     */
    internal var type = ""
    private var oldValue = ""
    internal var newValue = ""
    /**
     * root_dir is the cache folder on external storage; pt_dir is the one image file inside it
     * that the camera writes, gallery picks are rescaled into, and the upload sends, e.g.
     * accountId 42 gives "<root_dir>/42driver.jpg".
     */
    private var root_dir = ""
    internal var pt_dir = ""
    /**
     * Gates the photo save; it is reset at the start of every onActivityResult and set only when a
     * rescale succeeds.
     */
    internal var isPhotoSelected = false

    override fun onWQCreate(savedInstanceState: Bundle?) {
        root_dir = "${Environment.getExternalStorageDirectory()}${File.separator}${Constant.CACHE_PATH}"
        pt_dir = "${root_dir}${File.separator}${TokenModel.accountId}driver.jpg"
        val uri = intent.data
        uri?.let {
            // Each parameter is read in its own tryCatch block, so the two reads are independent;
            // if a read does not complete, the field keeps its empty default.
            tryCatch({
                type = it.getQueryParameter("type")
            })
            tryCatch({
                oldValue = it.getQueryParameter("oldValue")
            })
        }

        (titleView as TitleBackBtnCenterTvView).setTitleText(type)
        // Appends the type to whatever label text the layout already holds.
        modify_tv_new_tab.text = "${modify_tv_new_tab.text}$type"
        modify_tv_new_tab_img.text = "${modify_tv_new_tab_img.text}$type"
        modify_edt_new.setText(oldValue)
        addListeners()
        // The same ten-constant check is repeated in the save listener, so both lists must change
        // together or the visible mode and the saved kind will disagree.
        if (type != Constant.身份证正面照片
                && type != Constant.身份证反面照片
                && type != Constant.驾驶证正面照片
                && type != Constant.驾驶证反面照片
                && type != Constant.行驶证正面照片
                && type != Constant.行驶证反面照片
                && type != Constant.手持身份证照片
                && type != Constant.银行卡照片
                && type != Constant.真实头像
                && type != Constant.车辆照片
        ) {
            modify_lin_text.visibility = View.VISIBLE
            modify_lin_img.visibility = View.GONE
        } else {
            modify_lin_text.visibility = View.GONE
            modify_lin_img.visibility = View.VISIBLE
        }
    }

    private fun addListeners() {
        modify_img_new.setOnClickListener {
            AlertDialog.Builder(this)
                    .setItems(arrayOf(" 选择图片", "拍照")
                    ) { _, which ->
                        if (WqUtil.hasSDCard()) {
                            // Index 0 is the gallery entry and 1 the camera entry, matching the
                            // order of the dialog items.
                            when (which) {
                                0 -> {
                                    //打开自带相册
                                    val albumIntent = Intent(Intent.ACTION_PICK, null)
                                    albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                                    startActivityForResult(albumIntent, Constant.XIANGCE_REQUEST)
                                }
                                1 -> {
                                    //拍照
                                    dFile(pt_dir)
                                    makeDir(root_dir)
                                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    cameraIntent.putExtra("android.intent.extra.videoQuality", 1)
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileProvider", File(pt_dir)))
                                    } else {
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                                    }
                                    startActivityForResult(cameraIntent, Constant.PAIZHAO_REQUEST)
                                }
                            }
                        } else {
                            shortT(this, "未找到存储卡，无法存储照片。")
                        }
                    }.show()
        }

        modify_tv_save.setOnClickListener {
            if (type != Constant.身份证正面照片
                    && type != Constant.身份证反面照片
                    && type != Constant.驾驶证正面照片
                    && type != Constant.驾驶证反面照片
                    && type != Constant.行驶证正面照片
                    && type != Constant.行驶证反面照片
                    && type != Constant.手持身份证照片
                    && type != Constant.银行卡照片
                    && type != Constant.真实头像
                    && type != Constant.车辆照片
            ) {
                //更改值
                newValue = modify_edt_new.text.toString().trim()
                // Input is trimmed first, so a value of only spaces counts as empty and is not
                // sent.
                if (newValue.isEmpty()) {
                    shortT(this, "请输入新的 $type")
                } else {
                    showWqDialog()
                    getModifyModel().requestVerify(object : IWqCbForbidden(this) {
                        override fun ok() {
                            sendMsg(0)
                        }

                        override fun error(reason: String, code: Int) {
                            sendMsg(1, reason)
                        }
                    }, type, newValue)
                }
            } else {
                //更改照片
                if (!isPhotoSelected) {
                    shortT(this, "请选择或拍摄照片")
                } else {
                    showWqDialog()
                    // Photo mode uploads the file path, not the picked URI, so the rescaled copy
                    // in pt_dir is what gets sent.
                    getModifyModel().requestVerifyImg(object : IWqCbForbidden(this) {
                        override fun ok() {
                            sendMsg(0)
                        }

                        override fun error(reason: String, code: Int) {
                            sendMsg(1, reason)
                        }
                    }, type, pt_dir)
                }
            }
        }
    }

    /**
     * Disk and memory caching are off because every preview loads the same pt_dir path after it is
     * overwritten, and a cached entry would show the previous picture; the result is always true.
     */
    private fun showPhoto(u: Uri): Boolean {
        Glide.with(this).load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(modify_img_new)
        return true
    }


    /**
     * getModifyModel creates a model if none exists, so clearRequest always has a target before
     * the reference is dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        getModifyModel().clearRequest()
        mModifyModel = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Clearing the flag first means a cancelled or failed pick leaves the save button asking
        // for a photo.
        isPhotoSelected = false
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {//读取相册信息
            if (resultCode == Activity.RESULT_CANCELED) {
                return
            }
            if (WqUtil.hasSDCard()) {
                val originalUri = data!!.data
                // A null data URI from the gallery means there is nothing to read, so the user is
                // asked to pick another image.
                if (originalUri != null) {
                    isPhotoSelected = dealWithBitMap(originalUri)
                    return
                } else {
                    shortT(this, "无法读取该图片，请选择其它图片！")
                    return
                }

            } else {
                shortT(this, "未找到存储卡，无法存储照片！")
                return
            }

        } else if (requestCode == Constant.PAIZHAO_REQUEST) {//拍照
            // The camera result is judged only by whether pt_dir exists, which works because the
            // file was deleted before the capture started.
            val file2 = File(pt_dir)
            if (!file2.exists()) {
                shortT(this, "未选择图片，请重试！")
                return
            }
            // Parsing a plain path yields a URI whose path is pt_dir, so the captured file is read
            // and rescaled back onto itself.
            val originalUri = Uri.parse(pt_dir)
            isPhotoSelected = dealWithBitMapWithoutKitKat(originalUri)
        }
    }

    //这里是默认图片后要处理的业务
    private fun dealWithBitMap(originalUri: Uri): Boolean {
        // The gallery URI is resolved to a file path through ImgUtil, then a copy bounded by 1080
        // and 720 is written to pt_dir; false from ImgUtil leaves no preview and no selection.
        val file = File(ImgUtil.getPathFromUriFor_KITKAT(this, originalUri))
        if (ImgUtil.getBitmapFromFile(file, pt_dir, 1080, 720)) {
            val uri2 = Uri.fromFile(File(pt_dir))
            return showPhoto(uri2)
        }
        return false
    }

    private fun dealWithBitMapWithoutKitKat(originalUri: Uri): Boolean {
        val file = File(originalUri.path)
        if (ImgUtil.getBitmapFromFile(file, pt_dir, 1080, 720)) {
            val uri2 = Uri.fromFile(File(pt_dir))
            return showPhoto(uri2)
        }
        return false
    }

    /**
     * Removes the file only if present, so a missing file is not an error.
     */
    internal fun dFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * mkdir creates only the last folder level, so this succeeds only when the parent of root_dir
     * already exists.
     */
    private fun makeDir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * Lazily creates the model once and reuses it for every request until onDestroy clears it.
     */
    internal fun getModifyModel(): IDriverVerify {
        if (mModifyModel == null) {
            mModifyModel = DriverVerifyModel()
        }
        return mModifyModel!!
    }
}
