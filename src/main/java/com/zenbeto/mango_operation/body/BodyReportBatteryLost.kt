/*
 * Groups six nullable fields, with location as a list of doubles and batteryImages as a list of
 * strings.
 */
package com.zenbeto.mango_operation.body

class BodyReportBatteryLost {
    var address: String? = null
    var batteryImages: List<String>? = null
    var isIntact: Boolean? = null
    var location: List<Double>? = null
    var remark: String? = null
    var stock: String? = null
}
