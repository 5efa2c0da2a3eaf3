package com.zenbeto.mango_operation.activities.place

import com.amap.api.maps.model.LatLng

// Each item holds [lng, lat]; LatLng expects (lat, lng).
internal class FragmentPlaceSpecialForEachLambda1(private val inItem: MutableList<Any>, private val latLngList: ArrayList<LatLng>) : kotlin.jvm.functions.Function0<Boolean> {
    /**
     * Items shorter than two or holding non-numbers throw rather than being skipped.
     */
    override operator fun invoke() = latLngList.add(LatLng((inItem[1] as Number).toDouble(), (inItem[0] as Number).toDouble()))
}
