/*
 * Holds three mutable values whose defaults are zero and empty strings, never null.
 */
package com.zenbeto.mango_operation.body

class BodyRealNameAuth {

    var certType = 0
    var certNo = ""
    var name = ""
}
