/*
 * Pairs an optional Location, null until set, with an id string.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.Location

class NearPlaceStock {
    var location: Location? = null
    var _id : String = ""
}
