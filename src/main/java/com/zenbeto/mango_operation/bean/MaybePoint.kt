/*
 * One scanned position with accuracy, coordinates, scan time and user fields.
 */
package com.zenbeto.mango_operation.bean

class MaybePoint {

    var accuracy: Double = 0.0
    var lngLat: List<Double>? = null
    var userName: String = ""
    var userTel: String = ""
    var scannedAt: String = ""
}
