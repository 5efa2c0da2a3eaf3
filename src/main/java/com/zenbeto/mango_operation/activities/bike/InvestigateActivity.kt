/*
 * Drives a screen for inspecting one parking-area task on an AMap map. The task id comes from the
 * launching intent, and every finished camera move asks a StopAreaModel for the task detail around
 * the new map centre. Network callbacks and event updates post numbered messages to a WqHandler,
 * and wqHandlerMessage turns each one into UI work, such as drawing the task marker, parking-lot
 * outlines, fences and no-ride areas, or closing the screen. The inspector either builds a list of
 * needed adjustments, read back from shared preferences in onResume, or takes a left and a right
 * photo; the commit button then sends one or the other. Map overlays are kept in typed lists so
 * that each redraw removes exactly what the last one drew.
 */
package com.zenbeto.mango_operation.activities.bike

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.doubleClick
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.bean.WqPolygon
import com.zenbeto.mango_operation.app.bean.WqPolyline
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.StockAreaBean
import com.zenbeto.mango_operation.body.BodyInvestigate
import com.zenbeto.mango_operation.body.BodyNeedInvestigate
import com.zenbeto.mango_operation.model.RegionModel
import com.zenbeto.mango_operation.model.StopAreaModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.TimeUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_investigate.*

import java.io.File
import kotlin.math.pow

