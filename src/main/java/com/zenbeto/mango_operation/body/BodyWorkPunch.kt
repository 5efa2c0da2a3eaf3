/*
 * Holds a photo string defaulting to empty and a nullable lngLat list of doubles.
 */
package com.zenbeto.mango_operation.body

class BodyWorkPunch {

    /**
     * photo :
     * lngLat : [31.22,87.29]
     */

    var photo: String = ""
    var lngLat: List<Double>? = null

}
