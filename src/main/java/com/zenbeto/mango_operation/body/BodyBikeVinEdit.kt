/*
 * Carries one stockVin string, empty until set.
 */
package com.zenbeto.mango_operation.body

class BodyBikeVinEdit {
    /**
     * stockVin : 8123781237890123ASDS8
     */
    var stockVin: String = ""
}
