/*
 * Describes a battery's state: point history, GPS value, a BtBox, charge and under-voltage flags,
 * locate and state codes, QR code and id. The BtBox adds online status, voltage, signal, version,
 * mode and position.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.GpsLocation

class BatteryOperation {
     var points: List<Points>? = null
     /**
      * Typed Any, so its shape must be checked before use.
      */
     var gps: Any? = null
     var btBox: BtBox? = null
     var charge: Boolean = false
     var locate: Int = 0
     var state: Int = 0
     var underVoltage: Boolean = false
     var QRCode: String = ""
     var _id: String = ""

    class Points {
         var gpsLocation: GpsLocation? = null
    }

    class BtBox {
         var isOnline: Boolean = false
         var _id: String = ""
         var latestOnlineAt: String = ""
         var voltage: Double = 0.0
         var signal: Double = 0.0
         var appVersion: String = ""
         var mode: Int = 0
         var gpsLocation: GpsLocation? = null
    }

}
