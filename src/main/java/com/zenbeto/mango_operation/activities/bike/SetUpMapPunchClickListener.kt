/*
 * When needPunch is exactly the string "true", opens OperatorDaKaActivity with the stored lat, lng
 * and id as parameters; any other value, null included, shows the already-punched message through
 * longT instead.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.longT
import com.zenbeto.mango_operation.app.bean.WqMarker

internal class SetUpMapPunchClickListener(private val needPunch: String?, private val lat: String, private val lng: String, private val id: String?, private val owner: SetUpMapMarkerHandler, private val wqMk: List<WqMarker>) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (needPunch == "true") {
            StartActivity(owner.fragment, "OperatorDaKaActivity?lat=" + lat + "&lng=" + lng + "&id=" + id)
        } else {
            longT(owner.fragment, "当前考察点已经打过卡。")
        }
    }

}
