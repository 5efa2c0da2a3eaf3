/*
 * Records a lost battery's mark, id, QR code and optional time-stamped coordinates.
 */
package com.zenbeto.mango_operation.bean

class BatteryLost {
    var mark: String = ""
    var _id: String = ""
    var location: LocationBean? = null
    var QRCode: String = ""


    class LocationBean {
        var time: String = ""
        var lngLat: List<Double>? = null
    }

}
