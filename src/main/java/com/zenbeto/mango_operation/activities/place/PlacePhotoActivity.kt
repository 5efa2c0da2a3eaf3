/*
 * Lets the user attach one photo, picked from the gallery or taken with the camera, and shows it
 * with rounded corners in place_photo_img_new, while a map shows the device's position. Tapping
 * the image opens a two-item dialog. The chosen intent returns through onActivityResult, which has
 * ImgUtil write a scaled copy into the fixed file pt_dir, loads that file with Glide and sets
 * isPhotoSelected. Separately, setupMap registers a location callback with LocationHelper under
 * localClassName; each successful fix redraws an accuracy circle and marker, and only the first
 * fix moves the camera. onWQCreate must set root_dir and pt_dir before the dialog or any result
 * handling uses them.
 */
package com.zenbeto.mango_operation.activities.place

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.imodel.IPlacePhoto
import com.zenbeto.mango_operation.model.PlacePhotoModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_place_photo.*

import java.io.File

class PlacePhotoActivity : WqUmengTouchActivity() {
    /**
     * markerNow and circleNow hold the single current-position marker and circle, so addMarkerNow
     * can remove them before drawing new ones; both stay null until the first successful fix.
     */
    private var markerNow: WqMarker? = null
    private var circleNow: Circle? = null
    /**
     * nowLocation is the last successful fix and stays null until one arrives. centerPoint is
     * overwritten after each finished camera move.
     */
    private var nowLocation: LatLng? = null
    private var centerPoint: LatLng? = null
    private var wqLocationCb: LocationCallback? = null

    /**
     * nowZoom starts at 15.5 and is updated after each finished camera move, so the first-fix
     * camera jump keeps any zoom the user already chose. nowAccuracy is passed directly as the
     * circle radius.
     */
    private var nowZoom: Float = 15.5F
    private var nowAccuracy: Double = 0.0
    /**
     * Stays true until the first successful fix has moved the camera; later fixes only redraw the
     * marker and circle.
     */
    private var isForceLocation: Boolean = true

    private var type = ""

    /**根目录*/
    private var root_dir = ""
    /**指定目录(在根目录之下)*/
    var pt_dir = ""
    /**判断是否选择了照片*/
    private var isPhotoSelected = false
    /**
     * Created lazily by getPlacePhotoModel; onDestroy clears its requests and then drops it.
     */
    private var mPlacePhotoModel: IPlacePhoto? = null

    override fun mContentView(): Int = R.layout.activity_place_photo

    override fun onInitHandler(): Handler = WqHandler(this)

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun onWQCreate(savedInstanceState: Bundle?) {
        // pt_dir is one file directly inside root_dir, named by the account id followed by
        // "place_photo.jpg" with no separator, so an id of 42 gives "42place_photo.jpg". Every
        // pick or capture overwrites that same file.
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        pt_dir = root_dir + File.separator + TokenModel.accountId + "place_photo.jpg"
        (titleView as TitleBackBtnCenterTvView).setTitleText("上传摆车照片")
        // The map view must get onCreate with the saved state before setupMap touches its map; the
        // later lifecycle methods forward to it in the same way.
        place_photo_map.onCreate(savedInstanceState)
        addListeners()
        setupMap()
    }

