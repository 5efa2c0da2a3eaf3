/*
 * Carries device id, batch, IMSI and an optional reason code, all null until set.
 */
package com.zenbeto.mango_operation.body

class BodyBindDevice {
    /**
     * deviceId : ffffff
     * batch : 2018-05-19
     * imsi : 860027038337131
     */

    var deviceId: String? = null
    var batch: String? = null
    var imsi: String? = null

    var reason: Int? = null

}
