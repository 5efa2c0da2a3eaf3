/*
 * Shows a check-in point on an AMap map, tracks the operator's position and lets them check in at
 * that point, with an optional remark and photo, when they are close enough. The point's
 * coordinates and id come from query parameters on the launching Intent's data URI. Location fixes
 * from LocationHelper and upload results from OperatorDaKaModel are posted as numbered messages
 * and handled in wqHandlerMessage. That handler redraws the position marker and the point's
 * circle, then recomputes whether the check-in button is enabled. Photos, whether picked or taken,
 * are rescaled into the single file at pt_dir, which is the file sent with the request.
 */
package com.zenbeto.mango_operation.activities.bike

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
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
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.model.OperatorDaKaModel
import com.zenbeto.mango_operation.widget.InputRemarkDialog
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_operator_daka.*
import java.io.File

class OperatorDaKaActivity : WqUmengTouchActivity() {

    /**
     * Marker for the latest known position; addMarkerNow removes the previous one before replacing
     * it.
     */
    private var markerNow: WqMarker? = null
    private var markerDaKa: WqMarker? = null
    /**
     * Set once a check-in succeeds; it keeps the button disabled and switches the point marker to
     * the checked icon.
     */
    private var isPunch = false
    private var remark = ""
    /**
     * Radius in metres, used both for the allowed distance in judgeDistance and for the circle
     * drawn around the point.
     */
    private val distance = 100.0

    private var circleBg: Circle? = null

    /**
     * Check-in point built from the URI; it stays null when either coordinate failed to parse.
     */
    private var latLng: LatLng? = null

    private var nowLocation: LatLng? = null
    private var nowAccuracy = 0.0
    /**
     * Follows the user's zoom through onCameraChangeFinish, so that a forced relocation keeps the
     * current zoom instead of resetting it.
     */
    private var nowZoom = 15.5f
    private var defaultZoom = 18f

    private var mOperatorDaKaModel: OperatorDaKaModel? = null
    /**
     * True only while pt_dir holds a processed photo; it decides whether the check-in request
     * includes the image.
     */
    private var isPhotoSelected = false
    /**
     * Per-account file that receives both captured and picked photos after rescaling;
     * requestDaKaWithImg uploads it.
     */
    private var pt_dir = ""
    private var root_dir = ""
    private var pointId = ""

    /**
     * Marks the next location fix as one the user requested, so that it is sent as message 6 and
     * recentres the camera, not as message 7.
     */
    private var isForceLocation = false

    private var lat: Double? = null
    private var lng: Double? = null

    private var wqLocationCb: LocationCallback? = null

