/*
 * Wraps a single nullable number string, which is null until assigned.
 */
package com.zenbeto.mango_operation.body

class BodyUpdateStock {
    var number: String? = null
}
