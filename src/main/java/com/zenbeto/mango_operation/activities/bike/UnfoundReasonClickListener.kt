/*
 * Marks the vehicle as not found and asks why: a click unchecks operation_chk_find_1, checks
 * operation_chk_find_2 and opens a two-item dialog. The chosen index (0 or 1) goes into
 * activity.reason, and the matching text is shown in operation_tv_reason.
 */
package com.zenbeto.mango_operation.activities.bike

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeto.mango_operation.R

/**
 * 未找到车原因点击事件
 */
class UnfoundReasonClickListener(private val activity: OperationActivity): View.OnClickListener{

    override fun onClick(v: View?) {
        // The checkboxes change before the dialog opens, so dismissing it without a choice still
        // leaves the not-found box checked and reason unchanged.
        val chkFind1 = activity.findViewById<CheckBox>(R.id.operation_chk_find_1)
        chkFind1.isChecked = false
        val chkFind2 = activity.findViewById<CheckBox>(R.id.operation_chk_find_2)
        chkFind2.isChecked = true
        AlertDialog.Builder(activity).setTitle("选择未找到的原因").setItems(
            arrayOf("定位点无车", "车辆所在位置无法进入(须填写小区、工地、学校等的详细地址名称)")){
            //选择项目回调
            di, i->
            when(i){
                // Item 0 matches the first dialog entry; the stored reason is the item's index.
                0-> with(activity) {
                    reason = 0
                    findViewById<TextView>(R.id.operation_tv_reason).text = "原因：定位点无车"
                    findViewById<TextView>(R.id.operation_tv_reason).setVisibility(View.VISIBLE)
                }

                1-> with(activity) {
                    reason = 1
                    findViewById<TextView>(R.id.operation_tv_reason).text = "原因：车辆所在位置无法进入(须填写小区、工地、学校等的详细地址名称)"
                    findViewById<TextView>(R.id.operation_tv_reason).setVisibility(View.VISIBLE)
                }
            }
            // Runs after either choice and hides the operation_ll_online section.
            activity.findViewById<LinearLayout>(R.id.operation_ll_online).visibility = View.GONE
        }.show()
    }
}
