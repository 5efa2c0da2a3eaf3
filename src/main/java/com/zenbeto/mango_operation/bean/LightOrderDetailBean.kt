/*
 * Detailed form of an order: it adds box, mileage and time fields as strings, and expands each
 * inspected light into an object with photos and a before and after state.
 */
package com.zenbeto.mango_operation.bean

class LightOrderDetailBean {

    var inspectedTrafficLights: List<InspectedTrafficLights>? = null
    var inspector: Inspector? = null
    var state: Int = 0
    var _id: String = ""
    var createdAt: String = ""
    var box: String = ""
    /**
     * Kept as a String, as are the mileage and timestamp fields; no parsing happens here.
     */
    var __v: String = ""
    var effectiveMileage: String = ""
    var mileage: String = ""
    var finishedAt: String = ""
    var updatedAt: String = ""

    class Inspector {
        var cert: Cert? = null
        var _id: String = ""

        class Cert {
            var name: String = ""
        }
    }

    class InspectedTrafficLights {
        var nextState: Int = 0
        var photos: List<String>? = null
        var prevState: Int = 0
        var _id: String = ""
        var inspectedAt: String = ""
        var trafficLightNumber: String = ""
        var trafficLightIntersection: String = ""
    }
}
