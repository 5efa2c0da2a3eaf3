/*
 * Runs an operations map screen: it shows the worker's position, a heat map of nearby stocks,
 * backlog, plate-bike and key-parking markers, and region and road-net lines, and it takes photos
 * for punches and stock placement. Network callbacks, location fixes, timer ticks and event-bus
 * updates never touch views directly. Each posts a numbered message, and wqHandlerMessage applies
 * it to the UI on the fragment's handler. Map objects are kept in typed lists so that one layer
 * can be removed and redrawn without touching the others. Scanned stock numbers form a queue that
 * is persisted through MangoSP and uploaded one at a time in a retry loop. onWqActivityCreated
 * must run first, because it fixes the photo paths, creates the map and binds the listeners that
 * everything else relies on.
 */
package com.zenbeto.mango_operation.activities.place

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.HeatmapTileProvider
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.TileOverlay
import com.amap.api.maps.model.TileOverlayOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.StartActivityForResultmango
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqActivity
import com.zenbeto.mango.core.annotation.Default
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.fragment.WqFragmentLazyEvent
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.util.AnimationUtil
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.bean.WqPolygon
import com.zenbeto.mango_operation.app.bean.WqPolyline
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.BackLogBean
import com.zenbeto.mango_operation.bean.CruxBean
import com.zenbeto.mango_operation.bean.NearPlaceStock
import com.zenbeto.mango_operation.bean.PlateBikeBean
import com.zenbeto.mango_operation.bean.RoadNet
import com.zenbeto.mango_operation.bean.StockStateBean
import com.zenbeto.mango_operation.body.BodyBackLogPunch
import com.zenbeto.mango_operation.body.BodyWorkPunch
import com.zenbeto.mango_operation.imodel.IBike
import com.zenbeto.mango_operation.imodel.IPlacePhoto
import com.zenbeto.mango_operation.imodel.IPlacePunch
import com.zenbeto.mango_operation.model.BikeModel
import com.zenbeto.mango_operation.model.NearPlaceStockModel
import com.zenbeto.mango_operation.model.PlacePhotoModel
import com.zenbeto.mango_operation.model.PlacePunchModel
import com.zenbeto.mango_operation.model.RegionModel
import com.zenbeto.mango_operation.model.RoadNetModel
import com.zenbeto.mango_operation.widget.DialogUtils
import com.zenbeto.mango_operation.widget.PunchDialog
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * A lazily loaded, event-aware fragment. Work done off the main thread reports back through
 * sendMsg or sendMsgMulti with a code, and that code is switched on in wqHandlerMessage.
 */
class FragmentPlace : WqFragmentLazyEvent() {

