/*
 * Holds a single nullable stockNo string, null until assigned.
 */
package com.zenbeto.mango_operation.body

class BodyOrderList {
    var stockNo: String? = null
}
