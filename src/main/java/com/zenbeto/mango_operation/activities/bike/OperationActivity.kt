/*
 * Runs a single bike operation screen: the type, vehicle, stock position and options come in as
 * query parameters on the launch intent's data URI, and the layout is shaped to that type. A map
 * shows the phone's own fix and the vehicle marker, and the map centre is taken as the operation
 * position, with its nearby address filled in by a reverse geocode followed by a POI search.
 * Submitting checks the form, calls the matching IBikeOperation method with a callback that posts
 * a numbered message, and wqHandlerMessage turns that message into a dialog, a toast or a finish.
 * A photo from the gallery or the camera is resized into one fixed cache file, and that file is
 * what gets uploaded.
 */
package com.zenbeto.mango_operation.activities.bike

import android.app.Activity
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
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.glide.GlideRoundTransform
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.imodel.IBikeOperation
import com.zenbeto.mango_operation.model.BikeOperationModel
import com.wq.app.utils.ImgUtil
import com.wq.app.utils.WqUtil
import kotlinx.android.synthetic.main.activity_operation.*

import java.io.File

/**
 * The base class builds the screen from mContentView, mToolBarLayout and onInitHandler, then hands
 * control to onWQCreate; state is held in the mutable fields below, which all run on the main
 * thread.
 */
class OperationActivity:WqUmengTouchActivity() {

    /**
     * Created lazily by getBikeOperationModel and set to null in onDestroy, so every request goes
     * through that getter.
     */
    private var mBikeOperationModel:IBikeOperation? = null

    /**
     * Time in milliseconds of the last 找车打卡 submission; 0 means nothing has been sent yet, and the
     * throttle in dispatchOperation skips that case.
     */
    private var firstTime = 0L
    /**
     * True only after a picked or captured image has been processed into pt_dir; onActivityResult
     * resets it on every result, and it decides whether the Img variants of the calls are used.
     */
    private var isPhotoSelected = false
    private var shouldCheck = false
    private var showButton = false              //是否显示变更车辆位置的按钮
    /**
     * Read from the launch URI and used only for the "当前车辆" label.
     */
    private var number = ""

    /**
     * Record id from the launch URI, passed as the first argument of every operation call.
     */
    internal var stockId = ""
    /**
     * Chooses the layout in setView and the branch in dispatchOperation; it must equal one of the
     * Constant.Operation values or the screen shows an error view.
     */
    internal var operationType = ""

    /**
     * Compared against Constants.BK_LOCATE_MAP values to pick the 投放 call; it stays 0 if the
     * parameter is missing or not an integer.
     */
    private var locate = 0
    /**
     * A negative value means no unfound reason has been chosen; dispatchOperation refuses a
     * "false" hasFind while it is below 0. It is internal, so code outside this class can set it.
     */
    internal var reason = -1
    /**
     * When 1, the text of operation_tv_online is sent as the extra reason text, and a bare "原因:"
     * label counts as unfilled.
     */
    internal var reasonType = 0

    /**
     * The "reason" URI parameter; when non-empty it turns on the online reason row and is used in
     * its titles and prompts.
     */
    private var onlineReason = ""

    /**
     * Cache directory under external storage and the one photo file inside it; both are set at the
     * start of onWQCreate.
     */
    private var root_dir = ""
    private var pt_dir = ""

    /**
     * Created once by getWqLocationCb and registered with LocationHelper under this activity's
     * localClassName.
     */
    private var wqLocationCb:LocationCallback? = null
    /** 当前定位位置 */
    private var nowLocation:LatLng? = null
    /**
     * Accuracy of the latest fix, used as the radius of the circle drawn around the current
     * location.
     */
    private var nowAccuracy = 0.0

    /**
     * Starting zoom; each finished camera move overwrites it so later camera animations keep the
     * user's zoom.
     */
    private var nowZoom = 15.5f
    /**
     * When true, the next successful fix also moves the camera; it is cleared after that first
     * move and set again by the location button.
     */
    private var isForceLocation = true

    /**
     * Map overlays for the current fix and the vehicle; each add method removes the previous
     * overlay first so only one of each is on the map.
     */
    private var circleNow:Circle? = null
    private var markerNow:WqMarker? = null
    private var markerStock:WqMarker? = null

    /**
     * Map centre after the last finished camera move; until a move finishes, getCenterPoint fills
     * it with getDefaultPoint. Its coordinates are submitted as the operation position.
     */
    private var centerPoint:LatLng? = null

    //调度时如果点击了【变更车辆位置】按钮，则返回新的车辆位置（变换后的地图中心点坐标）
    private var changeCenter:LatLng? = null

    /**
     * Search objects and their listeners are kept in fields so they are reused, and they are set
     * to null in onDestroy.
     */
    private var geoCoderSearch:GeocodeSearch? = null
    private var querySearch:PoiSearch? = null
    private var autoGeoReCodeListener:GeocodeSearch.OnGeocodeSearchListener? = null
    private var autoPoiSearchListener:PoiSearch.OnPoiSearchListener? = null
    /**
     * Area code from the last reverse geocode, used as the city for the following POI search.
     */
    private var cityNum = ""
    /**
     * Type filter for every POI query, with categories separated by "|".
     */
    private val poiItemStr = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施"

