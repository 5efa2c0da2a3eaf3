/*
 * Carries a single nullable remark string that stays null unless assigned.
 */
package com.zenbeto.mango_operation.body

class BodySetBikeToCanUse {

    var remark: String? = null

}
