/*
 * Appends one LatLng to route for each AndBean, built from its lngLat pair.
 */
package com.zenbeto.mango_operation.activities.bike

import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.nN
import com.zenbeto.mango_operation.bean.AndBean

class NearTimeRouteFiller(
    private val locations: List<AndBean>,
    private val route: ArrayList<LatLng>
) : () -> Unit {
    override
    /**
     * Existing route entries are kept, so invoking this twice appends every location again.
     */
    fun invoke() {
        for (location in locations) {
            // Index 1 becomes latitude and index 0 becomes longitude, so [120.1, 30.2] gives
            // LatLng(30.2, 120.1). nN gets [0.0, 0.0] as its fallback.
            route.add(
                LatLng(
                    location.lngLat.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                    location.lngLat.nN(arrayListOf(0.0, 0.0))[0].toDouble()
                )
            )
        }
    }
}
