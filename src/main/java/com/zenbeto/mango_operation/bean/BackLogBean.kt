/*
 * Describes a backlog entry's clock flag, counts, id, name and location as two point geometries.
 */
package com.zenbeto.mango_operation.bean

class BackLogBean {
    var isClock: Boolean = true
     var warningNumber: Int = 0
     var lngLat: IngLatData? = null
     var _id: String = ""
     var name: String = ""
     var actualStockNumber: Int = 0

    class IngLatData {
         var geometry: Point? = null
         /**
          * A second point, named for the GCJ-02 system, sits beside geometry.
          */
         var gcj02Geometry: Point? = null

    }

    class Point {
         var coordinates: List<Double>? = null
    }
}
