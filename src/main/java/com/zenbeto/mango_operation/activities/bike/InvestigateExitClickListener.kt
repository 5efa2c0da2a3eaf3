/*
 * Handles leaving the disposal form: if either order-adjustment checkbox is checked, a WqDialog
 * asks to confirm leaving an unsaved form; otherwise the activity closes at once.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import android.widget.CheckBox

import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R

/**
 *  处置单退出
 */
class InvestigateExitClickListener (private val activity: InvestigateActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both checkboxes are looked up on every click, so their current state decides whether the
        // form counts as unsaved.
        if (activity.findViewById<CheckBox>(R.id.investigate_order_adjustment_no_tv).isChecked ||
                activity.findViewById<CheckBox>(R.id.investigate_order_adjustment_tv).isChecked) {
            //选择了调度单，但是没有保存
            val wq = WqDialog(activity)
            wq.setMessage("您的单据尚未保存提交，是否确认退出")
                    .setLeftButton("取消") {
                        wq.dismiss()
                    }
                    .setRightButton("确认") {
                        activity.finish()
                    }
                    .show()
        } else {
            //没有未保存的单据，直接关闭页面
            activity.finish()
        }
    }
}
