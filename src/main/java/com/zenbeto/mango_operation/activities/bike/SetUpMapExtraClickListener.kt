/*
 * Opens BikeDetailActivity from the owner's fragment, passing the extraMsg "number" entry of the
 * first marker; an empty marker list does nothing.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango_operation.app.bean.WqMarker

internal class SetUpMapExtraClickListener(private val owner: SetUpMapMarkerHandler, private val wqMk: List<WqMarker>) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (wqMk.isEmpty())
            return
        StartActivity(owner.fragment, "BikeDetailActivity?number=" + wqMk[0].extraMsg?.get("number"))
    }

}
