/*
 * Carries three string fields for a detain check, each empty by default.
 */
package com.zenbeto.mango_operation.bean

class DetainCheck {
    var number: String = ""
    var detainedAreaAddress: String = ""
    var shouldNotCommitReason: String = ""
}
