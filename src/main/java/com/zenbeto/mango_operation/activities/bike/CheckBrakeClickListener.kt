/*
 * Opens the brake-check dialog on click. Confirming it shows the activity's wait dialog and
 * reports a bad brake for activity.carNumber through bikeModel.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango_operation.widget.DialogUtils

class CheckBrakeClickListener(private val activity: BikeDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        DialogUtils.showCheckBrakeDialog(activity, BikeBrakeCheckAction(activity), {
            activity.showWqDialog()
            activity.bikeModel.checkBrakeBad(object : IWqCbForbidden() {

                // Both outcomes go through runOnUiThread, so the runnables touch views on the main
                // thread whichever thread calls back.
                override fun error(reason: String, code: Int) {
                    activity.runOnUiThread(BikeBrakeFailRunnable(activity, reason))
                }

                override fun ok() {
                    activity.runOnUiThread(BikeBrakeRefreshRunnable(activity))
                }
            }, activity.carNumber)
        })
    }
}
