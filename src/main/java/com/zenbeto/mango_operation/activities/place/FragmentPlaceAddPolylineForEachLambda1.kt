package com.zenbeto.mango_operation.activities.place

import com.amap.api.maps.model.LatLng

// Each item holds [lng, lat]; LatLng expects (lat, lng).
internal class FragmentPlaceAddPolylineForEachLambda1(private val lngLat: MutableList<Any>, private val latLngList: ArrayList<LatLng>) : kotlin.jvm.functions.Function0<Boolean> {
    /**
     * Returns the add result; malformed items throw ClassCastException or IndexOutOfBounds.
     */
    override operator fun invoke() = latLngList.add(LatLng((lngLat[1] as Number).toDouble(), (lngLat[0] as Number).toDouble()))
}
