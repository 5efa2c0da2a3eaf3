package com.zenbeto.mango_operation.activities.bike

import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.ui.shapeview.ShapeView
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.bean.FindStock
import com.zenbeto.mango_operation.bean.OperationBikeRecode

class BikeDetailActivity : WqUmengEventActivity() {
    private var isForceLocation = false
    private var cantStopRadius = "1000"
    private var number = ""
    private var myDeviced: String? = null

    private fun addListeners() {
        findViewById<TextView>(R.id.bike_tv_see_table).setOnClickListener {
            StartActivity("WebActivity?title=\u536b\u661f\u5730\u56fe&url=" + Config.卫星地图 + myDeviced)
        }
        initTimerPicker()
        findViewById<TextView>(R.id.bike_tv_scan).setOnClickListener {
            showScanDialog()
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_photo).setOnClickListener {
            val record = getBikeModel().bike.latestFindStockRecord
                    ?: OperationBikeRecode::class.java.newInstance()
            StartActivity("PhotoViewerActivity?url=" +
                    (record.findStock ?: FindStock::class.java.newInstance()).photo)
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_more).setOnClickListener {
            // The same reflective fallback as above; without a stock the list opens with that
            // empty instance's id.
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            StartActivity("BikeDetailMoreListActivity?number=" + stock._id)
        }
        (getTitleView() as TitleBackBtnCenterTvRightTvView).setRightTvClickListener(View.OnClickListener {
            // The loading dialog is shown before the refresh request, so the refresh path is
            // expected to dismiss it.
            showWqDialog()
            refreshBikeDetail(number)
        })
        findViewById<SwitchCompat>(R.id.bike_detail_switch_route_latest).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.BIKE_LATEST_ROUTE_CAN_SHOW, isChecked)
            if (isChecked) {
                setNearTimeRoute(getBikeModel().lastNearTimeLocation)
                animateToNearTimeMarkers()
            } else {
                removePolylineNearTime()
                removeMarkersNearTime()
            }
        }
        findViewById<SwitchCompat>(R.id.bike_detail_switch_route_order).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.ORDER_ROUTE_CAN_SHOW, isChecked)
            if (isChecked) {
                setViewOrder(getBikeModel().lastOrder, getBikeModel().lastOrderPath)
                animateToOrderMarkers()
            } else {
                removeMarkersOrder()
                removePolylineOrder()
            }
        }
        findViewById<SwitchCompat>(R.id.bike_detail_switch_region_cant_stop).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.REGION_CANT_STOP_CAN_SHOW, isChecked)
            if (isChecked) {
                // Parks are requested around the current request location within cantStopRadius,
                // which starts at "1000" and is passed as a string.
                requestNearParks(getLocationRequest().longitude.toString(),
                        getLocationRequest().latitude.toString(),
                        cantStopRadius)
            } else {
                removeFeaturesCantStop()
            }
        }
        findViewById<SwitchCompat>(R.id.bike_detail_battery_point).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.REGION_BATTEERY_SHOW, isChecked)
            if (isChecked) {
                // A missing battery location falls back to a reflectively built instance, so the
                // point is still added.
                addBatteryPoint(getBikeModel().bike.batteryLocation
                        ?: Bike.BatteryLocation::class.java.newInstance())
            } else {
                removeBatteryGps()
            }
        }
        findViewById<SwitchCompat>(R.id.bike_detail_switch_region_maybe_point).setOnCheckedChangeListener { _, isChecked ->
            MangoSP.setBoolean(Constant.MAYBE_POINT_CAN_SHOW, isChecked)
            // One switch controls both the maybe-point features and the lock marker, so both
            // preferences are written together and always hold the same value.
            MangoSP.setBoolean(Constant.LOCK_POINT_CAN_SHOW, isChecked)
            if (isChecked) {
                addFeaturesMaybePoints(getBikeModel().maybePoints)
                addMarkerLock(getBikeModel().lastOrder)
                animateToMayBePoint()
            } else {
                removeFeaturesMaybePoints()
                removeMarkerLock()
            }
        }
        findViewById<TextView>(R.id.bike_btn_navi).setOnClickListener {
            val stoke = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            val custom = (stoke.number ?: NumberBean::class.java.newInstance()).custom.iBStr()
            // When the stock or its location is missing, navigation still starts, but toward the
            // 0.0, 0.0 default.
            val lngLat = (stoke.location ?: Location::class.java.newInstance()).lngLat.nN(arrayListOf(0.0, 0.0))
            startNavigation(lngLat, custom)
        }
        findViewById<TextView>(R.id.bike_btn_location).setOnClickListener {
            findViewById<TextView>(R.id.bike_btn_location).isEnabled = false
            findViewById<TextView>(R.id.bike_btn_location).text = "..."
            // The flag is set before the location request starts so the result handler can tell a
            // user-requested fix from routine updates. The button stays disabled with "..." until
            // that handler restores it.
            isForceLocation = true
            LocationHelper.startLocation(localClassName)
        }
        findViewById<TextView>(R.id.bike_btn_map_type).setOnClickListener {
            // Cycles the map type 1 -> 2 -> 3 -> 1; the label names the type the next tap switches to
            when (findViewById<TextureMapView>(R.id.bike_map).map.mapType) {
                // Types outside 1 to 3 fall through to the empty branch and leave both the map and
                // the label unchanged.
                1 -> {
                    findViewById<TextureMapView>(R.id.bike_map).map.mapType = 2
                    findViewById<TextView>(R.id.bike_btn_map_type).text = "\u591c\u95f4\n\u5730\u56fe"
                }
                2 -> {
                    findViewById<TextureMapView>(R.id.bike_map).map.mapType = 3
                    findViewById<TextView>(R.id.bike_btn_map_type).text = "\u6b63\u5e38\n\u5730\u56fe"
                }
                3 -> {
                    findViewById<TextureMapView>(R.id.bike_map).map.mapType = 1
                    findViewById<TextView>(R.id.bike_btn_map_type).text = "\u536b\u661f\n\u5730\u56fe"
                }
                else -> {
                }
            }
        }
        findViewById<TextView>(R.id.bike_btn_return_to_stock_location).setOnClickListener {
            val stoke = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            // Only recenters when the bike has a stock id; a fallback stock built by newInstance
            // would otherwise send the camera to the 0.0, 0.0 default.
            if (stoke._id.isNotEmpty()) {
                val lngLat = (stoke.location ?: Location::class.java.newInstance()).lngLat.nN(arrayListOf(0.0, 0.0))
                findViewById<TextureMapView>(R.id.bike_map).map
                        .animateCamera(CameraUpdateFactory.newLatLng(LatLng(lngLat[1], lngLat[0])))
            }
        }
        findViewById<TextView>(R.id.bike_btn_histroy_route).setOnClickListener(HistoryRouteClickListener(this))
        findViewById<TextView>(R.id.bike_tv_find).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            // The box value is passed through iBStr before use, so a missing box does not stop the
            // command from being sent.
            寻车(stock.box.iBStr())
        }
        findViewById<TextView>(R.id.bike_tv_battery_lock).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            开仓(stock.box.iBStr())
        }
        findViewById<TextView>(R.id.bike_tv_restart_gps).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            重启device(stock.box.iBStr())
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_old).setOnClickListener {
            requestIsLock()
        }
        findViewById<TextView>(R.id.bike_detail_btn_find_bike_list).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            StartActivity("FindStockListActivity?stockId=" + stock._id.iBStr())
        }
        findViewById<TextView>(R.id.bike_detail_btn_dispatch_record).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            StartActivity("DisPatchRecordActivity?stockId=" + stock._id.iBStr())
        }
        findViewById<TextView>(R.id.bike_detail_lin_edit).setOnClickListener(EditClickListener(this))
        findViewById<TextView>(R.id.bike_detail_lin_lock).setOnClickListener {
            val stock = getBikeModel().bike.stock ?: Bike.BrakeStoke::class.java.newInstance()
            val stockId = stock._id.iBStr()
            // The loading dialog opens before the lock request, so the request path is expected to
            // close it.
            showWqDialog()
            requestLockBikeVin(stockId)
        }
        findViewById<ShapeView>(R.id.bike_doubt_speed_bt).setOnClickListener {
            showSpeedDialog()
        }
        findViewById<TextView>(R.id.bike_m5_set).setOnClickListener {
            requestSpeed()
        }
    }
}
