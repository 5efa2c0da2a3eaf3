/*
 * Shows the light devices (types 信号灯 and 诱导屏) on a map with inspection counters, tracks the user's
 * own position, and collects photos plus an optional fault reason for an inspection check-in.
 * Every network call goes through one lazily built LightModel, and each callback posts a numeric
 * message that wqHandlerMessage turns into toasts, marker redraws or counter updates. Location
 * fixes come in through the callback from getWqLocationCb, are stored in locationNow, and post
 * message 0 to redraw the position marker. The check-in dialog, onActivityResult, showDialog and
 * requestClock share photoList, imageType, deviceTypeId and mRegionId. Photos can only be taken
 * from a dialog opened with getOperationDialog.
 */
package com.zenbeto.mango_operation.activities.light

import android.content.DialogInterface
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.getOrNew
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqActivity
import com.zenbeto.mango.core.annotation.Default
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.LightBean
import com.zenbeto.mango_operation.body.BodyLightClock
import com.zenbeto.mango_operation.imodel.ILight
import com.zenbeto.mango_operation.model.LightModel
import com.zenbeto.mango_operation.model.NearPlaceStockModel
import com.zenbeto.mango_operation.widget.LightPunchDialog
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil

import java.io.File
import java.util.ArrayList
import kotlin.math.abs

class FragmentLight : WqFragmentLazyEvent() {

    /**
     * When the tab becomes visible, the markers follow the work state: off duty they are cleared,
     * on duty the list is reloaded with base 0, which gives messages 110 or 111.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (!AccountHelper.getIsWorking()) {
                removeMarkerLight()
            } else {
                requestLight(0)
            }
        }
    }

    /**
     * Camera request code; onActivityResult handles only results that carry this code.
     */
    @Default("未知的请求类型")
    object LIGHT_REQUEST_TYPE{
        val FIRST = 1101
    }

    /**
     * Messages posted by sendMsg and sendMsgMulti are handled in wqHandlerMessage below.
     */
    override fun onInitHandler(): Handler = WqHandlerInFragment(this)

