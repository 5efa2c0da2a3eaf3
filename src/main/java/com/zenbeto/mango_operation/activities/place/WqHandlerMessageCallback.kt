/*
 * Handles the result of a scan check for place.stock. If the detain model's batteryScan.isShowMess
 * flag is set, it shows a dialog that cannot be dismissed. The dialog's only action opens that
 * bike's detail screen. Otherwise it queues the number for upload by adding it to stockList, saves
 * the list through MangoSP and updates the count label. Errors are forwarded to the fragment as
 * message 1028.
 */
package com.zenbeto.mango_operation.activities.place

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R

internal class ScanCallback(private val place: FragmentPlace, context: Context)
    : IWqCbForbidden(context) {

    override fun ok() {
        place.activity!!.runOnUiThread {
            if (place.getDetainListModel().batteryScan.isShowMess){
                // The dialog cannot be cancelled, and its left button has an empty label. This
                // leaves the detail button as its one visible action.
                WqDialog(context!!)
                    .setTitle("提示")
                    .setMessage("您扫码的车辆 ${place.stock}为难寻车辆，请先完成找车打卡")
                    .setCanCancel(false)
                    .setCanCancelTouchOutside(false)
                    .setLeftButton("")
                    .setRightButton("车辆详情"){

                        StartActivity(place, "BikeDetailActivity?number=${place.stock}")
                    }
                    .show()
            }else{
                Toast.makeText(place.activity, "正在上传", Toast.LENGTH_SHORT).show()
                // The number is added before the list is saved, so the stored list and the label
                // both include it.
                place.stockList.add(place.stock)
                MangoSP.setList(Config.STOCK_UPDATA, place.stockList)
                // For example, a third queued number sets the label to "上传中：3".
                place.view!!.findViewById<TextView>(R.id.update_count).text =
                    "上传中：${place.stockList.size}"
            }
        }
    }

    override fun error(reason: String, code: Int) {
        // Unlike ok, this does not switch to the UI thread itself. The fragment's message handler
        // gets the reason.
        place.sendMsg(1028, reason)
    }
}
