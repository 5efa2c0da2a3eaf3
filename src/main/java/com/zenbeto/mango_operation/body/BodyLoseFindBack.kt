/*
 * Holds location, photo, remark and nextLocate, all nullable and starting null.
 */
package com.zenbeto.mango_operation.body

class BodyLoseFindBack {
    var location: BodyLocation? = null
    var photo: String? = null
    var remark: String? = null
    var nextLocate: Number? = null
}
