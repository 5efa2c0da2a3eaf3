/*
 * Checks the stock photo form before upload. A photo must be selected and one of the before/after
 * checkboxes ticked, and the user confirms in a WqDialog before requestUpload runs.
 */
package com.zenbeto.mango_operation.activities.place

import android.view.View
import android.widget.CheckBox

import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R

internal class StockSaveClickListener(private val place:FragmentPlace): View.OnClickListener {
    override fun onClick(view: View) {
        if (place.isPlaceStockPhotoSelected) {
            // The type is 0 when the before box is checked, otherwise 1 for the after box,
            // otherwise -1. Before wins if both boxes are checked.
            place.place_stock_type = if(place.view!!.findViewById<CheckBox>(R.id.stock_place_chk_before).isChecked) 0 else if(place.view!!.findViewById<CheckBox>(R.id.stock_place_chk_after).isChecked) 1 else -1
            if (place.place_stock_type < 0) {
                shortT(place, "请选择照片类型")
            } else {
                WqDialog(place.context!!).setTitle("提示").setMessage("确定上传此整理 ${if(place.place_stock_type==0)"前" else "后"} 照片").setLeftButton("取消").setRightButton("上传") {
                    place.requestUpload(place.place_stock_type)
                }.show()
            }
        } else {
            shortT(place, "请选择或拍摄照片")
        }
    }
}
