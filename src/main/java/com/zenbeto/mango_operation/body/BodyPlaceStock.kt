/*
 * Groups nullable stock ids with before and after photo records, each carrying url, time, heading
 * and a coordinate list.
 */
package com.zenbeto.mango_operation.body

import java.util.Date

class BodyPlaceStock {
    var stockIds: ArrayList<String>? = null
    var photoBefore: BeforeObject? = null
    var photoAfter: AfterObject? = null

    /**
     * BeforeObject and AfterObject declare the same fields but are separate types, so neither can
     * be assigned to the other's property.
     */
    class BeforeObject {
        var url: String? = null
        var time: Date? = null
        var heading: Number? = null
        var lngLat: ArrayList<Double>? = null
    }

    class AfterObject {
        var url: String? = null
        var time: Date? = null
        var heading: Number? = null
        var lngLat: ArrayList<Double>? = null
    }

}
