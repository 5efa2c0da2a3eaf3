/*
 * Handles a pick in the reason dialog by storing the chosen reason's id and type on
 * OperationActivity and updating its reason views. Index i is used both on the model's reason list
 * and on reasonlist, so the two lists must be in the same order.
 */
package com.zenbeto.mango_operation.activities.bike

import android.content.DialogInterface
import android.text.Editable
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.core.ui.edittext.ClearEditText
import com.zenbeto.mango.core.util.DefultTextWatcher
import com.zenbeto.mango_operation.R

/**
 * 原因选择监听
 */
class ReasonSelectListener(private val activity: OperationActivity, private val reasonlist: ArrayList<String>): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.reasonId = activity.getBikeOperationModel().获取离线断电原因列表()[i]._id
        // The last entry stands for a free-text reason, so its edit field is shown.
        if(i == reasonlist.size - 1) {
            (activity.findViewById(R.id.operation_edt_online_reason) as ClearEditText).visibility = View.VISIBLE
            (activity.findViewById(R.id.operation_tv_online) as TextView).text = "请输入详细原因"
            (activity.findViewById(R.id.operation_edt_online_reason) as ClearEditText).addTextChangedListener(object : DefultTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    (activity.findViewById(R.id.operation_tv_online) as TextView).text = "原因:${(activity.findViewById(R.id.operation_edt_online_reason) as ClearEditText).text}"
                    activity.reasonType = 1
                }
            })
        } else {
            (activity.findViewById(R.id.operation_edt_online_reason) as ClearEditText).visibility = View.GONE
            (activity.findViewById(R.id.operation_tv_online) as TextView).text = "原因:${reasonlist[i]}"
            // Any listed reason hides the text field and marks the reason type as 0.
            activity.reasonType = 0
        }
    }
}