class InvestigateActivity : WqUmengEventActivity() {
    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): WqHandler<InvestigateActivity> {
        return WqHandler<InvestigateActivity>(this)
    }

    // 处理从子线程发送过来的消息
    override fun wqHandlerMessage(msg: Message) {
        // Message codes: 0x00 means the detail loaded and 0x01 that it failed. 0x03 and 0x04 are
        // the photo commit result, 0x05 and 0x06 the photo upload result, and 0x0a and 0x0b the
        // adjustment commit result. 1097 and 1098 mean the fence or no-ride data changed. Failure
        // branches read their text from the message bundle's "msg" key.
        when (msg.what) {
            0x00 -> {
                // The detail has arrived, so it is drawn and the centre marker's bounce, started
                // in requestDetail, is stopped.
                setView()
                stopCenterAnim()
            }
            0x01 -> shortT(this, "获取详情失败，" + msg.data.getString("msg").iBStr())
            0x03 //提交成功
            -> {
                shortT(this, "提交成功")
                // After a successful photo commit, both the local path list and the model's photo
                // list are emptied before the screen closes, so no photo carries over.
                photoList.clear()
                areaModel.allPhotoList.clear()
                finish()
            }
            0x04 //提交失败
            -> shortT(this, "提交失败，" + msg.data.getString("msg").iBStr())
            0x05 //上传照片成功
            -> {
                // Every adjustment gets the same list, the model's successfully uploaded photos,
                // before the adjustment commit is sent.
                detailList.forEach { it.photos = areaModel.successPhotoList() }
                commitNeed()
            }
            0x06 //上传照片失败
                -> shortT(this, "上传照片失败，" + msg.data.getString("msg").iBStr())
            0x0a //提交成功
            -> {
                // A successful adjustment commit cleans up the same way as a successful photo
                // commit and then closes the screen.
                shortT(this, "提交成功")
                photoList.clear()
                areaModel.allPhotoList.clear()
                finish()
            }
            0x0b //提交失败
                -> shortT(this, "提交失败，" + msg.data.getString("msg").iBStr())

            1097 -> {
                shortT(this, "eee")
                // Fence data changed, so the fences are redrawn from the shared RegionModel. This
                // code is posted by update when the matching event arrives.
                addPolylineRegion(RegionModel.regions)
            }
            // No-ride data changed, so those areas are redrawn from RegionModel in the same way.
            1098 -> addFeaturesCantRide(RegionModel.cantRideRegions)
        }
    }

    /**
     * 按缩放级别计算距离间隔
     */
    private fun getNearStockDistanceInterval(zoom: Float): Double {
        // The interval doubles for every zoom level lost. Zoom 20 gives 5, zoom 18 gives 5 × 4 =
        // 20, and the starting zoom 15.5 gives 5 × 2^4.5 ≈ 113.
        return 5 * 2.0.pow((20 - zoom).toDouble())
    }

    /**
     * Backing field for the lazily created areaModel. Read it through that getter, which creates
     * it on first use.
     */
    private var mAreaModel: StopAreaModel? = null
    /**
     * Accuracy of the last successful location fix, used as the radius of the current-position
     * circle. It stays zero until the first fix.
     */
    private var nowAccuracy: Double = 0.toDouble()
    /**
     * 上次请求详情的时间
     */
    private var lastGetNearTime: Long = 0
    /**
     * 当前位置
     */
    private var nowLocation: LatLng? = null

    /**
     * Camera target recorded when a move ends. While it is null, getCenterPoint falls back to
     * defaultPoint, and that fallback is what the first requestDetail sends.
     */
    private var centerPoint: LatLng? = null
    /**
     * 是否是由于点击了定位这个按钮
     */
    private var isForceLocation = true
    /**
     * Read only through getLocationRequest. Like locationCameraCenter, it becomes defaultPoint the
     * first time it is read.
     */
    private var locationRequestStock: LatLng? = null
    private var locationCameraCenter: LatLng? = null
    /**
     * Accuracy circle for the device position. It is replaced on every fix by addMarkerNow,
     * together with markerNow.
     */
    private var circleNow: Circle? = null
    private var markerNow: WqMarker? = null
    /**
     * Wrapper for the task-location marker. It is replaced each time the detail is drawn.
     */
    private var markerStock: WqMarker? = null
    private var markers: MutableList<WqMarker>? = null

    /**
     * Cache directory on external storage, set in onWQCreate. It holds the photo files and is
     * created on demand by makeDir.
     */
    private var root_dir = ""
    /**
     * Output path for the photo being picked or taken. It is rebuilt each time the choice dialog
     * opens, so onActivityResult writes to the side chosen last.
     */
    private var pt_dir = ""

    /**
     * Task id from the intent's "id" query parameter. The read is wrapped in tryCatch, and id
     * keeps its empty value if that read does not complete.
     */
    private var id = ""
    private var imageType = 0    // 1 为左图  2 为右图
    /**
     * Order matters here. The map view's onCreate must run before setUpMap touches
     * investigate_map.map, and the adapter is attached before listeners or onResume change
     * detailList.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("考察停车区").setLeftButtonClickListener(InvestigateExitClickListener(this))
        investigate_map.onCreate(savedInstanceState) // 此方法必须调用
        tryCatch({
            id = intent.data.getQueryParameter("id")
        })
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH

        investigate_map_container.setScrollView(investigate_scr)
        add_adjustment_list.layoutManager = LinearLayoutManager(this)
        add_adjustment_list.adapter = adapter

        addListeners()
        setUpMap()

        // The first detail request goes to the default centre, because no camera move has finished
        // yet.
        requestDetail()

        // 绘制围栏和禁骑区
        addPolylineRegion(RegionModel.regions)
        // Both overlay sets are drawn from whatever RegionModel already holds. Later changes
        // arrive as events and go through update and the handler.
        addFeaturesCantRide(RegionModel.cantRideRegions)
    }


    private fun setUpMap() {
        // With this flag set, onResume skips restoring a cached adjustment. onStop sets the same
        // flag again.
        MangoSP.setBoolean(Config.CACHE_ADJUSTMENT_FIRST, true)
        // The camera starts at LocationHelper's last known location if there is one, otherwise at
        // the fixed fallback in defaultPoint, at zoom 15.5.
        investigate_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultPoint, nowZoom))
        investigate_map.map.uiSettings.isMyLocationButtonEnabled = false
        investigate_map.map.uiSettings.isRotateGesturesEnabled = false
        investigate_map.map.uiSettings.isZoomControlsEnabled = false
        investigate_map.map.uiSettings.isTiltGesturesEnabled = false
        investigate_map.map.isMyLocationEnabled = false
        // The style file is read from the same cache directory that holds the photos.
        investigate_map.map.setCustomMapStylePath(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH + File.separator + "style.data")
        investigate_map.map.setMapCustomEnable(true)
        investigate_map.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {

            }

            // Only the end of a move is handled. It stores the new zoom, which later overlays use
            // for visibility, records the centre and refetches the detail for that centre, so
            // every pan or zoom issues a new request.
            override fun onCameraChangeFinish(position: CameraPosition?) {
                if (position != null) {
                    val point = position.target
                    nowZoom = position.zoom
                    setCenterPoint(point.latitude, point.longitude)
                    requestDetail()

                }

            }

        })

        // The callback is registered under this activity's class name, the same key used to start
        // location here and to remove the callback in onDestroy.
        LocationHelper.addLocationCallback(localClassName, wqLocationCb!!)
        LocationHelper.startLocation(localClassName)
    }


    /**
     * 展示园区
     */
    private fun showFeaturesPark() {
        // Only overlays tagged with the park types are toggled; fences and no-ride areas are left
        // as they are.
        showPolylinePark()
        showPolygonPark()
    }


    /**
     * 隐藏园区
     */
    private fun hideFeaturePark() {
        hidePolylinePark()
        hidePolygonPark()
    }

    /**
     * 隐藏园区面
     */
    private fun hidePolygonPark() {
        showPolygon(arrayOf(POLYGON.PARK), false)
    }


    /**
     * 隐藏园区线
     */
    private fun hidePolylinePark() {
        showPolyline(arrayOf(POLYLINE.PARK), false)
    }

    /**
     * 展示园区线
     */
    private fun showPolylinePark() {
        showPolyline(arrayOf(POLYLINE.PARK), true)
    }

    /**
     * 展示园区面
     */
    private fun showPolygonPark() {
        showPolygon(arrayOf(POLYGON.PARK), true)
    }

    /**
     * 展示线
     */
    private fun showPolyline(type: Array<String>, canShow: Boolean) {
        // For each requested type, a line is changed only when its current visibility differs. A
        // wrapper with a null polyline makes the assignment a no-op.
        type.forEach {
            polyLines
                    .filter { o -> o.type == it }
                    .forEach {
                        if (it.polyline?.isVisible != canShow) {
                            it.polyline?.isVisible = canShow
                        }
                    }
        }
    }

    /**
     * 展示面
     */
    private fun showPolygon(type: Array<String>, canShow: Boolean) {
        // Same pass as showPolyline, run over the polygon list instead.
        type.forEach {
            polygons
                    .filter { o -> o.type == it }
                    .forEach {
                        if (it.polygon?.isVisible != canShow) {
                            it.polygon?.isVisible = canShow
                        }
                    }
        }
    }

    // 显示任务详情
    private fun setView() {
        // Each level of the task's nested location falls back to an empty instance created by
        // reflection, so a missing part does not stop the screen from drawing. Those classes
        // therefore need a no-argument constructor.
        val stockAndPark = areaModel.areaDetail
        val point = stockAndPark.inspectParkingLotTask
                ?: StockAreaBean.InspectParkingLotTask::class.java.newInstance()
        val location = point.location
                ?: StockAreaBean.InspectParkingLotTask.AreaLocation::class.java.newInstance()
        val latLng = location.lngLat
                ?: StockAreaBean.InspectParkingLotTask.AreaLocation.LngLat::class.java.newInstance()
        val geo = latLng.gcj02Geometry
                ?: StockAreaBean.InspectParkingLotTask.AreaLocation.LngLat.GcGeometry::class.java.newInstance()
        // Coordinates are stored longitude first: index 0 is longitude and index 1 is latitude, so
        // [120.1, 30.2] becomes LatLng(30.2, 120.1).
        addMarkerStock(LatLng(geo.coordinates.nN()[1], geo.coordinates.nN()[0]))
        investigate_order_id_tv.text = "任务编号：" + point._id
        investigate_order_time_tv.text = "产生时间：" + TimeUtil.stringToString_1_5(point.createdAt)
        // Park outlines are redrawn from the same detail, replacing the previous set.
        addFeaturePark(areaModel.areaDetail)
    }

    private var mAdapter: FailedAdapter? = null
    /**
     * The adapter is created on first use and bound to detailList itself. Adding to or clearing
     * that list shows on screen after notifyDataSetChanged.
     */
    internal val adapter: FailedAdapter
        get() {
            if (mAdapter == null) {
                mAdapter = FailedAdapter(detailList, R.layout.item_adjustment)
            }
            return mAdapter!!
        }

    /**
     * Keeps the centre marker's jump animation looping and tracks it in stateCenter. The state is
     * 2 while a round runs and NONE (1) between rounds, and startCenterAnim only starts a new
     * round when the state is NONE.
     */
    private inner class ReStartAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            stateCenter = 2
        }

        override fun onAnimationEnd(animation: Animation) {
            stateCenter = NONE
            animation.reset()
            // 重新设置监听并再次播放，使动画循环
            animation.setAnimationListener(ReStartAnimationListener())
            animation.start()
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Type tags stored on WqPolyline and WqPolygon. They let show, hide and remove pick the park
     * overlays out of the shared lists.
     */
    private object POLYLINE {
        val PARK = "polyline_near_park"
    }

    private object POLYGON {
        val PARK = "polygon_park"
    }

    private fun addListeners() {
        investigate_order_commit_tv.doubleClick {
            // There are two commit paths. With an adjustment needed, the adjustment list must be
            // non-empty and is sent. Otherwise at least one photo path must exist, and the photos
            // are sent.
            if (isNeed) {
                if (!detailList.isEmpty()) {
                    commitNeed()
                } else {
                    shortT(this, "请添加调整项")
                }
            } else {
                if (photoList.size < 1) {
                    shortT(this, "至少拍摄一张照片")
                } else {
                    requestPhotos()
                }
            }
        }


        investigate_btn_stock.setOnClickListener {
            // Recentres the camera on the task location without changing the zoom. It uses the
            // same fallback chain and longitude-first order as setView.
            val stockAndPark = areaModel.areaDetail
            val point = stockAndPark.inspectParkingLotTask
                    ?: StockAreaBean.InspectParkingLotTask::class.java.newInstance()
            val location = point.location
                    ?: StockAreaBean.InspectParkingLotTask.AreaLocation::class.java.newInstance()
            val latLng = location.lngLat
                    ?: StockAreaBean.InspectParkingLotTask.AreaLocation.LngLat::class.java.newInstance()
            val geo = latLng.gcj02Geometry
                    ?: StockAreaBean.InspectParkingLotTask.AreaLocation.LngLat.GcGeometry::class.java.newInstance()
            investigate_map.map.animateCamera(CameraUpdateFactory
                    .newLatLng(LatLng(geo.coordinates.nN()[1], geo.coordinates.nN()[0])))
        }

        // Opens the adjustment screen for this task. onResume reads back any adjustment left in
        // shared preferences.
        investigate_order_add_tv
                .setOnClickListener { StartActivity(this, "AdjustmentActivity?id=" + id) }

        //定位
        investigate_btn_location.setOnClickListener {
            // Setting the flag makes the next fix move the camera to the device once.
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }



        // Chooses "adjustment needed". The two check boxes are kept mutually exclusive, the photo
        // section is hidden and the add section is shown.
        investigate_order_lin.setOnClickListener {
            isNeed = true
            val box = investigate_order_adjustment_tv
            if (!box.isChecked) {
                box.isChecked = true
                val box2 = investigate_order_adjustment_no_tv
                box2.isChecked = false
            }
            Visiable(investigate_type_tips_lin, false)
            Visiable(investigate_photo_lin, false)
            Visiable(add_lin, true)
        }

        // Chooses "no adjustment". The photo section is shown, and every adjustment added so far
        // is dropped, both its views and its list entries, so a later commit sends photos only.
        investigate_order_no_lin.setOnClickListener {
            isNeed = false
            val box = investigate_order_adjustment_no_tv
            if (!box.isChecked) {
                box.isChecked = true
                val box2 = investigate_order_adjustment_tv
                box2.isChecked = false
            }
            Visiable(investigate_type_tips_lin, true)
            Visiable(investigate_photo_lin, true)
            Visiable(add_lin, false)
            add_adjustment_lin.removeAllViews()
            detailList.clear()

        }

        investigate_photo_left.setOnClickListener {
            // imageType selects which side the next picked or taken photo fills. It is also part
            // of that photo's file name.
            imageType = 1
            showSelectDialog()
        }

        investigate_photo_right.setOnClickListener {
            imageType = 2
            showSelectDialog()
        }


    }


    /**
     * 添加任务位置Marker
     */
    private fun addMarkerStock(point: LatLng) {
        // Any earlier task marker is removed first, so at most one exists.
        removeMarkerStock()
        tryCatch({
            val wqMarker = WqMarker()
            wqMarker.type = "stock"

            // zIndex 0.57 keeps the task marker above the position marker (0.56) and its circle
            // (0.55). The whole build runs inside tryCatch.
            val markerOption = MarkerOptions().position(LatLng(point.latitude, point.longitude))
                    .zIndex(0.57f)
                    .title("stock")
            //自定义内容
            val view = layoutInflater.inflate(R.layout.layout_marker, null)
            val imgLevel = view.findViewById(R.id.layout_marker_img_level) as ImageView
            imgLevel.setImageResource(R.drawable.in_ride_iv)
            //将布局转化为bitmap
            markerOption.icon(BitmapDescriptorFactory.fromView(view))
            val marker = investigate_map.map.addMarker(markerOption)
            wqMarker.marker = marker
            wqMarker.id = marker.id
            markerStock = wqMarker
        })
    }

    /**
     * 添加当前位置Marker
     */
    private fun addMarkerNow() {
        // The previous circle and marker are cleared before new ones are drawn at getNowLocation.
        // That point is defaultPoint until a fix arrives.
        removeMarkerNow()
        // The radius is the fix accuracy, so an accuracy of 30 draws a circle of radius 30. The
        // outline is transparent and has zero width.
        circleNow = investigate_map.map.addCircle(CircleOptions().center(getNowLocation())
                .radius(nowAccuracy)
                .zIndex(0.55f)
                .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                .strokeWidth(0f))
        val wqMarker = WqMarker()
        wqMarker.type = "now"
        val marker = investigate_map.map.addMarker(MarkerOptions()
                .position(getNowLocation())
                .zIndex(0.56f)
                .title("now")
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker)))
        wqMarker.marker = marker
        wqMarker.id = marker.id
        markerNow = wqMarker

    }

    private fun showSelectDialog() {
        // The photo path is built from the account id and the side (imageType), so the left and
        // right photos are separate files. Both the gallery and camera branches write the
        // resulting image to this path.
        pt_dir = root_dir + File.separator + TokenModel.accountId + imageType + "area_punch.jpg"

        // Item 0 picks from the gallery and item 1 takes a photo. Both answers come back to
        // onActivityResult under different request codes.
        val items = arrayOf("选择图片", "拍照")
        val builder = AlertDialog.Builder(this)
        builder.setItems(items) { dialog1, which ->
            when (which) {
                0 -> {
                    // 打开本地相簿
                    @Suppress("LocalVariableName")
                    val PICK_PHOTO = Intent(Intent.ACTION_PICK, null)
                    PICK_PHOTO.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    val x = Constant.XIANGCE_REQUEST
                    startActivityForResult(PICK_PHOTO, x)
                }
                1 -> {
                    // 拍照
                    if (WqUtil.hasSDCard()) {
                        // The cache directory must exist before the camera app writes the output
                        // file into it.
                        makeDir(root_dir)
                        //设置FileProvider
                        val TAKE_PHOTO = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // 控制质量和大小
                        TAKE_PHOTO.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1) // 设置图片的质量
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果在Android7.0以上,使用FileProvider获取Uri
                            TAKE_PHOTO.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@InvestigateActivity, packageName + ".fileProvider", File(pt_dir)))
                        } else {//否则，使用以前方法
                            TAKE_PHOTO.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                        }
                        //开始！
                        startActivityForResult(TAKE_PHOTO, Constant.PAIZHAO_REQUEST)
                    } else {
                        shortT(this, "未找到存储卡，无法存储照片。")
                    }
                }
            }
        }

        builder.show()
    }

    /**
     * 移除 StockMarker
     */
    private fun removeMarkerStock() {
        markerStock?.marker?.remove()
        markerStock = null
    }

    /**
     * File.mkdir creates only the last path segment, and its result is not checked.
     */
    private fun makeDir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    private fun showPhoto(u: Uri, iv: ImageView) {

        // Disk and memory caching are turned off because the same path is rewritten whenever a
        // side gets a new photo; this makes each call load the file's current content.
        Glide
                .with(this)
                .load(u)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(iv)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This runs for both request codes. The directory is ensured first because the processed
        // photo is written into it.
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {
            // Any result other than a cancel is processed.
            if (resultCode != Activity.RESULT_CANCELED) {

                if (WqUtil.hasSDCard()) {
                    // 获得图片的uri
                    val uri = data!!.data
                    if (uri != null) {

                        @Suppress("LocalVariableName")
                        val rawPath = ImgUtil.getPathFromUriFor_KITKAT(this, uri)
                        if (ImgUtil.getBitmapFromFile(File(rawPath), pt_dir, 1080, 720)) {
                            // A path is added only once. Redoing a side rewrites the file but adds
                            // no entry, so photoList holds at most one path per side.
                            if (!photoList.contains(pt_dir)) photoList.add(pt_dir)
                            if (imageType == 1) {
                                showPhoto(Uri.fromFile(File(pt_dir)), investigate_photo_left)
                            } else if (imageType == 2) {
                                showPhoto(Uri.fromFile(File(pt_dir)), investigate_photo_right)
                            }
                        }


                    } else {
                        shortT(this, "无法读取该图片，请选择其它图片！")
                    }
                } else {
                    shortT(this, "未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constant.PAIZHAO_REQUEST) {

            val rawPath: String

            // The camera wrote straight to pt_dir, so the file existing means a photo was taken.
            // That same file is then passed through getBitmapFromFile with itself as the target.
            if (File(pt_dir).exists()) {

                val path = Uri.parse(pt_dir)

                rawPath = path.path
                // 压缩，并写入文件
                if (ImgUtil.getBitmapFromFile(File(rawPath), pt_dir, 1080, 720)) {
                    if (!photoList.contains(pt_dir)) photoList.add(pt_dir)

                    if (imageType == 1) {
                        showPhoto(Uri.fromFile(File(pt_dir)), investigate_photo_left)
                    } else if (imageType == 2) {
                        showPhoto(Uri.fromFile(File(pt_dir)), investigate_photo_right)
                    }

                }

            } else {
                shortT(this, "未选择图片，请重试！")
            }
        }
    }


    /**
     * 进行动画操作
     */
    private fun startCenterAnim() {
        // A round starts only when stateCenter equals NONE, so calls made while the bounce plays
        // do not restart it.
        if (stateCenter == 1) {
            investigate_view_center.clearAnimation()
            val anim = AnimationUtils.loadAnimation(this, R.anim.jump)
            //设置动画结束时的监听
            anim.setAnimationListener(ReStartAnimationListener())
            investigate_view_center.startAnimation(anim)
        }
    }

    private fun stopCenterAnim() {
        investigate_view_center.clearAnimation()
    }

    /**
     * 请求地图数据
     */
    private fun requestDetail(point: LatLng? = null) {
        startCenterAnim()
        // clearRequest is called on the model before every new request, and the request time is
        // recorded.
        clearRequest(areaModel)
        lastGetNearTime = System.currentTimeMillis()
        areaModel.requestAreaDetail(object : IWqCb {
            override fun ok() {
                sendMsgMulti(0x00)
            }

            override fun bad(msg: String?, code: Int) {
                sendMsg(0x01, msg)
            }
        }, id, arrayListOf<Number>().apply {
            // The position goes out as a two-element list, longitude then latitude, the same order
            // the detail coordinates use. An explicit point overrides the map centre.
            if (point == null) {
                add(getCenterPoint().longitude)
                add(getCenterPoint().latitude)
            } else {
                add(point.longitude)
                add(point.latitude)
            }
        })
    }


    /**
     * Sends the whole detailList as the request body. The result comes back as message 0x0a or
     * 0x0b.
     */
    private fun commitNeed() {
        areaModel.requestNeedCommit(object : IWqCb {
            override fun ok() {
                sendMsgMulti(0x0a)
            }

            override fun bad(msg: String?, code: Int) {
                sendMsg(0x0b, msg)
            }
        }, id, BodyNeedInvestigate().apply {
            this.data = detailList
        })
    }

    /**
     * Sends the task's own coordinates together with the local photo paths. Success posts 0x03,
     * which clears the photos and closes the screen.
     */
    private fun requestPhotos() {
        areaModel.requestPhotos(object : IWqCb {
            override fun ok() {
                sendMsgMulti(0x03)
            }

            override fun bad(msg: String?, code: Int) {
                sendMsg(0x04, msg)
            }
        }, id, BodyInvestigate().apply {
            // Uses the same null fallbacks as setView, so a missing location sends the coordinates
            // of an empty geometry instance.
            val task = areaModel.areaDetail.inspectParkingLotTask
                    ?: StockAreaBean.InspectParkingLotTask::class.java.newInstance()
            val location = task.location
                    ?: StockAreaBean.InspectParkingLotTask.AreaLocation::class.java.newInstance()
            val latLng = location.lngLat
                    ?: StockAreaBean.InspectParkingLotTask.AreaLocation.LngLat::class.java.newInstance()
            val geo = latLng.gcj02Geometry
                    ?: StockAreaBean.InspectParkingLotTask.AreaLocation.LngLat.GcGeometry::class.java.newInstance()
            lngLat = geo.coordinates
            this.photos = photoList
        })
    }

    /**
     * The model is created on first read and then kept for the life of the activity.
     */
    private val areaModel: StopAreaModel
        get() {
            if (mAreaModel == null) {
                mAreaModel = StopAreaModel()
            }
            return mAreaModel!!
        }
    /**
     * Local paths of processed photos, one per side. The list is cleared after a successful commit
     * and in onDestroy.
     */
    private var photoList: MutableList<String> = mutableListOf()
        get() {
            if (field == null) {
                photoList = mutableListOf<String>()
            }
            return field
        }


    /**
     * Built on first read. The callback stores accuracy and position, redraws the position marker,
     * and moves the camera only while isForceLocation is set.
     */
    private var wqLocationCb: LocationCallback? = null
        get() {
            if (field == null) {
                field = object : WqLocationCallback() {
                    override fun locationSuccess(_aMapLocation: AMapLocation?) {
                        if (_aMapLocation != null) {
                            // An error code of 0 marks a usable fix. Any other fix, and
                            // locationFailed, change nothing.
                            if (_aMapLocation.errorCode == 0) {
                                nowAccuracy = _aMapLocation.accuracy.toDouble()
                                setNowLocation(_aMapLocation.latitude, _aMapLocation.longitude)
                                // 添加位置Marker
                                addMarkerNow()
                                if (isForceLocation) {
                                    isForceLocation = false
                                    // The flag is cleared before animating, so only the first fix
                                    // after startup, or after a tap on the locate button, moves
                                    // the camera.
                                    investigate_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(_aMapLocation.latitude, _aMapLocation.longitude), nowZoom))
                                }
                            }
                        }

                    }

                    override fun locationFailed() {

                    }
                }
            }
            return field
        }

    /**
     * Current zoom, starting at 15.5 and updated when a camera move ends. Overlay visibility is
     * decided from it when each overlay is added, not again afterwards.
     */
    private var nowZoom: Float = 15.5f

    /**
     * Replaces all no-ride overlays. For each enabled region it adds a filled polygon and a dotted
     * outline per ring of its path, both visible only if nowZoom was above 13 when they were
     * added.
     */
    private fun addFeaturesCantRide(parkList: List<Region>) {
        removeFeaturesCantRide()
        val pointList = ArrayList<LatLng>()
        // The point list is emptied once per region. Each ring's points are then appended before
        // that ring's polygon and line are added.
        parkList.filter { it.enable }.forEach {
            pointList.clear()
            val path = it.path ?: Path::class.java.newInstance()
            path.coordinates.nN().forEach {
                it.forEach {
                    pointList.add(LatLng(it.nN(arrayListOf(0.0, 0.0))[1], it.nN(arrayListOf(0.0, 0.0))[0]))
                }
                polygonsCantRide.add(investigate_map.map.addPolygon(PolygonOptions()
                        .addAll(pointList)
                        .zIndex(0f)
                        .visible(nowZoom > 13)
                        .fillColor(ContextCompat.getColor(this, R.color.color_50black))
                        .strokeColor(ContextCompat.getColor(this, R.color.transparent))))
                polylinesCantRide.add(investigate_map.map.addPolyline(PolylineOptions()
                        .addAll(pointList)
                        .zIndex(0.1f)
                        .width(resources.getDimension(R.dimen.pd_4))
                        .visible(nowZoom > 13)
                        .setDottedLine(true)
                        .color(ContextCompat.getColor(this, R.color.color_black_stroke))))
            }
        }
    }


    /**
     * Map handles of the drawn no-ride overlays. They are kept so removeFeaturesCantRide can take
     * every one off the map before a redraw.
     */
    private var polygonsCantRide: MutableList<Polygon> = mutableListOf()
        get() {
            if (field == null) {
                field = mutableListOf<Polygon>()
            }
            return field
        }
    private var polylinesCantRide: MutableList<Polyline> = mutableListOf()
        get() {
            if (field == null) {
                field = mutableListOf<Polyline>()
            }
            return field
        }

    /**
     * 移除周围禁骑区
     */
    private fun removeFeaturesCantRide() {
        // Each handle is removed from the map before its list is cleared, so nothing from the
        // previous draw stays visible.
        polygonsCantRide.forEach {
            it.remove()
        }
        polygonsCantRide.clear()

        polylinesCantRide.forEach {
            it.remove()
        }
        polylinesCantRide.clear()
    }

    /**
     * 添加围栏
     */
    private fun addPolylineRegion(parkList: List<Region>) {
        // Fences use a new point list for each enabled region and add one red dotted line, width
        // 10, after each ring. Unlike no-ride areas, they are not hidden by zoom.
        removePolylineRegion()
        parkList.filter { it.enable }.forEach {
            val pointList = arrayListOf<LatLng>()
            val path = it.path ?: Path::class.java.newInstance()
            path.coordinates.nN().forEach {
                it.forEach {
                    // Longitude-first pairs again: index 1 becomes latitude and index 0 longitude.
                    pointList.add(LatLng(it[1], it[0]))
                }

                polylineRegions.add(investigate_map.map.addPolyline(PolylineOptions()
                        .addAll(pointList)
                        .zIndex(0.1F)
                        .width(10f)
                        .setDottedLine(true)
                        .color(ContextCompat.getColor(this, android.R.color.holo_red_light))))
            }
        }
    }

    private fun removePolylineRegion() {
        polylineRegions.forEach {
            it.remove()
        }
        polylineRegions.clear()
    }

    /**
     * Handles of the drawn fence lines. removePolylineRegion takes them off the map and clears the
     * list.
     */
    private var polylineRegions: MutableList<Polyline> = mutableListOf()
        get() {
            if (field == null) {
                field = mutableListOf<Polyline>()
            }
            return field
        }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    /**
     * Falls back to defaultPoint until a camera move stores a centre, and keeps that fallback once
     * assigned.
     */
    private fun getCenterPoint(): LatLng {
        if (centerPoint == null) {
            centerPoint = defaultPoint
        }
        return centerPoint!!
    }

    private fun setCenterPoint(lat: Double, lng: Double): LatLng {
        centerPoint = LatLng(lat, lng)
        return centerPoint!!
    }


    /**
     * 获取地图上默认显示的地点（当地图刚刚加载，还未获取的经纬度时，用来显示的默认地点）
     */
    private val defaultPoint: LatLng
        get() {
            // Uses LocationHelper's last known location when there is one, otherwise the fixed
            // coordinates below. The value is computed fresh on every read.
            return if (LocationHelper.lastKnowLocation == null) {
                LatLng(39.908692, 116.397477)
            } else LatLng(LocationHelper.lastKnowLocation!!.latitude, LocationHelper.lastKnowLocation!!.longitude)
        }


    /**
     * Set to defaultPoint on first read and kept after that, in the same way as getLocationCamera.
     */
    private fun getLocationRequest(): LatLng {
        if (locationRequestStock == null) {
            locationRequestStock = defaultPoint
        }
        return locationRequestStock!!
    }

    private fun getLocationCamera(): LatLng {
        if (locationCameraCenter == null) {
            locationCameraCenter = defaultPoint
        }
        return locationCameraCenter!!
    }

    private fun setLocationCamera(lat: Double, lng: Double): LatLng {
        locationCameraCenter = LatLng(lat, lng)
        return locationCameraCenter!!
    }


    /**
     * 移除位置Marker
     */
    private fun removeMarkerNow() {
        // The fields keep their references after removal; the next addMarkerNow overwrites them.
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    /**
     * 获取当前位置
     */
    private fun getNowLocation(): LatLng {
        // Until a fix arrives, the position marker and circle are drawn at defaultPoint.
        if (nowLocation == null) {
            nowLocation = defaultPoint
        }
        return nowLocation!!
    }

    private fun addFeaturePark(stockAndPark: StockAreaBean) {
        // All park lines and polygons are removed first, so the detail's park overlays replace the
        // old ones.
        removeFeaturePark()
        addPolylinePark(stockAndPark)
    }


    private fun removeFeaturePark() {
        removePolyline(arrayOf(POLYLINE.PARK))
        removePolygon(arrayOf(POLYGON.PARK))
    }

    /**
     * 移除线
     */
    private fun removePolyline(type: Array<String>) {
        // For each type, the matching wrappers are collected, their map lines removed, and then
        // those wrappers are dropped from the list. This keeps the list and the map in step.
        type.forEach {
            val lines = polyLines
                    .filter { o -> o.type == it }
            lines
                    .forEach {
                        it.polyline?.remove()
                    }
            polyLines.removeAll(lines)
        }
    }

    /**
     * 移除面
     */
    private fun removePolygon(type: Array<String>) {
        // Same steps as removePolyline, for polygons.
        type.forEach {
            val polygon = polygons
                    .filter { o -> o.type == it }
            polygon
                    .forEach {
                        it.polygon?.remove()
                    }
            polygons.removeAll(polygon)
        }
    }

    /**
     * 添加停车区的线和面
     */
    private fun addPolylinePark(stockAndPark: StockAreaBean) {
        // Old parking lots: every ring becomes a filled polygon (z 1.1) and a textured outline (z
        // 2.2). Both are visible only if nowZoom was above 14 when they were added.
        removePolylinePark()
        val pointList = ArrayList<LatLng>()
        stockAndPark.oldParkingLots.nN().forEach {
            val path = it.path ?: StockAreaBean.Path::class.java.newInstance()
            path.coordinates.nN().forEach {
                pointList.clear()
                it.forEach {
                    // Points with fewer than two numbers are skipped; the rest are read longitude
                    // first.
                    if (it.nN().size > 1) {
                        pointList.add(LatLng(it.nN()[1], it.nN()[0]))
                    }
                }

                polygons.add(WqPolygon().apply {
                    polygon = investigate_map.map.addPolygon(PolygonOptions()
                            .addAll(pointList)
                            .zIndex(1.1f)
                            .visible(nowZoom > 14f)
                            .fillColor(ContextCompat.getColor(this@InvestigateActivity, R.color.color_50colorPrimary))
                            .strokeColor(ContextCompat.getColor(this@InvestigateActivity, R.color.transparent)))
                    // The map object's id and the PARK type are stored on the wrapper so later
                    // show, hide and remove passes can find it.
                    id = polygon!!.id
                    type = POLYGON.PARK
                })
                polyLines.add(
                        WqPolyline().apply {
                            polyline = investigate_map.map.addPolyline(PolylineOptions()
                                    .addAll(pointList)
                                    .zIndex(2.2f)
                                    .visible(nowZoom > 14f)
                                    .width(resources.getDimension(R.dimen.width_8))
                                    .setUseTexture(true)
                                    .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.polyline_park_1)))
                            id = polyline!!.id
                            type = POLYLINE.PARK
                        }
                )
            }
        }

        // Current parking lots get only a textured outline, visible at zoom 14 or more. The list
        // is cleared once per lot, so all rings of one lot are joined into a single line.
        stockAndPark.parkingLots.nN().forEach {
            pointList.clear()
            val polygon = it.polygon ?: StockAreaBean.ParkingLot.PopPointBean::class.java.newInstance()
            val geo = polygon.gcj02Geometry
                    ?: StockAreaBean.ParkingLot.PopPointBean.Gcj02GeometryBeanX::class.java.newInstance()
            geo.coordinates.nN().forEach {
                it.forEach {
                    if (it.nN().size > 1) {
                        pointList.add(LatLng(it.nN()[1], it.nN()[0]))
                    }
                }
            }

            polyLines.add(
                    WqPolyline().apply {
                        polyline = investigate_map.map.addPolyline(PolylineOptions()
                                .addAll(pointList)
                                .zIndex(2.2f)
                                .visible(nowZoom >= 14f)
                                .width(resources.getDimension(R.dimen.pd_10))
                                .setUseTexture(true)
                                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.polyline_park_1)))
                        id = polyline!!.id
                        type = POLYLINE.PARK
                    }
            )
        }

    }


    /**
     * 移除线
     */
    private fun removePolylinePark() {
        removePolyline(arrayOf(POLYLINE.PARK))
    }

    /**
     * PolyLine
     */
    private var polyLines: MutableList<WqPolyline> = mutableListOf()
        get() {
            // Wrappers for park lines. Each one holds the map polyline, its id and a type tag.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

    /**
     * Polygon
     */
    private var polygons: MutableList<WqPolygon> = mutableListOf()
        get() {
            // Wrappers for park polygons, searched by type tag in the same way as polyLines.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

    /**
     * Subscribes to the fence and no-ride data events. update turns each one into a handler
     * message, so the drawing happens in wqHandlerMessage.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.REQUEST_BORDER_GET, Constant.REQUEST_BORDER_CANT_RIDE_GET)
    }

    override fun update(action: String, data: EventData) {
        if (action == Constant.REQUEST_BORDER_GET) {
            // Posts the code that makes wqHandlerMessage redraw the fences. The no-ride event
            // below posts 1098.
            sendMsg(1097)
        } else if (action == Constant.REQUEST_BORDER_CANT_RIDE_GET) {
            sendMsg(1098)
        }
    }

    /**
     * Adjustments to commit, shared with the adapter and the commit body. It is filled in onResume
     * and cleared by the "no adjustment" choice and in onDestroy.
     */
    internal var detailList: MutableList<BodyNeedInvestigate.Detail> = mutableListOf()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
    /**
     * True means "adjustment needed", the starting choice. It decides which commit path the button
     * takes.
     */
    private var isNeed = true

    /**
     * Idle value of stateCenter; startCenterAnim only starts a round when the state equals it.
     */
    private var NONE = 1

    /**
     * 中心标记动画状态
     */
    private var stateCenter = NONE

    /**
     * Renders each adjustment as an add or a delete line with its address. A click goes to
     * FailedItemClickListener with the item's position.
     */
    internal inner class FailedAdapter(ds: MutableList<BodyNeedInvestigate.Detail>?, lt: Int) : WqRecyclerViewAdapter<BodyNeedInvestigate.Detail>(ds, lt) {
        val activity get() = this@InvestigateActivity
        override fun bindDataToItemView(holder: WqViewHolder?, item: BodyNeedInvestigate.Detail?, position: Int) {
            val t = item ?: BodyNeedInvestigate.Detail::class.java.newInstance()
            // adjustmentWay is compared through toString. A value printing as 0 means add, shown
            // in green; anything else means delete, shown in red.
            val isAdd = t.adjustmentWay.toString() == "0"
            holder!!.setTextViewText(R.id.item_adjustment_type, if (isAdd) {
                "增加停车区"
            } else {
                "删除停车区"
            }).setTextColor(R.id.item_adjustment_type, if (isAdd) {
                Color.GREEN
            } else {
                Color.RED
            }).setTextViewText(R.id.item_adjustment_location, t.location.address).setOnClickListener(R.id.item_adjustment_lin, FailedItemClickListener(this, position))
        }
    }


    override fun onDestroy() {
        // The map view is destroyed before super.onDestroy. The location callback is then
        // unregistered, both lists are cleared and the cached adjustment keys are removed, so a
        // later visit starts without them.
        investigate_map.onDestroy()
        super.onDestroy()
        LocationHelper.removeCurrentCallBack(localClassName)
        detailList.clear()
        photoList.clear()

        MangoSP.removeKey(Config.CACHE_ADJUSTMENT_LOCATION)
        MangoSP.removeKey(Config.CACHE_ADJUSTMENT_MESSAGE)
        MangoSP.removeKey(Config.CACHE_ADJUSTMENT_ISADD)
        MangoSP.removeKey(Config.CACHE_ADJUSTMENT_PHOTO)
        MangoSP.removeKey(Config.CACHE_ADJUSTMENT_LAT)
        MangoSP.removeKey(Config.CACHE_ADJUSTMENT_LNG)
    }

    override fun onResume() {
        super.onResume()
        investigate_map.onResume()
        // The add section's views are cleared on every resume.
        add_adjustment_lin.removeAllViews()
        // A cached adjustment is appended only when the first-flag is false and the success flag
        // is true. setUpMap and onStop both set the first-flag to true, so something else must
        // clear it before anything is restored.
        if (!MangoSP.getBoolean(Config.CACHE_ADJUSTMENT_FIRST)) {
            if (MangoSP.getBoolean(Config.CACHE_ADJUSTMENT_SUCCESS)) {
                detailList.add(BodyNeedInvestigate.Detail().apply {
                    description = MangoSP.getString(Config.CACHE_ADJUSTMENT_MESSAGE)
                    location.address = MangoSP.getString(Config.CACHE_ADJUSTMENT_LOCATION)
                    location.lngLat = arrayListOf(MangoSP.getString(Config.CACHE_ADJUSTMENT_LNG).toDouble(), MangoSP.getString(Config.CACHE_ADJUSTMENT_LAT).toDouble())
                    photos = MangoSP.getList(Config.CACHE_ADJUSTMENT_PHOTO)
                    adjustmentWay = MangoSP.getString(Config.CACHE_ADJUSTMENT_ISADD).toInt()
                })

            }
        }
        // The adapter is refreshed only when there is at least one adjustment to show.
        if (!detailList.isEmpty()) {
            adapter.notifyDataSetChanged()
        }


    }

    override fun onPause() {
        super.onPause()
        // The map view is paused with the activity, just as onResume resumes it.
        investigate_map.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Setting the flag when the screen stops means a later resume restores nothing unless the
        // flag has been cleared in the meantime.
        MangoSP.setBoolean(Config.CACHE_ADJUSTMENT_FIRST, true)
    }

    override fun mContentView(): Int {
        return R.layout.activity_investigate
    }


}
