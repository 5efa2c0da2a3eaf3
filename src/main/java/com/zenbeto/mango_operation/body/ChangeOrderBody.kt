/*
 * Holds an integer defaulting to zero and a reason defaulting to an empty string.
 */
package com.zenbeto.mango_operation.body

class ChangeOrderBody {
    var auditType = 0
    var submitReason = ""
}