    /**
     * Each time the page becomes visible, every pending handler callback and message is dropped (a
     * null token matches all of them), including any scheduled upload retry and camera-debounced
     * refresh. The stock queue is then reloaded, which restarts the upload loop through message
     * 1068.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            handler?.removeCallbacksAndMessages(null)
            getSockData()
        }
    }
    /**
     * The results land in the model's brake list. onActivityResult checks scanned numbers against
     * that list. The fetch runs on resume and whenever the camera centre drifts more than 500 m
     * from nowLatLng.
     */
    private fun getBrakeData() {
        getDetainListModel().getNearBrakeList()
    }
    //判断是否选择照片
    internal var isPlaceStockPhotoSelected = false
    /**
     * Shared by all punch dialogs and by the key-parking dialog. It becomes true only after a
     * picked or captured photo has been scaled into the punch file and shown. Every submit result
     * resets it, so each submission needs a new photo.
     */
    private var isPlacePunchPhotoSelected = false
    /**
     * Tracks whether key-parking markers and their 10-second refresh timer are on; it is toggled
     * by the open_stop_work button.
     */
    private var isShowCrux = false
    /**
     * True while plate-bike markers are shown. Camera moves then re-query them when the zoom is at
     * least 16.
     */
    private var isShowPlate = false
    /**
     * The queue of scanned numbers still waiting for upload, in order. Message 1068 writes it to
     * MangoSP under Config.STOCK_UPDATA, and getSockData restores it from there. stockRunable only
     * ever uploads the head.
     */
    internal var stockList = ArrayList<String>()
    /**
     * The adapter's backing list. The adapter holds this exact instance, so message 1068 clears
     * and refills it in place rather than replacing it.
     */
    private var stockAddList = ArrayList<StockStateBean>()
    //扫码获取的车牌号
    internal var stock = ""
    /**
     * Keeps the centre pin's jump animation looping. stateCenter reads ING while the animation
     * runs. When it ends, the listener resets the animation, attaches a fresh listener and starts
     * it again. startCenterAnim reads stateCenter so that it does not stack a second animation.
     */
    private inner class ReStartAnimationListener : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {
            stateCenter = STATE_CENTER.ING
        }

        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            stateCenter = STATE_CENTER.NONE
            animation.reset()
            animation.setAnimationListener(ReStartAnimationListener())
            animation.start()
        }
    }
    /**
     * One step of the upload loop: upload the first queued number, or, when the queue is empty,
     * post 1069 to drop any pending run. The next step is scheduled only from message 1068, after
     * the upload result has refreshed the queue.
     */
    private val stockRunable = object : Runnable {
        override fun run() {
            if (stockList.size > 0) {
                requestUploadStock(stockList[0])
            } else {
                sendMsg(1069)
            }
        }
    }

    /**
     * Registered with LocationHelper under this class's simple name in setUpMap. Only fixes whose
     * errorCode is LOCATION_SUCCESS are used: they store the position and accuracy and post
     * message 0 from the location thread. A fix with any other code is dropped without a message.
     */
    private val wqLocationCb: LocationCallback by lazy {
        object : WqLocationCallback() {

            override fun locationSuccess(aMapLocation: AMapLocation?) {
                if (aMapLocation != null) {
                    if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        setLocationNow(aMapLocation.latitude, aMapLocation.longitude)
                        nowAccuracy = aMapLocation.getAccuracy().toDouble()
                        sendMsgMulti(0)
                    }
                }
            }

            override fun locationFailed() {
                shortT("定位失败，请检查网络设置")
            }
        }
    }

    /**
     * Returned by onCreateView and cleared in onDestroyView.
     */
    private var rootView: View? = null
    /**
     * The cache folder under external storage, set in onWqActivityCreated. All three photo files
     * live in it.
     */
    private var rootDir = ""
    // 停车点拍照上传路径
    internal var placeStockDir = ""
    // 关键停车点拍照上传路径
    private var placeCruxDir = ""
    // 打卡拍照上传路径
    private var placePunchDir = ""

    /**
     * Holds the plate-bike and key-parking markers, told apart by their type tag. The position
     * marker and the backlog markers are kept elsewhere. The marker click listener shows info
     * windows only for markers that appear here or in punchMarkerList.
     */
    private var markers: MutableList<WqMarker>? = null
    private var markerNow: WqMarker? = null
    /**
     * The marker whose info window is open. A map click hides it, and so does a successful backlog
     * punch.
     */
    internal var markerInfoWindowShowing: Marker? = null
    /**
     * The placement stage: -1 before any stage is known, then 0 and 1, which requestUpload maps to
     * the before and after uploads. Message 10 flips 0 and 1 and syncs the checkboxes. At -1 it
     * does nothing.
     */
    internal var place_stock_type = -1
    /**
     * Chooses which dialog's image view gets a returned punch photo, through
     * getPunchDialogImageView. Each punch button sets it before opening its dialog.
     */
    internal var place_punch_type = PLACE_PUNCH_TYPE.上班打卡
    //当前的地理位置，默认天安门
    private var locationNow: LatLng? = null
    /**
     * The camera target after the last finished move. It is the query point for nearby stocks.
     */
    private var locationCamera: LatLng? = null
    private val defaultZoom = 15.5f
    /**
     * Updated on every finished camera move. Plate bikes need a zoom of at least 16, and no-ride
     * areas are drawn visible only when it is above 13 at drawing time.
     */
    private var nowZoom = defaultZoom
    /**
     * The anchor for brake-list refreshes. It moves only when the camera centre ends up more than
     * 500 m away, so small pans do not refetch.
     */
    private var nowLatLng: LatLng? = null
    /**
     * The radius of the accuracy circle in addMarkerNow, taken from the last successful fix.
     */
    private var nowAccuracy: Double = 0.toDouble()
    private var circleNow: Circle? = null
    private var polylines: MutableList<WqPolyline>? = null
    private var polygons: MutableList<WqPolygon>? = null
    /**
     * This field is also filled and returned by getCruxDialog. Whichever of the two getters
     * creates the dialog first, both getters return that same dialog until it is dismissed,
     * because dismissal sets the field back to null.
     */
    private var startWorkPunchDialog: PunchDialog? = null
    private var endWorkPunchDialog: PunchDialog? = null
    /**
     * Set by the location button. Message 0 then moves the camera to the fix once and clears the
     * flag, so automatic fixes leave the camera alone.
     */
    private var isManuallyGetLocation: Boolean = false
    /**
     * The first fix triggers the initial backlog and stock requests from message 0. Later fixes
     * only redraw the position marker.
     */
    private var isFirstLocation: Boolean = true
    private var stokeAdapter: StockAdapter? = null
    private var punchMarkerList: MutableList<WqMarker>? = null
    private var backLogPunchDialog: PunchDialog? = null
    private val mNearPlaceStock: NearPlaceStockModel by lazy { NearPlaceStockModel() }
    private val mPlacePhotoModel: IPlacePhoto by lazy { PlacePhotoModel() }
    private val mPlacePunchModel: IPlacePunch by lazy { PlacePunchModel() }
    /**
     * Caches drawables by cluster bucket (1 to 4) for getDrawAble, so each circle bitmap is built
     * only once.
     */
    private val mBackDrawAbles = HashMap<Int, Drawable>()
    /**
     * The map point under the view's bottom-left corner. Together with locationRightUp it gives
     * the plate-bike query box.
     */
    private var locationLeftDown : LatLng? = null
    private var mTileOverlay: MutableList<TileOverlay>? = null
    private var locationRightUp : LatLng? = null
    /**
     * Timer and task are created lazily and are always dropped together in stopTimer, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var mBikeModel: BikeModel? = null
    /**
     * Compared with STATE_CENTER values. It is written only by ReStartAnimationListener.
     */
    private var stateCenter = STATE_CENTER.NONE

    /**
     * Posted with a delay after each finished camera move. A newer move first removes the pending
     * one, so a burst of pans results in one backlog and stock refresh.
     */
    private var refreshStockCallback: Runnable = object : Runnable {
        override fun run() {
            requestNearBackLogs()
            requestNearStocks()
        }
    }

    /**
     * Type tags stored on WqPolyline so that removePolyline can clear one layer. No-ride areas
     * also draw a polygon, which uses the matching POLYGON tag.
     */
    private object POLYLINE {

        val INSPECTION_AREA = "inspection_area"
        // 路网范围
        val REGION = "region"

        val CANT_RIDE = "cant_ride"

        val INSPECTION_ROUTE = "inspection_route"

        val ROUTE_NET = "route_net"
    }

    private object POLYGON {
        val CANT_RIDE = "cant_ride"
    }

    /**
     * The states that startCenterAnim reads and ReStartAnimationListener writes.
     */
    private object STATE_CENTER {

        val NONE = 0
        val ING = 1

    }

    /**
     * Declared as var fields. addPolylineRouteNet does not read them: it matches roadType against
     * the literal strings "0" and "1".
     */
    object ROAD_TYPE {

        // 乱停路线
        var 乱停路线 = 0

        // 扣押路线
        var 扣押路线 = 1
    }


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The scan
     * flow uses the literal 1069 as its request code instead.
     */
    @Default("未知的请求类型")
    object PLACE_REQUEST_TYPE {
        //摆车图库请求
        val 摆车图库请求 = 1098
        //摆车相机请求
        val 摆车相机请求 = 1099
        //打卡图库请求
        val 打卡图库请求 = 1100
        //打卡相机请求
        val 打卡相机请求 = 1101

        //军运会相机请求
        val 军运会相机请求 = 1201
    }

    /**
     * The values held in place_punch_type. Any value other than 积压点打卡, 上班打卡 or 军运会 sends the photo
     * to the end-of-work dialog.
     */
    @Default("未知的打卡类型")
    object PLACE_PUNCH_TYPE {
        val 上班打卡 = 1102
        val 下班打卡 = 1103

        val 积压点打卡 = 1104
        val 军运会 = 1105
    }

    /**
     * Also used for the brake list and by the scan flow, as well as for the nearby stocks.
     */
    internal fun getDetainListModel(): NearPlaceStockModel {
        return mNearPlaceStock
    }

    /**
     * The inflated view is kept until onDestroyView, so each rebuild of the view inflates a fresh
     * one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation happens only while rootView is null, so repeated calls before onDestroyView
        // return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_fragment_place, container, false)
        }
        return rootView
    }

    /**
     * The handler built here delivers every sendMsg and sendMsgMulti code to wqHandlerMessage.
     */
    override fun onInitHandler(): Handler {
        return WqHandlerInFragment(this)
    }

    /**
     * The single place where async results reach the UI. Each code is posted by one callback,
     * timer or event in this class. Failure codes carry the reason under "msg", and iBStr is
     * applied to that value before it is shown. Codes with no branch are ignored.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {

            4 -> longT("获取大区信息失败，${msg.data.getString("msg").iBStr()}")

            1028 -> {
                shortT("扫码失败，${msg.data.getString("msg").iBStr()}")
            }

            // A location fix. The button label that was set to "..." by a manual request is
            // restored, and the position marker and accuracy circle are redrawn.
            0 -> {
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_location).text = "我的\n位置"
                addMarkerNow()
                // 手动点击的定位才会，移动地图
                if (isManuallyGetLocation) {
                    view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(getLocationNow(), nowZoom))
                    isManuallyGetLocation = false
                }
                if (isFirstLocation) {
                    isFirstLocation = false
                    requestNearBackLogs()
                    requestNearStocks()
                }

            }

            // Nearby stocks arrived. The loading dialog and the centre animation stop, the count
            // label shows the list size, and the heat map is rebuilt from scratch so that old
            // points do not stay on the map.
            1 -> {

                (activity as WqActivity).dismissDialog()
                stopCenterAnim()
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh).text = "刷新\n车辆"
                //处理未报备车辆数
                view!!.findViewById<TextView>(R.id.fragment_tv_not_feat).text = String.format(
                        resources.getString(R.string.str_not_feat_bike),
                        getDetainListModel().nearPlaceStocks.size)

                clearTileOverlay()
                drawThermalMap(getDetainListModel().nearPlaceStocks)

            }

            // Nearby stocks failed. The UI is reset the same way as on success, but the count and
            // heat map are left unchanged.
            2 -> {

                (activity as WqActivity).dismissDialog()
                stopCenterAnim()
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh).text = "刷新\n车辆"

            }

            // The placement photo uploaded. The stage flips so that the next photo belongs to the
            // other stage: 0 becomes 1 with "after" checked, and 1 becomes 0 with "before"
            // checked.
            10 -> {
                // 上传停车信息成功
                (activity as WqActivity).dismissDialog()
                shortT("上传成功")
                if (place_stock_type == 0) {
                    this.place_stock_type = 1
                    this.view!!.findViewById<CheckBox>(R.id.stock_place_chk_before).isChecked = false
                    this.view!!.findViewById<CheckBox>(R.id.stock_place_chk_after).isChecked = true

                } else if (place_stock_type == 1) {
                    this.place_stock_type = 0
                    this.view!!.findViewById<CheckBox>(R.id.stock_place_chk_before).isChecked = true
                    this.view!!.findViewById<CheckBox>(R.id.stock_place_chk_after).isChecked = false

                }
                // After the preview is reloaded, no photo is marked as selected, so the next save
                // needs a new photo.
                val uri = Uri.parse("")
                showPhoto(uri, view!!.findViewById<ImageView>(R.id.stock_place_img_new))
                isPlaceStockPhotoSelected = false

            }
            11 -> {
                (activity as WqActivity).dismissDialog()
                val reason = msg.data.getString("msg").iBStr()
                shortT("上传失败，$reason")

            }

            // Region borders from RegionModel, posted by update() when the border event arrives.
            1097 -> {
                val mRegionList = RegionModel.regions
                addPolylineRegion(mRegionList)

            }

            // No-ride regions from RegionModel, drawn as filled polygons with dotted outlines.
            1098 -> {
                val mCantRideRegionList = RegionModel.cantRideRegions
                addFeaturesCantRide(mCantRideRegionList)

            }

            // Road-net data loaded. Null sub-objects are replaced by empty defaults, so each layer
            // is still cleared and redrawn, and an empty list draws nothing.
            1099 -> {
                addPolylineInspectionArea(RoadNetModel.roadNet.inspectionAreas.nN().toMutableList())
                addPolylineInspectionRoutes(RoadNetModel.roadNet.routes ?: RoadNet.RoutesBean::class.java.newInstance())
                addPolylineRouteNet(RoadNetModel.roadNet.routeNet.nN().toMutableList())
                setNoonBtnText()

            }

            1100 -> {
                setNoonBtnText()
                shortT("获取巡检整理路线失败，${msg.data.getString("msg").iBStr()}")
            }


            // The backlog list arrived. The button that requestNearBackLogs disabled is enabled
            // again, and the markers are redrawn.
            1103 -> {
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).text = resources.getString(R.string.str_refresh_backlog)
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).isEnabled = true
                drawPunchMarker(getPlacePunchModel().backLogList)

            }

            1104 -> {
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).text = resources.getString(R.string.str_refresh_backlog)
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).isEnabled = true
                shortT("获取积压点失败，${msg.data.getString("msg").iBStr()}")
            }

            // Refetching the backlog list after a successful punch redraws the markers, and each
            // marker's icon follows that point's isClock value.
            1105 -> {
                hideLoading()
                isPlacePunchPhotoSelected = false
                markerInfoWindowShowing?.hideInfoWindow()

                requestNearBackLogs()
                shortT("积压点打卡成功!")

            }

            1106 -> {
                hideLoading()
                isPlacePunchPhotoSelected = false
                shortT("积压点打卡失败，${msg.data.getString("msg").iBStr()}")
            }

            // Start-of-work punch succeeded. The button stays disabled with a done label, so a
            // second punch cannot be started from this view.
            1107 -> {
                hideLoading()
                isPlacePunchPhotoSelected = false
                shortT("上班打卡成功!")
                view!!.findViewById<TextView>(R.id.btn_punch_start).isEnabled = false
                view!!.findViewById<TextView>(R.id.btn_punch_start).text = "上班已打卡"
            }

            // Failure restores the button and label so that the worker can try again.
            1108 -> {
                hideLoading()
                isPlacePunchPhotoSelected = false
                shortT("上班打卡失败，${msg.data.getString("msg").iBStr()}")
                view!!.findViewById<TextView>(R.id.btn_punch_start).isEnabled = true
                view!!.findViewById<TextView>(R.id.btn_punch_start).text = "上班打卡"
            }

            1109 -> {
                hideLoading()
                isPlacePunchPhotoSelected = false
                shortT("下班打卡成功!")
                view!!.findViewById<TextView>(R.id.btn_punch_end).isEnabled = false
                view!!.findViewById<TextView>(R.id.btn_punch_end).text = "下班已打卡"
            }

            1110 -> {
                hideLoading()
                isPlacePunchPhotoSelected = false
                shortT("下班打卡失败，${msg.data.getString("msg").iBStr()}")
                view!!.findViewById<TextView>(R.id.btn_punch_end).isEnabled = true
                view!!.findViewById<TextView>(R.id.btn_punch_end).text = "下班打卡"
            }

            // Plate bikes arrived for the current view box. They replace any plate markers already
            // on the map.
            1200 -> {
                addPlateBikeMarker(getPlacePunchModel().allBikeList)
            }

            1201 -> shortT("获取失败，${msg.data.getString("msg").iBStr()}")

            // Key-parking tasks arrived. The button label switches to its "close" text and the
            // markers are replaced.
            1202 -> {
                view!!.findViewById<TextView>(R.id.open_stop_work).text = "关闭关键停车点任务"
                addCruxMarker(getPlacePunchModel().crux)
            }

            1203 -> shortT("获取失败，${msg.data.getString("msg").iBStr()}")
            //上传关键停车点成功
            1204 -> {
                isPlacePunchPhotoSelected = false
                // Refetching after a commit refreshes the key-parking markers at once instead of
                // waiting for the next 10-second tick.
                getCrux()
                shortT("提交成功")
            }
            //上传关键停车点失败
            1205 -> {
                isPlacePunchPhotoSelected = false
                shortT("提交失败，${msg.data.getString("msg").iBStr()}")
            }
            // 计时器定时刷新关键停车点
            1206 -> {
                getCrux()
            }
            // Refreshes the queue UI and persists the queue. Example: with stockList [A, B] and
            // finished list [C], the labels read 2 and 1, and the rows are A and B with state
            // "上传中" followed by C with the bean's default state.
            1068 -> {
                view!!.findViewById<TextView>(R.id.update_count).text = "上传中:  ${stockList.size}"
                view!!.findViewById<TextView>(R.id.operation_count).text = "已整理：  ${getPlacePhotoModel().getisStockList().size}"
                MangoSP.setList(Config.STOCK_UPDATA, stockList)
                stockAddList.clear()
                for (s in stockList) {
                    stockAddList.add(StockStateBean(s, "上传中"))
                }

                for (s in getPlacePhotoModel().getisStockList()) {
                    stockAddList.add(StockStateBean(s))
                }

                getStockAdapter().notifyDataSetChanged()
                // Drives the retry loop: while the queue is not empty, the next upload runs 5 s
                // after each refresh. An earlier pending run is removed first, so only one run is
                // scheduled.
                if(stockList.size>0){
                    // The queue is already persisted above, so an upload that dies with the page
                    // is retried from MangoSP the next time the page is shown.
                    handler.removeCallbacks(stockRunable)
                    handler.postDelayed(stockRunable,5000L)
                }
            }
            // Sent by stockRunable when the queue is empty. It ends the retry loop.
            1069 ->  handler.removeCallbacks(stockRunable)
            1095 -> {
                Toast.makeText(activity, msg.data.getString("msg").iBStr(), Toast.LENGTH_SHORT).show()
            }

            // A scanned number from onActivityResult. It is stored in stock even when it is a
            // duplicate. A number already in the queue is only reported. Any other number goes to
            // requestScan, whose ScanCallback receives this fragment.
            1096 -> {
                stock = msg.data.getString("msg").iBStr()
                if (stockList.contains(msg.data.getString("msg").iBStr())) {
                    Toast.makeText(activity, "车辆已存在,请勿重复扫码", Toast.LENGTH_SHORT).show()
                } else {
                    getDetainListModel().requestScan(ScanCallback(this, getContext()), msg.data.getString("msg").iBStr())
                }
                // Starts an upload at once rather than waiting 5 s, replacing any pending run so
                // that only one is ever queued.
                if(stockList.size>0){
                    handler.removeCallbacks(stockRunable)
                    handler.post(stockRunable)
                }else {
                    handler.removeCallbacks(stockRunable)
                }
            }

            else -> {

            }

        }
    }

    /**
     * The order matters. The photo paths must exist before any dialog or result uses them, the
     * map's onCreate must come before setUpMap reads .map, and the listeners need the map and the
     * adapter in place.
     */
    override fun onWqActivityCreated(savedInstanceState: Bundle?) {

        // Built the same way as the path of the custom map style in setUpMap.
        rootDir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        placeStockDir = rootDir + File.separator + TokenModel.getAccountId() + "stock_place" + ".jpg"         // 停车点拍照上传路径
        placePunchDir = rootDir + File.separator + TokenModel.getAccountId() + "place_punch" + ".jpg"
        placeCruxDir = rootDir + File.separator + TokenModel.getAccountId() + "place_crux" + ".jpg"
        // The camera writes straight into rootDir, so the folder must exist before the first shot.
        makeDir(rootDir)
        // TextureMapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
        // onDestroy in the matching callbacks below.
        view!!.findViewById<TextureMapView>(R.id.stock_place_map).onCreate(savedInstanceState)
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).adapter = getStockAdapter()

        setUpMap()
        addListener()
        setNoonBtnText()

        // These events are served elsewhere. Their results come back through update() for the
        // actions listed in addActions.
        EventHelper.post(Constant.START_SERVICES_REQUEST)
        //请求路网范围
        EventHelper.post(Constant.REQUEST_ROADNET_MANUALLY)
    }

    /**
     * Labels the route button from the stored ROADNET_MORNING flag. It also refreshes the not-feat
     * count, which comes from the last nearby-stock list.
     */
    internal fun setNoonBtnText() {
        view!!.findViewById<TextView>(R.id.stock_place_map_btn_noon).text =
                if (MangoSP.getBoolean(Constant.ROADNET_MORNING)) "上午\n路线" else "下午\n路线"
        view!!.findViewById<TextView>(R.id.fragment_tv_not_feat).text = String.format(
                resources.getString(R.string.str_not_feat_bike),
                getDetainListModel().nearPlaceStocks.size)
    }

    private fun removeMarkerPlate() {
        removeMarker(arrayOf(Constant.MARKER_PLATE))
    }

    private fun removeMarkerPlace() {
        removeMarker(arrayOf(Constant.MARKER_PLACE))
    }

    /**
     * Created lazily and never set back to null, so callers may keep and mutate the returned list.
     */
    internal fun getMarkers(): MutableList<WqMarker> {

        if (markers == null) {
            markers = ArrayList()
        }

        return markers!!
    }

    /**
     * Matching markers are first copied out by filter, then removed from the map, and only then
     * dropped from the list, so the list is never changed while it is being iterated. A type with
     * no markers does nothing.
     */
    private fun removeMarker(array: Array<String>) {

        for (marketType in array) {

            val markerList = getMarkers().filter { it.type == marketType }.nN()
            markerList.forEach {
                it.marker?.remove()
            }
            getMarkers().removeAll(markerList)
        }
    }

    /**
     * Sends the visible box as two [lng, lat] pairs, bottom-left then top-right. Before the first
     * finished camera move, both corners are getDefaultPoint, which gives a zero-size box.
     */
    private fun toShowPlateBike() {

        getPlacePunchModel().requestAllBike(object : IWqCb {
            override fun ok() {
                sendMsg(1200)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1201, reason)
            }
        }, arrayListOf<Number>(
                getLocationLeftDown().longitude, getLocationLeftDown().latitude
        ),
                arrayListOf<Number>(getLocationRightUp().longitude, getLocationRightUp().latitude))
    }

    /**
     * Sets the field and returns the new point. Only onCameraChangeFinish calls it.
     */
    private fun setLocationRightUp(lat: Double, lng: Double): LatLng {
        locationRightUp = LatLng(lat, lng)
        return locationRightUp!!
    }

    /**
     * Falls back to getDefaultPoint and caches it. The box stays at that point until a camera move
     * sets the real corner.
     */
    private fun getLocationRightUp(): LatLng {

        if (locationRightUp == null) {
            locationRightUp = getDefaultPoint()
        }

        return locationRightUp!!
    }
    private fun setLocationLeftDown(lat: Double, lng: Double): LatLng {
        locationLeftDown = LatLng(lat, lng)
        return locationLeftDown!!
    }

    private fun getLocationLeftDown(): LatLng {

        if (locationLeftDown == null) {
            locationLeftDown = getDefaultPoint()
        }

        return locationLeftDown!!
    }

    /**
     * Each plate bike becomes a marker anchored at its bottom centre, above the other layers
     * (zIndex 3.3). It pops in with a 206 ms linear scale from 0 to 1. Its custom number is stored
     * under "number" in extraMsg for the info window.
     */
    private fun addPlateBikeMarker(plateList: List<PlateBikeBean>) {
        removeMarkerPlate()

        for (plateData in plateList) {
            val markers = getMarkers()

            val marker = WqMarker()
            val map = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map
            val markerOptions = MarkerOptions()
            val location = plateData.location ?: PlateBikeBean.Location::class.java.newInstance()
            // 坐标缺失或不完整时使用 (0, 0)
            val lngLat = location.lngLat?.takeIf { it.size >= 2 } ?: arrayListOf(0.0, 0.0)
            // The coordinates are stored as [lng, lat], so the indices are swapped. Example:
            // [114.30, 30.50] gives LatLng(30.50, 114.30).
            markerOptions.position(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))
                    .zIndex(3.3f).anchor(0.5f, 1f)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_plate_bike))
                    .title(Constant.MARKER_PLATE)
            val marker1 = map.addMarker(markerOptions)


            marker.type = Constant.MARKER_PLATE
            marker.id = marker1.id
            marker.marker = marker1
            val extraMsg = HashMap<String, String>()
            val plateBikeNumber = plateData.number ?: PlateBikeBean.TaskNumber::class.java.newInstance()
            extraMsg["number"] = plateBikeNumber.custom.iBStr()
            marker.extraMsg = extraMsg
            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
            scaleAnimation.setDuration(206L)
            scaleAnimation.setInterpolator(LinearInterpolator())
            marker.marker!!.setAnimation(scaleAnimation)
            marker.marker!!.startAnimation()
            markers.add(marker)
        }
    }

    /**
     * Works like addPlateBikeMarker, but clears MARKER_PLACE markers and stores the address, the
     * creation time and the id in extraMsg. The list the handler passes comes from requestCrux.
     */
    private fun addCruxMarker(plateList: List<CruxBean>) {
        removeMarkerPlace()

        for (plateData in plateList) {
            val markers = getMarkers()

            val marker = WqMarker()
            val map = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map
            val markerOptions = MarkerOptions()
            val location = plateData.location ?: CruxBean.CrueLocation::class.java.newInstance()
            // 坐标缺失或不完整时使用 (0, 0)
            val lngLat = location.lngLat?.takeIf { it.size >= 2 } ?: arrayListOf(0.0, 0.0)
            // Same [lng, lat] swap as in addPlateBikeMarker. A missing or short pair puts the
            // marker at (0, 0).
            markerOptions.position(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))
                    .zIndex(3.3f).anchor(0.5f, 1f)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park))
                    .title(Constant.MARKER_PLACE)
            val marker1 = map.addMarker(markerOptions)


            marker.type = Constant.MARKER_PLACE
            marker.id = marker1.id
            marker.marker = marker1
            val extraMsg = HashMap<String, String>()
            val plateBikeLocation = plateData.location?: CruxBean.CrueLocation::class.java.newInstance()
            extraMsg["address"] = plateBikeLocation.address
            extraMsg["time"] = plateData.createdAt
            extraMsg["id"] = plateData._id
            marker.extraMsg = extraMsg
            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
            scaleAnimation.setDuration(206L)
            scaleAnimation.setInterpolator(LinearInterpolator())
            marker.marker!!.setAnimation(scaleAnimation)
            marker.marker!!.startAnimation()
            markers.add(marker)
        }
    }

    /**
     * Picks a marker background by cluster size. 1 uses the resource icon. Sizes below 5,
     * including 0 and negative values, use key 2. Sizes 5 to 9 use key 3, and 10 or more use key
     * 4. Example: 7 gives key 3, a disc of argb(199, 217, 114, 0). Each bucket's drawable is built
     * on first use and then taken from mBackDrawAbles.
     */
    fun getDrawAble(clusterNum: Int): Drawable {
        // The radius comes from 80 dp, converted to pixels. At density 2.0 that is 160 px, so the
        // bitmap is 320 × 320.
        var radius = dp2px(context,40 * 2f)

        if (clusterNum == 1) {

            var bitmapDrawable = mBackDrawAbles[1]
            if (bitmapDrawable == null) {
                bitmapDrawable = context!!.resources.getDrawable(
                        R.drawable.icon_openmap_mark)
                mBackDrawAbles[1] = bitmapDrawable
            }

            return bitmapDrawable!!

        } else if (clusterNum < 5) {

            var bitmapDrawable = mBackDrawAbles[2]
            if (bitmapDrawable == null) {
                bitmapDrawable = BitmapDrawable(null, drawCircle(radius,
                        Color.argb(159, 210, 154, 6)))
                mBackDrawAbles[2] = bitmapDrawable
            }

            return bitmapDrawable

        } else if (clusterNum < 10) {

            var bitmapDrawable = mBackDrawAbles[3]
            if (bitmapDrawable == null) {
                bitmapDrawable = BitmapDrawable(null, drawCircle(radius,
                        Color.argb(199, 217, 114, 0)))
                mBackDrawAbles[3] = bitmapDrawable
            }
            return bitmapDrawable

        } else {
            var bitmapDrawable = mBackDrawAbles[4]
            if (bitmapDrawable == null) {
                bitmapDrawable = BitmapDrawable(null, drawCircle(radius,
                        Color.argb(235, 215, 66, 2)))
                mBackDrawAbles[4] = bitmapDrawable
            }

            return bitmapDrawable

        }
    }

    /**
     * The bitmap's side is twice the radius. A full 360° arc with useCenter set to true fills a
     * solid disc that touches all four edges.
     */
    private fun drawCircle(radius: Int, color: Int): Bitmap {

        val bitmap =
                Bitmap.createBitmap(radius * 2, radius * 2,
                        Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        val paint = Paint()

        val rect = RectF(0F, 0F, radius * 2F, radius * 2F)
        paint.color = color
        canvas.drawArc(rect, 0F, 360F, true, paint)

        return bitmap
    }

    /**
     * Adding 0.5 before truncating to Int rounds to the nearest pixel. Example: 80 dp at density
     * 1.5 gives 120.5, which becomes 120. At density 2.0 it gives 160.5, which becomes 160.
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Wires every control on the page. It must run after setUpMap, because several handlers read
     * the map's zoom, type or markers.
     */
    @SuppressLint("SetTextI18n")
    private fun addListener() {
        view!!.findViewById<TextView>(R.id.open_stop_work)
            .setOnClickListener {
                // Turning the feature on fetches at once and starts the 10-second timer. Its first
                // tick runs immediately, so a second fetch follows straight away. Turning it off
                // removes the markers and stops the timer, so no further 1206 messages arrive.
                if (!isShowCrux) {
                    getCrux()
                    startTimer()
                    isShowCrux = true
                } else {
                    removeMarkerPlace()
                    isShowCrux = false
                    stopTimer()
                    view!!.findViewById<TextView>(R.id.open_stop_work).text = "显示关键停车点任务"
                }

            }

        view!!.findViewById<TextView>(R.id.stock_place_map_btn_no_plate).setOnClickListener {
            // There are three cases. Hidden and zoom of at least 16: show and query. Shown: hide,
            // at any zoom. Hidden and zoomed out: ask the user to zoom in.
            if (nowZoom >= 16 && !isShowPlate) {
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_no_plate).text = "显示中"
                isShowPlate = true
                toShowPlateBike()
            } else if (isShowPlate) {
                view!!.findViewById<TextView>(R.id.stock_place_map_btn_no_plate).text = "无牌\n车辆"
                removeMarkerPlate()
                isShowPlate = false
            }else{
                shortT("请放大地图")
            }

        }

        view!!.findViewById<LinearLayout>(R.id.ll_count).setOnClickListener {


            // An empty status list never opens the panel, and a panel that is open cannot be
            // closed once the list is empty.
            if (stockAddList.size > 0) {
                if (view!!.findViewById<RecyclerView>(R.id.fragment_rv).visibility == View.GONE) {
                    view!!.findViewById<RecyclerView>(R.id.fragment_rv).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.fragment_rv).startAnimation(AnimationUtil.moveToViewLocation())
                } else {
                    view!!.findViewById<RecyclerView>(R.id.fragment_rv).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.fragment_rv).startAnimation(AnimationUtil.moveToViewBottom())
                }
            }
        }
        //扫码
        view!!.findViewById<TextView>(R.id.btn_scanner).setOnClickListener {
            // The result comes back to onActivityResult under request code 1069. A resultCode of
            // 200 carries the number under "stock".
            StartActivityForResultmango(this, "ScanActivity?isSearch=false&isPlace=true", 1069)
        }

        //摆车前
        view!!.findViewById<CheckBox>(R.id.stock_place_chk_before).setOnClickListener {
            // The two checkboxes act as a pair, like radio buttons: a tap on either one checks it
            // and clears the other.
            view!!.findViewById<CheckBox>(R.id.stock_place_chk_before).isChecked = true
            view!!.findViewById<CheckBox>(R.id.stock_place_chk_after).isChecked = false
        }
        //摆车后
        view!!.findViewById<CheckBox>(R.id.stock_place_chk_after).setOnClickListener {
            view!!.findViewById<CheckBox>(R.id.stock_place_chk_before).isChecked = false
            view!!.findViewById<CheckBox>(R.id.stock_place_chk_after).isChecked = true
        }

        //保存
        view!!.findViewById<TextView>(R.id.stock_place_tv_save).setOnClickListener(StockSaveClickListener(this))

        view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh).setOnClickListener {
            requestNearStocks()

        }

        // The label shows "..." until message 0 restores it. The manual flag makes that fix move
        // the camera.
        view!!.findViewById<TextView>(R.id.stock_place_map_btn_location).setOnClickListener {
            view!!.findViewById<TextView>(R.id.stock_place_map_btn_location).text = "..."
            isManuallyGetLocation = true
            LocationHelper.startLocation(javaClass.simpleName)

        }

        // 地图类型依次切换：1 -> 2 -> 3 -> 1
        view!!.findViewById<TextView>(R.id.stock_place_map_btn_map_type).setOnClickListener {
            // Map types other than 1, 2 and 3 leave the map and the label unchanged.
            when (view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.mapType) {

                1 -> {

                    view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.mapType = 2
                    (view!!.findViewById<TextView>(R.id.stock_place_map_btn_map_type) as TextView).text = "夜间\n地图"
                }
                2 -> {

                    view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.mapType = 3
                    (view!!.findViewById<TextView>(R.id.stock_place_map_btn_map_type) as TextView).text = "正常\n地图"
                }
                3 -> {

                    view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.mapType = 1
                    (view!!.findViewById<TextView>(R.id.stock_place_map_btn_map_type) as TextView).text = "卫星\n地图"
                }

            }
        }

        view!!.findViewById<TextView>(R.id.stock_place_map_btn_noon).setOnClickListener(
                NoonClickListener(this))
        view!!.findViewById<ImageView>(R.id.stock_place_img_new).setOnClickListener(
                NewStockImageClickListener(this))

        view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).setOnClickListener {
            requestNearBackLogs()
        }

        view!!.findViewById<TextView>(R.id.btn_punch_start).setOnClickListener {
            // Must be set before the dialog opens, because the camera result uses it to pick the
            // dialog that shows the photo.
            place_punch_type = PLACE_PUNCH_TYPE.上班打卡
            getStartWorkPunchDialog().show()
        }
        view!!.findViewById<TextView>(R.id.btn_punch_end).setOnClickListener {
            place_punch_type = PLACE_PUNCH_TYPE.下班打卡
            getEndWorkPunchDialog().show()
        }
    }

    /**
     * The task runs on the Timer's own thread, which is why it posts with sendMsgMulti and does
     * not touch views. Calling this while the timer is already scheduled would schedule the same
     * TimerTask twice.
     */
    private fun startTimer() {
        getTimer().schedule(getTimerTask(), 0L, 10 * 1000L)
    }

    private fun getTimerTask(): TimerTask {
        if (null == timerTask) {
            timerTask = object : TimerTask() {
                override fun run() {
                    sendMsgMulti(1206)
                }
            }
        }
        return timerTask!!
    }

    /**
     * Also called from onPause, so the key-parking refresh stops whenever the page pauses.
     * isShowCrux is not changed here, and nothing in onResume starts the timer again.
     */
    private fun stopTimer() {
        getTimerTask().cancel()
        getTimer().cancel()
        timerTask = null
        timer = null
    }

    private fun getTimer(): Timer {
        if (null == timer) {
            timer = Timer()
        }
        return timer!!
    }

    /**
     * 0 uploads placeStockDir as the before photo, and any other value as the after photo. The
     * dialog shown here is dismissed by message 10 or 11.
     */
    internal fun requestUpload(type: Int) {
        (activity as WqActivity).showWqDialog()

        val callback = object : IWqCb {
            override fun ok() {
                sendMsg(10)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(11, reason)
            }
        }

        if (type == 0) {
            getPlacePhotoModel().requestPlaceImgBefore(callback, placeStockDir)
        } else {
            getPlacePhotoModel().requestPlaceImgAfter(callback, placeStockDir)
        }
    }

    /**
     * Cancels any request still running on this model, then queries around the camera centre in
     * [lng, lat] order. The centre animation and the "..." label run until message 1 or 2 arrives.
     */
    private fun requestNearStocks() {
        startCenterAnim()

        clearRequest(getDetainListModel())
        view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh).text = "..."

        getDetainListModel().requestNearPlaceStocks(object : IWqCbForbidden(context) {
            override fun ok() {
                sendMsg(1)

            }

            override fun error(reason: String, code: Int) {
                sendMsg(2)
            }
        }, arrayListOf<Number>(getLocationCamera().longitude, getLocationCamera().latitude))
    }

    /**
     * The button is disabled so that one request is pending at a time. Message 1103 or 1104
     * enables it again.
     */
    private fun requestNearBackLogs() {
        clearRequest(getPlacePunchModel())
        view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).text = "..."
        view!!.findViewById<TextView>(R.id.stock_place_map_btn_refresh_backlog).isEnabled = false

        getPlacePunchModel().requestBackLogList(object : IWqCbForbidden(context) {
            override fun ok() {
                sendMsg(1103)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1104, reason)
            }
        })
    }

    /**
     * Ends the upload loop and cancels photo-model requests. Requests on the other models are
     * cancelled in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearRequest(getPlacePhotoModel())
        handler.removeCallbacks(stockRunable)
    }

    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {
        // Turns off the built-in location layer and button, because this fragment draws its own
        // position marker. Rotation and tilt are disabled, so the corner projection in
        // onCameraChangeFinish always yields an upright box.
        val map = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map

        //地图初始化
        map.isMyLocationEnabled = false
        //隐藏定位按钮
        map.uiSettings.isMyLocationButtonEnabled = false
        // 禁止旋转地图
        map.uiSettings.isRotateGesturesEnabled = false
        // 禁掉缩放按钮
        map.uiSettings.isZoomControlsEnabled = false
        // 禁止倾斜手势
        map.uiSettings.isTiltGesturesEnabled = false
        // 显示指南针
        map.uiSettings.isCompassEnabled = true
        //显示比例尺控件
        map.uiSettings.isScaleControlsEnabled = true

        // The custom style file is read from the same cache folder as the photos.
        map.setCustomMapStylePath(Environment.getExternalStorageDirectory().toString()
                + File.separator + Constant.CACHE_PATH + File.separator + "style.data")
        map.setMapCustomEnable(true)
        map.setRenderMode(0)

        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }

            // Runs once per finished gesture or animation. It records the zoom, refreshes brakes
            // after large moves, stores the new centre, schedules the debounced backlog and stock
            // refresh, recomputes the view corners and re-queries plate bikes when needed.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (cameraPosition != null) {
                    nowZoom = cameraPosition.zoom
                    if (nowLatLng != null) {
                        // Straight-line distance in metres. Example: a pan of 300 m keeps the
                        // anchor and does nothing, while 600 m moves the anchor to the new centre
                        // and refetches brakes.
                        if (AMapUtils.calculateLineDistance(nowLatLng!!,
                                        LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)) > 500) {
                            nowLatLng = LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)
                            getBrakeData()
                        }
                    } else {
                        nowLatLng = LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)
                    }

                    setLocationCenter(cameraPosition.target.latitude, cameraPosition.target.longitude)

                    // Removing before posting makes this a debounce. Only the last move in a burst
                    // refreshes, after Constant.REFRESH_STOCK_BACKLOG.
                    handler.removeCallbacks(refreshStockCallback)
                    handler.postDelayed(refreshStockCallback, Constant.REFRESH_STOCK_BACKLOG)

                    // The right-up point is the view's top-right corner and the left-down point is
                    // its bottom-left corner. toShowPlateBike sends the map points under them as
                    // the query box, in (lng, lat) order. The projection works in map pixels, so
                    // the corners are measured from the map's own top-left corner.
                    val screenRightUpPt = Point(
                            view!!.findViewById<TextureMapView>(R.id.stock_place_map).measuredWidth,
                            0)
                    val screenLeftDownPt = Point(
                            0, view!!.findViewById<TextureMapView>(R.id.stock_place_map).measuredHeight)
                    val projection = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.projection
                    val rightUpPt = projection.fromScreenLocation(screenRightUpPt)
                    val leftDownPt = projection.fromScreenLocation(screenLeftDownPt)
                    setLocationRightUp(rightUpPt.latitude, rightUpPt.longitude)
                    setLocationLeftDown(leftDownPt.latitude, leftDownPt.longitude)


                    // Keeps the plate-bike layer in step with the view while it is on. Below zoom
                    // 16, the old markers stay until the layer is turned off.
                    if (nowZoom >= 16 && isShowPlate) {
                        toShowPlateBike()
                    }
                }
            }
        })

        map.setOnMapClickListener {

            if (markerInfoWindowShowing != null) {
                markerInfoWindowShowing!!.hideInfoWindow()
            }
        }

        // Info windows open only for markers tracked in punchMarkerList or markers, so the
        // position marker shows none. Returning true consumes the click, which stops the map's
        // default click handling for every marker.
        map.setOnMarkerClickListener {marker ->
            val punchMarkerList = getPunchMarkerList().filter { it.id == (marker.id) }
            val markersList = getMarkers().filter { it.id == (marker.id) }
            if ((punchMarkerList.isNotEmpty()
                    || markersList.isNotEmpty()) && marker != null) {

                marker.showInfoWindow()
            }

            return@setOnMarkerClickListener true
        }

        map.setInfoWindowAdapter(InfoWindowAdapterImpl(this))

        // Starts near the last known fix, or near the fixed fallback point, before the first live
        // fix arrives.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), defaultZoom))

        // Registration alone is not enough: onResume adds the same key as the current one, and
        // onPause removes it again.
        LocationHelper.addLocationCallback(javaClass.simpleName, wqLocationCb)
    }

    /**
     * Skips if the animation is already running, so repeated refreshes do not restart the jump.
     */
    private fun startCenterAnim() {
        if (stateCenter == STATE_CENTER.NONE) {
            view!!.findViewById<ImageView>(R.id.stock_place_view_center).clearAnimation()

            val animation = AnimationUtils.loadAnimation(activity, R.anim.jump)
            animation.setAnimationListener(ReStartAnimationListener())

            view!!.findViewById<ImageView>(R.id.stock_place_view_center).startAnimation(animation)
        }
    }

    private fun stopCenterAnim() {
        view!!.findViewById<ImageView>(R.id.stock_place_view_center).clearAnimation()
    }

    /**
     * Removes the previous circle and marker first, so there is only ever one position marker. The
     * accuracy circle (zIndex 0.55) sits just under the marker (0.56). Its radius is in metres,
     * and an accuracy of 0 gives an empty circle.
     */
    private fun addMarkerNow() {
        removeMarkerNow()

        val map = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map

        circleNow = map.addCircle(CircleOptions().center(getLocationNow()).radius(nowAccuracy).zIndex(0.55f)
                .fillColor(ContextCompat.getColor(context!!, R.color.now_circle))
                .strokeColor(ContextCompat.getColor(context!!, R.color.color_transparent))
                .strokeWidth(0f))

        val marker = WqMarker()
        marker.type = Constant.MARKER_NOW
        val marker1 = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addMarker(MarkerOptions()
                .position(getLocationNow())
                .zIndex(0.56f).title(Constant.MARKER_NOW).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.now_marker)))

        marker.marker = marker1
        marker.id = marker1.id

        markerNow = marker
    }

    /**
     * 添加巡检整理路线范围
     */
    private fun addPolylineRegion(regions: List<Region>) {
        // Draws one dotted polyline for each coordinate ring of each enabled region. Disabled
        // regions and regions without a path draw nothing.
        removePolyline(arrayOf(POLYLINE.REGION))
        for (region in regions) {
            if (region.enable) {
                val pointsTemp = ArrayList<LatLng>()
                val path = region.path ?: Path::class.java.newInstance()
                for (coordinate in path.coordinates.nN()) {
                    // Each ring is a list of [lng, lat] pairs, which become LatLng with the
                    // indices swapped.
                    val points = coordinate as List<List<Number>>
                    //生成polyline
                    for (point in points) {
                        pointsTemp.add(LatLng(point[1].toDouble(), point[0].toDouble()))
                    }

                    val polyLines = getPolyLines()
                    // 路网范围线的样式
                    val polyline = WqPolyline()
                    val polylineNew = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolyline(
                            PolylineOptions().addAll(pointsTemp).zIndex(0.1f).width(10f).setDottedLine(true)
                                    .color(ContextCompat.getColor(activity!!, R.color.color_50black)))
                    polyline.polyline = polylineNew
                    polyline.id = polylineNew.id
                    polyline.type = POLYLINE.REGION
                    polyLines.add(polyline)
                }
            }
        }
    }

    /**
     * 添加禁停区
     */
    private fun addFeaturesCantRide(parkList: List<Region>) {
        // Both layers are cleared, because each no-ride ring is drawn twice: once as a filled
        // polygon (zIndex 0) and once as a grey dotted outline (0.2).
        removePolygon(arrayOf(POLYGON.CANT_RIDE))
        removePolyline(arrayOf(POLYLINE.CANT_RIDE))
        val pointsTemp = ArrayList<LatLng>()
        for (region in parkList) {
            if (region.enable) {
                // The point list is reused and cleared for each region. It is not cleared between
                // the rings of one region.
                pointsTemp.clear()
                val path = region.path ?: Path::class.java.newInstance()
                for (coordinate in path.coordinates.nN()) {

                    val points = coordinate as List<List<Number>>
                    //生成polygon
                    for (point in points) {
                        // A null pair falls back to [0.0, 0.0], which places that vertex at (0,
                        // 0).
                        pointsTemp.add(LatLng(point.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                                point.nN(arrayListOf(0.0, 0.0))[0].toDouble()))
                    }

                    val polygons = getPolygons()
                    val polygon = WqPolygon()
                    val polygonNew = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolygon(
                            PolygonOptions().addAll(pointsTemp).zIndex(0f).visible(nowZoom > 13f)
                                    .fillColor(ContextCompat.getColor(activity!!, R.color.color_50black))
                                    .strokeColor(ContextCompat.getColor(activity!!, R.color.transparent))
                    )
                    polygon.polygon = polygonNew
                    polygon.id = polygonNew.id
                    polygon.type = POLYGON.CANT_RIDE
                    polygons.add(polygon)

                    val polyLines = getPolyLines()
                    // 路网范围线的样式
                    val polyline = WqPolyline()
                    val polylineNew = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolyline(
                            PolylineOptions().addAll(pointsTemp).zIndex(0.2f).width(resources.getDimension(R.dimen.pd_4))
                                    .visible(nowZoom > 13f).setDottedLine(true)
                                    .color(ContextCompat.getColor(activity!!, R.color.color_gray)))
                    polyline.polyline = polylineNew
                    polyline.id = polylineNew.id
                    polyline.type = POLYLINE.CANT_RIDE
                    polyLines.add(polyline)
                }
            }
        }
    }

    /**
     * 添加巡检整理范围
     */
    private fun addPolylineInspectionArea(regions: List<RoadNet.InspectionAreasBean>) {
        // One black dotted polyline for each coordinate ring of each inspection area, drawn at
        // zIndex 0.3.
        removePolyline(arrayOf(POLYLINE.INSPECTION_AREA))
        for (region in regions) {
            val pointsTemp = ArrayList<LatLng>()
            val path = region.path ?: RoadNet.InspectionAreasBean.PathBean::class.java.newInstance()
            for (coordinate in path.coordinates.nN()) {
                val points = coordinate as List<List<Number>>
                //生成polyline
                for (point in points) {
                    pointsTemp.add(LatLng(point[1].toDouble(), point[0].toDouble()))
                }
                val polyLines = getPolyLines()
                val polyline = WqPolyline()
                val polylineNew = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolyline(
                        PolylineOptions().addAll(pointsTemp).zIndex(0.3f)
                                .width(resources.getDimension(R.dimen.pd_6)).setDottedLine(true)
                                .color(ContextCompat.getColor(activity!!, R.color.color_black)))
                polyline.polyline = polylineNew
                polyline.id = polylineNew.id
                polyline.type = POLYLINE.INSPECTION_AREA
                polyLines.add(polyline)
            }
        }
    }

    /**
     * 添加巡检整理路线
     */
    private fun addPolylineInspectionRoutes(routes: RoadNet.RoutesBean) {
        // Draws two lines: the morning route in dark red and the afternoon route in dark orange.
        // Both are tagged INSPECTION_ROUTE, so they are removed together. GPS points with fewer
        // than two values are skipped.
        removePolyline(arrayOf(POLYLINE.INSPECTION_ROUTE))
        //添加路线
        val pointsTempAM = ArrayList<LatLng>()
        for (routeBean in routes.morningRoute.nN()) {
            val gps = routeBean.gps ?: RoadNet.RoutesBean.RouteBean.GpsBean::class.java.newInstance()
            val lngLat = gps.lngLat.nN()
            if (lngLat.size > 1) {
                // A value that fails to convert is skipped instead of aborting the whole route.
                tryCatch({
                    pointsTempAM.add(LatLng(lngLat[1].toDouble(),
                            lngLat[0].toDouble()))
                })
            }
        }

        val polyLines = getPolyLines()
        val polyline = WqPolyline()
        val polylineNew = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolyline(
                PolylineOptions().addAll(pointsTempAM).zIndex(0.5f).width(10f)
                        .color(ContextCompat.getColor(activity!!, android.R.color.holo_red_dark)))
        polyline.polyline = polylineNew
        polyline.id = polylineNew.id
        polyline.type = POLYLINE.INSPECTION_ROUTE
        polyLines.add(polyline)

        val pointsTempPM = ArrayList<LatLng>()
        for (routeBean in routes.afternoonRoute.nN()) {
            val gps = routeBean.gps ?: RoadNet.RoutesBean.RouteBean.GpsBean::class.java.newInstance()
            val lngLat = gps.lngLat.nN()

            if (lngLat.size > 1) {
                pointsTempPM.add(LatLng(lngLat[1].toDouble(),
                        lngLat[0].toDouble()))
            }

        }

        val polyLines1 = getPolyLines()
        val polyline1 = WqPolyline()
        val polylineNew1 = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolyline(
                PolylineOptions().addAll(pointsTempPM).zIndex(0.5f).width(10f)
                        .color(ContextCompat.getColor(activity!!, android.R.color.holo_orange_dark)))
        polyline1.polyline = polylineNew1
        polyline1.id = polylineNew1.id
        polyline1.type = POLYLINE.INSPECTION_ROUTE
        polyLines1.add(polyline1)

    }

    /**
     * 添加路网路线
     */
    private fun addPolylineRouteNet(regions: List<RoadNet.RouteNetBean>) {
        // One line for each road-net entry. roadType "1" is drawn in light red, and "0" or any
        // other value in dark green.
        removePolyline(arrayOf(POLYLINE.ROUTE_NET))
        for (region in regions) {
            val pointsTemp = ArrayList<LatLng>()
            val gcj02Geometry = region.line ?: RoadNet.RouteNetBean.Gcj02Geometry::class.java.newInstance()
            //生成polyline
            for (coordinate in gcj02Geometry.coordinates.nN()) {
                // Each coordinate here is a single [lng, lat] pair, not a ring. A pair that fails
                // to convert is skipped by tryCatch.
                val point = coordinate as List<Number>
                tryCatch({
                    pointsTemp.add(LatLng(point[1].toDouble(), point[0].toDouble()))
                })
            }

            val polyLines = getPolyLines()
            val polyline = WqPolyline()
            val polylineNew = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addPolyline(
                    PolylineOptions().addAll(pointsTemp).zIndex(0.4f).width(10f)
                            .color(ContextCompat.getColor(activity!!, when (region.roadType.toString()) {
                                "0" -> android.R.color.holo_green_dark
                                "1" -> android.R.color.holo_red_light

                                else -> android.R.color.holo_green_dark
                            })))
            polyline.polyline = polylineNew
            polyline.id = polylineNew.id
            polyline.type = POLYLINE.ROUTE_NET
            polyLines.add(polyline)
        }
    }

    /**
     * Removes only the map objects. markerNow and circleNow keep pointing at the removed objects
     * until addMarkerNow replaces them.
     */
    private fun removeMarkerNow() {
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    private fun getPolyLines(): MutableList<WqPolyline> {

        if (polylines == null) {
            polylines = ArrayList()
        }

        return polylines!!
    }

    private fun getPolygons(): MutableList<WqPolygon> {

        if (polygons == null) {
            polygons = ArrayList()
        }

        return polygons!!
    }

    /**
     * Same copy-then-remove pattern as removeMarker, so the list is not changed during iteration.
     */
    private fun removePolyline(array: Array<String>) {

        for (lineType in array) {

            val polyLineList = getPolyLines().filter { it.type == lineType }.nN()
            polyLineList.forEach {

                it.polyline?.remove()
            }
            getPolyLines().removeAll(polyLineList)
        }
    }

    private fun removePolygon(array: Array<String>) {

        for (lineType in array) {

            val polygonList = getPolygons().filter { it.type == lineType }.nN()

            polygonList.forEach {

                it.polygon?.remove()
            }
            getPolygons().removeAll(polygonList)
        }
    }

    private fun setLocationNow(lat: Double, lng: Double) {
        locationNow = LatLng(lat, lng)
    }

    /**
     * Falls back to getDefaultPoint and caches it. Punches submitted before the first fix
     * therefore send that point.
     */
    internal fun getLocationNow(): LatLng {

        if (locationNow == null) {
            locationNow = getDefaultPoint()
        }

        return locationNow!!
    }

    private fun setLocationCenter(lat: Double, lng: Double) {
        locationCamera = LatLng(lat, lng)
    }

    /**
     * Falls back to getDefaultPoint until the first finished camera move sets the real centre.
     */
    private fun getLocationCamera(): LatLng {

        if (locationCamera == null) {
            locationCamera = getDefaultPoint()
        }

        return locationCamera!!
    }

    /**
     * Prefers LocationHelper's last known fix and otherwise returns a fixed coordinate. The helper
     * is queried again for each value it reads.
     */
    private fun getDefaultPoint(): LatLng {
        return if (LocationHelper.getLastKnowLocation() == null)
            LatLng(39.908692,
                    116.397477)
        else
            LatLng(LocationHelper.getLastKnowLocation().latitude, LocationHelper.getLastKnowLocation().longitude)
    }

    /**
     * Forwards onResume to the map and makes this class the current location listener, which is
     * undone in onPause. It also refreshes the brake list.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<TextureMapView>(R.id.stock_place_map).onResume()
        getBrakeData()
        LocationHelper.addCurrentKey(javaClass.simpleName)
    }

    /**
     * The persisted queue is shown at once through 1068, and 1068 is posted again when the server
     * list from getStocks arrives. That is why 1068 rebuilds its rows from scratch each time.
     */
    private fun getSockData() {
        getStocks()
        stockList.clear()
        stockList.addAll(MangoSP.getList(Config.STOCK_UPDATA))
        sendMsg(1068)
    }
    /**
     * Any failure retries at once, with no delay and no limit. Only a reason equal to the single
     * literal checked here ends the retries.
     */
    private fun getStocks() {
        getPlacePhotoModel().requestStockList(object : IWqCb {

            override fun ok() {
                sendMsg(1068)
            }

            override fun bad(reason: String?, code: Int) {
                if (!reason.equals("无派单中的骑手订单，请和线上运营确认后重试", false)) {
                    getStocks()
                }
            }
        })
    }

    /**
     * Message 1202 redraws the markers. On failure, 1203 only shows a toast.
     */
    private fun getCrux() {
        getPlacePunchModel().requestCrux(object : IWqCb {
            override fun ok() {
                sendMsg(1202)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1203, reason)
            }
        })
    }
    
    /**
     * Sends the task id and the local photo path. 1204 or 1205 resets the photo flag.
     */
    private fun commitCrux(id:String,photo : String) {
        getPlacePunchModel().requestCruxCommit(object : IWqCb {
            override fun ok() {
                sendMsg(1204)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1205, reason)
            }
        },id,photo)
    }
    
    private fun requestScan() {

    }

    /**
     * Stops location delivery and the key-parking timer along with the map.
     */
    override fun onPause() {
        super.onPause()
        view!!.findViewById<TextureMapView>(R.id.stock_place_map).onPause()
        LocationHelper.removeCurrentKey(javaClass.simpleName)
        stopTimer()
    }

    /**
     * Destroys the map, cancels stock and punch requests and drops the camera debounce. Clearing
     * rootView makes the next onCreateView inflate a fresh view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (view!!.findViewById<TextureMapView>(R.id.stock_place_map) != null) {

            if (view!!.findViewById<TextureMapView>(R.id.stock_place_map).map != null) {

                view!!.findViewById<TextureMapView>(R.id.stock_place_map).onDestroy()
            }
        }

        clearRequest(getDetainListModel())
        clearRequest(getPlacePunchModel())
        handler.removeCallbacks(refreshStockCallback)
        rootView = null
    }

    /**
     * 展示图片
     */
    private fun showPhoto(u: Uri, iv: ImageView): Boolean {
        // Disk and memory caching are both off, because each photo is written to the same path. A
        // cached bitmap for that path would otherwise show an older photo. Corners are rounded
        // with a radius of 8. It always returns true.
        Glide.with(context)
                .load(u)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(context, 8))
                .into(iv)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ensures the cache folder exists before any branch writes a scaled copy into it.
        makeDir(rootDir)


        if (requestCode == PLACE_REQUEST_TYPE.摆车图库请求) {
            isPlaceStockPhotoSelected = false
            // Any result except RESULT_CANCELED counts. The picked image is scaled into
            // placeStockDir and previewed, and the flag is true only when both steps succeed.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {

                    val uri = data!!.data  // 图库图片的 Uri
                    if (uri != null) {

                        isPlaceStockPhotoSelected = DealWithBitMap(uri, placeStockDir,
                                                                   view!!.findViewById(R.id.stock_place_img_new))
                    } else {
                        shortT("无法读取该图片，请选择其它图片！")
                    }

                } else {

                    shortT("未找到存储卡，无法存储照片！")
                }

            }
        } else if (requestCode == PLACE_REQUEST_TYPE.摆车相机请求) {
            // The camera wrote straight to placeStockDir, so the file's existence is the sign that
            // a photo was taken. The file is then rescaled in place and shown.
            isPlaceStockPhotoSelected = false
            val file = File(placeStockDir)
            if (!file.exists()) {
                shortT("未选择图片，请重试！")
            } else {

                val u = Uri.parse(placeStockDir)
                isPlaceStockPhotoSelected = DealWithBitMapWithoutKitKat(u,
                                                                        placeStockDir, view!!.findViewById(R.id.stock_place_img_new))
            }

        } else if (requestCode == 1069) {
            isPlaceStockPhotoSelected = false
            // The scanner reports success with 200, not RESULT_OK. An empty number is ignored.
            if (resultCode == 200) {
                if ((data ?: Intent::class.java.newInstance()).extras.getString("stock").length > 0) {
                    // A number found in the brake list from getNearBrakeList gets its brake checked
                    // first: a sound brake is recorded and the bike queued, a faulty one is
                    // reported and the bike's detail opens. Any other number goes straight to
                    // message 1096.
                    if (getDetainListModel().brake.contains((data ?: Intent::class.java.newInstance()).extras.getString("stock"))) {
                        // Both actions receive this fragment and the result intent. The dialog
                        // picks one of them.
                        DialogUtils.showCheckBrakeDialog(activity!!, BrakeOkAction(this, data), PlaceActivityResultAction(this, data))
                    } else {
                        sendMsg(1096,(data ?: Intent::class.java.newInstance()).extras.getString("stock"))
                    }
                }
            }
        } else if (requestCode == PLACE_REQUEST_TYPE.打卡图库请求) {
            // Same as the stock gallery branch, but the image goes to placePunchDir and to the
            // image view of whichever punch dialog place_punch_type selects.
            isPlacePunchPhotoSelected = false
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {

                    val uri = data!!.data  // 图库图片的 Uri
                    if (uri != null) {

                        isPlacePunchPhotoSelected = DealWithBitMap(uri, placePunchDir, getPunchDialogImageView())
                    } else {
                        shortT("无法读取该图片，请选择其它图片！")
                    }

                } else {

                    shortT("未找到存储卡，无法存储照片！")
                }

            }
        } else if (requestCode == PLACE_REQUEST_TYPE.打卡相机请求) {
            // Every punch dialog deletes placePunchDir before launching the camera, so a file here
            // can only come from this capture.
            isPlacePunchPhotoSelected = false
            val file = File(placePunchDir)
            if (!file.exists()) {
                shortT("未选择图片，请重试！")
            } else {
                val u = Uri.parse(placePunchDir)
                isPlacePunchPhotoSelected = DealWithBitMapWithoutKitKat(u, placePunchDir, getPunchDialogImageView())
            }

        } else if (requestCode == PLACE_REQUEST_TYPE.军运会相机请求) {
            // Writes to placeCruxDir but sets the shared punch flag, which the key-parking dialog
            // checks before committing.
            val file = File(placeCruxDir)
            if (!file.exists()) {
                shortT("未选择图片，请重试！")
            } else {
                val u = Uri.parse(placeCruxDir)
                isPlacePunchPhotoSelected = DealWithBitMapWithoutKitKat(u, placeCruxDir, getPunchDialogImageView())
            }
        }
    }

    /**
     * Maps the punch type to the open dialog's image view. Each getter creates its dialog if it
     * does not exist, so the backlog case creates one with a null body when none is open.
     */
    private fun getPunchDialogImageView(): ImageView {
        return when (place_punch_type) {
            PLACE_PUNCH_TYPE.积压点打卡 -> getBacklogPunchDialog(null).ivUpload

            PLACE_PUNCH_TYPE.上班打卡 -> getStartWorkPunchDialog().ivUpload

            PLACE_PUNCH_TYPE.军运会-> getCruxDialog("").ivUpload
            else -> getEndWorkPunchDialog().ivUpload
        }
    }

    /**
     * Resolves the content Uri to a file path, then has ImgUtil write a copy bounded by 1080 and
     * 720 to picPath. The copy, not the source, is shown. It returns false if the copy fails.
     */
    private fun DealWithBitMap(uri: Uri, picPath: String, iv: ImageView): Boolean {

        var isSelected = false
        val isSuccess = ImgUtil.getBitmapFromFile(File(ImgUtil.getPathFromUriFor_KITKAT(context, uri)), picPath, 1080, 720)

        if (isSuccess) {
            val fileUri = Uri.fromFile(File(picPath))
            isSelected = showPhoto(fileUri, iv)
        }
        return isSelected
    }

    /**
     * Used for camera results, where the Uri was parsed from a plain file path, so uri.path is the
     * file itself.
     */
    private fun DealWithBitMapWithoutKitKat(uri: Uri, picPath: String, iv: ImageView): Boolean {

        var isSelected = false
        val isSuccess = ImgUtil.getBitmapFromFile(File(uri.path), picPath, 1080, 720)

        if (isSuccess) {
            val fileUri = Uri.fromFile(File(picPath))
            isSelected = showPhoto(fileUri, iv)
        }
        return isSelected
    }

    /**
     * Deleting before each capture lets onActivityResult tell a new photo from a stale one by
     * whether the file exists.
     */
    internal fun dFile(str: String) {
        val file = File(str)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Creates only the last folder level. If the parent is missing, mkdir fails and returns false,
     * which is ignored.
     */
    private fun makeDir(str: String) {
        val file = File(str)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * The event actions this fragment subscribes to. update() receives them.
     */
    override fun addActions(): Array<String> {
        return arrayOf(Constant.REQUEST_BORDER_GET,
                Constant.REQUEST_BORDER_CANT_RIDE_GET, Constant.REQUEST_ROADNET_GET)
    }

    internal fun getPlacePhotoModel(): IPlacePhoto {

        return mPlacePhotoModel
    }

    private fun getPlacePunchModel(): IPlacePunch {

        return mPlacePunchModel
    }

    /**
     * Events that arrive while the page is hidden are dropped. Each accepted event posts a
     * message, so the drawing happens on the handler.
     */
    override fun update(action: String, data: EventData) {
        if (userVisibleHint) {
            if (action == Constant.REQUEST_BORDER_GET) {
                sendMsg(1097)
            } else if (action == Constant.REQUEST_BORDER_CANT_RIDE_GET) {
                sendMsg(1098)
            } else if (action == Constant.REQUEST_ROADNET_GET) {
                if (data.getBoolean("isGet")) {
                    sendMsg(1099)
                } else {
                    sendMsg(1100, data.getString("reason"))
                }
            }
        }
    }

    /**
     * The adapter keeps a reference to stockAddList, so it sees every in-place rebuild once it is
     * notified.
     */
    private fun getStockAdapter(): StockAdapter {
        if (null == stokeAdapter) {
            stokeAdapter = StockAdapter(stockAddList, R.layout.item_stoke_update)
        }
        return stokeAdapter!!
    }

    /**
     * Binds the number and state of each row. A null item is replaced by a default bean built by
     * reflection.
     */
    private inner class StockAdapter(ds: List<StockStateBean>, lt: Int) : WqRecyclerViewAdapter<StockStateBean>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder?, item: StockStateBean?, position: Int) {
            holder!!.setTextViewText(R.id.number, (item ?: StockStateBean::class.java.newInstance()).number)
                    .setTextViewText(R.id.status, "状态： ${(item ?: StockStateBean::class.java.newInstance()).state}")
        }
    }

    /**
     * number is captured when the dialog is created. Later calls with another number return the
     * same dialog, still bound to the first number, until dismissal clears the field.
     */
    internal fun getCruxDialog(number : String): PunchDialog {
        if (startWorkPunchDialog == null) {
            startWorkPunchDialog = PunchDialog(activity, object : PunchDialog.Listener {

                override fun onCenterBtnClick(view: View?) {
                    if (isPlacePunchPhotoSelected) {
                       commitCrux(number, placeCruxDir)
                        startWorkPunchDialog!!.dismiss()
                    } else {

                        shortT("请先拍摄照片")
                    }
                }

                override fun onUpLoadImageViewClick(view: View?) {
                    if (WqUtil.hasSDCard()) {
                        dFile(placeCruxDir)
                        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // Points the camera output at a fixed file. From Android 7.0 on this must
                        // be a FileProvider content Uri, and earlier versions use a file Uri.
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        //android 7.0系统解决拍照的问题
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                      FileProvider.getUriForFile(context!!, activity!!.packageName + ".fileProvider",
                                                                                 File(placeCruxDir)))
                        } else {

                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(placeCruxDir)))
                        }

                        // The result is handled by the 军运会相机请求 branch of onActivityResult.
                        startActivityForResult(openCameraIntent, PLACE_REQUEST_TYPE.军运会相机请求)
                    } else {
                        shortT("未找到存储卡，无法存储照片。")
                    }
                }
            })

            startWorkPunchDialog!!.setTitle("关键停车点摆车打卡")
                    .setCenterText("上传打卡照片")
                    .setMsg("请在停车点200米内打卡")
                    .setExampleResource(R.drawable.icon_backlog_punch_example)
                    .setOnDismissListener { dialog -> startWorkPunchDialog = null }

        }
        return startWorkPunchDialog!!
    }
    /**
     * Submits the punch photo path with the current position as [lng, lat]. Submitting is refused
     * until a photo has been selected.
     */
    private fun getStartWorkPunchDialog(): PunchDialog {
        if (startWorkPunchDialog == null) {

            startWorkPunchDialog = PunchDialog(activity, object : PunchDialog.Listener {

                override fun onCenterBtnClick(view: View?) {

                    if (isPlacePunchPhotoSelected) {
                        val workPunch = BodyWorkPunch()
                        workPunch.photo = placePunchDir
                        workPunch.lngLat = mutableListOf(getLocationNow().longitude, getLocationNow().latitude)
                        requestStartWorkPunch(workPunch)
                        startWorkPunchDialog!!.dismiss()
                    } else {

                        shortT("请先拍摄照片")
                    }
                }

                override fun onUpLoadImageViewClick(view: View?) {

                    if (WqUtil.hasSDCard()) {

                        dFile(placePunchDir)
                        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        //android 7.0系统解决拍照的问题
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                      FileProvider.getUriForFile(context!!, activity!!.packageName + ".fileProvider",
                                                                                 File(placePunchDir)))
                        } else {

                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(placePunchDir)))
                        }

                        // All punch dialogs share this request code and file. place_punch_type
                        // decides which dialog the photo appears in.
                        startActivityForResult(openCameraIntent, PLACE_REQUEST_TYPE.打卡相机请求)
                    } else {

                        shortT("未找到存储卡，无法存储照片。")
                    }
                }
            })

            startWorkPunchDialog!!.setTitle(resources.getString(R.string.str_start_work_punch))
                    .setCenterText(resources.getString(R.string.str_confirm_work_punch))
                    .setMsg(resources.getString(R.string.str_work_punch_msg))
                    .setExampleResource(R.drawable.icon_backlog_punch_example)
                    .setOnDismissListener { dialog -> startWorkPunchDialog = null }

        }
        return startWorkPunchDialog!!
    }

    private fun getEndWorkPunchDialog(): PunchDialog {
        if (endWorkPunchDialog == null) {
            // The same flow as the start-of-work dialog, except that it submits through
            // requestEndWorkPunch, whose result arrives as 1109 or 1110.
            endWorkPunchDialog = PunchDialog(activity, object : PunchDialog.Listener {

                override fun onCenterBtnClick(view: View?) {
                    if (isPlacePunchPhotoSelected) {
                        val workPunch = BodyWorkPunch()
                        workPunch.photo = placePunchDir
                        workPunch.lngLat = mutableListOf(getLocationNow().longitude, getLocationNow().latitude)
                        requestEndWorkPunch(workPunch)
                        endWorkPunchDialog!!.dismiss()
                    } else {

                        shortT("请先拍摄照片")
                    }
                }

                override fun onUpLoadImageViewClick(view: View?) {
                    if (WqUtil.hasSDCard()) {
                        dFile(placePunchDir)
                        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        //android 7.0系统解决拍照的问题
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                      FileProvider.getUriForFile(context!!,
                                                                                 activity!!.packageName + ".fileProvider",
                                                                                 File(placePunchDir)))
                        } else {
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(placePunchDir)))
                        }

                        startActivityForResult(openCameraIntent, PLACE_REQUEST_TYPE.打卡相机请求)
                    } else {

                        shortT("未找到存储卡，无法存储照片。")
                    }
                }
            })

            endWorkPunchDialog!!.setTitle(resources.getString(R.string.str_end_work_punch))
                    .setCenterText(resources.getString(R.string.str_confirm_work_punch))
                    .setMsg(resources.getString(R.string.str_work_punch_msg))
                    .setExampleResource(R.drawable.icon_backlog_punch_example)
                    .setOnDismissListener { dialog -> endWorkPunchDialog = null }
        }
        return endWorkPunchDialog!!
    }

    /**
     * The body is captured when the dialog is first built. Later calls return the existing dialog
     * unchanged until dismissal clears the field, and a null body means the center button never
     * submits.
     */
    internal fun getBacklogPunchDialog(bodyBackLogPunch: BodyBackLogPunch?): PunchDialog {

        if (backLogPunchDialog == null) {
            backLogPunchDialog = PunchDialog(activity, object : PunchDialog.Listener {
                override fun onCenterBtnClick(view: View?) {

                    if (isPlacePunchPhotoSelected && bodyBackLogPunch != null) {
                        bodyBackLogPunch.photo = placePunchDir
                        requestBackLogPunch(bodyBackLogPunch)
                        backLogPunchDialog!!.dismiss()
                    } else {

                        shortT("请先拍摄照片")
                    }
                }

                override fun onUpLoadImageViewClick(view: View?) {

                    if (WqUtil.hasSDCard()) {

                        dFile(placePunchDir)
                        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        //android 7.0系统解决拍照的问题
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                      FileProvider.getUriForFile(context!!, activity!!
                                                              .packageName + ".fileProvider", File(placePunchDir)))
                        } else {

                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(placePunchDir)))
                        }

                        startActivityForResult(openCameraIntent, PLACE_REQUEST_TYPE.打卡相机请求)
                    } else {

                        shortT("未找到存储卡，无法存储照片。")
                    }
                }
            })

            backLogPunchDialog!!.setTitle(resources.getString(R.string.str_backlog_punch))
                    .setCenterText(resources.getString(R.string.str_backlog_punch_upload_picture))
                    .setMsg(resources.getString(R.string.str_backlog_punch_msg))
                    .setExampleResource(R.drawable.icon_backlog_punch_example)
                    .setOnDismissListener { dialog -> backLogPunchDialog = null }

        }

        return backLogPunchDialog!!
    }

    /**
     * 上传车辆信息
     */
    private fun requestUploadStock(stockNo: String) {
        // The callback receives this fragment and the number, so the result can be matched to the
        // queue entry that was uploaded.
        getPlacePhotoModel().requestUpdateStock(UploadStockCallback(this,stockNo),stockNo)
    }

    /**
     * showLoading here is paired with hideLoading in the 1107 and 1108 branches. The backlog and
     * end-of-work requests below follow the same pattern with their own codes.
     */
    private fun requestStartWorkPunch(workPunch: BodyWorkPunch) {
        showLoading()

        getPlacePunchModel().requestStartWorkPunch(object : IWqCb {
            override fun ok() {
                sendMsg(1107)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1108, reason)
            }
        }, workPunch)
    }

    private fun requestEndWorkPunch(workPunch: BodyWorkPunch) {
        showLoading()

        getPlacePunchModel().requestEndWorkPunch(object : IWqCb {
            override fun ok() {
                sendMsg(1109)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1110, reason)
            }
        }, workPunch)

    }

    private fun requestBackLogPunch(bodyBackLogPunch: BodyBackLogPunch) {
        showLoading()

        getPlacePunchModel().requestBackLogPunch(object : IWqCb {

            override fun ok() {
                sendMsg(1105)
            }

            override fun bad(reason: String?, code: Int) {
                sendMsg(1106, reason)
            }
        }, bodyBackLogPunch)
    }

    /**
     * Holds only backlog markers, kept apart from the markers list so that a backlog refresh
     * leaves plate and key-parking markers alone.
     */
    internal fun getPunchMarkerList(): MutableList<WqMarker> {
        if (punchMarkerList == null) {
            punchMarkerList = ArrayList()
        }
        return punchMarkerList!!
    }

    /**
     * Removes every backlog marker from the map and then empties the list.
     */
    private fun clearPunchMarkerList() {
        for (marker in getPunchMarkerList()) {
            if (marker.marker != null) {
                marker.marker!!.remove()
            }
        }
        getPunchMarkerList().clear()
    }

    /**
     * Redraws all backlog markers, with a green flag where isClock is set, and then frames them.
     * One item centres at the current zoom. Several are first merged by proximity: one remaining
     * point is centred, several are fitted with 200 px padding on each side. An empty list shows a
     * toast.
     */
    private fun drawPunchMarker(dataList: List<BackLogBean>) {
        clearPunchMarkerList()

        val markerList = ArrayList<WqMarker>()
        for (data in dataList) {
            val marker = WqMarker()
            marker.stockId = data._id
            marker.type = Constant.MARKER_PUNCH
            val extraMsg = HashMap<String, String>()
            extraMsg["name"] = data.name.iBStr()
            extraMsg["warningNumber"] = data.warningNumber.toString()
            extraMsg["actualStockNumber"] = data.actualStockNumber.toString()
            extraMsg["id"] = data._id.iBStr()
            marker.extraMsg = extraMsg

            val map = view!!.findViewById<TextureMapView>(R.id.stock_place_map).map
            val markerOptions = MarkerOptions()
            val lngLat = (data.lngLat ?: BackLogBean.IngLatData::class.java.newInstance()).gcj02Geometry ?: BackLogBean.Point::class.java.newInstance()
            val lngLatData = (data.lngLat ?: BackLogBean.IngLatData::class.java.newInstance()).gcj02Geometry ?: BackLogBean.Point::class.java.newInstance()
            // [lng, lat] again. A missing pair falls back to [0.0, 0.0], which places the marker
            // at (0, 0).
            markerOptions.position(LatLng(lngLat.coordinates.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                    lngLatData.coordinates.nN(arrayListOf(0.0, 0.0))[0].toDouble()))
                    .title(Constant.MARKER_PUNCH)
                    .draggable(false)
                    .visible(true)
                    .anchor(0.5f, 1f)
                    .setFlat(false)
                    .zIndex(0.6f)
                    .icon(BitmapDescriptorFactory.fromResource(if (data.isClock) R.drawable.marker_green_flag else R.drawable.marker_backlog))
            val marker1 = map.addMarker(markerOptions)



            marker.marker = marker1
            marker.id = marker1.id

            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
            scaleAnimation.setDuration(206L)
            scaleAnimation.setInterpolator(LinearInterpolator())

            marker1.setAnimation(scaleAnimation)
            marker1.startAnimation()

            markerList.add(marker)
        }
        getPunchMarkerList().addAll(markerList)

        if (dataList.size == 1) {
            view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            LatLng(((dataList[0].lngLat ?: BackLogBean.IngLatData::class.java.newInstance()).gcj02Geometry ?: BackLogBean.Point::class.java.newInstance()).coordinates.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                                    ((dataList[0].lngLat ?: BackLogBean.IngLatData::class.java.newInstance()).gcj02Geometry ?: BackLogBean.Point::class.java.newInstance()).coordinates.nN(arrayListOf(0.0, 0.0))[0].toDouble()),
                            nowZoom))

        } else if (dataList.size > 1) {
            val pointsTemp = ArrayList<LatLng>()

            for (bean in dataList) {
                val lngLat = (bean.lngLat ?: BackLogBean.IngLatData::class.java.newInstance()).gcj02Geometry ?: BackLogBean.Point::class.java.newInstance()
                val lngLatData = (bean.lngLat ?: BackLogBean.IngLatData::class.java.newInstance()).gcj02Geometry ?: BackLogBean.Point::class.java.newInstance()
                val temp = LatLng(lngLat.coordinates.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                        lngLatData.coordinates.nN(arrayListOf(0.0, 0.0))[0].toDouble())
                var isCloseTo = false

                for (i in pointsTemp) {
                    // Points closer than 0.001° in both latitude and longitude count as one.
                    // Example: (30.5000, 114.3000) and (30.5005, 114.3008) merge, while (30.5000,
                    // 114.3000) and (30.5020, 114.3000) do not.
                    if (Math.abs(i.latitude - temp.latitude) < 0.001 && Math.abs(temp.longitude - i.longitude) < 0.001) {
                        isCloseTo = true
                    }
                }
                if (!isCloseTo) {
                    pointsTemp.add(temp)
                }
            }

            if (pointsTemp.size == 1) {
                view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(pointsTemp[0], nowZoom))
            } else if (pointsTemp.size > 1) {
                val bounds = LatLngBounds.Builder()

                for (point in pointsTemp) {

                    bounds.include(point)
                }
                view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.animateCamera(
                        CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), 200, 200, 200, 200))

            } else {
                shortT("暂无积压点")
            }

        } else {
            shortT("暂无积压点")
        }
    }

    /**
     * Created lazily on first call.
     */
    internal fun getBikeModel(): IBike {
        if (mBikeModel == null) {
            mBikeModel = BikeModel()
        }
        return mBikeModel!!
    }

    private fun getTileOverlay(): MutableList<TileOverlay> {
        if (mTileOverlay == null) {
            mTileOverlay = ArrayList()
        }
        return mTileOverlay!!
    }

    /**
     * Removes each overlay from the map before clearing the list. Message 1 calls this before
     * every redraw.
     */
    private fun clearTileOverlay() {
        for (item in getTileOverlay()) {
            item.remove()
        }
        getTileOverlay().clear()
    }

    /**
     * Builds one heat-map layer with one point per stock. An empty list returns early, and because
     * message 1 cleared the old layer first, the map is then left with no heat map.
     */
    private fun drawThermalMap(stockList: List<NearPlaceStock>) {
        if (stockList.isEmpty()) {
            return
        }

        val latLngs = ArrayList<LatLng>(stockList.size)
        for (data in stockList) {
            val lngLat = (data.location ?: Location::class.java.newInstance()).lngLat
            val bb = (data.location ?: Location::class.java.newInstance()).lngLat
            latLngs.add(LatLng(lngLat.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                    bb.nN(arrayListOf(0.0, 0.0))[0].toDouble()))
        }

        if (latLngs.isEmpty()) {
            return
        }

        //热力图图层
        val overlayOptions = TileOverlayOptions()
        // The heat-map radius comes from the height_1px dimension, truncated to Int.
        overlayOptions.tileProvider(HeatmapTileProvider.Builder().data(latLngs).radius(resources.getDimension(R.dimen.height_1px).toInt()).build())
        getTileOverlay().add(view!!.findViewById<TextureMapView>(R.id.stock_place_map).map.addTileOverlay(overlayOptions))
    }
}
