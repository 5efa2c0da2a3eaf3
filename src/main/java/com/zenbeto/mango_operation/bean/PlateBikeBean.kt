/*
 * Bike record whose location and task number are optional nested objects.
 */
package com.zenbeto.mango_operation.bean

class PlateBikeBean {
    var location: Location? = null
    var number: TaskNumber? = null

    class Location {
        var lngLat: List<Double>? = null
    }

    class TaskNumber {
        var custom: String = ""
    }
}
