package com.zenbeto.mango_operation.activities.bike

import android.os.Bundle
import android.view.View
import com.zenbeto.mango.auth.app.AppTool
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.location.SensorEventHelper
import com.zenbeto.mango_operation.model.RegionModel
import kotlinx.android.synthetic.main.activity_bike_detail.*
import kotlin.math.pow

class BikeDetailActivity : WqUmengEventActivity() {


    var mConnected = false
    private var mSensorHelper: SensorEventHelper? = null
    var carNumber: String = ""
    var lng = ""
    var lat = ""


    /**
     * Passed as the radius for the near-parks request, kept as a string because it goes out with
     * the coordinates as strings.
     */
    private var cantStopRadius: String = "1000"

    /**
     * Map distance interval that doubles for each zoom step below 20: zoom 20 gives 17, zoom 18
     * gives 68, zoom 21 gives 8.5.
     */
    private fun getNearStockDistanceInterval(zoom: Float) = 17 * 2.toDouble().pow((20 - zoom).toDouble())

    private var number: String = ""

    private var vin: String? = null

    private var deviceId: String? = null

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvRightTvView).setTitleText("车辆详情")
                .setRightTvText("刷新页面")
        // The map view needs the saved state before setUpMap touches it.
        bike_map.onCreate(savedInstanceState)
        addListeners()
        setUpMap()
        mSensorHelper = SensorEventHelper(this)
        mSensorHelper?.registerSensorListener()

        // Each query parameter is read inside its own tryCatch, so one failed read leaves only
        // that field at its default and the rest are still read.
        tryCatch { number = intent.data.getQueryParameter("number") }
        tryCatch { vin = intent.data.getQueryParameter("vin") }
        tryCatch { deviceId = intent.data.getQueryParameter("deviceId") }
        // This runs after the reads, so carNumber is the parsed number, or "" when that read
        // failed.
        carNumber = number
        bike_detail_map_container.setScrollView(bike_detail_scroll)
        bike_detail_tv_bike_number.paint.isFakeBoldText = true
        bike_detail_tv_locate.paint.isFakeBoldText = true
        bike_detail_tv_locate_top.paint.isFakeBoldText = true
        bike_detail_tv_cap_battery.paint.isFakeBoldText = true
        bike_detail_tv_cap_find.paint.isFakeBoldText = true
        bike_detail_tv_cap_condition.paint.isFakeBoldText = true
        bike_detail_tv_cap_locate.paint.isFakeBoldText = true
        bike_detail_cap_special.paint.isFakeBoldText = true
        setLoadingView()
        requestBikeInfo()
    }


    private fun requestBikeInfo() {
        showWqDialog()
        requestBikeDetail(number)
        addPolylineRegion(RegionModel.regions)
        addFeaturesCantRide(RegionModel.cantRideRegions)
        requestNearParks(getLocationRequest().longitude.toString(), getLocationRequest().latitude.toString(),
                cantStopRadius)
        // Each switch starts from its stored preference, reloaded on every refresh.
        bike_detail_switch_route_latest.isChecked = MangoSP.getBoolean(Constant.BIKE_LATEST_ROUTE_CAN_SHOW)
        bike_detail_switch_route_order.isChecked = MangoSP.getBoolean(Constant.ORDER_ROUTE_CAN_SHOW)
        bike_detail_switch_region_cant_stop.isChecked = MangoSP.getBoolean(Constant.REGION_CANT_STOP_CAN_SHOW)
        bike_detail_switch_region_maybe_point.isChecked = MangoSP.getBoolean(Constant.MAYBE_POINT_CAN_SHOW)
        bike_detail_battery_point.isChecked = MangoSP.getBoolean(Constant.REGION_BATTEERY_SHOW)
        // The two extra buttons are shown only when this login check runs its callback; otherwise
        // they keep their layout visibility.
        AppTool.isMeTwoLogIn { judgeIsMeTwo() }
    }

    private fun judgeIsMeTwo() {
        bike_detail_btn_find_bike_list.visibility = View.VISIBLE
        bike_detail_btn_dispatch_record.visibility = View.VISIBLE

    }

}
