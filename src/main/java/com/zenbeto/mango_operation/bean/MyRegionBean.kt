/*
 * An id with its inspection areas, each holding path coordinates.
 */
package com.zenbeto.mango_operation.bean

class MyRegionBean {

    var _id: String = ""
    var inspectionAreas: ArrayList<InspetionArea>? = null

    class InspetionArea {

        var _id: String = ""
        var path: Path? = null

        class Path {
            /**
             * Nested three deep: sequences, then points, then Double values per point.
             */
            var coordinates: ArrayList<ArrayList<ArrayList<Double>>>? = null
        }

    }

}
