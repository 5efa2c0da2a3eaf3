/*
 * failure defaults to false, while trafficLightId, causeOfFailure and photos start null.
 */
package com.zenbeto.mango_operation.body

class BodyLightClock {
    var trafficLightId: String? = null
    var failure: Boolean = false
    var causeOfFailure: Number? = null
    var photos: List<String>? = null
}
