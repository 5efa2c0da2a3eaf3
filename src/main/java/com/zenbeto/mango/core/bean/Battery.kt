/*
 * Battery record with power and voltage readings, mileage, state codes and flags, plus optional
 * Style, Station and inspector Account links.
 */
package com.zenbeto.mango.core.bean

class Battery {

    var isLowPowerWarning = false

    var isLowPower = false

    var mileage: Long = 0

    var truePower = 0.0

    var voltage = 0.0

    var QRCode: String = ""

    var underVoltage: Boolean? = null

    var charge: Boolean? = null

    var locate = 0

    var state = 0

    var style: Style? = null

    var _id: String = ""

    var mark: String = ""

    var gps: String = ""

    /**
     * A val fixed at null, so Kotlin code cannot assign it.
     */
    val station: Station? = null

    val inspector: Account? = null
}
