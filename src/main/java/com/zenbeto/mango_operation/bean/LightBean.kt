/*
 * Mutable holder for a list of traffic-light entries and a count summary; the list and summary
 * stay null until set, and other fields default to zero or empty.
 */
package com.zenbeto.mango_operation.bean

class LightBean {

    var trafficLights: List<LightBeanList>? = null
    var statistics: Statistics? = null

    class Statistics {
        /**
         * Typed Number, so any numeric subtype fits; the default is Int 0.
         */
        var threeDaysNoInspection: Number = 0
        var towDaysNoInspection: Number = 0
        var oneDaysNoInspection: Number = 0
        var inspected: Number = 0
        var neverInspected: Number = 0
    }

    class LightBeanList {
        var deviceType: Int = 0
        var _id: String = ""
        var number: String = ""
        var intersection: String = ""
        var lngLat: List<Double>? = null
        var state: Int = 0
        var inspectionRadius: Int = 0
        var maintenanceUnit: Int = 0
        var brand: Int = 0
        var trafficLightArea: String = ""
    }

}
