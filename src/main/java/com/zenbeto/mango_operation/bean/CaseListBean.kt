/*
 * Holds one entry of a case list as mutable fields with empty defaults. Reporter and stock are
 * plain strings here, and location nests a report point and a stock accumulation point.
 */
package com.zenbeto.mango_operation.bean

/**
 * 案件列表数据
 */
class CaseListBean {
    var __v = 0
    var region = ""
    var type = 0
    var stock = ""
    var operator = ""
    var description = ""
    var randomStopType = 0
    var reporter = ""
    var state = 0
    var company = 0
    var reportTime = ""
    var _id = ""
    var createdAt = ""
    var updatedAt = ""
    var photos: List<String>? = null
    var handleInfo: HandleInfo? = null
    var location: CaseLocation? = null
    class HandleInfo {
        var photos: List<String>? = null
    }

    class CaseLocation {
        var reportLocation: ReportLocation? = null
        var stockAccumulationLocation: StockAccumulationLocation? = null

        class ReportLocation {
            /**
             * Coordinates as a list of Double values, null until set.
             */
            var lngLat: List<Double>? = null
            var address = ""
        }

        class StockAccumulationLocation {
            var lngLat: List<Double>? = null
            var address = ""
        }
    }
    /**
     * Nested type with three Int fields, all starting at zero.
     */
    class CaseState {
        var type = 0
        var enums = 0
        var default = 0
    }
}
