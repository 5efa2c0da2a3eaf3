/*
 * Holds a nullable coordinate list lngLat and a photo string list, both initially null.
 */
package com.zenbeto.mango_operation.body

/**
 * 调查
 */
class BodyInvestigate {
    var lngLat: List<Double>? = null
    var photos: List<String>? = null
}
