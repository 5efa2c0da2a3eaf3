/*
 * lngLat is a nullable String here, while address defaults to empty.
 */
package com.zenbeto.mango_operation.body

class BodyLocation {
    var lngLat: String? = null
    var address: String = ""
}
