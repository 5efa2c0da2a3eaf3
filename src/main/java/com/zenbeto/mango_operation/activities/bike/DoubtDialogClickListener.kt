/*
 * Builds a fresh DoubtDialog on each click and stores it in activity.doubtDialog, which the button
 * callbacks read back. The left button checks the chosen reason, then commits and dismisses. The
 * right button asks the activity for reasons.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango_operation.widget.DoubtDialog

class DoubtDialogClickListener(private val activity: BikeDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        activity.doubtDialog = DoubtDialog(activity)
        activity.doubtDialog.nN().setLeftButton {

            // Nothing is committed while the reason label still shows its default prompt text.
            if (activity.doubtDialog.nN().searchUpload.text == "选择原因") {
                shortT(activity, "请选择原因")
                return@setLeftButton
            }

            // Only this one choice needs typed text; every other choice skips the empty check.
            if (activity.doubtDialog.nN().searchUpload.text == "其他") {

                if (activity.doubtDialog.nN().showET.text.isEmpty()) {
                    shortT(activity, "请输入原因")
                    return@setLeftButton
                }
            }
            activity.commitDoubt()
            activity.doubtDialog.nN().dismiss()
            }.setTitle("疑似损坏")
                .setRightButton {
                    activity.requestReason()
                }
                .setMesView(true).show()
            }
}
