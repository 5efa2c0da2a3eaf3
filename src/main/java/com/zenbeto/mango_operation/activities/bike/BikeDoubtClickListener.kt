/*
 * Builds a new DoubtDialog on each click and stores it on the activity so the button lambdas can
 * reach it. The left button commits only after a reason is chosen, and the right button opens the
 * use dialog.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View

import com.zenbeto.mango.core.shortT
import com.zenbeto.mango_operation.widget.DoubtDialog

class BikeDoubtClickListener(private val activity: BikeDetailActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.doubtDialog = DoubtDialog(activity)
        activity.doubtDialog!!
                .setLeftButton {
                    // While the label still reads "选择原因", no reason has been picked, so the commit
                    // is blocked.
                    if (activity.doubtDialog!!.searchUpload.text == "选择原因") {
                        shortT(activity, "请选择原因")
                    } else {
                        activity.commitUse()
                        activity.doubtDialog!!.dismiss()
                    }
                }
                .setTitle("未使用原因")
                .setRightButton { activity.showUseDialog() }
                .setMesView(false)
                .show()
    }
}
