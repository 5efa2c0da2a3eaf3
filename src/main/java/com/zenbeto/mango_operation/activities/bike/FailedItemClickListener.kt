/*
 * Asks in a WqDialog whether to delete the failed item at the position given at construction;
 * cancel only closes the dialog.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View

import com.zenbeto.mango.core.wegdit.WqDialog

/**
 *  自己定义的单项的点击事件
 */
internal class FailedItemClickListener(private val adapter:InvestigateActivity.FailedAdapter,
                              private val position:Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val wqDialog = WqDialog(adapter.activity)
        wqDialog.setMessage("是否确认删除")
                .setLeftButton("取消") {
                    wqDialog.dismiss()
                }
                .setRightButton("确认") {
                    wqDialog.dismiss()
                    // Confirm removes that index from the activity's detailList, then the whole
                    // list is redrawn.
                    adapter.activity.detailList.removeAt(position)
                    adapter.activity.adapter.notifyDataSetChanged()
                }
                .show()
    }
}
