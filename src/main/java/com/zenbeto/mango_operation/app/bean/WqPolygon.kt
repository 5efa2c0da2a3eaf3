/*
 * Pairs an AMap Polygon with a type string and an id.
 */
package com.zenbeto.mango_operation.app.bean

import com.amap.api.maps.model.Polygon

class WqPolygon {
    var polygon: Polygon? = null
    var type: String = ""
    var id: String = ""
}
