/*
 * When a stock type entry in a popup is tapped, it asks the task to load tasks for that type id
 * and stores the id as the selected type. It then shows the type name on the button and closes the
 * popup if it is still open.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeto.mango_operation.bean.StockTypeBean

class StockTypeClickListener(
        private val bean: StockTypeBean,
        private val layout: LinearLayout,
        private val task: FragmentTask,
        private val button: TextView,
        private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        task.requestTypeTasks(bean._id)
        task.selectType = bean._id
        button.text = bean.name
        if (pop.isShowing) {
            pop.dismiss()
        }
    }
}