    /**
     * Vehicle position strings from the launch URI; both must be non-empty and parse as doubles
     * for the stock marker to be drawn.
     */
    internal var stockLat = ""
    internal var stockLng = ""

    /**
     * Sent as inspectionIssueReasonId with 找车打卡; it stays empty unless set from elsewhere.
     */
    internal var reasonId = ""

    override fun mContentView(): Int {
        return R.layout.activity_operation
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): Handler {
        return WqHandler(this)
    }

    /**
     * Handles the codes posted by the request callbacks: 0 and 1 are success and failure of the
     * main operation, 2 shows the cached reason list, and 20 and 21 are success and failure of
     * 确认电池仓.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                // For the battery type a successful 找车打卡 is not the end; it chains into 确认电池仓,
                // whose result arrives again here as 20 or 21.
                if (operationType == Constant.Operation电池仓找车打卡) {
                    确认电池仓(stockId, if (isPhotoSelected) "true" else "false")
                } else {
                    // A non-empty awardStr from the model is shown in a dialog, and the screen
                    // only finishes when its button is pressed; otherwise a toast is shown and the
                    // screen finishes at once.
                    if ((getBikeOperationModel() as BikeOperationModel).awardStr.isNotEmpty()) {
                        WqDialog(this)
                                .setMessage((getBikeOperationModel() as BikeOperationModel).awardStr)
                                .setTitle("操作成功")
                                .setLeftButton("")
                                .setRightButton("确定") {
                                    // The event is posted before finish, so listeners learn about
                                    // the change while this screen closes.
                                    EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                                    finish()
                                }
                                .show()
                    } else {
                        shortT(this, "操作成功")
                        EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                        finish()
                    }
                }
            }
            // The failure text is read from the "msg" string in the message data.
            1 -> shortT(this, "操作失败，${msg.data.getString("msg")}")
            // Sent after the reason list is present; the loading dialog shown by the row's click
            // listener is closed here.
            2 -> {
                //显示单选页面
                dismissDialog()
                // Labels are copied in list order, so the index the dialog reports matches the
                // position in 获取离线断电原因列表.
                val rIds = ArrayList<String>()
                for (e in getBikeOperationModel().获取离线断电原因列表()) {
                    rIds.add(e.reason)
                }

                AlertDialog
                        .Builder(this)
                        .setTitle("选择${onlineReason}原因")
                        .setItems(rIds.toTypedArray(), ReasonSelectListener(this, rIds))
                        .show()
            }
            // Same outcome handling as the non-battery branch of code 0, reached after 确认电池仓
            // succeeds.
            20 -> if ((getBikeOperationModel() as BikeOperationModel).awardStr.isNotEmpty()) {
                WqDialog(this)
                        .setMessage((getBikeOperationModel() as BikeOperationModel).awardStr)
                        .setTitle("操作成功")
                        .setLeftButton("")
                        .setRightButton("确定") {
                            EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                            finish()
                        }
                        .show()
            } else {
                shortT(this, "操作成功")
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
                finish()
            }
            // Failure of 确认电池仓 only shows a toast; the screen stays open.
            21 -> shortT(this, "确认电池仓失败，${msg.data.getString("msg")}")
        }
    }

    /**
     * Sets up paths, reads the launch parameters, then creates the map before anything uses it.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        // The photo path is fixed, so every capture or pick overwrites the same file.
        root_dir = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
        pt_dir = root_dir + File.separator + "bike_operation.jpg"
        val img = File(pt_dir)
        // A file left from an earlier session is deleted so an old photo is never uploaded for
        // this operation.
        if (img.exists()) img.delete()
        // Each parameter is read in its own tryCatch, so one missing or bad value leaves only that
        // field at its default while the others are still read.
        intent.data?.let {
            tryCatch({ stockId = it.getQueryParameter("stockId") })
            tryCatch({ number = it.getQueryParameter("number") })
            tryCatch({ operationType = it.getQueryParameter("operationType") })
            tryCatch({ stockLat = it.getQueryParameter("stockLat") })
            tryCatch({ stockLng = it.getQueryParameter("stockLng") })
            // toInt throws on a missing or non-numeric value; the tryCatch then keeps locate at 0.
            tryCatch({ locate = it.getQueryParameter("locate").toInt() })
            tryCatch({ onlineReason = it.getQueryParameter("reason") })

            // toBoolean gives true only for "true" in any letter case, so any other value leaves
            // the flag false.
            tryCatch({ shouldCheck = (it.getQueryParameter("shouldCheck")).toBoolean() })
            tryCatch({ showButton = (it.getQueryParameter("showButton")).toBoolean() })
        }

        operation_map_container.setScrollView(operation_scroll)
        // The map view must get onCreate with the saved state before setupMap reads
        // operation_map.map.
        operation_map.onCreate(savedInstanceState)
        (titleView as TitleBackBtnCenterTvView).setTitleText(operationType)
        operation_tv_number.text = "当前车辆：$number"

        // setView needs operationType and onlineReason, and setupMap needs the created map, so
        // these run after the parameters are read.
        setupMap()
        setView()
        addListeners()

        // Draws the vehicle marker only when both coordinates were supplied; a parse failure is
        // swallowed inside addMarkerStock.
        if (stockLat.isNotEmpty() && stockLng.isNotEmpty()) {
            addMarkerStock()
        }
    }

    /**
     * Map view lifecycle calls are forwarded, and this screen's key is added to LocationHelper
     * while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        operation_map.onResume()
        LocationHelper.addCurrentKey(localClassName)
    }

    override fun onPause() {
        super.onPause()
        operation_map.onPause()
        // The key is removed again when the screen pauses, mirroring onResume.
        LocationHelper.removeCurrentKey(localClassName)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The map view saves its own state into the same bundle.
        operation_map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        operation_map.onDestroy()

        // Removes the location callback registered in setupMap, cancels pending model requests and
        // drops the search objects.
        LocationHelper.removeCurrentCallBack(localClassName)
        getBikeOperationModel().clearRequest()
        mBikeOperationModel = null
        querySearch = null
        geoCoderSearch = null
        autoGeoReCodeListener = null
        autoPoiSearchListener = null
    }

    /**
     * Wires every clickable view; the actions read the current map centre and form state when they
     * run, not when they are wired.
     */
    private fun addListeners() {
        // The first button only switches to the confirm button; the new position is taken when the
        // confirm button is pressed.
        operation_btn_change_bike_loc.setOnClickListener {
            operation_btn_change_bike_loc.Visiable(false)
            operation_btn_change_true_loc.Visiable(true)
            shortT(this,"请移动地图选择车辆位置")
        }
        // Stores the current map centre as changeCenter and redraws the vehicle marker there; 找车打卡
        // then submits these coordinates as the changed position.
        operation_btn_change_true_loc.setOnClickListener {
            operation_btn_change_bike_loc.Visiable(true)
            operation_btn_change_true_loc.Visiable(false)
            changeCenter = getCenterPoint()
            addMarkerStock(changeCenter!!)
        }

        // Uses the cached reason list when it has entries; otherwise it asks for the list with
        // code 2.
        operation_tv_online.setOnClickListener {
            showWqDialog()
            if (getBikeOperationModel().获取离线断电原因列表().size > 0) {
                sendMsg(2)
            } else {
                获取断电离线原因(2)
            }
        }
        operation_tv_submit.setOnClickListener {
            //提交 按钮监听
            dispatchOperation(operationType)
        }

        // Makes the two find options exclusive by hand, clears any chosen unfound reason, and
        // shows the online row again when onlineReason is set.
        operation_chk_find_1.setOnClickListener {
            operation_chk_find_1.isChecked = true
            operation_chk_find_2.isChecked = false
            operation_tv_reason.visibility = View.GONE
            reason = -1
            if (onlineReason.isNotEmpty()) operation_ll_online.visibility = View.VISIBLE
        }

        operation_chk_find_2.setOnClickListener(UnfoundReasonClickListener(this))

        // Setting isForceLocation makes the next fix recentre the camera.
        operation_btn_location.setOnClickListener {
            //定位 按钮监听
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }

        operation_img.setOnClickListener {
            //选择图片
            showSelectDialog()
        }


        operation_btn_stock.setOnClickListener(StockMapClickListener(this))
    }

