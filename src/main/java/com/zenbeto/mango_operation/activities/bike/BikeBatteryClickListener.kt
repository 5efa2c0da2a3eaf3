/*
 * Shows the two-choice battery dialog only when the recode's findStock reports the bike as found;
 * otherwise a short toast asks for a find-bike check-in. The listener passes itself to the choice
 * handler, which needs its activity and number.
 */
package com.zenbeto.mango_operation.activities.bike

import android.support.v7.app.AlertDialog
import android.view.View

import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango_operation.bean.FindStock
import com.zenbeto.mango_operation.bean.OperationBikeRecode

class BikeBatteryClickListener(val activity: BikeDetailActivity, val recode: OperationBikeRecode, val number: NumberBean) : View.OnClickListener {

    override fun onClick(view: View) {
        val find = recode.findStock ?: FindStock()
        // hasFind is compared with true, so a null flag or a missing findStock both count as not
        // found.
        if (find.hasFind == true){
            AlertDialog.Builder(activity)
                    .setTitle("车辆当前是否有电池")
                    .setItems(arrayOf<CharSequence>("有电池，更换电池", "没电池，报失电池"), BikeBatteryChoiceListener(this))
                    .show()
        } else {
            shortT(activity, "车辆未找到，请进行找车打卡")
        }
    }
}
