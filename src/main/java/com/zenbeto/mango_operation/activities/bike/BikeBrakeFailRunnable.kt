/*
 * Runnable that dismisses the activity's dialog and toasts a failure message with the given reason
 * appended.
 */
package com.zenbeto.mango_operation.activities.bike

import android.widget.Toast

class BikeBrakeFailRunnable(private val activity: BikeDetailActivity, private val reason: String) : Runnable {

    override fun run() {
        activity.dismissDialog()
        val toast = Toast.makeText(activity, "操作失败," + reason, Toast.LENGTH_SHORT)
        toast.show()
    }
}
