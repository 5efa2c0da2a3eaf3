/*
 * Handles a tap by opening a FitCountFillDialog that asks for text. When the dialog reports a
 * value, this shows the activity's wait dialog and sends the trimmed value together with the
 * bike's stock id.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.widget.FitCountFillDialog

class BikeVinInputClickListener(private val activity: BikeDetailActivity) : View.OnClickListener {
    override
    fun onClick(v: View) {
        // The id is read once per tap, before the dialog opens. When stock is null, a BrakeStoke
        // created by reflection supplies _id.
        val id = (activity.bikeModel.bike.stock ?: Bike.BrakeStoke::class.java.newInstance())._id.iBStr()
        FitCountFillDialog(
            activity,
            "请输入车架号",
            object : FitCountFillDialog.CountDone {
                override
                fun countDone(s: String) {
                    // The wait dialog is shown before the request starts, so it is already up
                    // while the call runs.
                    activity.showWqDialog()
                    activity.requestChangeBikeVin(id, s.trim())
                }
            }
        ).show()
    }
}
