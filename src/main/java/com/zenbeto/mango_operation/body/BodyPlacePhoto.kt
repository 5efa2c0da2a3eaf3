/*
 * Holds one nullable photoUrl string, null until it is set.
 */
package com.zenbeto.mango_operation.body

/**停车点后去拍照后的返回*/
class BodyPlacePhoto {
    var photoUrl: String? = null
}
