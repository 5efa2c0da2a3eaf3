/*
 * On tap, starts navigation to the first marker in wqMk through the owner's activity.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango_operation.app.bean.WqMarker

class FirstMarkerNavigationListener(
    private val owner: SetUpMapInfoWindowAdapter,
    private val wqMk: List<WqMarker>
) : View.OnClickListener {
    override
    fun onClick(v: View) {
        // An empty list does nothing. A null marker on the first item throws.
        if (wqMk.isNotEmpty()) {
            // startNavigation gets longitude first, then latitude.
            val ll = arrayListOf<Double>()
            ll.add(wqMk[0].marker!!.position.longitude)
            ll.add(wqMk[0].marker!!.position.latitude)
            owner.activity.startNavigation(ll, "扫码位置")
        }
    }
}