    /**
     * Shows or hides form sections by operation type; an unknown type replaces the screen with an
     * error view, and submitting it would only show a toast.
     */
    private fun setView() {
        operation_tv_remark.text = "备注（可不填）"
        // The change position button shows only for the 骑行 inspection type and only when the
        // showButton parameter was true.
        if (AccountHelper.getOperationAccount().inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行 && showButton) {
            operation_btn_change_bike_loc.Visiable(true)
        }

        when (operationType) {
            Constant.Operation投放车辆 -> {
                operation_lin_remark.visibility = View.VISIBLE
                operation_lin_location.visibility = View.VISIBLE

                operation_lin_hasfind.visibility = View.GONE
                operation_lin_img.visibility = View.GONE
            }
            Constant.Operation开始调度 -> {
                operation_lin_remark.visibility = View.VISIBLE
                operation_lin_location.visibility = View.VISIBLE

                operation_lin_hasfind.visibility = View.GONE
                operation_lin_img.visibility = View.GONE
            }
            Constant.Operation设置为待拖回 -> {
                operation_lin_img.visibility = View.VISIBLE
                operation_lin_location.visibility = View.VISIBLE
                operation_lin_remark.visibility = View.VISIBLE

                operation_lin_hasfind.visibility = View.GONE
            }
            Constant.Operation找车打卡 -> {
                operation_lin_hasfind.visibility = View.VISIBLE
                operation_lin_img.visibility = View.VISIBLE
                operation_lin_remark.visibility = View.VISIBLE
                operation_lin_location.visibility = View.VISIBLE

                // Only the label changes here; the matching photo check is done in
                // dispatchOperation.
                if (AccountHelper.getOperationAccount()
                        .inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行) {
                    operation_tv_img.clearTextSpan()
                    operation_tv_img.appendText("相关照片（必填）", R.color.font2)
                }
                // The online reason row appears only when a reason parameter was given, and
                // dispatchOperation then requires it to be filled.
                if (onlineReason.isNotEmpty()) {
                    operation_ll_online.visibility = View.VISIBLE
                    operation_tv_online_reason.text = "${onlineReason}原因"
                }
            }
            Constant.Operation电池仓找车打卡 -> {
                operation_lin_hasfind.visibility = View.VISIBLE
                operation_lin_img.visibility = View.VISIBLE
                operation_lin_remark.visibility = View.VISIBLE
                operation_lin_location.visibility = View.VISIBLE

                if (AccountHelper.getOperationAccount()
                        .inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行) {
                    operation_tv_img.clearTextSpan()
                    operation_tv_img.appendText("相关照片（必填）", R.color.font2)
                }
                // For 司机 the label also gets a second prompt added after it.
                if (AccountHelper.getOperationAccount().inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.司机) {
                    operation_tv_img.clearTextSpan()
                    operation_tv_img.appendText("相关照片（必填）", R.color.font2)
                    operation_tv_img.appendText("请拍仓盖", R.color.color_red)
                }

                if (onlineReason.isNotEmpty()) {
                    operation_ll_online.visibility = View.VISIBLE
                    operation_tv_online_reason.text = "${onlineReason}原因"
                }
            }
            else -> setErrorView("加载失败，数据有误")
        }
    }

