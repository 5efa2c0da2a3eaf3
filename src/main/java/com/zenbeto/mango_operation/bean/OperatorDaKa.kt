/*
 * Holds a punch record: id, name, punch time, optional location, and enable and needPunch flags
 * that default to true.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.annotation.Append

class OperatorDaKa {
    @Append
    var location:LocationBean? = null
    var _id:String = ""
    var name:String = ""
    var enable:Boolean = true
    var needPunch:Boolean = true
    var punchedAt:String = ""
    class LocationBean{
        var lngLat:List<Double>? = null
    }
}
