/*
 * Carries only a nullable remark, which stays null until a caller sets it.
 */
package com.zenbeto.mango_operation.body

class BodySetBikeToCantUse {
    var remark: String? = null
}
