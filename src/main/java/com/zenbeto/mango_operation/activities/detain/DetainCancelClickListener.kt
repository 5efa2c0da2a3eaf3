/*
 * Confirms leaving zone-editing mode on DetainStopActivity with a WqDialog. Only the right-hand
 * "退出" button runs code: it passes Visiable the reverse of the flags that DetainNewClickListener
 * passes for the same four views, then calls removePoly on the activity.
 */
package com.zenbeto.mango_operation.activities.detain

import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.mango.core.Visiable
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.widget.MarkSizeView

class DetainCancelClickListener(private val activity: DetainStopActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        WqDialog(activity)
                .setTitle("提示")
                .setMessage("确认退出编辑停车区，编辑后的停车区将不会保存")
                .setLeftButton("取消")
                .setRightButton("退出", {
                    // These flags are exactly opposite to those in DetainNewClickListener.onClick,
                    // so entering and leaving drawing mode stay symmetric.
                    activity.findViewById<TextView>(R.id.detain_new).Visiable(true)
                    activity.findViewById<LinearLayout>(R.id.detain_btn_lay).Visiable(false)
                    activity.findViewById<MarkSizeView>(R.id.mark_size).Visiable(false)
                    activity.findViewById<AppCompatTextView>(R.id.capture_tips).Visiable(false)

                    // removePoly runs only after the user confirms through the right-hand button.
                    activity.removePoly()

                })
                .show()
    }
}
