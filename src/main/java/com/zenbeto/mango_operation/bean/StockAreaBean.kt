/*
 * Holds parking-lot data in two separate shapes plus an optional inspection task. Each ParkingLot
 * carries a polygon with two geometries and a hash. Each Park carries only a path. Every list and
 * nested object starts null.
 */
package com.zenbeto.mango_operation.bean

/**
 * 子区域的投放范围
 */
class StockAreaBean {

    /**
     * parkingLots 新接口返回的数据结构
     */
    var parkingLots: List<ParkingLot>? = null


    /**
     * Independent of parkingLots, so either, both or neither may be null.
     */
    var oldParkingLots: List<Park>? = null

    var  inspectParkingLotTask :InspectParkingLotTask? =null


    class ParkingLot {

        var polygon: PopPointBean? = null
        var _id: String = ""

        class PopPointBean {
            var gcj02Geometry: Gcj02GeometryBeanX? = null
            var geometry: Geom? = null
            var hash: String = ""

            class Gcj02GeometryBeanX {
                var coordinates: List<List<List<Double>>>? = null
                var type: String = ""
            }

            class Geom {
                /**
                 * This is one level shallower than the sibling gcj02Geometry coordinates: a flat
                 * list of points, each a list of numbers.
                 */
                var coordinates: List<List<Double>>? = null
                var type: String = ""
            }
        }
    }

    class Park {
        var path: Path? = null
        var _id: String = ""
    }

    class Path {
        var coordinates: List<List<List<Double>>>? = null
    }

    /**
     * It has the same fields and nesting as StockAreaListBean but is a separate class, so
     * instances of the two are not interchangeable.
     */
    class InspectParkingLotTask {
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
}
