/*
 * One timestamped point, with coordinates nested inside a nullable GPS object.
 */
package com.zenbeto.mango_operation.bean

class LocusPoint {

    var time: String = ""
    var gps: GPS? = null

    class GPS {
        var gpsLngLat: List<Double>? = null
    }
}
