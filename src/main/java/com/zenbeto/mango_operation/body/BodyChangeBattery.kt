/*
 * Carries three string fields, all empty by default, named after the JSON sample's keys.
 */
package com.zenbeto.mango_operation.body

class BodyChangeBattery {
    /*
    *
    * {"QRCode":"12345678909234","stock":"5b1e416c6a0ca8400ccb9632","mark":"v2"}
* */
    var QRCode: String = ""///二维码
    var mark: String = ""//批次号
    var stock: String = ""//车ID
}
