/*
 * When invoked, asks for confirmation before the activity unbinds the battery of the vehicle named
 * by stock.
 */
package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.wegdit.WqDialog

class UnBindBatteryAction(private val activity: BikeDetailActivity, private val stock: String?) : () -> Unit {

    override fun invoke() {

        // A null or empty stock shows a failure toast and opens no dialog.
        if (stock == null || stock.isEmpty()) {
            shortT(activity, "操作失败，请重试")
            return
        }

        WqDialog(activity)
                .setTitle("卸下车辆电池")
                .setMessage("车辆：$stock")
                .setLeftButton("确定") { activity.requestUnBindBattery(stock) }
                .setRightButton("取消") { }
                .setMessage("")
                .show()
    }
}
