/*
 * Records damage to one stock item: a damaged part, whether it affects renting, an optional
 * description and an optional photo, which it submits through an IBikeDamage model. onWQCreate
 * reads the stock id from the launching intent's data, and tapping the part label loads the part
 * names. The model's callbacks only post message codes, and wqHandlerMessage turns them into the
 * part picker, a toast, or a success broadcast followed by finish. Gallery and camera photos both
 * end up in the one file at pt_dir, and isPhotoSelected decides whether submit uploads that file
 * or sends text only.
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.Visiable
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

import java.io.File

class AddDamageActivity : WqUmengTouchActivity() {

    /**
     * Filled from the stockId query parameter in onWQCreate, and stays empty when the intent
     * carries no data.
     */
    private var stockId = ""
    /**
     * Set at submit to "1" or "2" from the two checkboxes; while it is empty, submit only shows a
     * toast.
     */
    private var stockState = ""
    private var description = ""
    private var root_dir = ""
    /**
     * A single fixed file used both as the camera output and as the scaled copy of a gallery pick,
     * so each new photo overwrites the previous one.
     */
    private var pt_dir = ""
    private var mBikeDamageModel : IBikeDamage ?= null
    /**
     * Holds the part picked in the dialog; when the part label reads "其他", submit replaces it with
     * the description text.
     */
    private var mDamageName = ""
    /**
     * Becomes true only after an image has been scaled into pt_dir and handed to showPhoto.
     */
    private var isPhotoSelected = false

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)
    override fun mContentView() = R.layout.activity_add_damage

    override fun onInitHandler(): WqHandler<AddDamageActivity>
            = WqHandler(this)

    /**
     * Message codes: 0 means the add succeeded, 1 means it failed, 5 means the part list loaded
     * and 6 means loading it failed. Codes 1 and 6 read their reason from the "msg" bundle string.
     */
    override fun wqHandlerMessage(msg: Message) {
        when(msg.what){
            0 -> {
                shortT(this, "添加成功")
                // The broadcast goes out before finish so that other screens can react to the new
                // record.
                EventHelper.post(Constant.BROADCAST_ADD_DAMAGE_OK)
                finish()
            }
            1 -> longT(this, "添加失败，${iBStr(msg.data.getString("msg"))}")
            // Shows whatever part list the model holds in damagePos once requestDamagePos has
            // reported ok.
            5 -> showDamageDialog(getBikeDamageModel().damagePos)
            6 -> shortT(this, "获取部位失败，${iBStr(msg.data.getString("msg"))}")
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("添加损坏记录")
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        pt_dir = "$root_dir${File.separator}bike_damage.jpg"
        val f = File(pt_dir)
        // Removing a leftover file means the camera branch of onActivityResult, which only checks
        // that the file exists, cannot pick up an image from an earlier visit.
        if(f.exists()){
            f.delete()
        }
        val data = intent.data
        if(data != null){
            tryCatch({
                stockId = data.getQueryParameter("stockId")
            })
        }

        addListeners()
        // Starts with "affects renting" checked, so stockState normally resolves to "1".
        findViewById<CheckBox>(R.id.damage_chk_1).isChecked = true
    }

    override fun onDestroy() {
        super.onDestroy()
        getBikeDamageModel().clearRequest()
        mBikeDamageModel = null
    }

    private fun addListeners(){
        findViewById<TextView>(R.id.damage_tv_submit).setOnClickListener {
            //提交
            description = findViewById<EditText>(R.id.damage_edt_content).text.toString()

            // The part label shows the chosen name, so comparing its text tells whether "其他" was
            // chosen.
            if(findViewById<TextView>(R.id.add_damage_search).text == "其他"){
                mDamageName = description
            }

            when {
                // If both boxes were checked, chk_1 would win; the click listeners below keep at
                // most one checked. For example, with the default check on chk_1, stockState
                // becomes "1".
                findViewById<CheckBox>(R.id.damage_chk_1).isChecked -> stockState = "1"
                findViewById<CheckBox>(R.id.damage_chk_2).isChecked -> stockState = "2"
            }

            when {
                // The checks run in order: state, then a description only for "其他", then the
                // placeholder label meaning no part was chosen. Only after all three pass does it
                // choose an upload with the photo or a text-only request.
                stockState.isEmpty() -> shortT(this , "请选择是否影响租赁")
                findViewById<TextView>(R.id.add_damage_search).text == "其他"
                        && description.isEmpty() -> shortT(this , "请输入详细描述")
                findViewById<TextView>(R.id.add_damage_search).text == "请选择损坏部位" -> shortT(this , "请选择损坏部位")
                isPhotoSelected -> requestAddDamageWithImg()
                else -> requestAddDamage()
            }
        }
        findViewById<ImageView>(R.id.damage_img).setOnClickListener {
            // 照片
            showSelectDialog()
        }
        // Setting both boxes by hand makes them act like radio buttons. Tapping the box that is
        // already checked leaves it checked.
        findViewById<CheckBox>(R.id.damage_chk_1).setOnClickListener {
            // 影响租赁
            findViewById<CheckBox>(R.id.damage_chk_1).isChecked = true
            findViewById<CheckBox>(R.id.damage_chk_2).isChecked = false
        }
        findViewById<CheckBox>(R.id.damage_chk_2).setOnClickListener {
            // 不影响租赁
            findViewById<CheckBox>(R.id.damage_chk_1).isChecked = false
            findViewById<CheckBox>(R.id.damage_chk_2).isChecked = true
        }
        findViewById<TextView>(R.id.add_damage_search).setOnClickListener {
            toRequestDamage()
        }
    }

    /**
     * Shows the wait dialog, then asks the model for the part names; the result comes back as
     * message 5 or 6.
     */
    private fun toRequestDamage(){
        showWqDialog()
        getBikeDamageModel().requestDamagePos(object : IWqCbForbidden(this){
            override fun ok() {
                sendMsg(5)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(6 , reason)
            }

        })
    }

    /**
     * A pick writes the name into the label. Choosing "其他" reveals the description label and input
     * and seeds mDamageName from the input, which submit overwrites again anyway.
     */
    private fun showDamageDialog(damages : List<String>){
        val damageItems = damages.toTypedArray()
        AlertDialog.Builder(this)
                .setTitle("选择故障")
                .setItems(damageItems){ _ , which ->
                    mDamageName = damages[which]
                    findViewById<TextView>(R.id.add_damage_search).text = mDamageName
                    if(mDamageName == "其他"){
                        findViewById<TextView>(R.id.add_damage_tv2).Visiable(true)
                        findViewById<EditText>(R.id.damage_edt_content).Visiable(true)
                        mDamageName = findViewById<EditText>(R.id.damage_edt_content).text.toString()
                    }else{
                        findViewById<TextView>(R.id.add_damage_tv2).Visiable(false)
                        findViewById<EditText>(R.id.damage_edt_content).Visiable(false)
                    }
                }
                .setNegativeButton("取消" , null)
                .show()
    }

    private fun requestAddDamageWithImg(){
        showWqDialog()
        // Unlike requestAddDamage, this passes the pt_dir path so the scaled photo is sent with
        // the record.
        getBikeDamageModel().requestAddDamageImg(object : IWqCbForbidden(this){
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1 , reason)
            }

        } , stockId , stockState , mDamageName , pt_dir)
    }

    private fun requestAddDamage(){
        showWqDialog()
        getBikeDamageModel().requestAddDamage(object : IWqCbForbidden(this){
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1 , reason)
            }

        } , stockId , stockState , mDamageName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared only when a result comes back, so a cancelled pick keeps the earlier photo
        // for the next submit.
        if (resultCode != Activity.RESULT_CANCELED) isPhotoSelected = false
        // The directory must exist before scaling writes into pt_dir.
        makeDir(root_dir)
        if(requestCode == Constant.XIANGCE_REQUEST){
            // Any code but RESULT_CANCELED is treated as a picked image.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {

                    val selectedImageUri = data!!.data

                    if (selectedImageUri != null) {
                        // Scales the picked image into pt_dir with 1080 and 720 as size arguments.
                        // The flag is true only if that write succeeded.
                        isPhotoSelected = dealWithBitMap(selectedImageUri)
                    } else {
                        shortT(this, "无法读取该图片，请选择其它图片！")
                    }

                } else {
                    shortT(this, "未找到存储卡，无法存储照片！")
                }
            }
        }else if(requestCode == Constant.PAIZHAO_REQUEST){
            // This branch does not look at resultCode; the existence of pt_dir stands for a
            // successful capture, which relies on the deletion done in onWQCreate.
            if(!File(pt_dir).exists()){
                shortT(this, "未选择图片，请重试！")
            }else{
                // Parsing a plain path gives a Uri whose path is pt_dir, so the next call reads
                // the captured file and rewrites it in place, scaled.
                val selectedImageUri = Uri.parse(pt_dir)
                isPhotoSelected = dealWithBitMapWithoutKitKat(selectedImageUri)
            }
        }
    }

    /**
     * Caching is turned off because pt_dir is reused; a cached bitmap would otherwise keep showing
     * the previous photo. It always returns true, which callers use as their success result.
     */
    private fun showPhoto(u: Uri) : Boolean {
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this , 8))
                .into(findViewById<ImageView>(R.id.damage_img))
        return true
    }

    private fun showSelectDialog() {
        AlertDialog.Builder(this)
                .setItems(arrayOf("选择图片", "拍照")) { _, which ->
                    when (which) {
                        0 -> {
                            val intent = Intent(Intent.ACTION_PICK, null)
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(intent, Constant.XIANGCE_REQUEST)
                        }
                        // Capture needs external storage, because the camera writes straight into
                        // pt_dir.
                        1 -> if (WqUtil.hasSDCard()) {
                            makeDir(root_dir)
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                intent.putExtra(MediaStore.EXTRA_OUTPUT ,
                                        FileProvider.getUriForFile(this@AddDamageActivity ,
                                                this@AddDamageActivity.packageName + ".fileProvider",
                                                File(pt_dir)))
                            else
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                            startActivityForResult(intent, Constant.PAIZHAO_REQUEST)
                        } else {
                            shortT(this, "未找到存储卡，无法存储照片。")
                        }
                    }
                }.show()
    }

    /**
     * mkdir creates only the last path segment, so this relies on the parent directories already
     * existing.
     */
    private fun makeDir(path : String) {
        val file = File(path)
        if (!file.exists())
            file.mkdir()
    }

    private fun dealWithBitMap(uri : Uri) : Boolean {
        // The gallery content Uri is first turned into a file path by ImgUtil, then scaled into
        // pt_dir.
        return if (ImgUtil.getBitmapFromFile(File(ImgUtil.getPathFromUriFor_KITKAT(this, uri)), pt_dir, 1080, 720)) {
            val uri1 = Uri.fromFile(File(pt_dir))
            showPhoto(uri1)
        } else {
            false
        }
    }

    private fun dealWithBitMapWithoutKitKat(uri: Uri) : Boolean {
        return if (ImgUtil.getBitmapFromFile(File(uri.path), pt_dir, 1080, 720)) {
            val uri1 = Uri.fromFile(File(pt_dir))
            showPhoto(uri1)
        } else {
            false
        }
    }

    /**
     * Creates the model lazily. After onDestroy clears it, any later call would build a fresh
     * StockDamageModel.
     */
    private fun getBikeDamageModel() = mBikeDamageModel ?: let { mBikeDamageModel = StockDamageModel() ; mBikeDamageModel!! }

}
