/*
 * Runs the brake-ok request for the stock id carried in the "stock" extra of the given intent, and
 * shows a WqActivity dialog while it waits. Both callbacks switch to the UI thread, dismiss the
 * dialog and show a toast; the failure toast appends the reason. On success, the id is also
 * removed from the detain list's brake collection and passed to sendMsg with message 1096.
 */
package com.zenbeto.mango_operation.activities.place

import android.content.Intent
import android.widget.Toast

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.activity.WqActivity

internal class BrakeOkAction(private val place:FragmentPlace,private val data:Intent?) : () -> Unit {
    override operator fun invoke() {
        (place.activity as WqActivity).showWqDialog()
        place.getBikeModel().checkBrakeOk(object : IWqCbForbidden() {
            override fun error(reason: String, code: Int) {
                place.activity!!.runOnUiThread {
                    (place.activity as WqActivity).dismissDialog()
                    Toast.makeText(place.activity, "操作失败,$reason", Toast.LENGTH_SHORT).show()
                }
            }

            override fun ok() {
                (place.activity as WqActivity).runOnUiThread {
                    (place.activity as WqActivity).dismissDialog()
                    Toast.makeText(place.activity, "操作成功", Toast.LENGTH_SHORT).show()
                    place.getDetainListModel().brake.remove((data ?: Intent::class.java.newInstance()).extras.getString("stock"))
                    place.sendMsg(1096, (data ?: Intent::class.java.newInstance()).extras.getString("stock"))
                }
            }
        }, (data ?: Intent::class.java.newInstance()).extras.getString("stock"))
    }
}
