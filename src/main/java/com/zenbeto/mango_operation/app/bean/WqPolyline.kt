/*
 * Pairs an AMap Polyline with a type string and an id.
 */
package com.zenbeto.mango_operation.app.bean

import com.amap.api.maps.model.Polyline

class WqPolyline {
    var polyline: Polyline? = null
    var type: String = ""
    var id: String = ""
}
