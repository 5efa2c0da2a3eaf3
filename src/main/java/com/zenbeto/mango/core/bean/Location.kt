/*
 * Location record with a located-at time string, an address and optional coordinates.
 */
package com.zenbeto.mango.core.bean

class Location {
    var locatedAt: String = ""
    var address: String = ""
    var lngLat: List<Double>? = null
}
