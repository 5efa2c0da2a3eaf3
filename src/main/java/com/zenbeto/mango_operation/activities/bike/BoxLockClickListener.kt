/*
 * Runs when a dialog button is pressed. It sets the activity's 开电池锁中 flag, puts a placeholder on
 * the battery-lock label and sends command "7" for boxId through bikeControlModel. On success the
 * callback posts message 112; on failure it posts 113 with the error text.
 */
package com.zenbeto.mango_operation.activities.bike

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.R

class BoxLockClickListener(private val activity: BikeDetailActivity, private val boxId: String) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // The flag is set before the request, so it is already true when either callback posts its
        // message.
        activity.开电池锁中 = true
        val v = (activity.findViewById<View>(R.id.bike_tv_battery_lock) as TextView)
        v.text = "..."
        activity.bikeControlModel.requestCommand(object : IWqCb {
            override fun ok() {
                activity.sendMsgMulti(112, "", 0)
            }

            override fun bad(r: String?, code: Int) {
                activity.sendMsgMulti(113, r, 0)
            }
        }, boxId, "7")
    }
}
