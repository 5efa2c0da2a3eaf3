package com.zenbeto.mango_operation.body

/**
 * photos is a list of strings, matching the array shape in the doc comment above.
 */
class BodyTakeBattery {

    /**
     * description : string
     * photos : ["string"]
     * qrCode : string
     */

    var description: String? = null
    var qrCode: String? = null
    var photos: List<String>? = null

}
