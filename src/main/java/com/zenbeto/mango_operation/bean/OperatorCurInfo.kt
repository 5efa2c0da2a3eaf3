/*
 * Holds a user id, device header record and coordinates, all nullable.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.HeaderRecode

class OperatorCurInfo {
    var deviceInfo:HeaderRecode? = null
    var lngLat:List<Double>? = null
    var userId:String? = null
}
