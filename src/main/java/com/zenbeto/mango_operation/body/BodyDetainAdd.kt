/*
 * Carries a detained area and a list of stock strings, both nullable.
 */
package com.zenbeto.mango_operation.body

class BodyDetainAdd {
    var detainedArea: String? = null
    var stock: List<String>? = null
}
