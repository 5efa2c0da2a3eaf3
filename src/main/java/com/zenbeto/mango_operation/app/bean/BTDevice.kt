/*
 * Holds one Bluetooth device's address and name, with a nullable rssi.
 */
package com.zenbeto.mango_operation.app.bean

class BTDevice {
    var address = ""
    var name = ""
    var rssi: Short? = null
}
