/*
 * Inside the block given to loginJudge on the fragment's activity, sets the refresh button text to
 * "...", marks the request as manual and requests tasks for the fragment's current selectType.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import android.widget.TextView
import com.zenbeto.mango.auth.app.AppTool
import com.zenbeto.mango_operation.R

internal class TaskLoginClickListener(private val fragment: FragmentTask) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppTool.run { fragment.activity!!.loginJudge {
            // 触发页面手动请求任务
            val t = fragment.view!!.findViewById<TextView>(R.id.task_btn_refresh)
            t.text = "..."
            fragment.isManuallyRequestTask = true
            fragment.requestTypeTasks(fragment.selectType)
        } }
    }

}
