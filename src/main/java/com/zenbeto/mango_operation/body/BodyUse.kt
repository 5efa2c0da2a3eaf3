/*
 * Holds a nullable number string and a nullable Number-typed unUseReason.
 */
package com.zenbeto.mango_operation.body

class BodyUse {
    var number: String? = null
    var unUseReason: Number? = null
}
