/*
 * Holds one traffic light's details with its operation log; nested classes mirror the data's
 * nesting, and nested objects and lists stay null until set.
 */
package com.zenbeto.mango_operation.bean

class LightDetailBean {

    var trafficLight: TrafficLight? = null
    var operationLog: List<LightOperationLog>? = null

    class TrafficLight {
        var _id: String = ""
        var number: String = ""
        var intersection: String = ""
        var maintenanceUnit: Int = 0
        var brand: Int = 0
        var causeOfFailure: Int = 0
        /**
         * An object with id and name, where LightBean keeps the area as a plain string.
         */
        var trafficLightArea: LightArea? = null
        var state: Int = 0
        var deviceType: Int = 0

        class LightArea {
            var _id: String = ""
            var name: String = ""
        }
    }

    class LightOperationLog {
        var inspector: Inspector? = null
        var nextState: Int = 0
        var operationType: Int = 0
        var prevState: Int = 0
        var _id: String = ""
        var inspectedAt: String = ""
        var operationContent: String = ""

        class Inspector {
            /**
             * Null until set; reading the inspector's name needs checks on both inspector and
             * cert.
             */
            var cert: Cert? = null
            var _id: String = ""

            class Cert {
                var name: String = ""
            }
        }
    }

}
