/*
 * Holds a road network: morning and afternoon route points, named inspection areas with polygon
 * coordinates, and route-net lines with a length and road type. Every list and nested object
 * starts null, so each level needs a check before use.
 */
package com.zenbeto.mango_operation.bean

/**
 * 子区域的投放范围网络
 */
class RoadNet {
    var routes: RoutesBean? = null

    var inspectionAreas: List<InspectionAreasBean>? = null
    var routeNet: List<RouteNetBean>? = null

    class RoutesBean {
        var morningRoute: List<RouteBean>? = null
        var afternoonRoute: List<RouteBean>? = null

        class RouteBean {
            var gps : GpsBean? =null

            class GpsBean {
                var lngLat: List<Double>? = null
            }
        }
    }

    class InspectionAreasBean {
        var path: PathBean? = null

        var _id: String = ""

        var name: String = ""

        class PathBean {
            var coordinates: List<List<List<Double>>>? = null

            var type: String = ""
        }
    }

    class RouteNetBean {
        var line: Gcj02Geometry? = null
        /**
         * Typed as Number, so integer and decimal values both fit here; it defaults to 0.
         */
        var length: Number = 0
        var roadType: Number = 0

        class Gcj02Geometry {
            var coordinates: List<List<Double>>? = null
        }

    }
}
