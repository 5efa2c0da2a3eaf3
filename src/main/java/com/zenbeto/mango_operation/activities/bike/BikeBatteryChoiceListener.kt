/*
 * Handles the choice picked in the bike battery dialog: index 0 starts battery scanning once
 * camera permission is granted, and index 1 opens the battery-loss report with the stock's
 * coordinates. It reads the bike through the activity held by the click listener and the custom
 * number from that same listener. Any other index does nothing.
 */
package com.zenbeto.mango_operation.activities.bike

import android.Manifest
import android.content.DialogInterface

import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.bean.Bike

class BikeBatteryChoiceListener(private val clickListener: BikeBatteryClickListener) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (i) {
            // The scan path is refused with a long toast while the battery value, turned into a
            // string by iBStr, contains "占".
            0 -> if (iBStr(clickListener.activity.bikeModel.bike.battery).contains("占")) {
                longT(clickListener.activity, "请先执行确认电池操作")
            } else {
                MangoPermissionUtil.requestPermissions(
                    clickListener.activity,
                    Constant.PERMISSION_OPERATION_CODE_SCAN,
                        arrayOf(Manifest.permission.CAMERA), false,
                        object : MangoPermissionUtil.OnPermissionGrantedListener {
                            override fun onPermissionGranted() {
                                // The scan screen opens only from the granted callback, and the
                                // stock id falls back to a new Bike.BrakeStoke when the bike has
                                // no stock.
                                StartActivity(clickListener.activity, "BatteryScanActivity?stock="
                                        + iBStr((clickListener.activity.bikeModel.bike.stock ?: Bike.BrakeStoke())._id))
                            }
                        }
                )
            }
            1 -> {
                val stock = clickListener.activity.bikeModel.bike.stock ?: Bike.BrakeStoke()
                // The pair is read longitude first, with [0.0, 0.0] given to nN as the fallback:
                // lngLat [120.1, 30.2] yields stockLat=30.2 and stockLng=120.1 in the query
                // string.
                val latLng = nN((stock.location ?: Location()).lngLat, arrayListOf(0.0, 0.0))
                StartActivity(clickListener.activity, "ReportBatteryLostActivity?stock=" +
                        iBStr(stock._id) + "&number=" + clickListener.number.custom + "&stockLat=" +
                        (latLng[1] as Number).toDouble() + "&stockLng=" + (latLng[0] as Number).toDouble())
            }
            else -> {
            }
        }
    }
}
