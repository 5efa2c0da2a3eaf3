/*
 * Lets the user submit a repair note for one bike damage record, optionally with a photo.
 * onWQCreate reads stockId and damageId from the launching intent's data URI and deletes any
 * leftover photo at the fixed temporary path pt_dir. Tapping the image opens a gallery-or-camera
 * dialog. onActivityResult writes the chosen picture to pt_dir, displays it and sets
 * isPhotoSelected. Submit picks the upload with or without the image, and the callbacks send
 * message 0 or 1 to wqHandlerMessage, which either reports success and finishes or shows the
 * failure reason.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.imodel.IBikeDamage
import com.zenbeto.mango_operation.model.StockDamageModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil

import kotlinx.android.synthetic.main.activity_add_repair.*

import java.io.File

class AddRepairActivity : WqUmengTouchActivity() {

    /**
     * Backing field for the lazy bikeDamageModel getter; onDestroy nulls it, so the next access
     * builds a new StockDamageModel.
     */
    private var mBikeDamageModel: IBikeDamage? = null

    /**
     * These stay empty unless onWQCreate reads them from the intent data, and the requests send
     * whatever value is held at submit time.
     */
    private var stockId = ""
    private var damageId = ""
    private var description = ""

    private var root_dir = ""
    /**
     * One fixed file serves both the camera output and the processed gallery copy, so each new
     * photo overwrites the last one.
     */
    private var pt_dir = "" //存储拍照临时路径

    /**
     * Chooses between the two submit requests, and is true only after an image was written to
     * pt_dir and passed to showPhoto.
     */
    private var isPhotoSelected = false

    override fun mContentView(): Int {
        return R.layout.activity_add_repair
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): WqHandler<*> {
        return WqHandler<AddRepairActivity>(this)
    }

    /**
     * What 0 comes from either request's ok callback, and what 1 comes from error, with the reason
     * stored in the message data under "msg".
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                shortT("修复成功")
                EventHelper.post(Constant.BROADCAST_ADD_DAMAGE_OK)
                finish()
            }
            1 -> {
                longT("修复失败，${msg.data.getString("msg").iBStr()}")
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        val titleView = titleView as TitleBackBtnCenterTvView
        titleView.setTitleText("修复损坏")

        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        pt_dir = root_dir + File.separator + "bike_damage_repair.jpg"
        val file = File(pt_dir)
        // Deleting a file left from an earlier visit means the camera branch's exists() check in
        // onActivityResult can only find a photo taken on this screen.
        if(file.exists()) file.delete()

        // Each query parameter is read in its own tryCatch block, so both reads are attempted
        // separately.
        tryCatch { stockId = intent.data.getQueryParameter("stockId") } //获取车辆id
        tryCatch { damageId = intent.data.getQueryParameter("damageId") } //获取损坏id

        addListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Goes through the getter, so a model is created here even if none existed, then cleared
        // and released.
        bikeDamageModel.clearRequest()
        mBikeDamageModel = null
    }

    private fun addListeners() {
        repair_tv_submit.setOnClickListener {
            // Trimming makes whitespace-only input count as empty, so the first branch below
            // rejects it.
            description = repair_edt_content.text.toString().trim()

            // An empty description blocks both requests; only after that does the photo flag
            // choose the upload that includes pt_dir.
            when {
                description.isEmpty() -> shortT("请输入详细描述")
                isPhotoSelected -> requestAddRepairWithImg()
                else -> requestAddRepair()
            }
        }

        repair_img.setOnClickListener{
            showSelectDialog()
        }
    }

    /**
     * 带图
     */
    private fun requestAddRepairWithImg() {
        showWqDialog()
        // The path sent is the processed copy at pt_dir, not the original gallery file.
        bikeDamageModel.requestAddRepairImg(object: IWqCbForbidden(this){
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, damageId, description, pt_dir)
    }

    /**
     * 不带图
     */
    private fun requestAddRepair() {
        showWqDialog()
        bikeDamageModel.requestAddRepair(object: IWqCbForbidden(this){
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, damageId, description)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared only when a result comes back, so a cancelled pick keeps the earlier photo
        // for the next submit.
        if (resultCode != Activity.RESULT_CANCELED) isPhotoSelected = false
        // Gallery picks never pass through the camera dialog's makeDir, so the directory for
        // pt_dir is ensured here before any image is written.
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) { // 从相册设置图片
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {
                    val uri = data!!.data
                    if (uri != null) { // 得到图片的uri
                        // isPhotoSelected becomes true only if writing and showing succeed; a
                        // failed write leaves it false after the reset above.
                        isPhotoSelected = dealWithBitMap(uri)
                    } else {
                        shortT("无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) { // 拍照设置图片
            // The camera writes straight to pt_dir through EXTRA_OUTPUT, so the file's presence is
            // checked instead of the result intent or resultCode.
            val imgFile = File(pt_dir)
            if (!imgFile.exists()) {
                shortT("未选择图片，请重试！")
                return
            }
            // Uri.parse on a plain path gives a URI whose path is pt_dir, so
            // dealWithBitMapWithoutKitKat reads and rewrites that same file.
            val uri = Uri.parse(pt_dir)
            isPhotoSelected = dealWithBitMapWithoutKitKat(uri)
        }
    }

    /**
     * 将图片显示出来
     */
    private fun showPhoto(u: Uri): Boolean {
        // Disk and memory caching are both off because every photo has the same file URI, and a
        // cached entry could show an earlier image.
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE) // 不做硬盘缓存
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(repair_img)
        // Returns true as soon as the load is queued; a later Glide load failure does not change
        // isPhotoSelected.
        return true
    }

    /**
     * 显示选择对话框
     */
    private fun showSelectDialog() {
        // Item 0 opens the gallery picker and item 1 the camera, following the array order.
        AlertDialog.Builder(this).setItems(arrayOf("选择图片", "拍照"), { dialog, i ->
            when (i) {
                0 -> {
                    val intent = Intent(Intent.ACTION_PICK, null)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    startActivityForResult(intent, Constant.XIANGCE_REQUEST)
                }
                1 -> {
                    if (WqUtil.hasSDCard()) {
                        // 创建存储拍照图片的目录
                        makeDir(root_dir)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileProvider", File(pt_dir)))
                        }else{
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                        }
                        startActivityForResult(intent, Constant.PAIZHAO_REQUEST)
                    } else {
                        shortT("未找到存储卡，无法存储照片。")
                    }
                }
            }
        }).show()
    }

    /**
     * 创建目录
     */
    private fun makeDir(path: String) {
        val file = File(path)
        // Does nothing when the path already exists.
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * 处理得到的图片uri
     */
    private fun dealWithBitMap(uri: Uri): Boolean {
        // 把得到的图片绑定在控件上显示
        if (ImgUtil.getBitmapFromFile(File(ImgUtil.getPathFromUriFor_KITKAT(this, uri)), pt_dir, 1080, 720)) {
            val mUri = Uri.fromFile(File(pt_dir))
            return showPhoto(mUri)
        }
        return false
    }

    /**
     * Same as dealWithBitMap, but the source path is taken directly from the URI's path, which
     * suits the camera case where the URI was built from a plain path.
     */
    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {
        // 把得到的图片绑定在控件上显示
        if (ImgUtil.getBitmapFromFile(File(uri.path), pt_dir, 1080, 720)) {
            val mUri = Uri.fromFile(File(pt_dir))
            return showPhoto(mUri)
        }
        return false
    }

    /**
     * 模型
     */
    private val bikeDamageModel: IBikeDamage
        get() {
            // Created on first access, whether at start or after onDestroy has nulled the field.
            if (mBikeDamageModel == null) mBikeDamageModel = StockDamageModel()
            return mBikeDamageModel!!
        }
}