    /**
     * Dispatches on the codes posted by the request callbacks: requestLight gives base + 110 or
     * base + 111 (110/111 for base 0, 115/116 for base 5), requestClock gives 112/113, and
     * requestReason gives 1501/1502.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            /**
             * 定位成功
             */
            0 -> {
                // Puts back the label that the location button replaced with "..." while it
                // waited.
                view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_location).text = "我的\n位置"
                addMarkerNow()
                // The camera moves only after a fix that the user asked for, so ordinary periodic
                // fixes never pull the map away from where the user panned it.
                if (isManuallyGetLocation) {
                    view!!.findViewById<TextureMapView>(R.id.light_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(getLocationNow(), nowZoom))
                    isManuallyGetLocation = false
                }
                if (isFirstLocation)
                    isFirstLocation = false
            }
            /**
             * 发送前端取消请求框
             */
            1 -> (activity as WqActivity).dismissDialog()
            /**
             * 发送前端取消请求框
             */
            2 -> (activity as WqActivity).dismissDialog()

            /**
             * 获取大区信息失败
             */
            4 -> longT(this@FragmentLight,"获取大区信息失败，${msg.data.getString("msg").iBStr()}")

            // Success of the silent load (base 0). The markers are rebuilt from the list that the
            // model just filled, and then the counters are refreshed.
            110 -> {
                shortT(this@FragmentLight, "获取任务成功")
                isManuallyRequestTask = false
                addMarkerLight(lightModel.lightList, isManuallyRequestTask)
                setNumberView()
            }
            111 -> shortT(this@FragmentLight, "获取任务失败，${msg.data["msg"]}")
            /**
             * 签到
             */
            112 -> {
                // The check-in succeeded. The dialog is closed, the list is refreshed with base 5
                // so the light's new state shows, and the photo paths are dropped so the next
                // dialog starts empty.
                shortT(this@FragmentLight, "提交成功")
                OperationDialog.getOrNew().dismiss()
                /**
                 * 更新任务
                 */
                requestLight(5)
                photoList.clear()
            }
            // The check-in failed. The photos are discarded as well, so the user has to take them
            // again.
            113 -> {
                shortT(this@FragmentLight, "提交失败，${msg.data.getString("msg").iBStr()}")
                OperationDialog.getOrNew().dismiss()
                photoList.clear()
            }
            /**
             * 任务
             */
            115 -> {
                // Success of the manual refresh (base 5). It also puts back the refresh label that
                // the click handler set to "...".
                shortT(this@FragmentLight, "刷新任务成功")
                view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_refresh).text = "刷新"
                isManuallyRequestTask = false
                addMarkerLight(lightModel.lightList,isManuallyRequestTask)
                setNumberView()
            }
            116 -> shortT(this@FragmentLight, "刷新任务失败，${msg.data["msg"]}")
            /*故障原因*/
            1501 -> {
                // The reason list has loaded. The two lists from the model are passed as parallel
                // label and value lists.
                showDialog(lightModel.getReasonList(),lightModel.getReasonValueList())
            }
            1502 -> {
                shortT(this@FragmentLight, "获取故障信息失败，${msg.data.getString("msg").iBStr()}")
            }
        }
    }

    /**
     * Device type codes, compared with LightBean.deviceType and with deviceTypeId. 信号灯 needs three
     * photos to submit and 诱导屏 needs one.
     */
    object LIGHT_TYPE{
        /**
         * 信号灯
         */
       val 信号灯 = 0
        /**
         * 诱导屏
         */
       val 诱导屏 = 1
    }

    /**
     * Holds the inflated layout across onCreateView calls and is cleared in onDestroyView.
     */
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept until onDestroyView, so a recreated view inflates a fresh map.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.layout_fragment_light, container, false)
        return rootView
    }

    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        // The map view gets the saved state before any map setup, and the later lifecycle methods
        // forward onResume, onPause and onDestroy in the same way.
        view!!.findViewById<TextureMapView>(R.id.light_map).onCreate(savedInstanceState)
        EventHelper.post(Constant.REQUEST_LIGHT_MANUALLY)
        // calendar is just another millisecond reading. Each photo path joins the account id with
        // two time readings, so every fragment instance writes to new file names.
        val calendar = System.currentTimeMillis()
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        place_punch_dir = root_dir + File.separator + TokenModel.accountId + System.currentTimeMillis() + calendar + "place_punch.jpg"
        place_punch_dir_right = root_dir + File.separator + TokenModel.accountId + System.currentTimeMillis() + calendar + "right_punch.jpg"
        place_punch_dir_left = root_dir + File.separator + TokenModel.accountId + System.currentTimeMillis() + calendar + "left_punch.jpg"
        // The camera writes straight into root_dir, so the folder must exist before the first shot.
        File(root_dir).mkdirs()
        // Loads the lights before the map is set up. The result comes back later through the
        // handler, so the markers are drawn on a map that is ready by then.
        requestLight(0)
        setUpMap()
        // The sensor helper is registered here and again on each onResume, and it is unregistered
        // in onPause.
        mSensorHelper = SensorEventHelper(activity)
        mSensorHelper?.registerSensorListener()
        addListener()

    }

    /**
     * Wires the three map buttons: refresh (on duty only), locate, and map type cycling.
     */
    private fun addListener() {
        view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_refresh).setOnClickListener {
            if (AccountHelper.getIsWorking()) {
                // "..." marks a refresh in progress. Case 115 puts back the label on success.
                view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_refresh).text = "..."
                requestLight(5)
            }else{
                // Off duty the counters are zeroed instead of being requested.
                shortT(this, "休息中...")
                setNumberViewNull()
            }
        }
        view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_location).setOnClickListener {
            view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_location).text = "..."
            // The flag makes the next fix in case 0 move the camera to the user.
            isManuallyGetLocation = true
            LocationHelper.startLocation(javaClass.simpleName)
        }

        view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_map_type).setOnClickListener {
            // Cycles the map type 1 → 2 → 3 → 1. The button label names the mode that the next tap
            // will switch to. Any other type leaves the map unchanged.
            when (view!!.findViewById<TextureMapView>(R.id.light_map).map.mapType) {
                1 -> {
                    view!!.findViewById<TextureMapView>(R.id.light_map).map.mapType = 2
                    view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_map_type).text = "夜间\n地图"
                }
                2 -> {
                    view!!.findViewById<TextureMapView>(R.id.light_map).map.mapType = 3
                    view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_map_type).text = "正常\n地图"
                }
                3 -> {
                    view!!.findViewById<TextureMapView>(R.id.light_map).map.mapType = 1
                    view!!.findViewById<TextView>(R.id.light_stock_place_map_btn_map_type).text = "卫星\n地图"
                }
            }
        }
    }

    /**
     * Writes the five inspection counters from the statistics of the last loaded LightBean, one
     * per line.
     */
    private fun setNumberView() {
        val statistics = lightModel.lightBean.statistics.getOrNew()
        view!!.findViewById<TextView>(R.id.light_num_tv).text = "3天待巡检：${statistics.threeDaysNoInspection}\n" +
                "2天待巡检：${statistics.towDaysNoInspection}\n" +
                "1天待巡检：${statistics.oneDaysNoInspection}\n" +
                "超时未巡检：${statistics.neverInspected}\n" +
                "已巡检：${statistics.inspected}"
    }

    /**
     * Shows the same five lines as setNumberView, all set to zero.
     */
    private fun setNumberViewNull() {
        view!!.findViewById<TextView>(R.id.light_num_tv).text = "3天待巡检：0\n" +
                "2天待巡检：0\n" +
                "1天待巡检：0\n" +
                "超时未巡检：0\n" +
                "已巡检：0"
    }

    //错误弹窗
    var deviceTypeId = 0
    /**
     * The check-in dialog currently shown. getOperationDialog replaces it each time it is called.
     */
    private var OperationDialog : LightPunchDialog? = null
    /**
     * Builds and shows a new check-in dialog. The submit (left) button checks the photo count for
     * deviceType and, when the dialog's check flag is set, that a fault reason was picked, before
     * requestClock runs. The three image buttons start the camera for one slot each. Later button
     * shading in showDialog and onActivityResult is decided by the field deviceTypeId, not by this
     * parameter.
     */
    fun getOperationDialog(deviceType :Int) {
        OperationDialog = LightPunchDialog(context, deviceType)
        OperationDialog.getOrNew().setCanCancel(false)
        OperationDialog.getOrNew().setLeftButton {
            // 信号灯 needs all three slots filled. photoList holds each slot path at most once, so a
            // size of 3 means every slot has a photo.
            if (deviceType == LIGHT_TYPE.信号灯){
                if (!OperationDialog.getOrNew().check){
                    if (photoList.size == 0){
                        shortT(this@FragmentLight,"请拍摄照片")
                    }else if (photoList.size == 1){
                        shortT(this@FragmentLight,"需拍摄三张")
                    }else if (photoList.size == 2){
                        shortT(this@FragmentLight,"需拍摄三张")
                    }else{
                        requestClock()
                        OperationDialog.getOrNew().dismiss()
                        shortT(this@FragmentLight,"提交中...")
                    }
                }else{
                    if (photoList.size == 0){
                        shortT(this@FragmentLight,"请拍摄照片")
                    }else if (photoList.size == 1){
                        shortT(this@FragmentLight,"需拍摄三张")
                    }else if (photoList.size == 2){
                        shortT(this@FragmentLight,"需拍摄三张")
                    }else{
                        // "请选择" is the placeholder text until showDialog writes a reason, so an
                        // unchanged label means no fault reason was chosen.
                        if (OperationDialog.getOrNew().searchUpload.text == "请选择"){
                            shortT(this@FragmentLight,"请选择故障原因")
                        }else{
                            requestClock()
                            OperationDialog.getOrNew().dismiss()
                            shortT(this@FragmentLight,"提交中...")
                        }
                    }
                }
            }else if (deviceType == LIGHT_TYPE.诱导屏){
                // 诱导屏 accepts a single photo from any slot.
                if (!OperationDialog.getOrNew().check){
                    if (photoList.size == 0){
                        shortT(this@FragmentLight,"请拍摄照片")
                    }else{
                        requestClock()
                        OperationDialog.getOrNew().dismiss()
                        shortT(this@FragmentLight,"提交中...")
                    }
                }else{
                    if (photoList.size == 0){
                        shortT(this@FragmentLight,"请拍摄照片")
                    }else{
                        if (OperationDialog.getOrNew().searchUpload.text == "请选择"){
                            shortT(this@FragmentLight,"请选择故障原因")
                        }else{
                            requestClock()
                            OperationDialog.getOrNew().dismiss()
                            shortT(this@FragmentLight,"提交中...")
                        }
                    }
                }
            }
        }.setRightButton {
            // Cancel drops the collected paths and resets the stored photo count to 0.
            photoList.clear()
            OperationDialog.getOrNew().dismiss()
            MangoSP.setInt("photoSize",0)
        }.setLeftImage {
            // imageType records which slot the photo is for; onActivityResult reads it to pick the
            // file and the preview view.
            imageType = 1
            if (WqUtil.hasSDCard()) {
                // Deletes the last shot at this path, so the file exists after the result only if
                // the camera wrote a new one.
                dFile(place_punch_dir_left)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context!!, activity!!.packageName + ".fileProvider", File(place_punch_dir_left)))
                else
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(place_punch_dir_left)))
                startActivityForResult(intent, LIGHT_REQUEST_TYPE.FIRST)
            } else
                shortT(this@FragmentLight,"未找到存储卡，无法存储照片。")
        }.setRightImage {
            // Same flow as the left image, for slot 2 and place_punch_dir_right.
            imageType = 2
            if (WqUtil.hasSDCard()) {
                dFile(place_punch_dir_right)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context!!, activity!!.packageName + ".fileProvider", File(place_punch_dir_right)))
                else
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(place_punch_dir_right)))
                startActivityForResult(intent, LIGHT_REQUEST_TYPE.FIRST)
            } else
                shortT(this@FragmentLight,"未找到存储卡，无法存储照片。")
        }.setThreeImage {
            // Same flow for slot 3 and place_punch_dir.
            imageType = 3
            if (WqUtil.hasSDCard()) {
                dFile(place_punch_dir)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context!!, activity!!.packageName + ".fileProvider", File(place_punch_dir)))
                else
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(place_punch_dir)))
                startActivityForResult(intent, LIGHT_REQUEST_TYPE.FIRST)
            } else
                shortT(this@FragmentLight,"未找到存储卡，无法存储照片。")
        }.setSearchButton {
            // Loads the fault reasons; message 1501 then opens showDialog.
            requestReason()
        }.show()
    }

    //拍照类型
    var imageType = 1

    /**
     * The label and value of the last fault reason picked in showDialog. mRegionId is sent as
     * causeOfFailure.
     */
    private var mRegionName: String = ""
    private var mRegionId = 0

    //选择故障原因
    private fun showDialog(strs: MutableList<String>, values:MutableList<Int>) {
        // Lists the fault reasons. A pick writes the label into the dialog and the matching value
        // into mRegionId, by the same index in both lists. It then reshades the submit button from
        // the photo count: 3 for 信号灯, 1 for 诱导屏.
        AlertDialog.Builder(context!!).setTitle("选择故障")
                .setItems(strs.toTypedArray(), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        mRegionName = strs[i]
                        mRegionId = values[i]
                        OperationDialog.getOrNew().searchUpload.text = mRegionName
                        if (deviceTypeId == LIGHT_TYPE.信号灯){
                            if (photoList.size >= 3){
                                OperationDialog.getOrNew().setLeftButtonBg()
                            }else{
                                OperationDialog.getOrNew().setLeftButtonBgGray()
                            }
                        }else if (deviceTypeId == LIGHT_TYPE.诱导屏){
                            if (photoList.size >= 1){
                                OperationDialog.getOrNew().setLeftButtonBg()
                            }else{
                                OperationDialog.getOrNew().setLeftButtonBgGray()
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null).show()
    }

    /**
     * 当前定位信息
     */
    private var circleNow: Circle? = null
    /**
     * The user's position is shown as an accuracy circle (circleNow) plus an arrow marker. Both
     * are replaced on every fix.
     */
    private var markerNow: WqMarker? = null

    /**
     * 地图
     */
    private fun setUpMap() {
        // Configures the map controls, loads the custom style file from the same cache folder as
        // the photos, and hooks up the listeners. It then opens at the default point and registers
        // the location callback under this class's simple name. The same key is used by
        // addCurrentKey and removeCurrentKey.
        view!!.findViewById<TextureMapView>(R.id.light_map).map .isMyLocationEnabled = false// false表示隐藏定位蓝点并不进行定位
        view!!.findViewById<TextureMapView>(R.id.light_map).map .uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示//false隐藏定位按钮
        view!!.findViewById<TextureMapView>(R.id.light_map).map .uiSettings.isRotateGesturesEnabled = true//控制是否允许手势旋转地图//true控制是否允许旋转
        view!!.findViewById<TextureMapView>(R.id.light_map).map .uiSettings.isZoomControlsEnabled = false//false  不显示缩放按钮，true 为显示缩放按钮
        view!!.findViewById<TextureMapView>(R.id.light_map).map .uiSettings.isTiltGesturesEnabled = false// false表示禁止倾斜手势，true表示打开倾斜手势
        view!!.findViewById<TextureMapView>(R.id.light_map).map .uiSettings.isCompassEnabled = true// 设置地图默认的指南针是否显示  ，true显示，false不显示
        view!!.findViewById<TextureMapView>(R.id.light_map).map .uiSettings.isScaleControlsEnabled = true// 控制比例尺控件是否显示//显示:true
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setCustomMapStylePath(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH + File.separator + "style.data")
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setMapCustomEnable(true)
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setRenderMode(0)
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {
            }
            override fun onCameraChangeFinish(p0: CameraPosition) {
                // Remembers the user's zoom, so later camera moves to a fix or a single light keep
                // it.
                nowZoom = p0.zoom
            }
        })
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setOnMapClickListener { markerInfoWindowShowing?.hideInfoWindow() }
        // A marker tap starts a new location fix and opens the marker's info window. Returning
        // true consumes the tap, so the map's default tap handling is skipped.
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setOnMarkerClickListener { marker ->
            LocationHelper.startLocation(javaClass.simpleName)
            marker?.showInfoWindow()
            true
        }
        view!!.findViewById<TextureMapView>(R.id.light_map).map .setInfoWindowAdapter(FragmentLightInfoWindowAdapter(this))
        view!!.findViewById<TextureMapView>(R.id.light_map).map .animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), defaultZoom))
        LocationHelper.addLocationCallback(javaClass.simpleName, getWqLocationCb())
    }

    /**
     * marker信息显示
     */
    internal var markerInfoWindowShowing: Marker? = null

    /**
     * 信号灯
     */
    internal var markersLight: MutableList<WqMarker> = mutableListOf()
    //添加信号灯marker
    private fun addMarkerLight(lightList: MutableList<LightBean.LightBeanList>, isAnimate: Boolean) {
        // Rebuilds all device markers. Old ones are removed first, so repeated loads never stack
        // duplicates. lngLat is read as [longitude, latitude]: for example [116.4, 39.9] becomes
        // LatLng(39.9, 116.4). The distance is measured from getLocationNow() and stored as text
        // in extraMsg along with the other fields. When isAnimate is set, the camera is fitted to
        // the lights.
        removeMarkerLight()
        val markersShow = ArrayList<WqMarker>()
        lightList.forEach {
            val marker = WqMarker()
            marker.type = Constant.MARKER_Light
            // This id is replaced by the map marker id once the marker is added. The light's _id
            // stays available as extraMsg["id"].
            marker.id = it._id
            // A light with fewer than two coordinates gets Float.MAX_VALUE as its distance.
            val distance = if (it.lngLat.nN().size > 1) AMapUtils.calculateLineDistance(getLocationNow(),
                    LatLng(it.lngLat.nN()[1].toDouble(), it.lngLat.nN()[0].toDouble())) else Float.MAX_VALUE
            marker.extraMsg = (hashMapOf(
                    "id" to it._id.iBStr(),
                    "number" to it.number,
                    "state" to it.state.toString(),
                    "position" to it.intersection,
                    "distance" to distance.toString(),
                    "deviceType" to it.deviceType.toString(),
                    "inspectionRadius" to it.inspectionRadius.toString())
            )
            val markerAdd = view!!.findViewById<TextureMapView>(R.id.light_map).map .addMarker(MarkerOptions().apply {
                // With no usable lngLat no position is set, and the distance above is
                // Float.MAX_VALUE (out of reach).
                if (it.lngLat.nN().size > 1)
                    position(LatLng(it.lngLat.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                        it.lngLat.nN(arrayListOf(0.0, 0.0))[0].toDouble()))
                title(Constant.MARKER_Light)
                draggable(false)
                visible(true)
                // Anchor (1, 1) places the icon's bottom-right corner on the position.
                anchor(1f, 1f)
                setFlat(false)
                // zIndex 0.6 keeps device markers above the position circle (0.55) and the arrow
                // (0.56).
                zIndex(0.6f)
                if (it.deviceType == LIGHT_TYPE.信号灯) {
                    // The icon depends on the state: 0 to 3 get a coloured pin with a label, 4 and
                    // 5 get plain pins. Any other state sets no icon. The non-信号灯 branch handles
                    // only states 0, 1, 4 and 5.
                    when (it.state) {
                        0 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_green, null)
                            view.findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "√"
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        1 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_red, null)
                            view.findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "1"
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        2 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_orange, null)
                            view.findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "2"
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        3 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_green, null)
                            view.findViewById<TextView>(R.id.layout_marker_fixed_img_cover).text = "3"
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        4 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_white, null)
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        5 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_fixed_xiu, null)
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                    }
                } else {
                    when (it.state) {
                        0 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_square_green, null)
                            view.findViewById<TextView>(R.id.layout_marker_square_green_tv).text = "√"
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        1 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_square_red, null)
                            view.findViewById<TextView>(R.id.layout_marker_square_red_tv).text = "1"
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        4 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_square_white, null)
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                        5 -> {
                            val view = layoutInflater.inflate(R.layout.layout_marker_square_black, null)
                            icon(BitmapDescriptorFactory.fromView(view))
                        }
                    }
                }
            })
            marker.marker = markerAdd
            marker.id = markerAdd.id
            // Each marker grows from zero to full size in 206 ms.
            markerAdd.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply {
                setDuration(206L)
                setInterpolator(LinearInterpolator())
            })
            markerAdd.startAnimation()
            markersShow.add(marker)
        }
        markersLight.addAll(markersShow)
        if (isAnimate) {
            when {
                // A single light centres the camera on it at the current zoom. Empty coordinates
                // fall back to (0, 0).
                lightList.size == 1 ->
                    view!!.findViewById<TextureMapView>(R.id.light_map).map .animateCamera(
                            CameraUpdateFactory.newLatLngZoom(LatLng(lightList[0].lngLat.nN().ifEmpty { listOf(0.0, 0.0) }[1].toDouble(),
                                    lightList[0].lngLat.nN().ifEmpty { listOf(0.0, 0.0) }[0].toDouble()), nowZoom))
                lightList.size > 1 -> {
                    val list = ArrayList<LatLng>()
                    lightList.forEach { poi ->
                        val latLng = LatLng(poi.lngLat.nN().ifEmpty { listOf(0.0, 0.0) }[1].toDouble(),
                                poi.lngLat.nN().ifEmpty { listOf(0.0, 0.0) }[0].toDouble())
                        // isCanAdd is set when an already collected point is within 0.001 degrees
                        // on both axes. In that case the point is skipped. For example,
                        // 39.9000/116.4000 and 39.9005/116.4003 collapse into one point.
                        var isCanAdd = false
                        list.forEach {
                            if (abs(it.latitude - latLng.latitude) < 0.001 &&
                                    abs(latLng.longitude - it.longitude) < 0.001)
                                isCanAdd = true
                        }
                        if (!isCanAdd) {
                            list.add(latLng)
                        }
                    }
                    // If all lights collapse into one point, the camera centres there. Two or more
                    // points are fitted in a bounds box with 200 px padding on each side, because
                    // bounds around a single point would zoom in too far.
                    if (list.size == 1) {
                        view!!.findViewById<TextureMapView>(R.id.light_map).map .animateCamera(CameraUpdateFactory.newLatLngZoom(list[0], nowZoom))
                    } else if (list.size > 1) {
                        val b = LatLngBounds.Builder()
                        list.forEach {
                            b.include(it)
                        }
                        view!!.findViewById<TextureMapView>(R.id.light_map).map .animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(b.build(), 200, 200, 200, 200))
                    } else {
                        shortT(this, "暂无信号灯")
                    }
                }
                else -> {
                    shortT(this, "暂无信号灯")
                }
            }
        }
    }

    /**
     * 高德定位监听
     */
    private var wqLocationCb: LocationCallback? = null
    /**
     * Creates the location callback once and caches it in wqLocationCb, so it is the same object
     * every time it is requested.
     */
    private fun getWqLocationCb(): LocationCallback {
        return wqLocationCb ?: object : WqLocationCallback() {

            override fun locationSuccess(aMapLocation: AMapLocation?) {
                // Only a fix with errorCode 0 updates the position. Failed fixes fall through
                // silently here.
                if (aMapLocation != null && aMapLocation.errorCode == 0) {
                    setLocationNow(aMapLocation.latitude, aMapLocation.longitude)
                    // The accuracy becomes the radius, in metres, of the circle that addMarkerNow
                    // draws.
                    nowAccuracy = aMapLocation.accuracy.toDouble()
                    // Posts message 0, which redraws the position marker and may move the camera.
                    sendMsgMulti(0)
                }
            }

            override fun locationFailed() {
                shortT(this@FragmentLight,"定位失败，请检查网络设置")
            }
        }.also { wqLocationCb = it }
    }

    private var nowAccuracy: Double = 0.0 //当前定位精度
    /**
     * 当前定位显示
     */
    private fun addMarkerNow() {
        // Removes the previous circle and arrow, then draws both at the current position. The
        // arrow is handed to the sensor helper. onPause sets the helper's marker back to null.
        removeMarkerNow()
        circleNow = view!!.findViewById<TextureMapView>(R.id.light_map).map .addCircle(
                CircleOptions().center(getLocationNow()).radius(nowAccuracy)
                        .fillColor(ContextCompat.getColor(context!!, R.color.now_circle))
                        .strokeColor(ContextCompat.getColor(context!!, R.color.color_transparent))
                        .strokeWidth(0f)
                        .zIndex(0.55f))
        markerNow = WqMarker().apply {
            type = Constant.MARKER_NOW
            marker = view!!.findViewById<TextureMapView>(R.id.light_map).map .addMarker(MarkerOptions()
                    .position(getLocationNow())
                    .zIndex(0.56f)
                    .title(Constant.MARKER_NOW)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now_arrow)))
            // markerNow keeps the map marker's own id.
            id = marker!!.id
        }
        mSensorHelper?.setCurrentMarker(markerNow!!.marker)
    }

    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    /**
     * 传感器
     */
    private var mSensorHelper: SensorEventHelper? = null

    /**
     * Const
     */
    private val defaultZoom = 15.5f
    /**
     * Starts at the default zoom and then follows the zoom left by each camera move.
     */
    private var nowZoom = defaultZoom


    /**
     * 是否手动更新
     */
    private var isManuallyRequestTask = true
    /**
     * Set by the locate button and cleared after the first fix that follows.
     */
    private var isManuallyGetLocation = false

    /**
     * 当前位置
     */
    private var locationNow: LatLng? = null

    /**
     * The stored point is read by getLocationNow for distances and for the position marker.
     */
    private fun setLocationNow(lat: Double, lng: Double) {
        locationNow = LatLng(lat, lng)
    }

    /**
     * Before the first fix, this falls back to the default point and stores it. Early distances
     * and the first position marker use that point.
     */
    private fun getLocationNow() = locationNow ?: getDefaultPoint().also { locationNow = it }


    /**
     * 上次定位
     */
    private fun getDefaultPoint() = if (LocationHelper.getLastKnowLocation() == null) {
        // Without a last known location, the map falls back to this fixed coordinate pair.
        LatLng(39.908692, 116.397477)
    } else
        LatLng(LocationHelper.getLastKnowLocation()!!.latitude, LocationHelper.getLastKnowLocation()!!.longitude)


    /**
     * root_dir and the three photo paths are built in onWqActivityCreated. The left, right and
     * third slot paths are reused for retakes of the same slot.
     */
    private var root_dir = ""
    private var place_punch_dir = ""
    private var place_punch_dir_left = ""
    private var place_punch_dir_right = ""
    /**
     * Cleared on the first successful fix.
     */
    private var isFirstLocation = true

    private fun showPhoto(u: Uri, iv: ImageView): Boolean {
        // Disk and memory caches are skipped because a retake reuses the same path. A cached image
        // for that URI could otherwise show the earlier shot.
        Glide.with(context).load(u).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().bitmapTransform(GlideRoundTransform(context,8)).into(iv)
        return true
    }

    /**
     * Sent as trafficLightId by requestClock.
     */
    var numberId = ""

    /**
     * model-实体
     */
    private var mBikeModel: LightModel? = null
    /**
     * Built on first use by getDetainListModel. Its only use here is clearRequest in
     * onDestroyView.
     */
    private var mNearPlaceStock: NearPlaceStockModel? = null

    /**
     * Creates the model on first call, so onDestroyView always has one to pass to clearRequest.
     */
    private fun getDetainListModel(): NearPlaceStockModel {
        if (mNearPlaceStock == null) {
            mNearPlaceStock = NearPlaceStockModel()
        }
        return mNearPlaceStock!!
    }


    /**
     * 是否选取位置照片
     */
    private var isPlacePunchPhotoSelected = false

    /**
     * Backing field of photoList. The getter creates it on demand, so photoList is never null.
     */
    private var phototList: MutableList<String>? = null
    /**
     * Holds one path per filled slot, at most three. It is cleared on submit, on cancel, on each
     * submit result, and on destroy.
     */
    val photoList get() = phototList ?: mutableListOf<String>().also { phototList = it }

    //选择图片
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the camera result for the slot in imageType. resultCode and data are not read;
        // success is judged by whether dFile's cleared file now exists. The file is decoded and
        // previewed, its path is recorded once, the count is stored, and the submit button is
        // reshaded.
        if (requestCode == LIGHT_REQUEST_TYPE.FIRST) {
            val file = if (imageType == 1) {
                File(place_punch_dir_left)
            } else if (imageType == 3) {
                File(place_punch_dir)
            } else {
                File(place_punch_dir_right)
            }
            // A missing file means nothing was saved, for example when the camera was cancelled.
            // Returning early leaves photoList unchanged.
            if (!file.exists()) {
                shortT(this@FragmentLight,"未选择图片，请重试！")
                return
            } else {
                // Parsing the plain path gives a URI whose path is that same file path, which
                // dealWithBitMapWithoutKitKat reads back.
                val uri = Uri.parse(if(imageType == 1) place_punch_dir_left else if (imageType == 3) place_punch_dir else place_punch_dir_right)
                isPlacePunchPhotoSelected = dealWithBitMapWithoutKitKat(uri)
            }
            // The path is added even when decoding failed; retaking one side does not add its path
            // again.
            if (imageType == 1){
                if (!photoList.contains(place_punch_dir_left)) photoList.add(place_punch_dir_left)
            }else if (imageType == 2){
                if (!photoList.contains(place_punch_dir_right)) photoList.add(place_punch_dir_right)
            }else{
                if (!photoList.contains(place_punch_dir)) photoList.add(place_punch_dir)
            }
            // The stored photoSize follows the number of filled slots. requestClock and the cancel
            // button reset it to 0.
            MangoSP.setInt("photoSize",photoList.size)
            /*根据照片数量设置提交按钮*/
            if (deviceTypeId == LIGHT_TYPE.信号灯){
                // When the fault box is checked, the button also stays grey until a reason
                // replaces "请选择". The thresholds are the same as on submit: 3 photos for 信号灯, 1
                // for 诱导屏.
                if (!OperationDialog.getOrNew().check){
                    if (photoList.size >= 3){
                        OperationDialog.getOrNew().setLeftButtonBg()
                    }else{
                        OperationDialog.getOrNew().setLeftButtonBgGray()
                    }
                }else{
                    if (OperationDialog.getOrNew().searchUpload.text != "请选择"){
                        if (photoList.size >= 3){
                            OperationDialog.getOrNew().setLeftButtonBg()
                        }else{
                            OperationDialog.getOrNew().setLeftButtonBgGray()
                        }
                    }else{
                        OperationDialog.getOrNew().setLeftButtonBgGray()
                    }
                }
            }else if (deviceTypeId == LIGHT_TYPE.诱导屏){
                if (!OperationDialog.getOrNew().check){
                    if (photoList.size >= 1){
                        OperationDialog.getOrNew().setLeftButtonBg()
                    }else{
                        OperationDialog.getOrNew().setLeftButtonBgGray()
                    }
                }else{
                    if (OperationDialog.getOrNew().searchUpload.text != "请选择"){
                        if (photoList.size >= 1){
                            OperationDialog.getOrNew().setLeftButtonBg()
                        }else{
                            OperationDialog.getOrNew().setLeftButtonBgGray()
                        }
                    }else{
                        OperationDialog.getOrNew().setLeftButtonBgGray()
                    }
                }
            }
        }
    }

    /**
     * Returns the dialog image view for the current slot. 2 is right, 3 is the third, and any
     * other value is left.
     */
    private val punchDialogImageView: ImageView
        get() = when (imageType) {
            2 -> OperationDialog.getOrNew().rightIvUpload
            3 -> OperationDialog.getOrNew().threetIvUpload
            else -> OperationDialog.getOrNew().leftIvUpload
        }

    /**
     * Passes the captured file, the same file's path as target, and a 1080 by 720 size to
     * ImgUtil.getBitmapFromFile. Only when that call returns true is the file shown in the slot's
     * image view. The method then returns the showPhoto result (true), otherwise false.
     */
    private fun dealWithBitMapWithoutKitKat(uri: Uri): Boolean {
        val result: Boolean
        val bitmap = ImgUtil.getBitmapFromFile(File(uri.path!!), if (imageType == 1)
            place_punch_dir_left else if (imageType == 3) place_punch_dir else place_punch_dir_right, 1080, 720)
        result = if (bitmap) {
            val outputUri = Uri.fromFile(if (imageType == 1) File(place_punch_dir_left)
            else if(imageType == 3) File(place_punch_dir) else File(place_punch_dir_right))
            showPhoto(outputUri, punchDialogImageView)
        } else {
            false
        }
        return result
    }

    /**
     * Creates the LightModel on first read and caches it in mBikeModel. Every request and every
     * read of lightList, lightBean and the reason lists uses this single instance.
     */
    private val lightModel
        get() = if (mBikeModel == null) {
            LightModel().also {
                mBikeModel = it
            }
        } else mBikeModel as ILight

    /** 获取信号灯 */
    private fun requestLight(base: Int) {
        // base sets the message pair: 0 gives 110/111 (silent load), 5 gives 115/116 (manual
        // refresh, which also restores the refresh label).
        lightModel.requestLightList(object : IWqCb {
            override fun ok() {
                sendMsg(base + 110)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(base + 111, reason)
            }

        })
    }


    /**
     * Removes every device marker from the map and empties the list, so addMarkerLight starts from
     * a clean state.
     */
    private fun removeMarkerLight() {
        markersLight.forEach {
            it.marker?.remove()
        }
        markersLight.clear()
    }

    /**
     * Deletes the file if it exists. A missing file is ignored.
     */
    private fun dFile(str:String){
        val file = File(str)
        if (file.exists()){
            file.delete()
        }
    }

    /**
     * Names the event actions this fragment subscribes to.
     */
    override fun addActions(): Array<String> = arrayOf(Constant.REQUEST_BORDER_GET, Constant.REQUEST_BORDER_CANT_RIDE_GET, Constant.REQUEST_ROADNET_GET)

    override fun update(action: String, data: EventData) {
        // Events are handled only while the fragment is visible. For REQUEST_LIGHT_GET, it posts
        // 1201 when isGet is true, or 1202 with the reason.
        if (userVisibleHint) {
            when (action) {
                Constant.REQUEST_LIGHT_GET -> {
                    if (data.getBoolean("isGet")) {
                        sendMsg(1201)
                    } else {
                        sendMsg(1202,data.getString("reason"))
                    }
                }
            }
        }

    }


    /*请求签到*/
    private fun requestClock() {
        // Resets the stored photo count before sending, as the cancel button does.
        MangoSP.setInt("photoSize",0)
        val model = lightModel
        val photoCallBack = object : IWqCb {
            override fun ok() {
                sendMsg(112)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(113, reason)
            }
        }
        val body = BodyLightClock()
        body.trafficLightId =  numberId
        // mRegionId is whatever showDialog last set, or 0 if no reason was picked.
        body.causeOfFailure = mRegionId
        /* 是否有故障 */
        body.failure = OperationDialog.getOrNew().check
        body.photos = photoList
        // The result arrives as 112 or 113 in wqHandlerMessage.
        model.requestClockLeftPhoto(photoCallBack, body)
    }

    /*请求原因列表*/
    private fun requestReason() {
        // Asks the model for the constants group named here. On success, message 1501 shows its
        // labels and values.
        lightModel.requestConstants(object : IWqCb {
            override fun ok() {
                sendMsg(1501)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1502, reason)
            }
        }, "OP_TRAFFIC_LIGHT_FAILURE_CAUSE")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the photo paths when the fragment is destroyed.
        photoList.clear()
    }

    override  fun onResume() {
        super.onResume()
        // Forwards the resume to the map view, which needs every lifecycle call passed on.
        view!!.findViewById<TextureMapView>(R.id.light_map).onResume() //调用onResume()
        // Reloads the markers on every resume, but only on duty.
        if (AccountHelper.getIsWorking()){
            requestLight(0)
        }
        // Adds this class's location key back. onPause removes it again.
        LocationHelper.addCurrentKey(javaClass.simpleName)
        mSensorHelper?.registerSensorListener()
    }

    override  fun onPause() {
        super.onPause()
        // Mirrors onResume: the map pauses, the location key is removed, and the sensor helper
        // stops and lets go of the arrow marker.
        view!!.findViewById<TextureMapView>(R.id.light_map).onPause() //调用onPause()
        LocationHelper.removeCurrentKey(javaClass.simpleName)
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener()
            mSensorHelper?.setCurrentMarker(null)
        }
    }

    override  fun onDestroyView() {
        super.onDestroyView()
        // The map view is destroyed only once the view is gone; rootView is dropped with it, so a
        // recreated view gets a new map.
        if (view!!.findViewById<TextureMapView>(R.id.light_map) != null && view!!.findViewById<TextureMapView>(R.id.light_map).map != null) {
            view!!.findViewById<TextureMapView>(R.id.light_map).onDestroy()
        }
        // Passes the place-stock model to clearRequest when the view is torn down.
        clearRequest(getDetainListModel())
        rootView = null
    }

}
