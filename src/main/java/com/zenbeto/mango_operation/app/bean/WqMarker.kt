/*
 * Pairs an AMap Marker with its type, id, stockId, message and optional extra string map.
 */
package com.zenbeto.mango_operation.app.bean

import com.amap.api.maps.model.Marker

class WqMarker {
    var marker: Marker? = null
    var type: String = ""
    var id: String = ""
    var stockId: String = ""
    var msg: String = ""
    var extraMsg: Map<String, String>? = null
}
