package com.zenbeto.mango_operation.activities.bike

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.LockVinBean
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.bean.Style
import com.zenbeto.mango.core.bean.Task
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.setViewEnable
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.copyUrl
import com.zenbeto.mango.core.doubleClick
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.bean.FindStock
import com.zenbeto.mango_operation.bean.OperationBikeRecode
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_bike_detail.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class BikeDetailActivity : WqUmengEventActivity() {
    private var showChangeBikeLat = false
    private var lng = ""

    // Fills the detail screen from the given bike
    private fun setView(bike: Bike) {
        // Each missing nested object is replaced by an instance built by reflection, so these bean
        // classes need a public no-argument constructor or this line throws at runtime.
        val s = bike.stock?: Bike.BrakeStoke::class.java.newInstance()
        val locate = s.locate
        val number = s.number?: NumberBean::class.java.newInstance()
        // Coordinates come as [lng, lat] and default to [0.0, 0.0] when the list is null, so index
        // 1 is always latitude and index 0 longitude wherever this list is used below.
        val latLng = (s.location ?: Location::class.java.newInstance()).lngLat.nN(
                arrayListOf(
                        0.0, 0.0
                )
        )
        val working = bike.isWorking
        val findLog = bike.latestFindStockRecord?: OperationBikeRecode::class.java.newInstance()
        if (s.box.isNotEmpty()) {
            val box = s.box
            // Characters 8 to 14 of the box string become the device address, so a non-empty box
            // shorter than 15 characters makes substring throw here, before the receiver and the
            // permission check are started.
            deviceAdd = box.substring(8, 15)
            myDeviced = s.box
            bike_tv_see_table.Visiable(true)
            initReceiver()
            checkPermission()
        }
        bike_detail_btn_find_more.Visiable(AccountHelper.getOperationAccount().inspectionType== Constants.AC_OPERATOR_INSPECTION_TYPE.骑行)
        bike_cj.text = "车机号：" + s.boxAppVersion
        bike_tv_battery_sponge.text = if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance())
                        .battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance())
                        .spongeMat) "有" else "无"
        bike_btn_battery_sponge.text = if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance())
                        .battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance())
                        .spongeMat) "取出/丢失海绵垫" else "添加海绵垫"
        bike_tv_battery_sponge.textColor =
                ContextCompat.getColor(
                        this,
                        if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance())
                                        .battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance())
                                        .spongeMat) R.color.color_green else R.color.color_red
                )
        bike_btn_battery_sponge.setOnClickListener { showSpongeDialog(getBikeModel().getBike()) }
        val msg = s.bonus
        // A bonus of "0" or empty leaves the award text as it was, so it is not cleared for bikes
        // without a bonus.
        if (msg.isNotEmpty() && msg != "0") {
            award_tv.text = "难寻车辆,找到奖励${FormatUtils.getMoneyYuan2Point(s.bonus)}元"
        }
        // Reasons 0 and 2 never show the suspected-unused block, and it is only shown while the
        // bike is working.
        bike_doubt_use_lin.Visiable(
                working && s.unUseReason != 2 && s.unUseReason != 0
        )
        bike_doubt_use_bt.Visiable(s.unUseReason == 1)
        bike_doubt_use_tv1.text = getStr(Constants.BK_STOCK_UNUSE_REASON, s.unUseReason)
        bike_doubt_use_bt.setOnClickListener(doubtUseClickListener())
        // Reasons 10 and 11 share the same prompt; every reason not listed falls back to the
        // dispatch prompt.
        when (s.unUseReason) {
            1 -> bike_doubt_use_tv2.text = "车辆近期未被用户下单，请考察未被下单的原因"
            11 -> bike_doubt_use_tv2.text = "请找到车辆并打卡"
            10 -> bike_doubt_use_tv2.text = "请找到车辆并打卡"
            16 -> bike_doubt_use_tv2.text = "请修复车辆或添加损坏并打卡"
            14 -> bike_doubt_use_tv2.text = "请清洁车辆并打卡"
            15 -> bike_doubt_use_tv2.text = "请处理车况并打卡"
            else -> bike_doubt_use_tv2.text = "请调度到合适的投放区"
        }
        rl_brake.Visiable((s.shouldCheck && working))
        bike_doubt_damage_lin.Visiable(
                (s.isSuspectedDamage && working)
        )
        bike_doubt_speed_lin.Visiable(
                (s.style == "1901311416000" && (s.m5HighestSpeed > 25 || s
                        .m5HighestSpeed < 16))
        )
        val time = (s.brakeCheck ?: Bike.BrakeStoke.BrakeCheck::class.java.newInstance()).time
        if (time != null) {
            brake_data.text = FormatUtils.getStandardTimeStr1(time)
        }
        val checker = (s.brakeCheck ?: Bike.BrakeStoke.BrakeCheck::class.java.newInstance()).checker
        if (checker != null) {
            brake_men.text = (checker.cert ?: Bike.BrakeStoke.BrakeCheck.Checker.Cert::class.java.newInstance()).name
        }
        // All operation groups follow the working flag, so a bike that is not working shows data
        // but allows no actions.
        bike_detail_lin_stock_vin.setViewEnable(working)
        bike_btn_container.setViewEnable(working)
        bike_detail_lin_operations.setViewEnable(working)
        bike_detail_btn_find_photo.setViewEnable(working)
        bike_detail_tv_inspector.text = "当前巡检人员：[" + s.inspectorName.iBStr("---") + "] " + s.inspectorTel.iBStr("---")
        bike_detail_lin_tasks.removeAllViews()
        s.taskList.nN().toMutableList().sortByDescending { it.issuedAt }
        s.taskList.nN().forEach { item ->
            bike_detail_lin_tasks.addView(
                    layoutInflater.inflate(
                            R.layout.layout_task_item_2, bike_detail_lin_tasks, false
                    ).apply {
                        find<TextView>(R.id.layout_task_item_2_tv_1)
                                .apply {
                                    text = getStr(Constants.BK_TASK_TYPE_MAP, item.code)
                                    paint.isFakeBoldText = true
                                }

                        find<TextView>(R.id.layout_task_item_2_tv_3).text = ""
                        find<TextView>(R.id.layout_task_item_2_tv_2)
                                .apply {
                                    // The time is taken from the first task with the same code, so
                                    // when two tasks share a code both rows show the first one's
                                    // issue time.
                                    val time = (s.taskList.nN().firstOrNull { task -> task.code == item.code }
                                                    ?: Task::class.java.newInstance()).issuedAt.iBStr()
                                    if (time.isEmpty()) {
                                        text = "---"
                                    } else {
                                        // Shows how long ago the task was issued: the current time
                                        // minus the parsed issue time.
                                        text = AppTool.getDayHourMinute(
                                                System.currentTimeMillis() -
                                                        TimeUtil.StringToLong_1(time)
                                        )
                                    }
                                }
                    }
            )
            // Any task of the no-location type reveals the GPS restart row, and any code in the
            // list below sets showChangeBikeLat; neither flag is cleared here, so a later call
            // never hides or resets them.
            item.code.run {
                if (this == Constants.BK_TASK_TYPE_MAP.无定位) {
                    bike_tv_restart_gps_lin.Visiable(true)
                }
                if (this == 605 || this == 1401 || this == 1402 || this == 1403 || this == 1404 || this == 1405 || this == 501 || this == 502 || this == 503 || this == 504 || this == 505 || this == 506) {
                    showChangeBikeLat = true
                }
            }
        }
        addMarkerStock(
                LatLng(latLng[1], latLng[0])
        )
        val fixedLocation = s.fixedLocation
        // The fixed-location marker is drawn, and the camera centred on it, only for bikes waiting
        // to be towed back whose fixed location has at least two coordinates; otherwise the camera
        // centres on the bike's own position.
        if (locate == Constants.BK_LOCATE_MAP.待拖回 && fixedLocation != null && fixedLocation.lngLat != null && fixedLocation.lngLat!!.size >= 2) {
            if (fixedLocation.lngLat.isNullOrEmpty() || fixedLocation.lngLat!!.size < 2) {
                fixedLocation.lngLat = arrayListOf(0.0, 0.0)
            }
            // Same [lng, lat] order as the stock location, hence the swapped indices.
            val fixedLatLng = LatLng(fixedLocation.lngLat!![1], fixedLocation.lngLat!![0])
            addMarkerFixed(
                    fixedLatLng
            )
            bike_map.map
                    .animateCamera(
                            CameraUpdateFactory.newLatLngZoom(fixedLatLng, nowZoom))
        } else {
            //设置中心
            bike_map.map
                    .animateCamera(CameraUpdateFactory.newLatLngZoom(
                            LatLng(latLng[1], latLng[0]), nowZoom))
        }
        bike_detail_tv_address.text = "${((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).location ?: Location::class.java.newInstance()).address.iBStr()}"
        bike_detail_tv_address_1.text =
                if (s.outsideRegion) "[围栏外]" else "[围栏内]"
        bike_detail_tv_address_1.textColor =
                ContextCompat.getColor(
                        this,
                        if (s.outsideRegion) R.color.color_red else R.color.color_black
                )
        // The prohibited area takes precedence over the forbidden area when both flags are set;
        // either one turns the label red.
        bike_detail_tv_address_2.text =
                if (s.insideProhibitedArea) "[禁行区]" else if (s.insideForbiddenArea) "[禁停区]" else "[骑行区]"
        bike_detail_tv_address_2.textColor =
                ContextCompat.getColor(
                        this,
                        if (s.insideForbiddenArea || s.insideProhibitedArea) R.color.color_red else R.color.color_black
                )
        bike_detail_tv_address_time.text = "最近定位时间：${TimeUtil.stringToString_1_5(((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).location ?: Location::class.java.newInstance()).locatedAt.iBStr())}"
        
        bike_detail_tv_bike_number.text = "${number.custom.iBStr()}"
        bike_detail_tv_custom_number.text = "[${number.license.iBStr()}]"
        bike_detail_tv_locate.text = "${getStr(Constants.BK_LOCATE_MAP, locate)}"
        bike_detail_tv_locate_top.text = "${getStr(Constants.BK_LOCATE_MAP, locate)}"
        
        m5_lin.Visiable(true)
        bike_m5_tv.text = "${s.m5HighestSpeed}km/h"
        
        // An empty VIN hides the lock view and offers the edit view instead.
        if (((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).number ?: NumberBean::class.java.newInstance()).vin.isEmpty()) {
            bike_detail_lin_lock.visibility = View.GONE
            bike_detail_lin_edit.visibility = View.VISIBLE
            bike_detail_lin_vin_number.text = "---"
            
        } else {
            bike_detail_lin_lock.visibility = View.VISIBLE
            bike_detail_lin_vin_number.text = ((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).number ?: NumberBean::class.java.newInstance()).vin ?: String::class.java.newInstance()
        }
        // A locked VIN overrides the visibility set above: the edit entry is hidden even when the
        // VIN is empty, and both views are disabled.
        if ((s.lockVin?: LockVinBean::class.java.newInstance()).isLocked) {
            bike_detail_lin_lock.text = "已锁定"
            bike_detail_lin_edit.visibility = View.GONE
            bike_detail_lin_lock.isEnabled = false
            bike_detail_lin_edit.isEnabled = false
        }
        
        bike_btn_battery_number.text = bike.battery.iBStr("---")
        
        // Battery text containing "占" shows the confirm button; the unbind click checks the same
        // text and refuses to unbind until confirmation is done.
        bike_btn_battery_confirm.visibility = if (bike.battery.iBStr().contains("占")) View.VISIBLE else View.GONE
        
        bike_detail_tv_damage.text = getStr(Constants.BK_STATE, s.state)
        bike_detail_tv_damage.textColor =
                ContextCompat.getColor(
                        this,
                        if (s.state == 2 || s.state == 30) R.color.color_red else R
                                .color.color_black
                )
        
        // A missing box shows as a row of dashes in both the GPS field and the controller number.
        val x = s.box.iBStr("---------")
        bike_detail_gps.text = x
        // If extracting the controller number throws, or gives a blank result, the raw box string
        // is shown instead.
        bike_detail_tv_controller_number.text = "编号：${tryCatch({ x.controllerNumberFunction() }).iBStr(x)}"
        
        
