/*
 * Holds nullable lat and lng doubles, both null until set.
 */
package com.zenbeto.mango_operation.body

class ParamLatlng {
    var lat: Double? = null
    var lng: Double? = null
}
