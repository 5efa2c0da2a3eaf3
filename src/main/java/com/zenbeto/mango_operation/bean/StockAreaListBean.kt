/*
 * Describes one stock-area record with an integer state, photo list, region and string timestamps.
 * Its location holds an address plus one point in two geometries.
 */
package com.zenbeto.mango_operation.bean

class StockAreaListBean {

    var __v: Int = 0
    var location: AreaLocation? = null
    var photos: List<String>? = null
    var state: Int = 0
    var _id: String = ""
    var updatedAt: String = ""
    var createdAt: String = ""
    var region: String = ""

    class AreaLocation {
        var lngLat: LngLat? = null
        var address: String = ""

        class LngLat {
            var gcj02Geometry: GcGeometry? = null
            var geometry: Geometry? = null

            class GcGeometry {
                /**
                 * A single point, so only one level of nesting.
                 */
                var coordinates: List<Double>? = null
                var type: String = ""
            }

            class Geometry {
                var coordinates: List<Double>? = null
                var type: String = ""
            }
        }
    }

}
