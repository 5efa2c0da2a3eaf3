/*
 * Holds location, photo, remark, nextLocate and storehouse, each nullable and initially null.
 */
package com.zenbeto.mango_operation.body

/**巡游完成*/
class BodyFinishDispatch {
    var location: BodyLocation? = null
    var photo: String? = null
    var remark: String? = null
    var nextLocate: Number? = null
    var storehouse: String? = null
}
