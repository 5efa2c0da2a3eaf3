/*
 * GPS reply with an app version, a nullable success flag and a nested status of three lock and acc
 * flags.
 */
package com.zenbeto.mango.core.bean

class GPS {

    var status: StatusBean? = null
    var appVersion: String = ""
    var success: Boolean? = false

    class StatusBean {

        var lockOn: Boolean? = false
        var accOn: Boolean? = false
        var batteryLockOn: Boolean? = false

    }
}
