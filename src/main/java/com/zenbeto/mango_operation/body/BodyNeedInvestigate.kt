/*
 * Wraps a nullable list of Detail entries, each with a location, description, numeric
 * adjustmentWay and photo list.
 */
package com.zenbeto.mango_operation.body

/**需要调查的问题和解决方案*/
class BodyNeedInvestigate {
    var data: List<Detail>? = null

    class Detail {
        /**
         * Created eagerly, so location itself is non-null even though its fields start null.
         */
        var location: Location = Location()
        var description: String? = null
        var adjustmentWay: Number? = null
        var photos: List<String>? = null

        class Location {
            var lngLat: List<Double>? = null
            var address: String? = null
        }
    }
}
