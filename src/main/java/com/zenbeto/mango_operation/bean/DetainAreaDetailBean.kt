/*
 * Holds a parking lot's details, its key-point statistics and its weather as plain mutable objects
 * with no behavior. Each top-level section can be absent, so readers must null-check
 * parkingLotInfo, keyPointData and weatherData before reaching nested data. Every location is
 * stored twice, once under gcj02Geometry and once under geometry. Each of these pairs a type
 * string with coordinates whose list depth grows from a point to a line to a polygon.
 */
package com.zenbeto.mango_operation.bean

class DetainAreaDetailBean {

    /**
     * These three fields start null and are independent of one another. keyPointData has its own
     * parkingLotId string, and nothing here checks it against parkingLotInfo's _id.
     */
    var parkingLotInfo: ParkingLotInfoBean? = null
    var keyPointData: KeyPointDataBean? = null
    var weatherData: WeatherDataBean? = null

    /**
     * Numeric fields default to 0 and booleans to false, so an unset value cannot be told apart
     * from a real zero or false.
     */
    class ParkingLotInfoBean {
        var photo: String = ""
        var __v: Int = 0
        var name:String = ""
        var _id: String? = null
        var area: Int = 0
        var artificialCapacity: Int = 0
        var buffer: Int = 0
        var createdAt: String? = null
        var creator: String? = null
        var enable: Boolean = false
        var navigationPoints: List<NavigationPointsBean>? = null
        var pathLine: PathLineBean? = null
        var pathLineLength: Int = 0
        var polygon: PolygonBean? = null
        var popPoint: PopPointBean? = null
        var ratedCapacity: Int = 0
        var ratedParkingCapacity: Int = 0
        var region: String? = null
        var remainingCapacity: Int = 0
        var removed: Boolean = false
        var restCapacity: Int = 0
        var reviewState: Int = 0
        var updatedAt: String? = null
        /**
         * A null list and an empty list are distinct: null means the list was never set.
         */
        var storedStocks:List<StoredStocks>? = null


        /**
         * number and battery may each be null, so reading battery?.truePower can give null rather
         * than 0.0.
         */
        class StoredStocks {
            var taskGroup: Int = 0
            var number: NUmber? = null
            var battery: Battery? = null
            var _id: String = ""


            class NUmber {
                var custom: String = ""
            }

            class Battery {
                var truePower: Double = 0.0
            }
        }


        /**
         * Point coordinates are a flat list of numbers, one level deep.
         */
        class PopPointBean {
            var gcj02Geometry: Gcj02GeometryBean? = null
            var geometry: GeometryBean? = null

            class GeometryBean {
                var coordinates: List<Double>? = null
                var type: String = ""
            }

            class Gcj02GeometryBean {
                var coordinates: List<Double>? = null
                var type: String = ""
            }
        }

        /**
         * A line is a list of points, so coordinates here are two levels deep.
         */
        class PathLineBean {
            var gcj02Geometry: Gcj02GeometryBeanX? = null
            var geometry: GeometryBeanX? = null

            class GeometryBeanX {
                var coordinates: List<List<Double>>? = null
                var type: String = ""
            }

            class Gcj02GeometryBeanX {
                var coordinates: List<List<Double>>? = null
                var type: String = ""
            }
        }

        /**
         * A polygon adds a third level: a list of point lists.
         */
        class PolygonBean {
            var gcj02Geometry: Gcj02GeometryBeanXX? = null
            var geometry: GeometryBeanXX? = null
            var hash: String = ""

            class GeometryBeanXX {
                var coordinates: List<List<List<Double>>>? = null
                var type: String = ""
            }

            class Gcj02GeometryBeanXX {
                var coordinates: List<List<List<Double>>>? = null
                /**
                 * Unlike the other geometry classes, this type defaults to null rather than an
                 * empty string.
                 */
                var type: String? = null
            }
        }

        /**
         * Each navigation point has its own _id and a flat point list, like PopPointBean.
         */
        class NavigationPointsBean {
            var gcj02Geometry: Gcj02GeometryBeanXXX? = null
            var geometry: GeometryBeanXXX? = null
            var _id: String = ""

            class GeometryBeanXXX {
                var coordinates: List<Double>? = null
                var type: String = ""
            }

            class Gcj02GeometryBeanXXX {
                var coordinates: List<Double>? = null
                var type: String = ""
            }
        }
    }

    class KeyPointDataBean {
        var __v: Int = 0
        var date: String? = null
        var region: String? = null
        var statisticData: List<StatisticDataBean>? = null
        var parkingLotId: String = ""

        /**
         * Each entry pairs a time string with two counts. Nothing here keeps canUseCount at or
         * below stockTotal.
         */
        class StatisticDataBean {
            var _id: String? = null
            var canUseCount: Int = 0
            var stockTotal: Int = 0
            var time: String? = null
        }
    }

    class WeatherDataBean {
        var __v: Int = 0
        var weatherRealtime: List<WeatherRealtimeBean>? = null
        var _id: String = ""
        var updatedAt: String = ""
        var createdAt: String = ""
        var region: String = ""
        var date: String = ""

        /**
         * Numeric readings default to zero, so a missing reading looks like a real zero. skycon,
         * _id and hour default to null.
         */
        class WeatherRealtimeBean {
            var aqi: Int = 0
            var temperature: Int = 0
            var pM25: Int = 0
            var skycon: String? = null
            var windDirection: Int = 0
            var humidity: Double = 0.0
            var windSpeed: Double = 0.0
            var _id: String? = null
            var hour: String? = null

        }
    }
}
