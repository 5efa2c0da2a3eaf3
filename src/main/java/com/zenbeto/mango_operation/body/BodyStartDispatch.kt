/*
 * Holds nullable location, remark and storehouse values, each null by default.
 */
package com.zenbeto.mango_operation.body

class BodyStartDispatch {
    var location: BodyLocation? = null
    var remark: String? = null
    var storehouse: String? = null
}
