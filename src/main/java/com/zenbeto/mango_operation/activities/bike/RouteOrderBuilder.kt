/*
 * When invoked, appends one LatLng per orderPath entry to routeOrder in place. Nothing is cleared
 * first, so a second call duplicates every point.
 */
package com.zenbeto.mango_operation.activities.bike

import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.nN

class RouteOrderBuilder(private val orderPath: List<List<*>>,
                        private val routeOrder: ArrayList<LatLng>) : () -> Unit {

    override fun invoke() {
        for (pos in orderPath) {

            // Each point is stored as [longitude, latitude]
            routeOrder.add(LatLng((pos.nN(arrayListOf(0.0, 0.0))[1] as Number).toDouble(), (pos.nN(arrayListOf(0.0, 0.0))[0] as Number).toDouble()))
        }
    }
}
