/*
 * Holds a time string with an optional list of coordinates.
 */
package com.zenbeto.mango_operation.bean

class AndBean {
    var time: String = ""

    var lngLat: List<Double>? = null
}
