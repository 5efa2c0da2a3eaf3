/*
 * When an item in a dialog is chosen, shows a confirmation dialog. Only its right button calls
 * activity.deleteGPS, with the bike's id and the chosen index.
 */
package com.zenbeto.mango_operation.activities.bike

import android.content.DialogInterface
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.wegdit.WqDialog

class UnBindReasonClickListener(private val activity: BikeDetailActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

        WqDialog(activity)
            .setTitle("警告！")
            .setMessage("解绑此车辆的合格证号，解绑后无法恢复。确认解绑吗？")
            .setLeftButton("取消")
            .setRightButton("解绑") {
                // which is passed on unchanged from the outer dialog's click, as the position or
                // button that was chosen.
                activity.deleteGPS(activity.bikeModel.bike.stock.nN()._id.iBStr(), which)
            }
            .show()
    }
}