// 车机在线
        bike_tv_chejizaixian.text = if (!s.isOnline) "离线" else "在线"
        bike_tv_chejizaixian.setTextColor(ContextCompat.getColor(this, if (!s.isOnline) R.color.color_red else R.color.color_black))
// 车机断电
        bike_tv_chejiduandian.text = if (s.powerUnlink) "断电" else "接电"
        bike_tv_chejiduandian.setTextColor(ContextCompat.getColor(this, if (s.powerUnlink) R.color.color_red else R.color.color_black))
//风格
        bike_tv_style_name.text = ((s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).style ?: Style::class.java.newInstance()).name.iBStr("")
//续航
        bike_tv_mileage.text = "续航${AppTool.getMileage("${(s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).mileage}")}km"
        bike_tv_battery_remain.text = "电量${AppTool.getElectric("${(s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).truePower}")}%"
        bike_tv_battery_voltage.text = "电压${(s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).voltage}V"
        val l =
                ((s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).isLowPower || (s.battery ?: Bike.BrakeStoke.StokeBattery::class.java.newInstance()).isLowPowerWarning)
        bike_tv_mileage.setTextColor(ContextCompat.getColor(this, if (l) R.color.color_red else R.color.color_black))
        bike_tv_battery_remain.setTextColor(ContextCompat.getColor(this, if (l) R.color.color_red else R.color.color_black))
        // An empty find time hides its view, but nothing here makes it visible again if a later
        // call has a time.
        if (findLog.operatedAt.isNotEmpty()) {
            bike_detail_btn_find_time.text = FormatUtils.getStandardTimeStr1(findLog.operatedAt.iBStr())
        } else {
            bike_detail_btn_find_time.visibility = View.GONE
        }
        if (findLog.operatorName.isNotEmpty()) {
            bike_tv_find_who.text = "${findLog.operatorName.iBStr()}  ${if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind ?: false) "找到" else "未找到"}"
        } else {
            bike_tv_find_who.text = "无"
        }
        // The photo button is only hidden here, never shown again, so a refresh with a photo keeps
        // it hidden once it was gone.
        if ((findLog.findStock?: FindStock::class.java.newInstance()).photo.isEmpty()) {
            bike_detail_btn_find_photo.visibility = View.GONE
        }
        bike_tv_find_who.text = "${findLog.operatorName.iBStr()}  ${if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind
                        ?: false) "找到" else "未找到"}"
        if (findLog.operateRemark.isNotEmpty()) {
            bike_detail_btn_find_message.visibility = View.VISIBLE
        } else {
            bike_detail_btn_find_message.visibility = View.GONE
        }
        bike_detail_btn_find_message.text = findLog.operateRemark.iBStr().toString()
        
        val special = s.specialTasks.nN().size
        
        // Any non-empty special task list counts as having special tasks; the button also needs
        // the bike to be working.
        bike_detail_tv_special_number.text = if (special == 0) "无" else "有"
        
        bike_detail_btn_special.isEnabled = special != 0 && working
        
        bike_detail_tv_set_locate_1.setOnClickListener {
            // Bikes of this style whose top speed is outside the allowed range must pass the speed
            // dialog before they can be deployed.
            if (s.style == "1901311416000" && (s.m5HighestSpeed > 22 || s
                            .m5HighestSpeed < 16)) {
                showSpeedDialog()
            } else {
                // Coordinates are passed as longitude first, then latitude, as strings.
                startOperationActivity(locate, Constant.operation投放车辆, latLng[0].toString(), latLng[1].toString())
            }
        }
        
        bike_detail_tv_set_locate_2.setOnClickListener {
            // Dispatch, tow-back, battery confirm, damage, unbind and special tasks all require
            // that the latest find record reports the bike as found; a null hasFind counts as not
            // found.
            if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind ?: false) {
                startOperationActivity(locate, Constant.operation开始调度, latLng[0].toString(), latLng[1].toString())
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        
        bike_detail_tv_set_locate_3.setOnClickListener {
            if ((findLog.findStock?: FindStock::class.java.newInstance()).hasFind ?: false) {
                startOperationActivity(locate, Constant.operation设置为待拖回, latLng[0].toString(), latLng[1].toString())
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
// 信号
        bike_rating_signal.rating = s.signal.toFloat()
// 车速
        bike_tv_chesu.text = "${s.speed} km/h"
// 方向
        bike_tv_fangxiang.text = "${formatAngle(s.direction)} (${s.direction}°)"
// 海拔
        bike_tv_haiba.text = "海拔${s.alt}米"
// 电门
        bike_tv_dianmen.text = "电门${if (s.accOn) "开" else "关"}"
        bike_tv_dianmen.setTextColor(ContextCompat.getColor(this, if (s.accOn) R.color.color_red else R.color.font2))
// 电池仓
        bike_tv_battery_lock_state.text = if (s.batteryLockOn) "电池仓锁定" else "电池仓未锁定"
        bike_tv_battery_lock_state.setTextColor(ContextCompat.getColor(this, if (!s.batteryLockOn) R.color.color_red else R.color.font2))
// 警报
        bike_tv_jingbao.text = if (s.lockOn) "已设防" else "未设防"
        bike_tv_jingbao.setTextColor(ContextCompat.getColor(this, if (!s.lockOn) R.color.color_red else R.color.font2))
// start/close
        bike_tv_start.text = if (s.accOn) "关闭" else "启动"
// lock/unlock
        bike_tv_unlock.text = if (s.lockOn) "撤防" else "设防"
// clicks
        bike_tv_find.setOnClickListener { 寻车((getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr()) }
        bike_tv_start.setOnClickListener {
            if (s.accOn) 关闭(s.box.iBStr()) else 启动(s.box.iBStr())
        }
        bike_tv_unlock.setOnClickListener {
            if (s.lockOn) 撤防(s.box.iBStr()) else 设防(s.box.iBStr())
        }
        bike_tv_battery_lock.setOnClickListener { 开仓((getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr()) }
// enables
        bike_tv_find.isEnabled = working && locate != Constants.BK_LOCATE_MAP.在租
        bike_tv_start.isEnabled = working && s.isOnline && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约
        bike_tv_unlock.isEnabled = working && s.isOnline && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约
        bike_tv_battery_lock.isEnabled = working && locate != Constants.BK_LOCATE_MAP.在租
// backgrounds
        bike_tv_start.setBackgroundDrawable(ContextCompat.getDrawable(this, if (s.accOn) R.drawable.bg_red_circle_sel else R.drawable.bg_black_circle_sel))
        bike_tv_unlock.setBackgroundDrawable(ContextCompat.getDrawable(this, if (!s.lockOn) R.drawable.bg_red_circle_sel else R.drawable.bg_black_circle_sel))
        
        // Each locate action is disabled while the bike is already in the target state, and none
        // is allowed in the warehouse, rented or reserved states.
        bike_detail_tv_set_locate_1.isEnabled = working && locate != Constants.BK_LOCATE_MAP.仓库 && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约 && locate !=
                Constants.BK_LOCATE_MAP.空闲 && locate != Constants.BK_LOCATE_MAP.扣押
        bike_detail_tv_set_locate_2.isEnabled = working && locate != Constants.BK_LOCATE_MAP.仓库 && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约 && locate !=
                Constants.BK_LOCATE_MAP.调度
        bike_detail_tv_set_locate_3.isEnabled = working && locate != Constants.BK_LOCATE_MAP.仓库 && locate != Constants.BK_LOCATE_MAP.在租 && locate != Constants.BK_LOCATE_MAP.预约 && locate !=
                Constants.BK_LOCATE_MAP.待拖回
        // Looking for the bike is blocked while it is being dispatched or not working.
        bike_detail_btn_find_old.isEnabled = if (!working || locate == Constants.BK_LOCATE_MAP.调度) false else true
        // The reason row uses the remark of the latest locate update and is shown only for bikes
        // waiting to be towed back.
        if (locate == Constants.BK_LOCATE_MAP.待拖回) {
            bike_detail_lin_reason.visibility = View.VISIBLE
            bike_detail_tv_reason.text = (bike.latestUpdatedLocateRecord ?: OperationBikeRecode::class.java.newInstance()).operateRemark.iBStr("---")
        } else {
            bike_detail_lin_reason.visibility = View.GONE
        }
// clicks
        bike_btn_battery_check.setOnClickListener(batteryCheckClickListener(findLog, number))
        bike_btn_battery_confirm.setOnClickListener {
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                StartActivity(this, "ConfirmBatteryActivity?stockId=${(getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()}")
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        bike_detail_lin_bike_damage.setOnClickListener {
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                StartActivity(this, "DamageDetailActivity?stockId=${(getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()}")
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        bike_btn_battery_unbind.setOnClickListener {
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                if (getBikeModel().getBike().battery.iBStr().contains("占")) {
                    longT(this, "请先执行确认电池操作")
                } else {
                    unBindBattery((getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr())
                }
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        bike_detail_btn_special.setOnClickListener {
            val stockLngLat = ((bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).location ?: Location::class.java.newInstance()).lngLat.nN(arrayListOf(0.0, 0.0))
            if ((findLog.findStock ?: FindStock::class.java.newInstance()).hasFind ?: false) {
                // The special-task screen gets the stock latitude and longitude separately, taken
                // from the same [lng, lat] list.
                StartActivity(this, "SpecialTaskListActivity?number=$number&stockLat=${stockLngLat[1]}&stockLng=${stockLngLat[0]}")
            } else {
                shortT(this, "车辆未找到，请进行找车打卡")
            }
        }
        //复制
        detail_fz.doubleClick {
            copyUrl(this, bike_detail_tv_bike_number.text.toString())
        }
        bike_detail_gps_delete.doubleClick {
            showUnBindReason()
        }
        bike_detail_gps_became.doubleClick {
            StartActivity(this, "ChangeDevicePhoneActivity?stockId=${(getBikeModel().getBike().stock ?: Bike.BrakeStoke::class.java.newInstance())._id}")
        }
        brake_way.setOnClickListener {
            StartActivity(this, "WebActivity?title=检查方法&url=${Config.巡检刹车检测方法}")
        }
        check_brake.setOnClickListener(checkBrakeClickListener())
        // 疑似损坏反馈
        bike_doubt_damage_bt.setOnClickListener(damageClickListener())
        brake_detial.setOnClickListener {
            startActivity<BrakeListActivity>("id" to s._id)
        }
    }
    
    /**
     * Zoom level used for both camera moves in setView.
     */
    private var nowZoom = 15.5f
    private var vin: String? = null
    private var deviceAdd: String? = null
    private var myDeviced: String? = null
}
