/*
 * Holds nullable remark, location and storehouse, all starting null.
 */
package com.zenbeto.mango_operation.body

/**巡游*/
class BodyPutOutBike {
    var remark: String? = null
    var location: BodyLocation? = null
    var storehouse: String? = null
}