    override fun mContentView(): Int {
        return R.layout.activity_operator_daka
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    /**
     * Every message first dismisses the progress dialog. The codes come from this class: 0 and 1
     * carry the check-in result, 6 a fix the user asked for, and 7 a passive fix.
     */
    override fun wqHandlerMessage(msg: Message) {
        dismissDialog()
        when (msg.what) {
            0 -> {
                longT(this, "打卡成功")
                operator_tv_take.isEnabled = false
                isPunch = true
                // Redraws the point so that its icon switches to the checked state now that
                // isPunch is set.
                addCircleSearch()
            }
            1 -> {
                longT(this, "打卡失败，${msg.data["msg"]}")
            }
            6 -> {
                addMarkerNow()
                addCircleSearch()
                // Only a user-requested fix moves the camera, at the zoom the user last left it
                // at.
                operator_daka_bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(getNowLocation(), nowZoom))
                operator_daka_location.isEnabled = true
                operator_daka_location.text = "我的\n位置"

                judgeDistance()
            }
            7 -> {
                operator_daka_location.text = "我的\n位置"
                addMarkerNow()
                addCircleSearch()
                judgeDistance()
            }
            else -> {
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("考察点")
        operator_daka_bike_map.onCreate(savedInstanceState)

        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        pt_dir = root_dir + File.separator + TokenModel.accountId + "marker_daka.jpg"

        // Each parameter is parsed in its own tryCatch block. lat and lng are assigned only if
        // their parse completes, so a missing or non-numeric value leaves them null for the check
        // below.
        val uri = intent.data

        tryCatch({
            lat = uri.getQueryParameter("lat").toDouble()
        })

        tryCatch({
            lng = uri.getQueryParameter("lng").toDouble()
        })

        tryCatch({
            pointId = uri.getQueryParameter("id")
        })

        // Without both coordinates no click listeners are attached, so the check-in, photo, remark
        // and locate buttons do nothing.
        if (lat == null || lng == null) {
            longT(this, "当前考察点不存在")
        } else {
            latLng = LatLng(lng!!, lat!!)
            addListener()
        }
        // Runs even when the point is missing, so the map is still configured and the location
        // callback registered.
        setUpMap()
    }
    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {
        val aMap = operator_daka_bike_map.map

        aMap.isMyLocationEnabled = false
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = true
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = true
        aMap.uiSettings.isCompassEnabled = true
        aMap.uiSettings.isScaleControlsEnabled = true
        aMap.setRenderMode(0)


        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(p0: CameraPosition?) {
            }

            override fun onCameraChangeFinish(p0: CameraPosition?) {

                if (p0 != null) {
                    nowZoom = p0.zoom
                }
            }
        })

        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,defaultZoom))

        // Registers the callback under this activity's class name; onResume, onPause, onDestroy
        // and the locate button use the same key.
        LocationHelper.addLocationCallback(localClassName, getWqLocationCb())
    }


    private fun addListener() {
        // The photo flag decides which model call is made; both report back through messages 0 and
        // 1.
        operator_tv_take.setOnClickListener {
            if (isPhotoSelected) {
                requestDaKaWithImg()
            } else {
                requestDaKa()
            }
        }

        operator_daka_location.setOnClickListener {
            operator_daka_location.text = "..."

            // Set before starting location, so the fix that answers this tap is the one that
            // recentres the map.
            isForceLocation = true

            LocationHelper.startLocation(localClassName)
        }

        operator_daka_img.setOnClickListener {
            selectImg()
        }

        operator_daka_remark.setOnClickListener {
            InputRemarkDialog(this, "请输入备注", object : InputRemarkDialog.CountDone {
                override fun countDone(s: String?) {
                    operator_daka_remark.text = s
                }
            }).show()
        }

        operator_daka_region.setOnClickListener {
            operator_daka_region.text = "..."

            // The label is set to "..." and back in the same call, because animateCamera returns
            // without waiting for the animation.
            operator_daka_bike_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom))

            operator_daka_region.text = "打卡\n范围"
        }

    }

    /**
     * Check-in without a photo: the remark is read from the remark view at send time, and an empty
     * string is passed in the image position.
     */
    private fun requestDaKa() {
        showWqDialog()
        remark = operator_daka_remark.text.toString()
        operatorDaKaModel.requestDaKa(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, pointId, remark, "")
    }

    private fun requestDaKaWithImg() {
        showWqDialog()

        remark = operator_daka_remark.text.toString()
        operatorDaKaModel.requestDaKaWithRemarkAndImg(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1, reason)
            }
        }, pointId, remark, pt_dir)
    }

    /**
     * Creates the model on first use and reuses it afterwards.
     */
    private val operatorDaKaModel: OperatorDaKaModel
        get() {
            if (mOperatorDaKaModel == null) {
                mOperatorDaKaModel = OperatorDaKaModel()
            }
            return mOperatorDaKaModel!!
        }


    /**
     * Compares the straight-line distance in metres from the point to the current position. For
     * example, a position 150 m away fails the 100 m limit and disables the button with the
     * out-of-range text. At 80 m the button is enabled, unless a check-in already succeeded.
     */
    private fun judgeDistance() {
        if (AMapUtils.calculateLineDistance(latLng, getNowLocation()) > distance) {
            operator_tv_take.text = "当前不在打卡范围内"
            operator_tv_take.isEnabled = false
        } else if (isPunch) {
            operator_tv_take.text = "打卡"
            operator_tv_take.isEnabled = false
        } else {
            operator_tv_take.text = "打卡"
            operator_tv_take.isEnabled = true
        }
    }

    /**
     * Option 0 opens the gallery (XIANGCE_REQUEST) and option 1 opens the camera
     * (PAIZHAO_REQUEST); neither starts when WqUtil.hasSDCard reports no card.
     */
    private fun selectImg() {
        AlertDialog.Builder(this).setItems(arrayOf<CharSequence>(" 选择图片", "拍照"))
        { dialog, which ->
            if (WqUtil.hasSDCard()) {
                when (which) {
                    0 -> {
                        val intent1 = Intent(Intent.ACTION_PICK, null)
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        startActivityForResult(intent1, Constant.XIANGCE_REQUEST)
                    }
                    1 -> {
                        makeDir(root_dir)
                        // Deleting the old capture first means the file.exists check in
                        // onActivityResult passes only if the camera wrote a new one.
                        dFile(pt_dir)
                        //生成调用照相机拍照的意图
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        //下面这句话是说存储到什么地方
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, this.packageName + ".fileProvider", File(pt_dir)))
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                        }
                        startActivityForResult(intent, Constant.PAIZHAO_REQUEST)
                    }
                }
            } else {
                shortT(this, "未找到存储卡，无法存储照片。")
            }
        }.show()
    }

    /**
     * The callback is created once and cached, so the instance registered in setUpMap stays the
     * one in use.
     */
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    // Only fixes with errorCode 0 update the position; other results are dropped
                    // without any message.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        if(isForceLocation){
                            sendMsgMulti(6,"",0)
                            isForceLocation = false
                        } else{
                            sendMsgMulti(7,"",0)
                        }
                    }
                }

                override fun locationFailed() {
                    shortT(this@OperatorDaKaActivity, "定位失败，请检查网络设置")
                }
            }
        }

        return wqLocationCb!!
    }

    private fun addMarkerNow() {
        removeMarkerNow()
        val markerNew = WqMarker()
        markerNew.type = "now"
        val mMarker = operator_daka_bike_map.map.addMarker(MarkerOptions()
                .position(getNowLocation())
                .zIndex(3.4f)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker)))

        markerNew.marker = mMarker
        markerNew.id = mMarker.id

        markerNow = markerNew
    }

    /**
     * Redraws the point marker with the icon for the current isPunch state, and replaces the
     * circle of radius distance around it. The circle has a transparent stroke and a faint fill.
     */
    private fun addCircleSearch() {
        removeCircleSearch()


        val markerNew = WqMarker()
        markerNew.type = "marker_daka"
        val mMarker = operator_daka_bike_map.map.addMarker(MarkerOptions()
                .position(latLng)
                .zIndex(3.4f)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(if (!isPunch) R.drawable.uncheck else R.drawable.check)))

        markerNew.marker = mMarker
        markerNew.id = mMarker.id

        markerDaKa = markerNew

        val aMap = operator_daka_bike_map.map
        val circleOptions = CircleOptions()
        circleOptions.center(getCirclePoint())
        circleOptions.radius(distance)
        circleOptions.strokeColor(Color.argb(0, 1, 1, 1))
        circleOptions.fillColor(Color.argb(25, 1, 1, 1))
        circleOptions.strokeWidth(0f)
        circleBg = aMap.addCircle(circleOptions)
    }

    private fun removeCircleSearch() {
        if (circleBg != null) {
            circleBg!!.remove()
        }
    }

    private fun removeMarkerNow() {
        if (markerNow != null) {
            markerNow!!.marker?.remove()
        }
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    /**
     * Before the first fix, the position falls back to defaultPoint and is stored, so later calls
     * return the same point until a real fix replaces it.
     */
    private fun getNowLocation(): LatLng {
        if (nowLocation == null) {
            nowLocation = defaultPoint
        }
        return nowLocation!!
    }

    private val defaultPoint: LatLng
        get() {
            // Uses LocationHelper's last known location when there is one, otherwise a fixed
            // coordinate.
            val last = LocationHelper.getLastKnowLocation()
            return if (last == null) {
                LatLng(39.908692, 116.397477)
            } else {
                LatLng(last.latitude, last.longitude)
            }
        }

    /**
     * Centres the circle on the check-in point, or on the same fixed coordinate when the point
     * could not be parsed.
     */
    private fun getCirclePoint(): LatLng {
        return latLng ?: LatLng(39.908692, 116.397477)
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it. The <var>resultCode</var> will be
     * [.RESULT_CANCELED] if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     *
     *
     * You will receive this call immediately before onResume() when your
     * activity is re-starting.
     *
     *
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this
     * result came from.
     * @param resultCode  The integer result code returned by the child activity
     * through its setResult().
     * @param data        An Intent, which can return result data to the caller
     * (various data can be attached to Intent "extras").
     * @see .startActivityForResult
     *
     * @see .createPendingResult
     *
     * @see .setResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reset on every result but a cancelled pick, which keeps an earlier photo; the camera
        // deletes the old capture first, so its results always reset.
        if (resultCode != Activity.RESULT_CANCELED || requestCode == Constant.PAIZHAO_REQUEST) isPhotoSelected = false

        // The cache directory is recreated here because the picked or captured image is rewritten
        // into it below.
        makeDir(root_dir)


        if (requestCode == Constant.XIANGCE_REQUEST) {
            if (resultCode != Activity.RESULT_CANCELED) {

                if (WqUtil.hasSDCard()) {
                    // The result Intent is dereferenced without a check; only a null data URI
                    // inside it is handled.
                    val uri: Uri? = data!!.data

                    if (uri == null) {//返回的uri为空时无法读取当前图片，只能重新选择
                        shortT(this, "无法读取该图片，请选择其它图片！")
                        return
                    }
                    isPhotoSelected = dealWithBitMap(uri)
                } else {
                    shortT(this, "未找到存储卡，无法存储照片！")
                }

            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {
            val uri: Uri
            val file = File(pt_dir)
            if (file.exists()) {
                // The camera result is read back from pt_dir itself, so the source and target of
                // the rescale are the same file.
                uri = Uri.parse(pt_dir)
                isPhotoSelected = dealWithBitMapWithoutKitKat(uri)
            } else {
                shortT(this, "未选择图片，请重试！")
            }
        }
    }

    /**
     * Resolves the picked URI to a file path through ImgUtil, then hands that file, the target
     * pt_dir and 1080 by 720 to ImgUtil.getBitmapFromFile. The photo is shown, and counted as
     * selected, only when that call returns true.
     */
    private fun dealWithBitMap(uri: Uri): Boolean {

        val path = ImgUtil.getPathFromUriFor_KITKAT(this, uri)

        val file = File(path)
        if (ImgUtil.getBitmapFromFile(file, pt_dir, 1080, 720)) {
            val iUri = Uri.fromFile(File(pt_dir))
            return showPhoto(iUri)
        } else {
            return false
        }

    }

    /**
     * Same as dealWithBitMap, but it takes the path straight from the URI, which here is the plain
     * path parsed from pt_dir.
     */
    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {

        val path = uri.path

        val file = File(path)
        if (ImgUtil.getBitmapFromFile(file, pt_dir, 1080, 720)) {
            val iUri = Uri.fromFile(File(pt_dir))
            return showPhoto(iUri)
        } else {
            return false
        }

    }

    /**
     * Disk and memory caches are skipped so each load reads pt_dir afresh, since every photo is
     * written to that same path. It always returns true.
     */
    private fun showPhoto(u: Uri): Boolean {
        Glide.with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(operator_daka_img)
        return true
    }

    /**
     * Creates only the last directory level with mkdir, so it assumes the parent directories
     * already exist.
     */
    private fun makeDir(path: String) {
        val file = File(path)

        if (!file.exists()) {
            file.mkdir()
        }
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        operator_daka_bike_map.onResume()

        // Pairs with removeCurrentKey in onPause, so this activity's key is registered with
        // LocationHelper only while the activity is in the foreground.
        LocationHelper.addCurrentKey(localClassName)

    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        operator_daka_bike_map.onPause()

        LocationHelper.removeCurrentKey(localClassName)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback added in setUpMap under the same class-name key.
        LocationHelper.removeCurrentCallBack(localClassName)

        operator_daka_bike_map.onDestroy()//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
    }

    /**
     * Removes any earlier capture before the camera is launched, and does nothing if there is no
     * file.
     */
    private fun dFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }
}
