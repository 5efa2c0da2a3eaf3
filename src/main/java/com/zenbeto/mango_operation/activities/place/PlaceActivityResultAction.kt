/*
 * Runs once an activity result arrives for the place fragment. It shows the activity's dialog and
 * passes the result's "stock" extra to getBikeModel().checkBrakeBad with a callback. The callback
 * switches to the UI thread before touching views. On ok it closes the dialog, sends message 1096
 * with the stock value and opens BikeDetailActivity for that number. On error it closes the dialog
 * and shows a toast with the reason.
 */
package com.zenbeto.mango_operation.activities.place

import android.content.Intent
import android.widget.Toast
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.activity.WqActivity

internal class PlaceActivityResultAction(
    private val place: FragmentPlace,
    private val data: Intent?
) : Function0<Unit> {
    /**
     * The host activity must be a WqActivity, because every dialog call here casts place.activity
     * to it.
     */
    override fun invoke() {
        (place.activity as WqActivity).showWqDialog()
        place.getBikeModel().checkBrakeBad(
            object : IWqCbForbidden() {
                override fun ok() {
                    (place.activity as WqActivity).runOnUiThread {
                        (place.activity as WqActivity).dismissDialog()
                        // Message 1096 is sent before the detail screen opens, so the fragment's
                        // handler sees the stock number first.
                        place.sendMsg(
                            1096,
                            data.nN().extras.getString("stock")
                        )
                        StartActivity(
                            place, "BikeDetailActivity?number=" +
                                    "${data.nN().extras.getString("stock")}"
                        )
                    }
                }

                override fun error(reason: String, code: Int) {
                    (place.activity as WqActivity).runOnUiThread {
                        (place.activity as WqActivity).dismissDialog()
                        // The reason text is appended to the fixed failure prefix.
                        Toast.makeText(place.activity, "操作失败,$reason", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            data.nN().extras.getString("stock")
        )
    }
}
