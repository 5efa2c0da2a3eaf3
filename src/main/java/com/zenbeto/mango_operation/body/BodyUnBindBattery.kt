/*
 * Wraps a single nullable stock string, which is null until assigned.
 */
package com.zenbeto.mango_operation.body

class BodyUnBindBattery {
    var stock: String? = null
}
