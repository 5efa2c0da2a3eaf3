/*
 * hasFind starts null, so an unset result differs from an explicit false.
 */
package com.zenbeto.mango_operation.bean

class FindStock {
    var failedReason: Number = 0
    var photo: String = ""
    var hasFind: Boolean? = null
}
