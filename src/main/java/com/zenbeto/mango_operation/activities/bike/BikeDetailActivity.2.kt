package com.zenbeto.mango_operation.activities.bike

import android.annotation.SuppressLint
import android.os.Message
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.model.RegionModel
import com.wq.app.utils.FormatUtils

/**
 * Receives every handler message for this screen. Each remote command sets its in-progress flag
 * before it is sent, and the matching success or failure branch here clears it and restores the
 * button label.
 */
@SuppressLint("SetTextI18n")
class BikeDetailActivity : WqUmengEventActivity() {
    /**
     * These flags mark commands in flight. They are internal so click handlers elsewhere in the
     * class can check and set them.
     */
    internal var 开电池锁中 = false
    internal var 设防中 = false
    internal var 撤防中 = false
    internal var 启动中 = false
    internal var 关闭中 = false
    internal var 寻车中 = false
    internal var 强制刷新中 = false
    internal var 重启中 = false
    /**
     * The bike number used for every detail refetch. It stays empty until set.
     */
    private var number = ""
    private var rssiNum: Short = 0
    private var cantStopRadius = "1000"
    /**
     * The zoom level applied when the map first centres on the user.
     */
    private var nowZoom = 15.5F
    private var nearTimeRouteDays = 100

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            R.id.msg_success -> {
                setContentView()

                setView(bikeModel.bike)
                addFeaturesMaybePoints(bikeModel.maybePoints)
                setViewOrder(bikeModel.lastOrder, bikeModel.lastOrderPath)
                // A missing stock is replaced by a fresh BrakeStoke so box can still be read.
                // iBStr then converts the box value to a string before the route request.
                requestLastNearTimeLocation((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(), nearTimeRouteDays)
            }
            R.id.msg_fail -> {
                setErrorView("请求失败，${msg.data.getString("msg").iBStr()}，点击重试")
                setErrorClickListener(View.OnClickListener {
                    showWqDialog()
                    requestBikeDetail(number)
                })
                longT(this@BikeDetailActivity, "请求失败，" + msg.data.getString("msg").iBStr())
            }
            //刷新
            R.id.msg_success_refresh -> {
                setContentView()

                setView(bikeModel.bike)
                addFeaturesMaybePoints(bikeModel.maybePoints)
                setViewOrder(bikeModel.lastOrder, bikeModel.lastOrderPath)
                requestLastNearTimeLocation((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr(), nearTimeRouteDays)
                // Unlike the first load, a refresh also forces a position update for the same box.
                强制刷新位置((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).box.iBStr())
            }
            R.id.msg_fail_refresh -> longT(this@BikeDetailActivity, "刷新失败，" + msg.data.getString("msg").iBStr())
            R.id.msg_bmapSDK_init_success -> {
                addMarkerNow()
                // Needs nowLocation from the map SDK callback, so it runs only after the SDK
                // reports init success.
                findViewById<TextureMapView>(R.id.bike_map).map.animateCamera(CameraUpdateFactory.newLatLngZoom(nowLocation, nowZoom))
                findViewById<TextView>(R.id.bike_btn_location).isEnabled = true
                findViewById<TextView>(R.id.bike_btn_location).text = "我的\n位置"
                // Parks are requested around the phone's position, not the bike's. The radius
                // string is passed as is.
                requestNearParks(
                        locationRequest.longitude.toString(),
                        locationRequest.latitude.toString(),
                        cantStopRadius
                )
            }
            R.id.msg_bmapSDK_reflash_MyLocation -> addMarkerNow()
            R.id.msg_nearTime_location_success -> {
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "GPS轨迹"
                setNearTimeRoute(bikeModel.nearTimeLocation)
            }
            R.id.msg_nearTime_location_fail -> {
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "GPS轨迹"
                longT(this@BikeDetailActivity, "获取车辆最近路径失败，" + msg.data.getString("msg").iBStr())
            }
            //锁存位置
            R.id.msg_lastNearTime_location_success -> {
                // The label embeds nearTimeRouteDays, which is 100 here and gives "100 \n轨迹".
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "$nearTimeRouteDays \n轨迹"
                setNearTimeRoute(bikeModel.lastNearTimeLocation)
            }
            R.id.msg_lastNearTime_location_fail -> {
                findViewById<TextView>(R.id.bike_btn_histroy_route).text = "$nearTimeRouteDays \n轨迹"
                longT(this@BikeDetailActivity, "获取车辆最近路径失败，" + msg.data.getString("msg").iBStr())
            }
            R.id.msg_parks_success -> {
                // The switch is re-enabled on both success and failure, so the user is never left
                // with a disabled control.
                findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).isEnabled = true
                addFeaturesCantStop(nearParkModel.nearParks)
            }
            R.id.msg_parks_fail -> findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).isEnabled = true
            R.id.msg_changeStock_success -> {
                shortT(this@BikeDetailActivity, "请求更换车架号成功")
                // Refetches the detail so the new frame number is shown.
                requestBikeDetail(number)
            }
            R.id.msg_changeStock_fail -> longT(this@BikeDetailActivity, "请求更换车架号失败，" + msg.data["msg"])
            R.id.msg_lock_success -> {
                shortT(this@BikeDetailActivity, "请求锁定车架号成功")
                // After locking, editing is hidden and disabled so the frame number can no longer
                // be changed here.
                findViewById<TextView>(R.id.bike_detail_lin_lock).isEnabled = false
                findViewById<TextView>(R.id.bike_detail_lin_lock).text = "已锁定"
                findViewById<TextView>(R.id.bike_detail_lin_edit).visibility = View.GONE
                findViewById<TextView>(R.id.bike_detail_lin_edit).isEnabled = false
            }
            R.id.msg_lock_fail -> longT(this@BikeDetailActivity, "请求锁定车架号失败，" + msg.data["msg"])
            //控制
            //撤防
            R.id.msg_unlockStock_success -> {
                if (bikeControlModel.command.success)
                    // When box info.dataSource is 5, the refetch, label change and local state
                    // update wait 5000 ms on mHandler. The in-progress flag stays set for those 5
                    // s, so the same command cannot be sent again. A missing box or info falls
                    // back to a fresh instance, whose dataSource is then compared instead.
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        // The `!!` throws if mHandler is null when this success arrives.
                        mHandler!!.postDelayed({
                            撤防中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = false //撤防
                        }, 5000)
                    } else {
                        撤防中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = false //撤防
                    }
                else
                    longT(this@BikeDetailActivity, "撤防失败")

            }
            // On failure the label goes back to "撤防" and the bike is refetched, so the UI reflects
            // the real lock state.
            R.id.msg_unlockStock_fail -> {
                longT(this@BikeDetailActivity, "撤防失败，" + msg.data.getString("msg").iBStr())
                撤防中 = false
                requestBikeDetail(number)
                findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
            }
            //设防
            R.id.msg_lockStock_success -> {
                if (bikeControlModel.command.success)
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            设防中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = true //设防
                            setView(bikeModel.bike)
                        }, 5000)
                    } else {
                        设防中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_unlock).text = "撤防"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).lockOn = true //设防
                        setView(bikeModel.bike)
                    }
                else
                    longT(this@BikeDetailActivity, "设防失败")
            }
            // Unlike the unlock failure, no refetch happens here. Only the flag and label are
            // reset.
            R.id.msg_lockStock_fail -> {
                longT(this@BikeDetailActivity, "设防失败，" + msg.data.getString("msg").iBStr())
                设防中 = false
                findViewById<TextView>(R.id.bike_tv_unlock).text = "设防"
            }
            //开启
            R.id.msg_openStock_success -> {
                if (bikeControlModel.command.success)
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            启动中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = true //开启
                            setView(bikeModel.bike)
                        }, 5000)
                    } else {
                        启动中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = true //开启
                        setView(bikeModel.bike)
                    }
                else
                    longT(this@BikeDetailActivity, "启动失败")

            }
            R.id.msg_openStock_fail -> {
                longT(this@BikeDetailActivity, "启动失败，" + msg.data.getString("msg").iBStr())
                启动中 = false
                findViewById<TextView>(R.id.bike_tv_start).text = "启动"
            }
            //关闭
            R.id.msg_shutdownStock_success -> {
                if (bikeControlModel.command.success)
                    if (((bikeModel.bike.box ?: Bike.MyBox::class.java.newInstance()).info ?: Bike.MyBox.Info::class.java.newInstance()).dataSource == 5) {
                        shortT(this@BikeDetailActivity, "正在加载状态...")
                        mHandler!!.postDelayed({
                            关闭中 = false
                            requestBikeDetail(number)
                            findViewById<TextView>(R.id.bike_tv_start).text = "启动"
                            (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = false //关闭
                            setView(bikeModel.bike)
                        }, 5000)
                    } else {
                        关闭中 = false
                        requestBikeDetail(number)
                        findViewById<TextView>(R.id.bike_tv_start).text = "启动"
                        (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).accOn = false //关闭
                        setView(bikeModel.bike)
                    }
                else
                    longT(this@BikeDetailActivity, "关闭失败")
            }
            R.id.msg_shutdownStock_fail -> {
                longT(this@BikeDetailActivity, "关闭失败，" + msg.data.getString("msg").iBStr())
                关闭中 = false
                findViewById<TextView>(R.id.bike_tv_start).text = "关闭"
            }
            //寻车
            R.id.msg_findStock_success -> {
                寻车中 = false
                findViewById<TextView>(R.id.bike_tv_find).text = "寻车"
            }
            R.id.msg_findStock_fail -> {
                longT(this@BikeDetailActivity, "播放寻车声失败，" + msg.data.getString("msg").iBStr())
                寻车中 = false
                findViewById<TextView>(R.id.bike_tv_find).text = "寻车"
            }
            R.id.msg_InitStock_success -> {
                强制刷新中 = false
                requestBikeDetail(number)
            }
            R.id.msg_InitStock_fail -> {
                longT(this@BikeDetailActivity, "刷新车辆位置失败，" + msg.data.getString("msg").iBStr())
                强制刷新中 = false
            }
            R.id.msg_openBatteryBox_success -> {
                shortT(this@BikeDetailActivity, "打开电池仓锁成功")
                开电池锁中 = false
                findViewById<TextView>(R.id.bike_tv_battery_lock).text = "开仓"
                (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).batteryLockOn = false //开启
                setView(bikeModel.bike)
            }
            R.id.msg_openBatteryBox_fail -> {
                longT(this@BikeDetailActivity, "开启电池仓锁失败，" + msg.data.getString("msg").iBStr())
                开电池锁中 = false
                findViewById<TextView>(R.id.bike_tv_battery_lock).text = "开仓"
            }
            //操作
            R.id.msg_reopen_reCompleteOperation_success -> {
                shortT(this@BikeDetailActivity, "操作完成")
                // Other screens listening for BIKE_DETAIL_OPERATION_OK learn that the operation
                // finished.
                EventHelper.post(Constant.BIKE_DETAIL_OPERATION_OK)
            }
            R.id.msg_reopen_reCompleteOperation_fail -> longT(this@BikeDetailActivity, "操作失败，" + msg.data.getString("msg").iBStr())
            R.id.重启_开启电门_success -> {
                重启中 = false
                shortT(this@BikeDetailActivity, "操作完成")
            }
            R.id.重启_开启电门_fail -> {
                重启中 = false
                longT(this@BikeDetailActivity, "操作失败，" + msg.data["msg"])
            }
            R.id.msg_eBikeScan -> if (!bluetoothAdapter.isDiscovering) {
                // Clearing before discovery keeps devices from an earlier scan out of the new
                // results. Discovery is not restarted while one is running.
                devices.clear() //清空列表
                bluetoothAdapter.startDiscovery()  //搜索蓝牙设备
            } else {
                shortT(this@BikeDetailActivity, "搜索中，请等待...")
            }
            R.id.msg_eBikeScanClear -> {
                devices.clear() //清空列表
                findViewById<TextView>(R.id.rssi_tv).text = "未扫描到蓝牙，扫描中..."
            }
            // The signal percentage is rssiNum + 100, so -60 shows 40%. A value of exactly 100 is
            // treated as no reading yet.
            R.id.msg_eBikeScanRssi -> if (rssiNum != 100.toShort()) findViewById<TextView>(R.id.rssi_tv).text = "持续扫描车辆蓝牙，在附近50m内，信号：" + (rssiNum + 100) + "%" else findViewById<TextView>(R.id.rssi_tv).text = "持续扫描车辆蓝牙获取信号值中..."
            R.id.msg_eBikeScanComplete -> shortT(this@BikeDetailActivity, "搜索完毕")
            R.id.msg_eBikeWriteData -> truyScan()
            R.id.msg_getCantRideRegions -> addPolylineRegion(RegionModel.regions)
            R.id.msg_refreshBikeDetail -> {
                // Shows the dialog before refreshing. The msg_success_refresh branch then rebuilds
                // the whole view.
                showWqDialog()
                refreshBikeDetail(number)
            }
            R.id.msg_cantRide_regions -> addFeaturesCantRide(RegionModel.cantRideRegions)
            R.id.msg_ITask_success -> showReasonDialog(bikeModel.rea)
            R.id.msg_ITask_fail -> shortT(this@BikeDetailActivity, "获取原因失败，" + msg.data["msg"])
            R.id.msg_ITaskSubmit_success -> {
                shortT(this@BikeDetailActivity, "提交成功")
                refreshBikeDetail(number)
            }
            R.id.msg_ITaskSubmit_fail -> shortT(this@BikeDetailActivity, "提交失败，" + msg.data["msg"])
            R.id.msg_IBikeControl_success -> {
                shortT(this@BikeDetailActivity, "操作成功")
                refreshBikeDetail(number)
            }
            R.id.msg_IBikeControl_fail -> shortT(this@BikeDetailActivity, "操作失败，" + msg.data["msg"])
            R.id.msg_IControlSpeedLimit_success -> {
                shortT(this@BikeDetailActivity, "限速成功")
                refreshBikeDetail(number)
            }
            // Refreshes even on failure so the displayed speed state matches the server.
            R.id.msg_IControlSpeedLimit_fail -> {
                refreshBikeDetail(number)
                shortT(this@BikeDetailActivity, "限速失败，请联系线上")
            }
            R.id.msg_FBikeStateCheck_success -> {
                dismissDialog()
                val stock = bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
                //定位
                val latLng: List<Double> = nN((stock.location ?: Location::class.java.newInstance()).lngLat, arrayListOf(0.0, 0.0))
                //原因
                val strReason = (if (stock.isOnline) "" else "离线") + if (stock.powerUnlink) "断电" else ""
                //换电时间，用于判断是否已超过48小时
                val sendTime = ((bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance()).brakeCheck
                        ?: Bike.BrakeStoke.BrakeCheck::class.java.newInstance()).time
                //获取当前时间
                val currentTime = System.currentTimeMillis()
                // Only the first true check shows its dialog, in this order: unlocked cover, wrong
                // battery, invalid change. If none applies, check-in starts directly. The
                // unlocked-cover path alone uses operation电池仓找车打卡.
                if (bikeControlModel.lockBean.showLockedChecked) {
                    WqDialog(this@BikeDetailActivity)
                            .setMessage("仓盖未锁定，请检查！如已确认锁定，请拍摄仓盖照片！", R.color.color_red)
                            .setLeftButton("再检查")
                            .setRightButton("确认锁仓拍照") {
                                startOperationActivity(
                                        stock.locate,
                                        Constant.operation电池仓找车打卡,
                                        latLng[0].toString(),
                                        latLng[1].toString(),
                                        currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                                        strReason
                                )
                            }
                            .show()
                } else if (bikeControlModel.lockBean.showWrongBattery) {
                    WqDialog(this@BikeDetailActivity)
                            .setMessage("本次换电为错误换电！请扫码更换后车辆中的电池！", R.color.color_red)
                            .setLeftButton("确认电池") { StartActivity(this@BikeDetailActivity, "ConfirmBatteryActivity?stockId=" + (bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()) }
                            .setRightButton("仍然打卡") {
                                startOperationActivity(
                                        stock.locate,
                                        Constant.operation找车打卡,
                                        latLng[0].toString(),
                                        latLng[1].toString(),
                                        currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                                        strReason)
                            }
                            .show()
                } else if (bikeControlModel.lockBean.showInvalidChange) {
                    WqDialog(this@BikeDetailActivity)
                            .setMessage("该换电任务为无效换电！请仔细检查！", R.color.color_red)
                            .setLeftButton("再检查")
                            .setRightButton("仍然打卡") {
                                startOperationActivity(
                                        stock.locate,
                                        Constant.operation找车打卡,
                                        latLng[0].toString(),
                                        latLng[1].toString(),
                                        currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                                        strReason)
                            }
                            .show()
                } else {
                    startOperationActivity(
                            stock.locate,
                            Constant.operation找车打卡,
                            latLng[0].toString(),
                            latLng[1].toString(),
                            currentTime - FormatUtils.getLong_1(sendTime) > 1000 * 60 * 60 * 48,// shouldCheck
                            strReason)
                }
            }
            R.id.msg_FBikeStateCheck_fail -> shortT(this@BikeDetailActivity, "请求失败，" + msg.data["msg"])
        }
    }


}
