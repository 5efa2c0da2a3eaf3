/*
 * Holds location, photo, remark and nextLocate, each nullable and initially null.
 */
package com.zenbeto.mango_operation.body

/**寻回被没收车辆*/
class BodyFindBackBeCatched {
    var location: BodyLocation? = null
    var photo: String? = null
    var remark: String? = null
    var nextLocate: Number? = null
}