    /**
     * Validates the form for the operation type, then calls the matching request; the submitted
     * lng and lat come from getCenterPoint, which is the map centre, not the GPS fix.
     */
    private fun dispatchOperation(type: String) {

        val remark = operation_edt_remark.text.toString()
        val address = operation_edt_address.text.toString()

        /** 经度 */
        val lng = getCenterPoint().longitude.toString()
        /** 纬度 */
        val lat = getCenterPoint().latitude.toString()

        // Turns the two checkboxes into a tri-state string: neither checked gives "", the first
        // gives "true", and only the second gives "false".
        val chk1 = operation_chk_find_1.isChecked
        val chk2 = operation_chk_find_2.isChecked
        val hasFind = if (!chk1 && !chk2) {
            ""
        } else {
            if (chk1) "true" else "false"
        }

        // The checks run in order and stop at the first failure, so only one prompt is shown per
        // press.
        when (type) {
            Constant.Operation找车打卡 -> {
                // An unfound vehicle needs both a reason (reason >= 0) and a typed address before
                // the online reason and photo checks are reached.
                if (hasFind.isEmpty()) {
                    shortT(this, "请选择是否找到车辆")
                } else if (hasFind == "false" && reason < 0) {
                    shortT(this, "请选择未找到原因")
                } else if (hasFind == "false" && address.isEmpty()) {
                    Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show()
                } else {
                    // && binds tighter than ||, so reasonType only guards the "原因:" comparison.
                    // For example, with reasonType 0 a label of "原因:" passes, while "选择原因" fails
                    // whatever reasonType is.
                    if (operation_ll_online.visibility == View.VISIBLE && (operation_tv_online.text.trim() == "选择原因" || reasonType == 1 && operation_tv_online.text.trim() == "原因:" || operation_tv_online.text.trim() == "请输入详细原因")) {
                        Toast.makeText(this, "请确认${onlineReason}原因", Toast.LENGTH_SHORT).show()
                    } else if (AccountHelper.getOperationAccount()
                            .inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行 && !isPhotoSelected) {
                        // A photo is required only for the 骑行 inspection type on this branch.
                        Toast.makeText(this, "请上传照片", Toast.LENGTH_SHORT).show()
                    } else {
                        // Throttle: with firstTime at t, a press at time t + d is refused while d
                        // <= Config.INTERVAL_REQUEST_REGION; a firstTime of 0 always lets the
                        // first submission through.
                        showWqDialog()
                        if (System.currentTimeMillis() - firstTime <= Config.INTERVAL_REQUEST_REGION && firstTime != 0L) {
                            Toast.makeText(this, "请等候几秒重试，服务器在努力哟~", Toast.LENGTH_SHORT).show()
                        } else
                            找车打卡(
                                    stockId,
                                    remark,
                                    hasFind,
                                    reason,
                                    if (this.isPhotoSelected) "true" else "false",
                                    reasonId,
                                    if (reasonType == 1) operation_tv_online.text.toString() else "",
                                    address
                            )
                    }
                }
            }
            // Same checks as 找车打卡, but a photo is also required for 司机 accounts; success later
            // triggers 确认电池仓 through message 0.
            Constant.Operation电池仓找车打卡 -> {
                if (hasFind.isEmpty()) {
                    shortT(this, "请选择是否找到车辆")
                } else if (hasFind == "false" && reason < 0) {
                    shortT(this, "请选择未找到原因")
                } else if (hasFind == "false" && address.isEmpty()) {
                    Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show()
                } else {
                    if (operation_ll_online.visibility == View.VISIBLE && (operation_tv_online.text.trim() == "选择原因" || reasonType == 1 && operation_tv_online.text.trim() == "原因:" || operation_tv_online.text.trim() == "请输入详细原因")) {
                        Toast.makeText(this, "请确认${onlineReason}原因", Toast.LENGTH_SHORT).show()
                    } else if (AccountHelper.getOperationAccount()
                            .inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行 && !isPhotoSelected) {
                        Toast.makeText(this, "请上传仓盖照片", Toast.LENGTH_SHORT).show()
                    } else if (AccountHelper.getOperationAccount()
                            .inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.司机 && !isPhotoSelected) {
                        Toast.makeText(this, "请上传仓盖照片", Toast.LENGTH_SHORT).show()
                    } else {
                        showWqDialog()
                        if (System.currentTimeMillis() - firstTime <= Config.INTERVAL_REQUEST_REGION && firstTime != 0L) {
                            Toast.makeText(this, "请等候几秒重试，服务器在努力哟~", Toast.LENGTH_SHORT).show()
                        } else
                            找车打卡(
                                    stockId,
                                    remark,
                                    hasFind,
                                    reason,
                                    if (this.isPhotoSelected) "true" else "false",
                                    reasonId,
                                    if (reasonType == 1) operation_tv_online.text.toString() else "",
                                    address
                            )
                    }
                }
            }
            // The 投放 endpoint follows the vehicle's locate value, with 调度投放车辆 for any value not
            // listed; every branch passes an empty storehouse.
            Constant.Operation投放车辆 -> {
                showWqDialog()
                when {
                    this.locate == Constants.BK_LOCATE_MAP.扣押 -> 扣押投放车辆(stockId, remark, "", address, lng, lat)
                    this.locate == Constants.BK_LOCATE_MAP.待拖回 -> 待拖回投放车辆(stockId, remark, "", address, lng, lat)
                    this.locate == Constants.BK_LOCATE_MAP.仓库 -> 仓库投放车辆(stockId, remark, "", address, lng, lat)
                    this.locate == Constants.BK_LOCATE_MAP.其他占用 -> 其它占用投放车辆(stockId, remark, "", address, lng, lat)
                    this.locate == Constants.BK_LOCATE_MAP.丢失 -> 丢失投放车辆(stockId, remark, "", address, lng, lat)
                    this.locate == Constants.BK_LOCATE_MAP.疑似丢失 -> 疑似丢失投放车辆(stockId, remark, "", address, lng, lat)
                    else -> 调度投放车辆(stockId, remark, "", address, lng, lat)
                }
            }
            // 开始调度 and 设置为待拖回 skip form validation and submit straight away.
            Constant.Operation开始调度 ->{
                showWqDialog()
                开始调度(stockId, remark, "", address, lng, lat)
            }
            Constant.Operation设置为待拖回 -> {
                showWqDialog()
                // The photo flag decides whether pt_dir is uploaded through 申请拖回Img.
                申请拖回(stockId, remark, address, lng, lat, if (isPhotoSelected) "true" else "false")
            }
            else -> {
                shortT(this, "未知操作，请重试")
            }
        }
    }

