/*
 * Runs the brake check as a no-argument function: it shows a wait dialog, then calls checkBrakeOk
 * on the bike model with the activity's car number. Both callbacks return to the UI thread to
 * dismiss the dialog and show a toast. Success also clears shouldCheck and hides the brake row.
 */
package com.zenbeto.mango_operation.activities.bike

import android.widget.RelativeLayout
import android.widget.Toast

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.Bike

class BikeBrakeCheckAction(private val activity: BikeDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.showWqDialog()
        activity.bikeModel.checkBrakeOk(object : IWqCbForbidden() {

            override fun error(reason: String, code: Int) {
                // The dialog and toast touch views, so the callback's work is posted with
                // runOnUiThread.
                activity.runOnUiThread {
                    activity.dismissDialog()
                    val toast = Toast.makeText(activity, "操作失败," + reason, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

            override fun ok() {
                activity.runOnUiThread {
                    activity.dismissDialog()
                    val toast = Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT)
                    toast.show()
                    // The flag is cleared on the bike's stock when one exists, before the brake
                    // row is hidden.
                    val stock = activity.bikeModel.bike.stock ?: Bike.BrakeStoke()
                    stock.shouldCheck = false
                    Visiable(activity.findViewById(R.id.rl_brake) as RelativeLayout, false)
                }
            }
        }, activity.carNumber)
    }
}