    private fun addListeners() {
        place_photo_img_new.setOnClickListener {
            AlertDialog.Builder(this)
                    .setItems(arrayOf(" 选择图片", "拍照")
                    ) { dialog, which ->
                        if (WqUtil.hasSDCard()) {
                            when (which) {
                                0 -> {
                                    // Returns a content Uri in onActivityResult under
                                    // XIANGCE_REQUEST.
                                    val pickPhotoStation = Intent(Intent.ACTION_PICK, null)
                                    pickPhotoStation.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                                    startActivityForResult(pickPhotoStation, Constant.XIANGCE_REQUEST)
                                }
                                1//拍照
                                -> {
                                    // The old capture is deleted first, so the existence check in
                                    // onActivityResult passes only if the camera wrote a new file;
                                    // makeDir ensures the output folder exists.
                                    dFile(pt_dir)
                                    makeDir(root_dir)
                                    // FileProvider.getUriForFile throws if no provider is
                                    // registered for this authority with a path covering pt_dir.
                                    val authorityStr = packageName + ".fileProvider"
                                    val intentNow = Intent("android.media.action.IMAGE_CAPTURE")
                                    intentNow.putExtra("android.intent.extra.videoQuality", 1)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        //7.0及以上
                                        intentNow.putExtra(MediaStore.EXTRA_OUTPUT,
                                                FileProvider.getUriForFile(this, authorityStr, File(pt_dir)))
                                    } else {
                                        //7.0以下
                                        intentNow.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                                    }
                                    // The photo comes back in pt_dir rather than in the result
                                    // intent.
                                    startActivityForResult(intentNow, Constant.PAIZHAO_REQUEST)
                                }
                                else -> {
                                }
                            }
                        } else {
                            shortT("未找到存储卡，无法存储照片。")
                        }
                    }.show()
        }
    }

    private fun setupMap() {
        place_photo_map.map.run {
            // Starts at the last known location, or at the fixed fallback point, at the initial
            // zoom.
            animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), nowZoom))//设置默认的缩放比例
            uiSettings.run {
                isZoomControlsEnabled = false//不显示缩放按钮
                isTiltGesturesEnabled = false//禁止手势倾斜
                isRotateGesturesEnabled = false//禁止旋转手势
                isMyLocationButtonEnabled = false//默认定位图标不显示
            }
            // Only the finished move is handled; it records zoom and centre after each pan or
            // zoom.
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChangeFinish(_pos: CameraPosition?) {
                    if (null != _pos) {
                        val target = _pos.target
                        nowZoom = _pos.zoom
                        setCenterPoint(target.latitude, target.longitude)//获取中心点地址
                    }
                }

                override fun onCameraChange(cp: CameraPosition?) {

                }
            })
            isMyLocationEnabled = false//隐藏小蓝点
            setRenderMode(0)
        }
        // Reuses an existing callback, or builds one, and registers it under localClassName, the
        // same key onResume, onPause and onDestroy pass to LocationHelper.
        LocationHelper.addLocationCallback(localClassName, wqLocationCb ?: getWqLocationCb())
    }

    /**显示当前位置*/
    private fun addMarkerNow() {
        // Removing first keeps at most one marker and one circle on the map.
        removeMarkerNow()//删除之前的定位标记
        circleNow = place_photo_map.map.addCircle(CircleOptions().run {
            center(getNowLocation())
            radius(nowAccuracy)
            // The circle's zIndex of 0.55 sits below the marker's 0.56, so the icon draws over the
            // shaded area. An accuracy of 30 gives a circle of radius 30.
            zIndex(0.55F)
            fillColor(ContextCompat.getColor(this@PlacePhotoActivity, R.color.now_circle))
            strokeColor(ContextCompat.getColor(this@PlacePhotoActivity, R.color.color_transparent))
            strokeWidth(0F)
        })
        markerNow = WqMarker().apply {
            type = "now"
            val mk = place_photo_map.map.addMarker(MarkerOptions().run {
                position(getNowLocation())
                zIndex(0.56F)
                title("now")
                anchor(0.5F, 0.5F)
                icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker))
            })
            marker = mk
            id = mk.id
        }
    }

    /**清除当前位置*/
    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    override fun onResume() {
        super.onResume()
        place_photo_map.onResume()
        LocationHelper.addCurrentKey(localClassName)
    }

    override fun onPause() {
        super.onPause()
        place_photo_map.onPause()
        LocationHelper.removeCurrentKey(localClassName)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        place_photo_map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        place_photo_map.onDestroy()
        LocationHelper.removeCurrentCallBack(localClassName)
        getPlacePhotoModel().clearRequest()
        mPlacePhotoModel = null
    }

    override fun wqHandlerMessage(msg: Message) {
    }

    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = getDefaultPoint()
        }
        return nowLocation!!
    }

    private fun setCenterPoint(_lat: Double, _lng: Double): LatLng = LatLng(_lat, _lng).apply { centerPoint = this }

    /**获取一个默认位置*/
    private fun getDefaultPoint(): LatLng {
        // Falls back to fixed coordinates only when LocationHelper has no last known location.
        return if (null == LocationHelper.getLastKnowLocation()) {
            LatLng(39.908692, 116.397477)
        } else {
            LatLng(LocationHelper.getLastKnowLocation().latitude, LocationHelper.getLastKnowLocation().longitude)
        }
    }

    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(_aMapLocation: AMapLocation?) {
                    // Only a non-null location with errorCode 0 updates state; other results, and
                    // locationFailed, change nothing.
                    if (null != _aMapLocation && _aMapLocation.errorCode == 0) {
                        nowAccuracy = _aMapLocation.accuracy.toDouble()
                        nowLocation = LatLng(_aMapLocation.latitude, _aMapLocation.longitude)
                        addMarkerNow()
                        if (isForceLocation) {//第一次定位才会强制定位到当前位置
                            isForceLocation = false
                            place_photo_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(_aMapLocation.latitude, _aMapLocation.longitude), nowZoom))
                        }
                    }
                }

                override fun locationFailed() {
                    return
                }
            }
        }
        return this@PlacePhotoActivity.wqLocationCb!!
    }

    /**展示图片*/
    private fun showPhoto(u: Uri): Boolean {
        // Caching is disabled because every photo is loaded from the same overwritten file Uri; a
        // cached copy would show the previous image. The method returns true unconditionally, so
        // success depends only on getBitmapFromFile.
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(place_photo_img_new)
        return true
    }

    //回调函数
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared on every result, including a cancel, before the result is judged.
        isPhotoSelected = false
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {//相册
            // Only RESULT_CANCELED is skipped, and data is dereferenced with !!, so any other
            // result must carry an intent.
            if (resultCode != Activity.RESULT_CANCELED) {//未点取消
                if (WqUtil.hasSDCard()) {
                    val u = data!!.data
                    if (null != u) {
                        isPhotoSelected = dealWithBitMap(u)
                    } else {
                        shortT("无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {//拍照
            // The capture result is judged by file existence alone, not resultCode. This works
            // because dFile removed the old file before launch.
            if (!File(pt_dir).exists()) {//不存在该文件
                shortT("未选择图片，请重试！")
            } else {//存在
                // Parsing a bare path gives a Uri with no scheme whose path is pt_dir, so the
                // scaling step reads from and writes to the same file.
                val uri = Uri.parse(pt_dir)
                isPhotoSelected = dealWithBitMapWithoutKitKat(uri)
            }
        }
    }

    /**
     * ImgUtil turns the content Uri into a file path, then getBitmapFromFile writes a copy into
     * pt_dir with the arguments 1080 and 720. The copy is shown only if that call returns true.
     */
    private fun dealWithBitMap(uri: Uri): Boolean {
        val path = ImgUtil.getPathFromUriFor_KITKAT(this, uri)
        if (ImgUtil.getBitmapFromFile(File(path), pt_dir, 1080, 720)) {
            val imgUri = Uri.fromFile(File(pt_dir))
            return showPhoto(imgUri)
        } else {
            return false
        }
    }

    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {
        val path = uri.path
        if (ImgUtil.getBitmapFromFile(File(path), pt_dir, 1080, 720)) {
            val imgUri = Uri.fromFile(File(pt_dir))
            return showPhoto(imgUri)
        } else {
            return false
        }
    }

    /**
     * The result of delete is not checked; a file that cannot be removed stays in place.
     */
    internal fun dFile(str: String) {
        val file = File(str)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * mkdir creates only the last path segment, not any missing parent directories.
     */
    private fun makeDir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * Lazily creates the model, so a call after onDestroy nulled it would build a new one.
     */
    private fun getPlacePhotoModel(): IPlacePhoto {
        if (null == mPlacePhotoModel) mPlacePhotoModel = PlacePhotoModel()
        return mPlacePhotoModel!!
    }
}
