/*
 * A time string and an optional list of coordinate doubles.
 */
package com.zenbeto.mango.core.bean

class GpsLocation {
    var time: String = ""
    var lngLat: List<Double>? = null
}