    /**
     * Lazy getter; after onDestroy sets the field to null, a later call would create a new model.
     */
    internal fun getBikeOperationModel(): IBikeOperation {
        if (mBikeOperationModel == null) {
            mBikeOperationModel = BikeOperationModel(this)
        }
        return mBikeOperationModel!!
    }

    /** 查询地址开始 */
    private fun startReGeoCode() {
        // The searcher is created once and its listener is set again on each call.
        if (geoCoderSearch == null) {
            geoCoderSearch = GeocodeSearch(this)
        }
        geoCoderSearch!!.setOnGeocodeSearchListener(getAutoReGeo())
        // Reverse geocodes the current map centre with a 200 radius in the AMAP coordinate system;
        // the result arrives in getAutoReGeo's listener.
        geoCoderSearch!!.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(getCenterPoint().latitude, getCenterPoint().longitude), 200f, GeocodeSearch.AMAP))
    }

    /** 查询自动触发的逆地理 */
    private fun getAutoReGeo(): GeocodeSearch.OnGeocodeSearchListener {
        // One listener object is built and kept; only onRegeocodeSearched does work.
        if (autoGeoReCodeListener == null) {
            autoGeoReCodeListener = object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // The address edit is updated only when rCode is 1000 and an address exists;
                    // any other result ends the chain silently.
                    if (rCode == 1000 && result != null && result.regeocodeAddress != null) {
                        val address = result.regeocodeAddress
                        // The area code limits the follow-up POI search to that area.
                        cityNum = address.adCode
                        autoSearchQuery()
                    }
                }

                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

                }

            }
        }
        return autoGeoReCodeListener!!
    }

    /**
     * Searches POIs of the poiItemStr types within 10000 of the map centre; the centre is read
     * again here, so it reflects any move made while the geocode was running.
     */
    private fun autoSearchQuery() {
        querySearch = null
        val query = PoiSearch.Query("", poiItemStr, cityNum)
        querySearch = PoiSearch(this, query).apply {
            bound = PoiSearch.SearchBound(LatLonPoint(getCenterPoint().latitude, getCenterPoint().longitude), 10000)
            setOnPoiSearchListener(getAutoPoiSearchListener())

            searchPOIAsyn()
        }
    }

    private fun getAutoPoiSearchListener(): PoiSearch.OnPoiSearchListener {
        if (autoPoiSearchListener == null) {
            autoPoiSearchListener = object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
                    // Only the first POI's snippet is used; a null or empty snippet clears the
                    // address text.
                    if (poiResult != null && poiResult.pois.size > 0) {
                        val first = poiResult.pois[0]
                        val addressStr = first.snippet
                        operation_edt_address.setText(if (addressStr.isNullOrEmpty()) "" else addressStr)
                    } else {
                        // With no POIs only the hint changes, so any address already typed stays
                        // in the field.
                        operation_edt_address.setHint("未找到附近地址，请手动填写或移动地图")
                    }
                }

                override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
                }
            }
        }
        return autoPoiSearchListener!!
    }
    /** 查询地址结束 */

    //============================== 接口调用START=======================
    //提交【操作】的表单-申请拖回【类型：设置为待拖回】
    private fun 申请拖回(stockId: String, remark: String, address: String, lng: String, lat: String, photo: String) {
        // Both paths report through sendMsg(0) or sendMsg(1, reason); with a photo the file at
        // pt_dir goes to 申请拖回Img.
        if (photo == "true") {
            getBikeOperationModel().申请拖回Img(object : IWqCbForbidden(this@OperationActivity) {
                override fun ok() {
                    sendMsg(0)
                }
                override fun error(reason: String, code: Int) {
                    sendMsg(1, reason)
                }
            }, stockId, remark, address, lng, lat, pt_dir)
        } else {
            getBikeOperationModel().申请拖回(object : IWqCbForbidden(this@OperationActivity) {
                override fun ok() {
                    sendMsg(0)
                }
                override fun error(reason: String, code: Int) {
                    sendMsg(1, reason)
                }
            }, stockId, remark, address, lng, lat, "")
        }
    }

    //获取离线断电原因列表【类型:找车打卡||OnlineReason】
    private fun 获取断电离线原因(code: Int) {
        // Nothing is requested when no reason parameter was given.
        if (onlineReason.isNotEmpty()) {
            getBikeOperationModel().获取离线断电原因(OperationForbiddenCallback(this, code, this))
        }
    }

    //提交【操作】的表单-找车打卡【类型：找车打卡】
    private fun 找车打卡(stockId: String, remark: String, hasFind: String, reason: Int, photo: String,
                     inspectionIssueReasonId: String = "", inspectionIssueReasonExtra: String = "", address: String = "") {
        // Recorded when the request is sent, before the reply, so the throttle in
        // dispatchOperation counts from the send time.
        firstTime = System.currentTimeMillis()
        var changedLat = ""
        var changedLng = ""
        // changedLat and changedLng stay empty unless the change position button was confirmed
        // during this screen.
        changeCenter?.let {
            changedLat = it.latitude.toString()
            changedLng = it.longitude.toString()
        }
        // With a photo the file path pt_dir is passed; without one an empty string goes in its
        // place.
        if (photo == "true") {
            getBikeOperationModel().找车打卡Img(object : IWqCbForbidden(this@OperationActivity) {
                override fun ok() {
                    sendMsg(0)
                }

                override fun error(reason: String, code: Int) {
                    sendMsg(1, reason)
                }
            }, stockId, remark, hasFind, reason.toString(), pt_dir, inspectionIssueReasonId, inspectionIssueReasonExtra, address,changedLat,changedLng)
        } else {
            getBikeOperationModel().找车打卡(object : IWqCbForbidden(this@OperationActivity) {
                override fun ok() {
                    sendMsg(0)
                }

                override fun error(reason: String, code: Int) {
                    sendMsg(1, reason)
                }
            }, stockId, remark, hasFind, reason.toString(), "", inspectionIssueReasonId, inspectionIssueReasonExtra, address,changedLat,changedLng)
        }
    }

    //开始调度【类型：开始调度】
    private fun 开始调度(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        // Success and failure of each call below go to message codes 0 and 1.
        getBikeOperationModel().开始调度(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat)
    }

    //提交【操作】的表单-投放车辆【类型：调度投放  对应车辆状态为：扣押、待拖回、仓库、其它占用、丢失、疑似丢失，其他的用一个调度接口】
    private fun 调度投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        // Shared fallback for 投放 when locate matches none of the special states.
        getBikeOperationModel().调度投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }
    //提交【操作】的表单-投放车辆【类型：扣押车投放】
    private fun 扣押投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        // The next six methods differ only in the model method they call; each passes the same
        // arguments and the same trailing "0".
        getBikeOperationModel().扣押投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }
    //提交【操作】的表单-投放车辆【类型：待拖回车投放】
    private fun 待拖回投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        getBikeOperationModel().待拖回投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }
    //提交【操作】的表单-投放车辆【类型：仓库车投放】
    private fun 仓库投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        getBikeOperationModel().仓库投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }
    //提交【操作】的表单-投放车辆【类型：其它占用车投放】
    private fun 其它占用投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        getBikeOperationModel().其它占用投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }
    //提交【操作】的表单-投放车辆【类型：丢失车投放】
    private fun 丢失投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        getBikeOperationModel().丢失投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }

    //提交【操作】的表单-投放车辆【类型：疑似丢失车投放】
    private fun 疑似丢失投放车辆(stockId: String, remark: String, storehouse: String, address: String, lng: String, lat: String) {
        getBikeOperationModel().疑似丢失投放车辆(object : IWqCbForbidden(this@OperationActivity) {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, stockId, remark, storehouse, address, lng, lat, "0")
    }

    //确认电池仓【类型：电池仓找车打卡】
    private fun 确认电池仓(stockId: String, photo: String) {
        // Runs only after 找车打卡 succeeds for the battery type; only the photo case sends a request.
        if (photo == "true") {
            getBikeOperationModel().确认电池仓Img(object : IWqCbForbidden(this@OperationActivity) {
                override fun ok() {
                    sendMsg(20)
                }

                override fun error(reason: String, code: Int) {
                    sendMsg(21, reason)
                }
            }, stockId, pt_dir)
        }
    }
//============================== 接口调用END=======================

    //地图处初始化
    private fun setupMap() {
        // Centres the camera on the last known or default point, turns off the built-in controls
        // and gestures, and starts listening for camera moves and location fixes.
        val amap = operation_map.map
        amap.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultPoint(), nowZoom))
        amap?.apply {
            uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。
            uiSettings.isRotateGesturesEnabled = false//旋转手势
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            isMyLocationEnabled = false// 是否可触发定位并显示定位层
            setRenderMode(0)

            // Only finished moves are handled, so dragging does not start a search for every
            // frame.
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChangeFinish(position: CameraPosition?) {
                    position?.let {
                        val tar = it.target
                        // The zoom is kept so later camera animations keep the user's level.
                        nowZoom = it.zoom
                        setCenterPoint(tar.latitude, tar.longitude)
                        // Each finished move starts the geocode and POI chain, and the hint shows
                        // "..." until a result arrives.
                        startReGeoCode() //地图移动停止后动态获取经纬度信息设置给edt
                        operation_edt_address.setHint("...")
                    }
                }

                override fun onCameraChange(position: CameraPosition?) {
                }
            })
        }
        // Registers under localClassName, the same key used by the onResume, onPause and onDestroy
        // calls.
        LocationHelper.addLocationCallback(localClassName, getWqLocationCb())
    }

    private fun getWqLocationCb(): LocationCallback {
        // Built once; fixes with a non-zero errorCode and calls to locationFailed are ignored.
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    // Each good fix stores position and accuracy, then redraws the circle and
                    // marker.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                        addMarkerNow()

                        // Only the first fix after a forced request moves the camera, so later
                        // fixes do not pull the map away from where the user dragged it.
                        if (isForceLocation) {
                            isForceLocation = false
                            operation_map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(aMapLocation.latitude, aMapLocation.longitude), nowZoom))//加载成功的动画
                        }
                    }
                }

                override fun locationFailed() {
                }
            }
        }
        return wqLocationCb!!
    }

    private fun getNowLocation(): LatLng {
        // Falls back to getDefaultPoint until a fix has been stored.
        if (nowLocation == null) {
            nowLocation = getDefaultPoint()
        }
        return nowLocation!!
    }

    private fun getCenterPoint(): LatLng {
        // Same fallback for the map centre until the first finished camera move.
        if (centerPoint == null) {
            centerPoint = getDefaultPoint()
        }
        return centerPoint!!
    }

    private fun setNowLocation(lat: Double, lng: Double) {
        nowLocation = LatLng(lat, lng)
    }

    /**
     * Returns the stored point so a caller can use it straight away.
     */
    private fun setCenterPoint(lat: Double, lng: Double): LatLng {
        centerPoint = LatLng(lat, lng)
        return centerPoint!!
    }

    private fun getDefaultPoint(): LatLng {
        // Uses LocationHelper's last known location when one exists, otherwise a fixed coordinate
        // pair.
        return if (LocationHelper.getLastKnowLocation() == null) {
            LatLng(39.908692, 116.397477)
        } else {
            LatLng(LocationHelper.getLastKnowLocation()!!.latitude, LocationHelper.getLastKnowLocation()!!.longitude)
        }
    }

    /** 增加当前marker */
    private fun addMarkerNow() {
        // Removes the previous overlays first so repeated fixes never stack circles or markers.
        removeMarkerNow()
        // The circle's radius is the fix accuracy, and its zIndex 0.55 keeps it under the current
        // marker at 0.56 and the vehicle marker at 0.57.
        circleNow = operation_map.map?.addCircle(
                CircleOptions()
                        .center(getNowLocation())
                        .radius(nowAccuracy)
                        .zIndex(0.55f)
                        .fillColor(ContextCompat.getColor(this, R.color.now_circle))
                        .strokeColor(ContextCompat.getColor(this, R.color.color_transparent))
                        .strokeWidth(0f)
        )
        // The WqMarker wraps the map marker together with its id and the "now" type.
        markerNow = WqMarker().apply {
            type = "now"
            val mark = operation_map.map.addMarker(
                    MarkerOptions()
                            .position(getNowLocation())
                            .zIndex(0.56f)
                            .title("now")
                            .anchor(.5f, .5f)
                            .icon(BitmapDescriptorFactory.fromResource( R.drawable.now_marker)))
            marker = mark
            id = mark.id
        }
    }
    /** 移除当前marker */
    private fun removeMarkerNow() {
        // Both are null before the first fix, so the safe calls skip them.
        circleNow?.remove()
        markerNow?.marker?.remove()
    }

    private fun addMarkerStock() {
        // Draws the vehicle at stockLat and stockLng; if either fails to parse, tryCatch swallows
        // the error and no marker is added.
        removeMarkerStock()
        // The icon is rendered from an inflated layout view with a fixed image set in it.
        tryCatch({
            markerStock = WqMarker().apply {
                type = "stock"
                val mark = operation_map.map.addMarker(
                        MarkerOptions()
                                .position(LatLng(stockLat.toDouble(), stockLng.toDouble()))
                                .zIndex(0.57f)
                                .title("stock")
                                .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker, null).apply {
                                    findViewById<ImageView>(R.id.layout_marker_img_level).setImageResource(R.drawable.marker_zhengchang)

                                })))
                marker = mark
                id = mark.id
            }
        })
    }

    /**
     * Same marker as the parameterless overload, placed at the given point; used when the position
     * is changed by hand.
     */
    private fun addMarkerStock(point:LatLng) {
        removeMarkerStock()
        tryCatch({
            markerStock = WqMarker().apply {
                type = "stock"
                val mark = operation_map.map.addMarker(
                        MarkerOptions()
                                .position(point)
                                .zIndex(0.57f)
                                .title("stock")
                                .icon(BitmapDescriptorFactory.fromView(layoutInflater.inflate(R.layout.layout_marker, null).apply {
                                    findViewById<ImageView>(R.id.layout_marker_img_level).setImageResource(R.drawable.marker_zhengchang)

                                })))
                marker = mark
                id = mark.id
            }
        })
    }

    /** 移除车辆位置 */
    private fun removeMarkerStock() {
        // Only the map marker is removed; markerStock still holds the old wrapper.
        markerStock?.marker?.remove()
    }

    //============================== 照片处理START=======================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result clears the photo flag first, so a cancelled or failed pick leaves no photo
        // selected.
        isPhotoSelected = false
        // The cache directory is created before the image is written into pt_dir.
        makeDir(root_dir)
        if (requestCode == Constant.XIANGCE_REQUEST) {
            // The gallery branch runs unless the result is RESULT_CANCELED, and needs storage plus
            // a non-null data URI.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (WqUtil.hasSDCard()) {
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
            // The camera writes to pt_dir through EXTRA_OUTPUT, so a missing file means no photo
            // was taken.
            if (!File(pt_dir).exists()) {
                shortT(this, "未选择图片，请重试！")
            } else {
                // Uri.parse of a plain path has no scheme, so its path gives back pt_dir, and the
                // image is processed in place.
                val uri = Uri.parse(pt_dir)
                isPhotoSelected = dealWithBitMapWithoutKitKat(uri)
            }
        }
    }

    private fun showPhoto(u: Uri): Boolean {
        // Memory and disk caching are off because the file at pt_dir keeps its path while its
        // contents change; a cache keyed by that URI could show an older photo.
        Glide
                .with(this)
                .load(u)
                .placeholder(R.drawable.icon_camera)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .bitmapTransform(GlideRoundTransform(this, 8))
                .into(operation_img)

        // Always returns true, so the flag depends only on ImgUtil's result.
        return true
    }

    private fun showSelectDialog() {
        // Item 0 opens the gallery picker and item 1 opens the camera; results come back through
        // onActivityResult with the matching request codes.
        AlertDialog.Builder(this)
                .setItems(arrayOf("选择图片", "拍照"), DialogInterface.OnClickListener { di, i ->
                    when (i) {
                        0 -> {
                            val mediaIntent = Intent("android.intent.action.PICK", null)
                            mediaIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(mediaIntent, Constant.XIANGCE_REQUEST)
                        }
                        // The camera path needs storage, and the directory is made first so the
                        // camera can write pt_dir.
                        1 -> if (WqUtil.hasSDCard()) {
                            makeDir(root_dir)
                            val it = Intent("android.media.action.IMAGE_CAPTURE")
                            it.putExtra("android.intent.extra.videoQuality", 1)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //7.0及以上
                                it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, packageName + ".fileProvider", File(pt_dir)))
                            } else {
                                //低于7.0
                                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pt_dir)))
                            }
                            startActivityForResult(it, Constant.PAIZHAO_REQUEST)
                        } else {
                            shortT(this, "未找到存储卡，无法存储照片。")
                        }
                    }
                })
                .show()
    }

    /**
     * mkdir creates only the last level of the path, so the parent directory must already exist.
     */
    private fun makeDir(path: String) {
        val mid = File(path)
        if (!mid.exists()) {
            mid.mkdir()
        }
    }

    private fun dealWithBitMap(uri: Uri): Boolean {
        // Resolves the gallery URI to a file path, passes it to ImgUtil with pt_dir as output and
        // 1080 by 720 as sizes, and shows the photo only if that returns true.
        val isDealed = ImgUtil.getBitmapFromFile(File(ImgUtil.getPathFromUriFor_KITKAT(this, uri)), pt_dir, 1080, 720)
        return if (isDealed) {
            showPhoto(Uri.fromFile(File(pt_dir)))
        } else {
            false
        }
    }

    private fun dealWithBitMapWithoutKitKat(u: Uri): Boolean {
        // Same processing for the camera file; source and output are both pt_dir.
        val isDealed = ImgUtil.getBitmapFromFile(File(u.path), pt_dir, 1080, 720)
        return if (isDealed) {
            showPhoto(Uri.fromFile(File(pt_dir)))
        } else {
            false
        }
    }
    //============================== 照片处理END=======================
}
