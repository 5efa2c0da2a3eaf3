/*
 * Holds one nullable reason string, which stays null until assigned.
 */
package com.zenbeto.mango_operation.body

/**存疑*/
class BodyDoubt {
    var reason: String? = null
}
