/*
 * On tap, starts navigation to the position of the activity's markerLock, passed as longitude and
 * then latitude.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View

class LockedMarkerNavigationListener(
    private val owner: SetUpMapInfoWindowAdapter
) : View.OnClickListener {
    override
    fun onClick(v: View) {
        // Nothing guards these reads, so a null markerLock or marker throws.
        val ll = arrayListOf<Double>()
        ll.add(owner.activity.markerLock!!.marker!!.position.longitude)
        ll.add(owner.activity.markerLock!!.marker!!.position.latitude)
        owner.activity.startNavigation(ll, "扫码位置")
    }
}
